/*
 * Runs Wi-Fi Direct discovery, connection and single-message exchanges with a peer, and hands the
 * socket work to WifiService. The constructor turns Wi-Fi on. start then registers a broadcast
 * receiver and obtains the P2P manager and channel, and it must come before every other call that
 * uses them. Peer broadcasts rebuild knownDevices and report a name-to-address map through the
 * scan callback. Connection broadcasts and sendMessage both request connection info, and
 * onConnectionInfoAvailable then sends the pending message once a group is formed. As group owner
 * it starts WifiService in server mode, otherwise in client mode with the owner's info, and
 * replies return through a ResultReceiver.
 */
package net.meltario.wifiDirectManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.HashMap;
import java.util.Map;

import net.meltario.core.networkManagement.CoreNetworkManager;

/*
 * This class contains all obligatory methods for running network communications, automating
 * the process so that two wifi direct devices can exchange messages with minimal interference.
 */
 
@SuppressWarnings("deprecation")
public class WifiDirectManager
        extends CoreNetworkManager
        implements WifiP2pManager.ConnectionInfoListener {

    /**
     * Returned by getStorageTag.
     */
    public static final String STORAGE_TAG = "wifiDirectManager";

    /**
     * Negative result codes that connectToDevice passes to NetworkCallback.
     */
    public static final int CODE_CONNECTION_SUCCESSFUL = -1;
    public static final int CODE_UNKNOWN_DEVICE = -2;
    public static final int CODE_CONNECTION_FAILED = -3;

    //Callbacks

    private OnMessageCallback messageReceivedCallback = null;
    /**
     * Set by scanForDevices and invoked after each peer-list refresh; null until the first scan.
     */
    private DeviceListChangedCallback deviceListChangedCallback;

    //Interface to provide the response from a message to the NetworkManager caller

    public interface OnMessageCallback {
        void onMessage(String message);
    }

    //Interface to provide information about the device status to the NetworkManager caller

    public interface DeviceListChangedCallback {
        void onDeviceListChanged(Map<String, String> devices);
    }

    /**
     * Registered in start for four P2P actions; only the peer and connection changes trigger work.
     */
    private class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // Check to see if wifiDirect enabled
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE,
                        WifiP2pManager.WIFI_P2P_STATE_DISABLED);
            }
            else if(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                    //Called when we have scanned the device list.
                    wifiP2pManager.requestPeers(wifiChannel, new WifiP2pManager.PeerListListener() {
                        @Override
                        public void onPeersAvailable(WifiP2pDeviceList peers) {
                            //Clear the Hashmap in case of an updated list of devices and repopulate it
                            knownDevices.clear();
                            // Keyed by deviceAddress, which connectToDevice later looks up.
                            for (WifiP2pDevice device : peers.getDeviceList()) {
                                knownDevices.put(device.deviceAddress, device);
                            }
                            if(deviceListChangedCallback != null) {
                                // Delivers the inverted name-to-address view, not the device
                                // objects.
                                deviceListChangedCallback.onDeviceListChanged(getDeviceList());
                            }
                        }
                    });
            }
            else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                // The answer arrives in onConnectionInfoAvailable, so a message queued by
                // sendMessage goes out once a connection forms.
                wifiP2pManager.requestConnectionInfo(wifiChannel, WifiDirectManager.this);
            }
            else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

            }
        }
    }

    //Instance Fields
    private final int port = 8888;
    /**
     * True from the start of a server-mode exchange until its ResultReceiver fires; while it is
     * true, neither a server send nor a client send starts.
     */
    private boolean serverActive = false;
    private WifiP2pManager wifiP2pManager;
    /**
     * Set only on the client path; it carries the group owner's address to WifiService.
     */
    private WifiP2pInfo connectedWifiInfo;
    private WifiP2pManager.Channel wifiChannel;
    private BroadcastReceiver receiver;
    /**
     * Empty means no message is waiting, and onConnectionInfoAvailable then ignores connection
     * changes.
     */
    private String messageToSend = "";
    private Context messageContext;
    /**
     * Peers from the most recent peer list, keyed by MAC address.
     */
    private Map<String, WifiP2pDevice> knownDevices;

    //Constructor

    public WifiDirectManager(Context baseContext) {
        // wifiP2pManager and wifiChannel stay null until start. So start must run before
        // scanForDevices, sendMessage, connectToDevice or stop.
        super();
        // Created here but registered only in start and unregistered in stop.
        receiver = new WifiBroadcastReceiver();
        WifiManager wifi = (WifiManager)baseContext.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        knownDevices=new HashMap<>();
    }

    public void start(Context baseContext) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        // stop must receive this same context for unregisterReceiver to find the registration.
        baseContext.registerReceiver(receiver, filter);
        wifiP2pManager = (WifiP2pManager) baseContext.getApplicationContext().
                getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks on this channel use the main looper, so the peer and connection listeners run
        // on the main thread.
        wifiChannel = wifiP2pManager.initialize(baseContext, baseContext.getMainLooper(), null);
        // Picks up a group that already exists when start is called.
        wifiP2pManager.requestConnectionInfo(wifiChannel, this);
    }

    //Method to perform the actual connection and message transfer
    public void sendMessage(String message, OnMessageCallback callback, Context baseContext) {
        // A later call before dispatch replaces the pending message and callback.
        messageToSend = message;
        messageReceivedCallback = callback;
        messageContext = baseContext;
        // If no group has formed yet, the message stays pending until a connection-change
        // broadcast triggers another info request.
        wifiP2pManager.requestConnectionInfo(wifiChannel, this);
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        if(info != null && info.groupFormed && !messageToSend.isEmpty() && messageContext != null) {
            // Read before sending. If a server exchange is active, neither send method does
            // anything, so the message is kept: serverActive true gives dispatched false, and
            // messageToSend stays set.
            boolean dispatched = !serverActive;
            // The group owner listens on the port, and the other peer connects to the owner's
            // address.
            if(info.isGroupOwner) {
                sendServerMessage(messageToSend, messageReceivedCallback, messageContext);
            }
            else {
                this.connectedWifiInfo = info;
                sendClientMessage(messageToSend, messageReceivedCallback, messageContext);
            }
            if(dispatched) {
                messageToSend = "";
            }
        }
    }

    public void stop(Context context) {
        context.unregisterReceiver(receiver);
        wifiP2pManager.cancelConnect(wifiChannel, null);
        // Channel.close exists only from API 27 (O_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            wifiChannel.close();
        }
    }

    private void sendServerMessage(String message, final OnMessageCallback callback, Context baseContext) {
        if(!serverActive) {
            // Set before the service starts, so repeated connection-info callbacks do not start a
            // second server.
            serverActive = true;
            Intent wifiService = new Intent(baseContext, WifiService.class);
            wifiService.putExtra(WifiService.MODE_TAG, WifiService.MODE_SERVER);
            wifiService.putExtra(WifiService.PORT_TAG, port);
            wifiService.putExtra(WifiService.MESSAGE_TAG, message);
            // With a null Handler, onReceiveResult runs on the thread that calls send, which is
            // the service's worker thread here.
            wifiService.putExtra(WifiService.RESULT_RECEIVER_TAG, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // WifiService's signalReceiver uses the port as the result code; any other
                    // code is ignored.
                    if (resultCode == port) {
                        // Cleared for real replies and for the failure text the service sends
                        // alike, so a failed exchange does not block later sends.
                        serverActive = false;
                        if(resultData != null && resultData.containsKey(WifiService.RESPONSE_TAG)) {
                            if(callback != null) {
                                callback.onMessage(resultData.getString(WifiService.RESPONSE_TAG));
                            }
                        }
                    }
                }
            });

            baseContext.startService(wifiService);
        }
    }

    private void sendClientMessage(String message, final OnMessageCallback callback, Context baseContext) {
        // Client sends are also held back while a server exchange is running.
        if(!serverActive) {
            Intent wifiService = new Intent(baseContext, WifiService.class);
            wifiService.putExtra(WifiService.MODE_TAG, WifiService.MODE_CLIENT);
            wifiService.putExtra(WifiService.PORT_TAG, port);
            wifiService.putExtra(WifiService.MESSAGE_TAG, message);
            // WifiService reads groupOwnerAddress from this to open its socket, and it skips
            // client mode when the extra is missing.
            wifiService.putExtra(WifiService.WIFI_INFO_TAG, connectedWifiInfo);
            wifiService.putExtra(WifiService.RESULT_RECEIVER_TAG, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == port) {
                        serverActive = false;
                        if(resultData != null && resultData.containsKey(WifiService.RESPONSE_TAG)) {
                            if(callback != null) {
                                callback.onMessage(resultData.getString(WifiService.RESPONSE_TAG));
                            }
                        }
                    }
                }
            });

            baseContext.startService(wifiService);
        }
    }

    /** Function to start a scan for peer devices
     * @param callback Callback to provide device population complete status.
     */
    public void scanForDevices(DeviceListChangedCallback callback){
        // Replaces any earlier scan callback; results arrive later through the peers-changed
        // broadcast, not from this call.
        this.deviceListChangedCallback = callback;
        // Search for peers to fill knownDevices
        wifiP2pManager.discoverPeers(wifiChannel, null);
    }

    /** Function to retrieve a map of all the known peer devices found on the last scan
     * @return Map of known devices, from the last scan, in format <Nicknames, Addresses>
     */
    public Map<String, String> getDeviceList(){
        // Inverts knownDevices to name-to-address; two devices with the same name keep one entry,
        // whichever the iteration reaches last.
        Map<String, String> target = new HashMap<>();
        for (String key : knownDevices.keySet()) {
            WifiP2pDevice device = knownDevices.get(key);
            if (device != null) {
                target.put(device.deviceName, key);
            }
        }
        return target;
    }

    /** Function to connect to the given device using WifiP2p
     *
     * @param deviceAddress MAC address of the device to connect with.
     */
    public void connectToDevice(final String deviceAddress, final NetworkCallback callback) {
         // Only addresses from the last peer list are accepted; any other address reports
         // CODE_UNKNOWN_DEVICE at once.
         if (knownDevices.containsKey(deviceAddress)) {
                WifiP2pConfig config = new WifiP2pConfig();
                config.deviceAddress = deviceAddress;
                this.wifiP2pManager.connect(wifiChannel, config, new WifiP2pManager.ActionListener(){

                    @Override
                    public void onSuccess() {
                        // onSuccess means the connect request was accepted; the formed group is
                        // reported separately through the connection-changed broadcast.
                        callback.onMessage(CODE_CONNECTION_SUCCESSFUL);
                    }

                    @Override
                    public void onFailure(int reason) {
                        callback.onMessage(CODE_CONNECTION_FAILED);
                    }
                });
            }
            else {
                callback.onMessage(CODE_UNKNOWN_DEVICE);
            }
    }

    /**
     * This function returns the storage tag to refer to storage as
     * @return the storage tag
     */
    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
    
  /**
   * Receives one of the CODE_ constants from connectToDevice.
   */
  public interface NetworkCallback {
        void onMessage(int resultCode);
    }
}
