package net.belvolin.fiblibrary;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.belvolin.flexlib.DevManager;
import net.belvolin.flexlib.FIBMessageCallBack;

/**
 * Connects to one BLE peripheral by address, finds its write and notify characteristics, and sends
 * outgoing commands so that only one characteristic write is in flight at a time. Incoming
 * notifications go unchanged to the message listener.
 */
public class BLEManager implements DevManager {
    /**
     * Largest payload per characteristic write, in bytes; outgoing commands are split at this
     * size.
     */
    public static final int kTxMaxCharacters = 20;

    private static String SERVICE_FLEX = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static String CHAR_FLEX_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static String CHAR_FLEX_NOTIFY = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    BluetoothDevice mDevice;
    private int mConnectionState;
    private Context mContext;
    private Activity mActivity;

    private String mDeviceAddress;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    /**
     * Chunks not yet started, in send order.
     */
    private ArrayList<byte[]> writeList = new ArrayList<>();
    /**
     * Capacity 1, used as an in-flight marker: it holds one entry from the moment a write is
     * started until that write's success callback takes it back.
     */
    private ArrayBlockingQueue<byte[]> writeQueue = new ArrayBlockingQueue<>(1);
    private boolean is_writing = false;

    private FIBMessageCallBack mMessageListener;

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Link-up alone does not make isConnected() true; the state becomes connected only
            // after service discovery finds both characteristics.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("BLEStateChanged", "Connected to GATT server.");
                Log.i("BLEStateChanged", "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only the state changes; mBluetoothGatt stays open so connect() can reuse it.
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                Log.i("BLEStateChanged", "Disconnected from GATT server.");
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                checkGattServices(mBluetoothGatt.getServices());
            } else {
                Log.e("BLEOnService", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Not sure if we run this version of the callback. All of our reads come in on the
                // Notify characteristic.
                mMessageListener.OnMessage(characteristic.getValue());
            } else {
                Log.e("OnCharRead", "Failed");
            }
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i("OnCharChanged", "Characteristic Changed");
            // Each notification is passed on as one message exactly as the peer sent it; no chunks
            // are joined here.
            mMessageListener.OnMessage(characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only a successful write frees the slot; on any other status writeQueue stays full
            // and doWrites() returns early until cleanup() clears it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("onCharacterisiticWrite", "Success, calling doWrites. is_writing set false");
                // The lock waits for doWrites() to add its marker; poll() returns at once when
                // cleanup() has emptied the queue.
                synchronized (BLEManager.this) {
                    is_writing = false; // We can write to BLE again
                    try {
                        // Removing the marker is what lets the following doWrites() start the next
                        // chunk.
                        writeQueue.poll(0, TimeUnit.MILLISECONDS); //makes space for the next write
                    } catch (InterruptedException e) {
                        Log.e("onCharacterisitcWrite", "We were not waiting for a write!");
                    }
                    doWrites(); //call doWrites() again if there are commands pending.
                }
            }
        }
    };

    BLEManager(Context context, Activity activity, FIBMessageCallBack messageListener) {
        mContext = context;
        mActivity = activity;
        mMessageListener = messageListener;
    }

    @Override
    public void setDeviceName(String address) {
        // Changing the address discards the old GATT client, so the next connect() builds a new
        // one for the new address instead of reconnecting the previous device.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mDeviceAddress = address;
    }

    /**
     * Returns 0 on success, -1 when BLE or the BluetoothManager is unavailable, -2 when there is
     * no adapter, -3 when coarse location permission was just requested. The permission request is
     * asynchronous, so the caller must call initialize() again once it is granted.
     */
    @Override
    public int initialize() {
        mConnectionState = STATE_DISABLED;

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return -1;
        }
        // Initializes a Bluetooth adapter. Get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            return -2;
        }

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    1);
            return -3;
        }

        // Make sure the adapter is enabled. if not, prompt user to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mActivity.startActivityForResult(enableBtIntent, 0);
            }
        }

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e("initialize", "Unable to initialize BluetoothManager.");
                return -1;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e("initialize", "Unable to obtain a BluetoothAdapter.");
            return -1;
        }

        // BluetoothAdapter and BluetoothProfile use the same values for these connection states,
        // so isConnected() and isConnecting() compare correctly against either.
        mConnectionState = BluetoothAdapter.STATE_DISCONNECTED;
        return 0;
    }

    @Override
    public void startSearching() {
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    public void stopSearching() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    @Override
    public synchronized void cleanup() {
        writeList.clear();
        writeQueue.clear();
        is_writing = false;
    }

    @Override
    public void connect() {
        if (mDeviceAddress == null) {
            Log.e("connect", "mDeviceAddress is null");
            mConnectionState = BluetoothAdapter.STATE_DISCONNECTED;
            return;
        }
        if (mBluetoothAdapter == null) {
            Log.e("connect", "BluetoothAdapter not initialized or unspecified address.");
            mConnectionState = BluetoothAdapter.STATE_DISCONNECTED;
            return;
        }

        // Only completed discovery sets CONNECTED, so a call made while still connecting goes on
        // and starts another attempt.
        if (mConnectionState == BluetoothAdapter.STATE_CONNECTED) {
            Log.w("connect", "Already connected.");
            return;
        }

        mConnectionState = BluetoothAdapter.STATE_CONNECTING;
        // Drops chunks and the in-flight marker left from an earlier link; a write cut off by a
        // disconnect never gets its success callback, so the slot would otherwise stay held.
        cleanup(); //reset the pending writes in case we come back from a disconnect.

        // Previously connected device.  Try to reconnect.
        if (mBluetoothGatt != null) {
            Log.i("connect", "Trying to use an existing mBluetoothGatt for connection.");
            // Reuses the existing client and its callback; false means the reconnect could not be
            // started.
            if (mBluetoothGatt.connect()) {
                mConnectionState = BluetoothAdapter.STATE_CONNECTING;
                return;
            }
            else {
                mConnectionState = BluetoothAdapter.STATE_DISCONNECTED;
                return;
            }
        }

        mDevice = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
        if (mDevice == null) {
            Log.w("connect", "Device not found. Unable to connect.");
            mConnectionState = BluetoothAdapter.STATE_DISCONNECTED;
            return;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = mDevice.connectGatt(mContext, false, mGattCallback);
        Log.i("connect", "Trying to create a new connection.");
        mConnectionState = BluetoothAdapter.STATE_CONNECTING;

    }

    @Override
    public void disconnect() {
        // Set first so isConnected() is false even when there is no GATT to disconnect. The client
        // stays open; close() is still needed to release it.
        mConnectionState = BluetoothAdapter.STATE_DISCONNECTED;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("disconnect", "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    @Override
    public void close() {
        // BluetoothGatt close is used to release all of the GATT client resources.
        // It is very important to always close the Bluetooth GATT connection after use,
        // so the system resources will not be exhausted.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    @Override
    public boolean sendCommand(byte[] command) {
        // The result of writeCharacteristic() is not passed on, and chunks go out asynchronously,
        // so true does not mean the bytes were sent.
        writeCharacteristic(command);
        return true;
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Called once per received advertisement, so the same device is usually
                    // broadcast many times during one scan; getName() may be null for devices that
                    // advertise no name.
                    Intent scanResult = new Intent(FIBManager.INTENT_SEARCH_RESULT);
                    scanResult.putExtra(FIBManager.EXTRA_DEVICE_NAME, device.getName());
                    scanResult.putExtra(FIBManager.EXTRA_DEVICE_ADDRESS, device.getAddress());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(scanResult);
                }
            };

    /**
     * Does the initial Gatt Service and Characteristic discovery. Still unsure as to what
     * should actually be returned to the calling application with respect to 'discovery'
     * events
     */
    private void checkGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        int count = 0;

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            String uuid = gattService.getUuid().toString();
            if(!uuid.equals(SERVICE_FLEX)) {
                Log.i("checkGattServices", uuid + " is not the FLEX service");
                continue;
            }
            final List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            {
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    uuid = gattCharacteristic.getUuid().toString();
                    if (uuid.equals(CHAR_FLEX_NOTIFY)) {
                        this.mNotifyCharacteristic = gattCharacteristic;
                        Log.e("checkGattServices", "Found notify characteristic");
                        // Enabled as soon as the characteristic is found; this issues a descriptor
                        // write on the GATT.
                        setCharacteristicNotification(mNotifyCharacteristic, true);
                    }
                    else if(uuid.equals(CHAR_FLEX_WRITE)) {
                        this.mWriteCharacteristic = gattCharacteristic;
                        Log.e("checkGattServices", "Found write characteristic");
                    }
                    else {
                        Log.e("checkGattServices", uuid + " is not a characteristic we are looking for");
                        continue;
                    }
                    count++;
                }
            }
        }
        // The link counts as usable only when both characteristics were found; until
        // mWriteCharacteristic is set, doWrites() leaves chunks waiting in writeList.
        if (count == 2) mConnectionState = BluetoothProfile.STATE_CONNECTED;
    }

    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e("readChar", "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    private synchronized boolean writeCharacteristic(byte[] Outbuf){
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e("writeCharacterisitic", "BluetoothAdapter not initialized");
            return false;
        }

        // Break up the Outbuf into chunks of at most 20 characters because BLE has a limit on how
        // many characters can go out at once. Using is_writing and a queue to only allow one
        // write at a time.
        // The while loop breaks up the input byte[] into 20 character chunks, adding
        // them to the writeList
        int start_index = 0;
        // Example: a 45-byte command gives chunks of 20, 20 and 5 bytes, in that order. An empty
        // command adds nothing.
        while(start_index < Outbuf.length) {
            byte[] chunk = Arrays.copyOfRange(Outbuf, start_index, Math.min(start_index+kTxMaxCharacters, Outbuf.length));
            Log.i("writeCharacterisitic", "Queueing write...");
            this.writeList.add(chunk);
            start_index += kTxMaxCharacters;
        }

        // Starts the first chunk now if no write is in flight; the remaining chunks go out one per
        // success callback.
        this.doWrites();
        return true;
    }

    private synchronized void doWrites(){
        // Chunks stay in writeList; the next write request or success callback sends them.
        if (mWriteCharacteristic == null){
            Log.e("doWrites", "No write characteristic set yet!");
            return;
        }
        // A write is still in flight; its success callback calls doWrites() again.
        if(writeQueue.size() == 1) {
            Log.e("doWrites", "We are already writing...");
            return;
        }
        // Chunks whose write cannot be started are dropped.
        while(writeList.size() != 0) {
            byte[] chunk = this.writeList.remove(0); // Take first cmd from beginning of list
            this.mWriteCharacteristic.setValue(chunk);
            if(this.mBluetoothGatt.writeCharacteristic(this.mWriteCharacteristic)) {
                Log.i("doWrites", "writing...is_writing set true");
                this.is_writing = true;
                try {
                    // Fills the one-slot queue so later calls wait for onCharacteristicWrite.
                    this.writeQueue.add(new byte[1]); // We take this back off the queue in onCharacteristicWrite
                } catch(Exception e) {
                    Log.e("doWrites", "We were actually writing after all?!?");
                }
                return; //we will call doWrites again from onCharWrite()
            }
        }
    }

    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("setcharnot", "BluetoothAdapter not initialized");
            return;
        }
        // This only enables local delivery of callbacks; the peer starts sending notifications
        // once ENABLE_NOTIFICATION_VALUE is written to the descriptor below.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    @Override
    public String getDeviceName() {
        // Returns the address given to setDeviceName(), not an advertised name.
        return mDeviceAddress;
    }

    @Override
    public boolean isConnected() {
        return mConnectionState == BluetoothProfile.STATE_CONNECTED;
    }
    @Override
    public boolean isConnecting() {
        return mConnectionState == BluetoothProfile.STATE_CONNECTING;
    }
}
