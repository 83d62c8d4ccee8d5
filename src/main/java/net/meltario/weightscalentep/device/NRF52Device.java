/*
 * Wraps the Android BLE stack as a single shared object that finds, connects to and talks with one
 * scale. startScan runs a scan filtered to DATA_SERVICE_UUID for a fixed period and reports each
 * match through mScanCallback to the caller's ScanningCallback. connect opens an LE GATT link, and
 * mGattCallback then moves through link-up, service discovery, one-at-a-time CCCD writes and a
 * device-name read. Data and battery notifications fan out to the registered callbacks.
 * mConnectionState, mBluetoothGatt, the characteristic references and the two Handler timers are
 * shared by the public methods and the GATT callbacks. init must run before getInstance returns
 * anything, and at least one connection callback must be added before connect does anything.
 */
package net.meltario.weightscalentep.device;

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
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.location.LocationManagerCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

import net.meltario.weightscalentep.DeviceInformation;
import net.meltario.weightscalentep.StoredDeviceListManager;
import net.meltario.weightscalentep.device.callbacks.BatteryLevelCallback;
import net.meltario.weightscalentep.device.callbacks.ConnectionCallback;
import net.meltario.weightscalentep.device.callbacks.ConnectionCallbackItem;
import net.meltario.weightscalentep.device.callbacks.ReadCallback;
import net.meltario.weightscalentep.device.callbacks.ReadCallbackItem;
import net.meltario.weightscalentep.device.callbacks.ScanningCallback;

public class NRF52Device {

    private final static String TAG = "NRF52Device";
    private static final String CONNECTION_DEBUG_TAG = "ConnectionDebug";

    /**
     * How long a scan runs before scanStopTimer stops it and reports SCANNING_COMPLETED: 20000 ms,
     * or 20 s.
     */
    private static final long SCANNING_LASTING = 20000;
    /**
     * Delay before ntepCheckTimer fires if no valid data notification has arrived since link-up.
     */
    private static final long NTEP_CHECK_TIMEOUT = 20000;

    /**
     * Standard Generic Access service (0x1800) and its Device Name characteristic (0x2A00).
     * writeNextDescriptor reads the name once the descriptor queue is drained.
     */
    UUID GENERIC_ACCESS_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    UUID DEVICE_NAME_UUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");


    /**
     * Standard Battery Service (0x180F) and Battery Level characteristic (0x2A19). Battery
     * notifications are decoded from their first byte only.
     */
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    /**
     * Used three ways: as the hardware scan filter, as the service UUID checked in each scan
     * record, and as the service that holds the data characteristic.
     */
    private static final UUID DATA_SERVICE_UUID = UUID.fromString("0000108d-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA_CHARACTERISTIC_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");

    /**
     * Client Characteristic Configuration descriptor (0x2902). Writing ENABLE_NOTIFICATION_VALUE
     * to it makes the peripheral start sending notifications.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls init. Both timers and the delayed disconnect broadcast run on that thread.
     */
    private final Handler mHandler;

    private ScanningCallback scanningCallback;

    /**
     * The values mConnectionState can take. STATE_OFF means the adapter is missing or disabled.
     * CONNECTING lasts from connectGatt until the first state-change callback, and DISCONNECTING
     * lasts from disconnect() until the link-down callback.
     */
    private final static int STATE_DISCONNECTED = 0x00;
    private final static int STATE_CONNECTED = 0x01;
    private final static int STATE_OFF = 0x02;
    private final static int STATE_ON = 0x03;
    private final static int STATE_CONNECTING = 0x04;
    private final static int STATE_DISCONNECTING = 0x05;
    private final static int STATE_NONNTEP_DEVICE = 0x06;

    /**
     * Created by the first init call and returned by getInstance; it stays null until then.
     */
    private static NRF52Device single_instance = null;

    private BluetoothLeScanner mBluetoothLeScanner;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * CCCD writes waiting to be sent. The Android GATT client handles one request at a time, so
     * onServicesDiscovered fills this queue and each onDescriptorWrite sends the next entry.
     */
    private final Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<>();

    /**
     * Owner-tagged listeners. Every connection outcome is sent to each entry in list order, and
     * duplicates are allowed.
     */
    private final List<ConnectionCallbackItem> mConnectionCallbacks = new ArrayList<>();
    private final List<ReadCallbackItem> mReadCallbacks = new ArrayList<>();
    /**
     * Data characteristic found during discovery. It stays null until then and is cleared again by
     * disconnect() and the NTEP timeout. Writes and data-notification routing both depend on it.
     */
    private BluetoothGattCharacteristic mCharacteristic;
    private BluetoothGattCharacteristic mBatteryCharacteristic;
    private BatteryLevelCallback batteryLevelCallback;
    private DeviceInformation mCurrentDevice;
    /**
     * Starts at 0 (STATE_DISCONNECTED) when the constructor finds the adapter enabled.
     */
    private int mConnectionState;
    /**
     * Kept in fields so that removeCallbacks can cancel the exact Runnable that was posted.
     */
    private Runnable ntepCheckTimer;
    private Runnable scanStopTimer;

    private final Context mContext;

    /**
     * Outcome codes sent to ScanningCallback.onScanningEvent and
     * ConnectionCallback.onDeviceConnection.
     */
    public enum ReturnCode {
        NRF52DEVICE_OK, // Services discovered, device ready
        NRF52DEVICE_BLUETOOTH_IS_OFF, // Cannot scan or connect when Bluetooth Is OFF.
        NRF52DEVICE_DEVICE_DISCOVERED, // Device has been discovered
        NRF52DEVICE_SCANNING_COMPLETED, // Scanning ended
        NRF52DEVICE_MISSING_UUID, // On connect(), no UUID has been passed
        NRF52DEVICE_DEVICE_UNKNOWN, // On connect(), if given UUID is unknown
        NRF52DEVICE_DEVICE_ALREADY_DISCONNECTED,
        NRF52DEVICE_DEVICE_DISCONNECTED, // On Gatt disconnection
        NRF52DEVICE_CONNECTION_TIMEOUT,
        NRF52DEVICE_NONNTEP_SCALE,
        NRF52DEVICE_LOCATION_DISABLED
    }

    /**
     * Receives scan results and turns each advertisement that lists DATA_SERVICE_UUID into a
     * DeviceInformation for scanningCallback.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result != null && result.getDevice() != null) {
                // Without a scan record there are no service UUIDs to check, so the result is
                // dropped.
                if (result.getScanRecord() == null) return;
                List<ParcelUuid> services = result.getScanRecord().getServiceUuids();
                Log.d(TAG, "Found BLE device - Services " + result.toString());
                if (services != null) {
                    boolean nRFDevice = false;
                    for (ParcelUuid service : services) {
                        // Any matching entry in the advertised list is enough; the loop keeps
                        // going but only sets the flag.
                        if (DATA_SERVICE_UUID.equals(service.getUuid())) nRFDevice = true;
                    }
                    if (nRFDevice) {
                        String address = result.getDevice().getAddress();
                        String foundDeviceName = result.getScanRecord().getDeviceName();
                        // Uses the advertised name first. If that is null or empty (compareTo
                        // returns 0 only for ""), it falls back to the name the system has for the
                        // device, which may also be null.
                        if (foundDeviceName == null || foundDeviceName.compareTo("") == 0){
                            foundDeviceName = result.getDevice() != null ? result.getDevice().getName() : foundDeviceName;
                        }
                        // The raw advertised name, which may be null or empty, is kept as a
                        // separate field next to the display name chosen above.
                        String scanRecordName = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                        DeviceInformation device = new DeviceInformation(foundDeviceName, address, scanRecordName);

                        // Nothing is deduplicated here, so the same address can be reported once
                        // per advertisement received during the scan.
                        if (scanningCallback != null) {
                            scanningCallback.onScanningEvent(
                                    ReturnCode.NRF52DEVICE_DEVICE_DISCOVERED,
                                    device);
                        }
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.d(TAG, "Batch Found BLE device - Services " + results.toString());

            for (ScanResult result : results)
                if (result != null && result.getDevice() != null && result.getScanRecord() != null) {
                    List<ParcelUuid> services = result.getScanRecord().getServiceUuids();
                    if (services != null) {
                        for (ParcelUuid service : services) {
                            if (DATA_SERVICE_UUID.equals(service.getUuid())) {
                                String address = result.getDevice().getAddress();
                                String foundDeviceName = result.getScanRecord().getDeviceName();
                                if (foundDeviceName == null || foundDeviceName.compareTo("") == 0)
                                    foundDeviceName = result.getDevice() != null ? result.getDevice().getName() : foundDeviceName;

                                String scanRecordName = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                                DeviceInformation device = new DeviceInformation(
                                        foundDeviceName,
                                        address,
                                        scanRecordName
                                );

                                if (scanningCallback != null) {
                                    scanningCallback.onScanningEvent(
                                            ReturnCode.NRF52DEVICE_DEVICE_DISCOVERED,
                                            device);
                                }
                                break;
                            }

                        }

                    }
                }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            if (scanningCallback != null) {
                scanningCallback.onScanningError(errorCode);
            }
        }
    };

    /**
     * Only reads the adapter here. The LE scanner is fetched later by refreshBluetoothState, and
     * the state is left at STATE_DISCONNECTED unless the adapter is missing or off.
     */
    private NRF52Device(Context context) {
        final BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        this.mContext = context;
        this.mCharacteristic = null;
        this.mCurrentDevice = null;
        // The no-argument Handler uses the calling thread's looper, so the first init call must
        // come from a thread that has one.
        this.mHandler = new Handler();
        this.mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (this.mBluetoothAdapter == null) {
            mConnectionState = STATE_OFF;
        } else if (!this.mBluetoothAdapter.isEnabled()) {
            mConnectionState = STATE_OFF;
        }
    }

    /**
     * Brings mConnectionState and the scanner back in line with the adapter before each scan or
     * connect. When Bluetooth is on, only STATE_OFF is moved to DISCONNECTED, so CONNECTED,
     * CONNECTING and the other states are kept. The scanner is fetched again because
     * getBluetoothLeScanner returns null while Bluetooth is off.
     */
    private void refreshBluetoothState() {
        if (mBluetoothAdapter == null) {
            mConnectionState = STATE_OFF;
            mBluetoothLeScanner = null;
            logConnectionDebug("refreshBluetoothState", "Bluetooth adapter is null; state=" + getConnectionStateName(mConnectionState));
            return;
        }

        if (mBluetoothAdapter.isEnabled()) {
            if (mConnectionState == STATE_OFF) {
                mConnectionState = STATE_DISCONNECTED;
            }
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        } else {
            mConnectionState = STATE_OFF;
            mBluetoothLeScanner = null;
        }

        logConnectionDebug("refreshBluetoothState",
                "enabled=" + mBluetoothAdapter.isEnabled()
                        + " scannerAvailable=" + (mBluetoothLeScanner != null)
                        + " state=" + getConnectionStateName(mConnectionState));
    }

    private void logConnectionDebug(String event, String message) {
        Log.d(CONNECTION_DEBUG_TAG, event + " - " + message);
    }

    /**
     * Names states for the debug log only; any value without a case is shown as UNKNOWN followed
     * by the number.
     */
    private String getConnectionStateName(int state) {
        switch (state) {
            case STATE_DISCONNECTED:
                return "DISCONNECTED";
            case STATE_CONNECTED:
                return "CONNECTED";
            case STATE_OFF:
                return "OFF";
            case STATE_ON:
                return "ON";
            case STATE_CONNECTING:
                return "CONNECTING";
            case STATE_NONNTEP_DEVICE:
                return "NON_NTEP_DEVICE";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /**
     * With an Activity context, runOnUiThread runs the task at once on the UI thread or posts it
     * there. With any other context, the task runs on the thread that called this method, such as
     * the thread delivering a GATT callback.
     */
    private void dispatchOnUiThread(Runnable runnable) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * The first caller's context is kept for the life of the singleton, and later calls ignore the
     * context they pass.
     */
    public static NRF52Device init(Context context){
        if (single_instance == null){
            single_instance = new NRF52Device(context);
        }
        return single_instance;
    }

    /**
     * callback must be non-null, since every early exit calls it directly. Each call replaces any
     * pending stop timer with its own.
     */
    public void startScan(final ScanningCallback callback){
        // The callback is stored before any check, so results from mScanCallback go to whoever
        // called startScan last.
        this.scanningCallback = callback;
        refreshBluetoothState();
        logConnectionDebug("startScan",
                "requested state=" + getConnectionStateName(mConnectionState) + " callback=" + (callback != null));
        if (mConnectionState == STATE_OFF) {
            logConnectionDebug("startScan", "scan blocked; returnCode=" + ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF);
            callback.onScanningEvent(ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF,null);
            return;
        }

        // Many Android versions withhold BLE scan results while location services are off, so this
        // case is reported instead of running a scan that finds nothing.
        LocationManager lm = (LocationManager) mContext.getSystemService( Context.LOCATION_SERVICE );
        boolean gps_enabled = lm!=null && LocationManagerCompat.isLocationEnabled(lm);

        if(!gps_enabled){
            logConnectionDebug("startScan", "scan blocked; returnCode=" + ReturnCode.NRF52DEVICE_LOCATION_DISABLED);
            callback.onScanningEvent(ReturnCode.NRF52DEVICE_LOCATION_DISABLED,null);
            return;
        }

        // Covers the case where the adapter reports enabled but still gives no LE scanner.
        if (mBluetoothLeScanner == null) {
            logConnectionDebug("startScan", "scanner null; returnCode=" + ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF);
            callback.onScanningEvent(ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF, null);
            return;
        }

        // Stops scanning after a predefined scan period.
        mHandler.removeCallbacks(scanStopTimer);
        // The timer captures this call's callback. Example: calls at t=0 s and t=5 s leave only
        // the second timer, which stops the scan and reports SCANNING_COMPLETED at t=25 s.
        scanStopTimer = new Runnable() {
            @Override
            public void run() {

                logConnectionDebug("startScan",
                        "scan timeout completed; returnCode=" + ReturnCode.NRF52DEVICE_SCANNING_COMPLETED);
                if (mBluetoothLeScanner != null) {
                    mBluetoothLeScanner.stopScan(mScanCallback);
                }

                callback.onScanningEvent(ReturnCode.NRF52DEVICE_SCANNING_COMPLETED,null);
            }
        };
        mHandler.postDelayed(scanStopTimer, SCANNING_LASTING);

        // The filter lets the Bluetooth stack drop non-matching advertisements early. LOW_LATENCY
        // uses the highest scan duty cycle, so devices are found sooner.
        ParcelUuid pUuid = new ParcelUuid(DATA_SERVICE_UUID);
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(pUuid).build();
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(filter);

        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        logConnectionDebug("startScan", "starting filtered BLE scan serviceUuid=" + pUuid.getUuid());
        mBluetoothLeScanner.startScan(filters, settings, mScanCallback);

    }

    /**
     * Cancels the stop timer first, so a manual stop never produces SCANNING_COMPLETED.
     */
    public void stopScan(){
        mHandler.removeCallbacks(scanStopTimer);
        scanStopTimer = null;
        if (mBluetoothLeScanner == null) {
            logConnectionDebug("stopScan",
                    "ignored; scannerAvailable=false state=" + getConnectionStateName(mConnectionState));
            return;
        }
        logConnectionDebug("stopScan", "stopping scan state=" + getConnectionStateName(mConnectionState));
        mBluetoothLeScanner.stopScan(mScanCallback);
    }

    /**
     * Adds the listener without checking for duplicates. Registering the same owner twice gives
     * two entries, and each removeConnectionCallback call removes only the first one.
     */
    public void addConnectionCallback(String owner, ConnectionCallback connectionCallback){
        mConnectionCallbacks.add(new ConnectionCallbackItem(owner, connectionCallback));
        logConnectionDebug("addConnectionCallback",
                "owner=" + owner + " callbackCount=" + mConnectionCallbacks.size());
    }
    public void removeConnectionCallback(String owner) {
        ConnectionCallbackItem callbackItemToDelete = null;

        for (ConnectionCallbackItem callbackItem : mConnectionCallbacks) {
            if (callbackItem.getOwner().equals(owner)) {
                callbackItemToDelete = callbackItem;
                break;
            }
        }

        if (callbackItemToDelete != null) {
            Integer deleteIndex = mConnectionCallbacks.indexOf(callbackItemToDelete);
            // intValue() makes this call remove(int). Passing the boxed Integer would pick
            // remove(Object) and look for an equal element instead of an index.
            mConnectionCallbacks.remove(deleteIndex.intValue());
            logConnectionDebug("removeConnectionCallback",
                    "owner=" + owner + " callbackCount=" + mConnectionCallbacks.size());
        }
    }


    /**
     * Read listeners get each sanitized data string, in registration order, on the UI dispatch
     * path.
     */
    public void addReadCallback(String owner, ReadCallback cb){
        mReadCallbacks.add(new ReadCallbackItem(owner, cb));
        logConnectionDebug("addReadCallback", "owner=" + owner + " callbackCount=" + mReadCallbacks.size());
    }
    public void removeReadCallback(String owner) {
        ReadCallbackItem callbackItemToDelete = null;

        for (ReadCallbackItem callbackItem : mReadCallbacks) {
            if (callbackItem.getOwner().equals(owner)) {
                callbackItemToDelete = callbackItem;
                break;
            }
        }

        if (callbackItemToDelete != null) {
            Integer deleteIndex = mReadCallbacks.indexOf(callbackItemToDelete);
            // Unboxed for the same reason as in removeConnectionCallback: remove by index, not by
            // object.
            mReadCallbacks.remove(deleteIndex.intValue());
            logConnectionDebug("removeReadCallback", "owner=" + owner + " callbackCount=" + mReadCallbacks.size());
        }
    }

    /**
     * Single slot: a new callback replaces the old one, and null stops battery reports.
     */
    public void setBatteryLevelCallback(BatteryLevelCallback cb){
        this.batteryLevelCallback = cb;
        logConnectionDebug("setBatteryLevelCallback", "callbackSet=" + (cb != null));
    }

    /**
     * The checks run in order: no listeners, already connected or connecting, no adapter,
     * Bluetooth off, null device, missing address, unknown device. The first, second and
     * null-device cases return without telling any listener. Every other failure is broadcast to
     * all connection callbacks.
     */
    public void connect(DeviceInformation device){
        refreshBluetoothState();
        logConnectionDebug("connect", "requested deviceName=" + (device == null ? null : device.getScaleName())
                + " address=" + (device != null ? device.getScaleUuid() : null)
                + " state=" + getConnectionStateName(mConnectionState) + " callbackCount=" + mConnectionCallbacks.size());

        if (mConnectionCallbacks.isEmpty()){
            Log.e(TAG, "No connection callbacks available. This shouldn't be in that way");
            logConnectionDebug("connect", "aborted; no connection callbacks");
            return;
        }

        if (mConnectionState == STATE_CONNECTED || mConnectionState == STATE_CONNECTING) {
            logConnectionDebug("connect", "ignored; currentState=" + getConnectionStateName(mConnectionState));
            return;
        }

        if (mBluetoothAdapter == null) {
            mConnectionState = STATE_OFF;
            logConnectionDebug("connect", "adapter null; returnCode=" + ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF);
            for (ConnectionCallbackItem callbackItem : this.mConnectionCallbacks) {
                callbackItem.getCallback().onDeviceConnection(ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF);
            }
            return;
        }

        // Previous connection state should be ho longer valid
        if (mBluetoothAdapter.isEnabled()) {
            // Resets any earlier state, including DISCONNECTING or NONNTEP_DEVICE. Example:
            // calling disconnect() and then connect() before the link-down callback still opens a
            // new GATT link.
            mConnectionState = STATE_DISCONNECTED;
        } else {
            mConnectionState = STATE_OFF;
        }

        if (mConnectionState == STATE_OFF) {
            logConnectionDebug("connect", "bluetooth off; returnCode=" + ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF);
            for (ConnectionCallbackItem callbackItem : this.mConnectionCallbacks) {
                callbackItem.getCallback().onDeviceConnection(ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF);
            }
            return;
        }

        if (device == null) {
            logConnectionDebug("connect", "aborted; device=null");
            return;
        }

        if (device.getScaleUuid() == null) {
            logConnectionDebug("connect", "missing address; returnCode=" + ReturnCode.NRF52DEVICE_MISSING_UUID);
            for (ConnectionCallbackItem callbackItem : this.mConnectionCallbacks) {
                callbackItem.getCallback().onDeviceConnection(ReturnCode.NRF52DEVICE_MISSING_UUID);
            }
            return;
        }
        // Android's getRemoteDevice throws for a malformed address instead of returning null, so
        // the null check only covers a null return.
        final BluetoothDevice rDevice = mBluetoothAdapter.getRemoteDevice(device.getScaleUuid());

        if (rDevice == null) {
            logConnectionDebug("connect", "unknown remote device; returnCode=" + ReturnCode.NRF52DEVICE_DEVICE_UNKNOWN);
            for (ConnectionCallbackItem callbackItem : this.mConnectionCallbacks) {
                callbackItem.getCallback().onDeviceConnection(ReturnCode.NRF52DEVICE_DEVICE_UNKNOWN);
            }
            return;
        }

        // Set before the link is up, so handleCharacteristicRead can compare and rename this
        // device once its GATT name arrives.
        this.mCurrentDevice = device;

        mConnectionState = STATE_CONNECTING;
        logConnectionDebug("connect", "connectGatt starting name=" + rDevice.getName()
                + " address=" + rDevice.getAddress() + " state=" + getConnectionStateName(mConnectionState)
                + " transport=LE");
        // autoConnect=false makes a direct connection attempt. TRANSPORT_LE keeps dual-mode
        // devices on LE. Every later event arrives through mGattCallback.
        mBluetoothGatt = rDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
    }


    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Handles three cases: link up (start discovery and the NTEP timer), clean link down
        // (close and broadcast after 500 ms) and any non-success status (close and broadcast at
        // once).
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                                            final int newState) {
            logConnectionDebug("onConnectionStateChange", "status=" + status
                    + " newState=" + newState
                    + " deviceName=" + (gatt != null && gatt.getDevice() != null ? gatt.getDevice().getName() : null)
                    + " address=" + (gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : null));
            if (status == BluetoothGatt.GATT_SUCCESS){
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnectionState = STATE_CONNECTED;

                    String address = gatt.getDevice().getAddress();

                    Log.d(TAG, "Device Connected [Gatt]: " + gatt.getDevice().getName());
                    logConnectionDebug("onConnectionStateChange",
                            "connected address=" + address + " state=" + getConnectionStateName(mConnectionState));
                    // Calls go through the stored mBluetoothGatt rather than the gatt parameter,
                    // which assumes the two are the same connection.
                    mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    // Attempts to discover services after successful connection.
                    mBluetoothGatt.discoverServices();

                    // After link-up, the device has NTEP_CHECK_TIMEOUT (20000 ms, i.e. 20 s) to
                    // send a data notification that passes the check in
                    // handleCharacteristicChanged. If none does, this disconnects, clears the
                    // references and reports NRF52DEVICE_NONNTEP_SCALE. That check cancels it, and
                    // so does the next link-up, which replaces it.
                    mHandler.removeCallbacks(ntepCheckTimer);
                    // Runs on mHandler's thread. It sets DISCONNECTED before asking for the
                    // disconnect, and if the stack then reports link-down, the disconnected branch
                    // also broadcasts DEVICE_DISCONNECTED after the NONNTEP_SCALE report.
                    ntepCheckTimer = () -> {
                        Log.d("Device", "Non NTEP Scale");
                        mConnectionState = STATE_DISCONNECTED;
                        logConnectionDebug("ntepCheckTimer",
                                "timeout; returnCode=" + ReturnCode.NRF52DEVICE_NONNTEP_SCALE);
                        mBluetoothGatt.disconnect();
                        mCharacteristic = null;
                        mBatteryCharacteristic = null;
                        mCurrentDevice = null;

                        dispatchOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (ConnectionCallbackItem callbackItem : NRF52Device.this.mConnectionCallbacks) {
                                    callbackItem.getCallback().onDeviceConnection(
                                            ReturnCode.NRF52DEVICE_NONNTEP_SCALE
                                    );
                                }
                            }
                        });
                    };
                    mHandler.postDelayed(ntepCheckTimer, NTEP_CHECK_TIMEOUT);

                }
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectionState = STATE_DISCONNECTED;
                    mHandler.removeCallbacks(ntepCheckTimer);
                    ntepCheckTimer = null;
                    logConnectionDebug("onConnectionStateChange",
                            "disconnected; returnCode=" + ReturnCode.NRF52DEVICE_DEVICE_DISCONNECTED);
                    // Closing releases this GATT client. mBluetoothGatt still points at the closed
                    // object until the next connect replaces it.
                    gatt.close();
                    // The DEVICE_DISCONNECTED broadcast is posted to mHandler 500 ms later and
                    // only then sent to the UI thread. That differs from the failure branch, which
                    // broadcasts at once.
                    mHandler.postDelayed(() -> dispatchOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ConnectionCallbackItem callbackItem : mConnectionCallbacks) {
                                callbackItem.getCallback().onDeviceConnection(
                                        ReturnCode.NRF52DEVICE_DEVICE_DISCONNECTED
                                );
                            }
                        }
                    }), 500);

                }
            }
            else{
                // For status 22, the default adapter is disabled and then re-enabled 1000 ms later
                // from mHandler. After that, the failure is handled like any other non-success
                // status.
                if (status == 22){
                    Log.e(TAG, "Connection status: " + status);
                    logConnectionDebug("onConnectionStateChange", "status 22; restarting bluetooth adapter");
                    BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
                    ba.disable();
                    mHandler.postDelayed(() -> {
                        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
                        bta.enable();
                    }, 1000);
                }
                // Any non-success status, whether during connect or on an open link, ends here:
                // the timer is cancelled, the client is closed, and listeners get
                // DEVICE_DISCONNECTED.
                mConnectionState = STATE_DISCONNECTED;
                logConnectionDebug("onConnectionStateChange",
                        "gatt failure; status=" + status + " returnCode=" + ReturnCode.NRF52DEVICE_DEVICE_DISCONNECTED);
                mHandler.removeCallbacks(ntepCheckTimer);
                ntepCheckTimer = null;
                gatt.close();
                dispatchOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectionCallbackItem callbackItem : NRF52Device.this. mConnectionCallbacks) {
                            callbackItem.getCallback().onDeviceConnection(ReturnCode.NRF52DEVICE_DEVICE_DISCONNECTED);
                        }
                    }
                });

            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            logConnectionDebug("onServicesDiscovered",
                    "status=" + status + " serviceCount=" + (gatt != null && gatt.getServices() != null ? gatt.getServices().size() : 0));
            if (status != BluetoothGatt.GATT_SUCCESS){

                dispatchOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logConnectionDebug("onServicesDiscovered",
                                "error; returnCode=" + ReturnCode.NRF52DEVICE_DEVICE_DISCONNECTED + " status=" + status);
                        for (ConnectionCallbackItem callbackItem : NRF52Device.this. mConnectionCallbacks) {
                            callbackItem.getCallback().onDeviceConnection(ReturnCode.NRF52DEVICE_DEVICE_DISCONNECTED);
                        }
                    }
                });

                return;
            }

            // The battery CCCD is queued first and the data CCCD second. A missing service,
            // characteristic or descriptor only skips its own entry.
            enqueueDescriptorWrite(
                    gatt,
                    BATTERY_SERVICE_UUID,
                    BATTERY_CHARACTERISTIC_UUID
            );

            enqueueDescriptorWrite(
                    gatt,
                    DATA_SERVICE_UUID,
                    DATA_CHARACTERISTIC_UUID
            );

            // Sends the first queued write. Each later write is started from onDescriptorWrite, so
            // the writes never overlap.
            writeNextDescriptor();

            // OK is broadcast right after the first write is started. A listener may therefore get
            // OK before notifications are enabled, and even when neither characteristic was found.
            dispatchOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionCallbackItem callbackItem : NRF52Device.this. mConnectionCallbacks) {
                        logConnectionDebug("onServicesDiscovered",
                                "returnCode=" + ReturnCode.NRF52DEVICE_OK + " callbackOwner=" + callbackItem.getOwner());
                        callbackItem.getCallback().onDeviceConnection(ReturnCode.NRF52DEVICE_OK);
                    }
                }
            });

        }

        // Finds the characteristic, stores its reference, turns on local notification routing with
        // setCharacteristicNotification, and queues the CCCD write that turns on notifications at
        // the peripheral. Both steps are needed to receive notifications.
        private void enqueueDescriptorWrite(BluetoothGatt gatt, UUID serviceUUID, UUID characteristicUUID) {
            BluetoothGattService service = gatt.getService(serviceUUID);
            if (service == null) {
                logConnectionDebug("enqueueDescriptorWrite",
                        "missing service=" + serviceUUID + " characteristic=" + characteristicUUID);
                return;
            }

            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
            if (characteristic == null) {
                logConnectionDebug("enqueueDescriptorWrite",
                        "missing characteristic=" + characteristicUUID + " service=" + serviceUUID);
                return;
            }

            // The reference is stored before notification setup, so writes can still use the data
            // characteristic even if enabling notifications fails below.
            if (characteristicUUID.equals(DATA_CHARACTERISTIC_UUID)) {
                NRF52Device.this.mCharacteristic = characteristic;
            }

            if (characteristicUUID.equals(BATTERY_CHARACTERISTIC_UUID)) {
                NRF52Device.this.mBatteryCharacteristic = characteristic;
            }

            // Enable local notifications
            boolean notificationEnabled = gatt.setCharacteristicNotification(characteristic, true);
            if (!notificationEnabled) {
                Log.w("BLE", "Failed to enable local notification for: " + characteristicUUID);
                logConnectionDebug("enqueueDescriptorWrite",
                        "setCharacteristicNotification failed characteristic=" + characteristicUUID);
                return;
            }

            // Then enqueue the write to CCCD (descriptor 0x2902)
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                descriptorWriteQueue.add(descriptor);
                logConnectionDebug("enqueueDescriptorWrite",
                        "queued descriptor characteristic=" + characteristicUUID + " queueSize=" + descriptorWriteQueue.size());
            } else {
                logConnectionDebug("enqueueDescriptorWrite", "missing CCCD characteristic=" + characteristicUUID);
            }
        }

        // When the queue is empty, the chain ends by reading the device name; otherwise it sends
        // the next queued CCCD write. If nothing was queued, the name read starts at once from
        // onServicesDiscovered.
        private void writeNextDescriptor() {
            if (descriptorWriteQueue.isEmpty()) {
                if (mBluetoothGatt == null) {
                    logConnectionDebug("writeNextDescriptor", "queue empty but gatt=null");
                    return;
                }

                BluetoothGattService genericAccessService = mBluetoothGatt.getService(GENERIC_ACCESS_UUID);
                if (genericAccessService != null) {
                    BluetoothGattCharacteristic deviceNameCharacteristic = genericAccessService.getCharacteristic(DEVICE_NAME_UUID);
                    if (deviceNameCharacteristic != null) {
                        logConnectionDebug("writeNextDescriptor", "reading device name characteristic");
                        mBluetoothGatt.readCharacteristic(deviceNameCharacteristic);
                    }
                } else {
                    logConnectionDebug("writeNextDescriptor", "generic access service unavailable");
                }
                return;
            }

            BluetoothGattDescriptor descriptor = descriptorWriteQueue.poll();
            if (descriptor != null) {
                boolean result = mBluetoothGatt.writeDescriptor(descriptor);
                Log.d("BLE", "Writing descriptor: " + descriptor.getCharacteristic().getUuid() + " -> " + result);
                logConnectionDebug("writeNextDescriptor",
                        "characteristic=" + descriptor.getCharacteristic().getUuid() + " initiated=" + result
                                + " remainingQueue=" + descriptorWriteQueue.size());
            }
        }

        // The status is only logged; the next write or the name read follows whether or not this
        // write succeeded.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d("BLE", "Descriptor write complete for: " + descriptor.getCharacteristic().getUuid());
            logConnectionDebug("onDescriptorWrite",
                    "characteristic=" + descriptor.getCharacteristic().getUuid() + " status=" + status);
            writeNextDescriptor(); // continue with the next
        }

        // Newer platform releases call this overload with the value array. The legacy one below
        // reads the value from the characteristic. Both go through handleCharacteristicRead.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            handleCharacteristicRead(characteristic, value, status, "onCharacteristicRead");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handleCharacteristicRead(
                    characteristic,
                    characteristic == null ? null : characteristic.getValue(),
                    status,
                    "onCharacteristicReadLegacy"
            );
        }

        // Only the Device Name result is used. It is decoded with the platform default charset.
        // When it differs from the stored name, the current device is renamed and the stored list
        // is updated.
        private void handleCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value, int status, String eventName) {
            if (characteristic == null || value == null) {
                logConnectionDebug(
                        eventName,
                        "ignored; characteristic=" + characteristic + " value=" + value + " status=" + status
                );
                return;
            }

            if (DEVICE_NAME_UUID.equals(characteristic.getUuid())) {
                String nameFromGatt = new String(value);
                Log.d("BLE", "Device name from GATT: " + nameFromGatt);
                logConnectionDebug(eventName, "deviceName=" + nameFromGatt + " status=" + status);

                if (mCurrentDevice != null && !mCurrentDevice.getScaleName().equals(nameFromGatt)) {
                    mCurrentDevice.setScaleName(nameFromGatt);
                    StoredDeviceListManager.getInstance().renameDevice(mCurrentDevice);
                }
            }
        }

        // Both notification overloads go through handleCharacteristicChanged. The legacy one takes
        // the bytes from the characteristic itself.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final byte[] value) {
            handleCharacteristicChanged(characteristic, value, "onCharacteristicChanged");

            super.onCharacteristicChanged(gatt, characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handleCharacteristicChanged(
                    characteristic,
                    characteristic == null ? null : characteristic.getValue(),
                    "onCharacteristicChangedLegacy"
            );

            super.onCharacteristicChanged(gatt, characteristic);
        }

        // Routes notifications by UUID string. Data-characteristic payloads are cleaned, used to
        // cancel the NTEP timer, and sent to read callbacks; battery payloads go to the battery
        // callback. Anything else is ignored.
        private void handleCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value, String eventName) {
            if (characteristic == null || value == null) {
                logConnectionDebug(eventName, "ignored; characteristic=" + characteristic + " value=" + value);
                return;
            }

            if (mCharacteristic != null) {
                // for the read data now we have just a characteristic
                if (characteristic.getUuid().toString().equals(mCharacteristic.getUuid().toString())) {
                    String rawData = new String(value);
                    // Removes NUL, newline and tab characters, then trims. Example: "\0 12.5\t\n"
                    // becomes " 12.5", then " 12.5\n" after the appended newline, then "12.5"
                    // after trim(), which also strips the newline that was just added.
                    String sanitizedData = (rawData.replace("\0", "").replace("\n", "").replace("\t", "") + "\n").trim();

                    // Check for "ntepLabel" or numeric value (like "-0.005")
                    boolean isValid = sanitizedData.toLowerCase(Locale.US).contains("nteplabel") ||
                            sanitizedData.matches(".*-?\\d+(\\.\\d+)?.*");

                    // Only the first valid packet after link-up cancels the timer, and it is
                    // cancelled even when no read callbacks are registered.
                    if (isValid && ntepCheckTimer != null) {
                        mHandler.removeCallbacks(ntepCheckTimer);
                        ntepCheckTimer = null;
                        logConnectionDebug(eventName, "Valid scale data received; timeout removed");
                    }

                    if (mReadCallbacks.size() == 0){
                        return;
                    }

                    dispatchOnUiThread(() -> {
                        for (ReadCallbackItem callbackItem : mReadCallbacks) {
                            callbackItem.getCallback().onData(sanitizedData);
                        }
                    });
                    return;
                }
            }

            boolean areBatteryCharacteristicsAvailable = mBatteryCharacteristic != null;
            if (areBatteryCharacteristicsAvailable &&
                    characteristic.getUuid().toString().equals(mBatteryCharacteristic.getUuid().toString())){
                // Set battery level
                int batteryLevel = value[0] & 0xFF;

                if (batteryLevelCallback != null) {
                    dispatchOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            batteryLevelCallback.onData(batteryLevel);
                        }
                    });
                }
            }
        }
    };

    /**
     * A CONNECTED link gets gatt.disconnect(), and a pending connection attempt is disconnected
     * and closed. In other states the references are just cleared. Clearing them at once drops
     * data notifications that arrive before the link is down.
     */
    public void disconnect(){
        if (mBluetoothGatt == null) {
            logConnectionDebug("disconnect", "ignored; gatt=null state=" + getConnectionStateName(mConnectionState));
            return;
        }
        if (mConnectionState == STATE_DISCONNECTING){
            logConnectionDebug("disconnect", "ignored; already disconnecting");
            return;
        }

        // close() on a pending connection unregisters the client, so no state-change callback
        // reports the cancellation. Only the CONNECTED path later gets a link-down callback, which
        // moves the state out of DISCONNECTING.
        if (mConnectionState == STATE_CONNECTED){
            mConnectionState = STATE_DISCONNECTING;
            logConnectionDebug("disconnect", "disconnect requested state=" + getConnectionStateName(mConnectionState));
            mBluetoothGatt.disconnect();
        } else if (mConnectionState == STATE_CONNECTING){
            mConnectionState = STATE_DISCONNECTED;
            logConnectionDebug("disconnect", "pending connection cancelled");
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }

        mCharacteristic = null;
        mBatteryCharacteristic = null;
        mCurrentDevice = null;
    }

    /**
     * True as soon as the link is up, before discovery finishes. It does not mean mCharacteristic
     * is ready, and it is false while DISCONNECTING.
     */
    public Boolean isConnected(){
        return mConnectionState == STATE_CONNECTED;
    }

    /**
     * Needs a current device: mCurrentDevice is null before connect() and after disconnect() or
     * the NTEP timeout.
     */
    public void setDeviceName(String name){
        mCurrentDevice.setScaleName(name);
    }

    /**
     * Does nothing unless isConnected() and discovery has found the data characteristic, which
     * is where writes go.
     */
    public void sendMessageWithoutResponse(String msg){
        if (!isConnected() || mCharacteristic == null) {
            logConnectionDebug("sendMessageWithoutResponse", "ignored; not connected message=" + msg);
            return;
        }

        logConnectionDebug("sendMessageWithoutResponse", "message=" + msg);
        // WRITE_TYPE_DEFAULT asks for a write with response. The boolean from writeCharacteristic
        // is not checked, so a write refused while another GATT request is in progress is lost.
        mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mCharacteristic.setValue(msg);
        mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }

    /**
     * Returns null until init has run once.
     */
    public static NRF52Device getInstance(){
        return single_instance;
    }

    /**
     * Set by connect() and cleared by disconnect() and the NTEP timeout. A link loss reported
     * through onConnectionStateChange leaves it set.
     */
    public DeviceInformation getDevice(){
        return this.mCurrentDevice;
    }
}
