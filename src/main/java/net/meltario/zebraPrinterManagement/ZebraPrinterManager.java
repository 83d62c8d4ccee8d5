package net.meltario.zebraPrinterManagement;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.entityManagement.CoreJSONPersister;
import net.meltario.core.networkManagement.CoreNetworkManager;

/**
 * Class used to handle all the connections of Zebra printers
 */
public class ZebraPrinterManager extends CoreNetworkManager {

    public static final String STORAGE_TAG = "zebraPrinterManager";
    private List<ZebraPrinterConnection> connections;
    private Context context;

    private String FILE_NAME = "printerConnectionConfig.json";

    private boolean zebraPrinterSearchActive = false;
    private DiscoveryCompleteCallback discoveryCallback = null;

    /**
     * Interface used to notify when discovery is complete
     */
    public interface DiscoveryCompleteCallback {
        void onDiscoveryComplete();
    }

    public ZebraPrinterManager(Context context) {
        this.context = context;

        String loadedFileContents = CoreJSONPersister.getJson(FILE_NAME, context);
        // The persister returns "!none!" when no file has been saved yet
        if (loadedFileContents.equals("!none!")) {
            connections = new ArrayList<>();
            // Writes the empty list at once, so the file exists on the next start.
            saveConnectionInfo();
        } else {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ZebraPrinterConnection objects rather than maps.
            Type destinationType = new TypeToken<ArrayList<ZebraPrinterConnection>>(){}.getType();
            connections = new Gson().fromJson(loadedFileContents, destinationType);
        }

        // Collapses entries that are equal as ZebraPrinterConnection defines equals/hashCode.
        // Afterwards the list follows HashSet iteration order, not the saved order.
        HashSet<ZebraPrinterConnection> uniqueConnections = new HashSet<>(connections);
        connections.clear();
        connections.addAll(uniqueConnections);
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    private void saveConnectionInfo() {
        CoreJSONPersister.saveJson(new Gson().toJson(connections), FILE_NAME, context);
    }

    /**
     * Adds a new connection to the list of potential connections.  Used for IP/TCP and IP/DNS connections
     * @param dnsName The dns address of the printer (usually the sticker on the back)
     * @param ipAddress The IP address of the printer
     * @param port The port of the printer
     * @return The new connection
     */
    public synchronized ZebraPrinterConnection newIPDNSConnection(String dnsName, String ipAddress, int port) {
        ZebraPrinterConnection newConnection = new ZebraPrinterConnection(dnsName, ipAddress, "", port, ZebraPrinterConnection.ConnectionMode.IPDNS);

        // Duplicates are detected with equals. If an equal entry already exists, the returned
        // object is the new instance, not the stored one.
        if (!connections.contains(newConnection))
            connections.add(newConnection);

        // Saves on every call, even when nothing was added.
        saveConnectionInfo();
        return newConnection;
    }

    /**
     * Adds a new connection to the list of potential connections.  Used for Bluetooth connections
     * @param friendlyName The bluetooth name of the printer (usually found on the sticker on the back)
     * @param macAddress The MAC address of the printer
     * @return The new connection
     */
    public synchronized ZebraPrinterConnection newBluetoothConnection(String friendlyName, String macAddress) {
        // Bluetooth entries carry an empty IP and port 1. The MAC fills the third slot, which
        // IP/DNS entries leave empty.
        ZebraPrinterConnection newConnection = new ZebraPrinterConnection(friendlyName, "", macAddress, 1, ZebraPrinterConnection.ConnectionMode.BLUETOOTH);

        if (!connections.contains(newConnection))
            connections.add(newConnection);

        saveConnectionInfo();
        return newConnection;
    }

    /**
     * Returns a copy of the connection list
     * @return Copy of the connection list
     */
    public synchronized List<ZebraPrinterConnection> getPrinterConnections() {
        return new ArrayList<>(connections);
    }

    /**
     * Returns the printer specified by the ID string, usually created with {@link ZebraPrinterConnection#getIDString()}
     * @param idString ID String of teh connection
     * @return The connection specified by the ID string, or null if there is no matching connection
     */
    public synchronized ZebraPrinterConnection getPrinterByIDString(String idString) {
        for (ZebraPrinterConnection connection : connections) {
            // Linear scan, and the first match wins.
            if(connection.getIDString().equals(idString))
                return connection;
        }
        return null;
    }

    /**
     * Removes every stored entry equal to any argument. After iterator.remove() the labelled
     * continue moves to the next element, because a second remove() on the same element would
     * throw IllegalStateException.
     */
    public synchronized void removePrinter(ZebraPrinterConnection... printers) {
        Iterator<ZebraPrinterConnection> iterator = connections.iterator();

        outerloop:
        while (iterator.hasNext()) {
            ZebraPrinterConnection curPrinter = iterator.next();
            for(ZebraPrinterConnection badPrinter : printers) {
                if (curPrinter.equals(badPrinter)) {
                    iterator.remove();
                    continue outerloop;
                }
            }
        }
        saveConnectionInfo();
    }

    /**
     * Searches the subnet for printers
     * @param callback The callback to be executed when discovery is complete
     */
    public void discoverWithSubnet(DiscoveryCompleteCallback callback) {
        // A second call while a search runs returns here without storing its callback, so that
        // callback is never invoked. The flag is cleared by discoveryFinished, discoveryError or a
        // DiscoveryException.
        if (zebraPrinterSearchActive) return;
        zebraPrinterSearchActive = true;
        discoveryCallback = callback;

        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected String getTaskName() {
                return "SearchForZebraPrinters";
            }

            @Override
            protected void executeTask() {
                try {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                    String ip = String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff),
                            (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                            (ipAddress >> 24 & 0xff));
                    String subnet = ip.replaceAll("(.*\\.)\\d+$", "$1");

                    subnet = subnet + "*";

                    // Results arrive through printerHandler, not through this task.
                    NetworkDiscoverer.subnetSearch(printerHandler, subnet);
                } catch (DiscoveryException e) {
                    CoreErrorLogger.getInstance().logError("Malformed search parameter for zebra printers", e);
                    zebraPrinterSearchActive = false;
                    if (discoveryCallback != null) {
                        discoveryCallback.onDiscoveryComplete();
                    }
                }
            }
        });
    }

    private DiscoveryHandler printerHandler = new DiscoveryHandler() {

        @Override
        public void foundPrinter(DiscoveredPrinter discoveredPrinter) {
            if(discoveredPrinter instanceof DiscoveredPrinterNetwork) {
                DiscoveredPrinterNetwork printerNetwork = (DiscoveredPrinterNetwork) discoveredPrinter;
                String dnsName = printerNetwork.getDiscoveryDataMap().get("DNS_NAME");
                String portNum = printerNetwork.getDiscoveryDataMap().get("PORT_NUMBER");
                // A printer that reports no PORT_NUMBER gets port 6101. A non-numeric value makes
                // parseInt throw NumberFormatException.
                int finalPortNum = portNum != null ? Integer.parseInt(portNum) : 6101;

                // Each printer found is added and persisted right away, so partial results survive
                // an interrupted search.
                newIPDNSConnection(dnsName, printerNetwork.address, finalPortNum);
            } else if(discoveredPrinter instanceof DiscoveredPrinterBluetooth) {
                DiscoveredPrinterBluetooth printerBluetooth = (DiscoveredPrinterBluetooth) discoveredPrinter;

                newBluetoothConnection(printerBluetooth.friendlyName, printerBluetooth.address);
            }
        }

        /**
         * Called when the discovery process completes.
         */
        @Override
        public void discoveryFinished() {
            // The flag is cleared before the callback, so the callback may start a new search.
            zebraPrinterSearchActive = false;
            if (discoveryCallback != null)
                discoveryCallback.onDiscoveryComplete();
        }

        /**
         * Called when an error occurs while discovering other devices.
         *
         * @param errorMessage The message of the discovery error.
         */
        @Override
        public void discoveryError(String errorMessage) {
            CoreErrorLogger.getInstance().logError("Zebra Discovery Error:" + errorMessage);
            zebraPrinterSearchActive = false;
            if (discoveryCallback != null)
                discoveryCallback.onDiscoveryComplete();
        }


    };


}
