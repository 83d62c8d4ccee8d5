/*
 * Connects to a USB serial device through Android's USB host API and the UsbSerial library, and
 * implements the DevManager contract. Call initialize first, because it fetches the UsbManager
 * that the connect task reads. connect posts runConnect, which picks a device, asks for permission
 * if needed, then opens and configures the port. Received bytes are passed unchanged to the
 * listener given at construction. mConnectionState is written by that task and by the permission
 * receiver, and read by isConnected and isConnecting.
 */
package net.belvolin.fiblibrary;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.belvolin.flexlib.DevManager;
import net.belvolin.flexlib.FIBMessageCallBack;

public class OTGManager implements DevManager {

    private String mDeviceName;
    private Context mContext;
    private FIBMessageCallBack mMessageListener;

    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs
     * this object, and runConnect runs on that thread.
     */
    private Handler handler = new Handler();
    private UsbManager usbManager;
    private UsbSerialDevice serialPort;
    private UsbDevice device;
    private UsbDeviceConnection connection;

    /**
     * Holds one of the DevManager STATE_ values; it reaches connected only at the end of a
     * successful runConnect.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    private static final String ACTION_USB_PERMISSION = "FIB.USB_PERMISSION";

    /**
     * Walks attached devices in map order and stops at the first one with product ID 0x483 that
     * opens; the device and connection fields carry that choice into the serial setup after the
     * loop. It returns early as disconnected when nothing is attached or when permission must be
     * requested.
     */
    Runnable runConnect = new Runnable() {
        @Override
        public void run() {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            if (deviceList.isEmpty()) {
                Log.e("connect", "No USB devices found!");
                mConnectionState = STATE_DISCONNECTED;
                return;
            }

            Iterator<Map.Entry<String, UsbDevice>> deviceIterator = deviceList.entrySet().iterator();
            while(deviceIterator.hasNext()){
                device = deviceIterator.next().getValue();

                int vid = device.getVendorId();
                int pid = device.getProductId();

                Log.i("connect", "Found USB device: VID 0x" + Integer.toHexString(vid) + " PID 0x" + Integer.toHexString(pid));

                // Only the product ID is compared; the vendor ID is read just for the log line.
                if(pid != 0x483) {
                    Log.i("connect", "Not Teensy PID...");
                    continue;
                }

                //request permission for device
                if (!usbManager.hasPermission(device)) {
                    // Permission arrives asynchronously as an ACTION_USB_PERMISSION broadcast to
                    // mUsbReceiver, which calls connect again on a grant, so the scan restarts
                    // from the beginning; no other device is tried meanwhile.
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                    mContext.registerReceiver(mUsbReceiver, filter);
                    usbManager.requestPermission(device, permissionIntent);
                    Log.i("connect", "Requeseted permission for device...");
                    mConnectionState = STATE_DISCONNECTED;
                    return;
                }

                //open device connection
                connection = usbManager.openDevice(device);
                if (connection != null) {
                    Log.i("connect", "Device opened successfully.");
                    break;
                }
                else
                    Log.e("connect", "Failed to open device.");
            }

            if(connection == null){
                Log.e("connect", "No devices opened.");
                mConnectionState = STATE_DISCONNECTED;
                return;
            }

            serialPort = UsbSerialDevice.createUsbSerialDevice(device, connection);
            if (serialPort != null) {
                if (serialPort.open()) {
                    serialPort.setBaudRate(115200);
                    serialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
                    serialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
                    serialPort.setParity(UsbSerialInterface.PARITY_NONE);
                    serialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
                    // The state becomes connected only after the read callback is registered, so
                    // isConnected is never true before incoming data can be delivered.
                    serialPort.read(mCallback);
                    Log.i("connect", "Connected to USB device.");
                    mConnectionState = STATE_CONNECTED;
                }
                else {
                    Log.e("UsbSerialDevice", "Open failed!");
                    mConnectionState = STATE_DISCONNECTED;
                }
            } else {
                Log.e("UsbSerialDevice", "No drivers for this device!");
                mConnectionState = STATE_DISCONNECTED;
            }
        }
    };

    /**
     * Chunk boundaries need not match message boundaries, so the listener must reassemble them;
     * FIB.OnMessage does this by splitting on CR LF.
     */
    private UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback() {
        @Override
        public void onReceivedData(byte[] data) {

            mMessageListener.OnMessage(data);
        }
    };

    /**
     * A grant that carries a device restarts connect; a denial, or a missing
     * EXTRA_PERMISSION_GRANTED (default false), sets the state to disabled.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null){
                            Log.i("", "permission granted for device " + device);
                            connect();
                        }
                    }
                    else {
                        Log.i("", "permission denied for device " + device);
                        mConnectionState = STATE_DISABLED;
                    }
                }
            }
        }
    };

    OTGManager(Context context, Activity activity, FIBMessageCallBack cb) {
        mContext = context;
        mMessageListener = cb;
    }

    /**
     * Returns 0 on success, -1 without the USB host feature and -2 without a UsbManager; the state
     * is set to disabled first, so either failure leaves it disabled.
     */
    public int initialize() {
        mConnectionState = STATE_DISABLED;

        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_USB_HOST)) {
            // missing required USB host feature
            return -1;
        }
        else{
            usbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
            if(usbManager == null){
                // cannot get USB manager
                return -2;
            }
        }

        mConnectionState = STATE_DISCONNECTED;

        return 0;
    }

    public void connect() {
        // Returns before any USB work; callers learn the outcome by polling isConnected or
        // isConnecting.
        mConnectionState = STATE_CONNECTING;

        handler.post(runConnect);
    }

    public void disconnect() {
        serialPort.close();
        mConnectionState = STATE_DISCONNECTED;
    }

    public void startSearching() {

    }

    public void stopSearching() {

    }

    public void close() {
        // Unlike disconnect, this leaves mConnectionState unchanged, so isConnected still reports
        // true afterwards.
        serialPort.close();
    }

    public boolean sendCommand(byte[] command) {
        serialPort.write(command);

        return true;
    }

    public void cleanup() {

    }

    /**
     * Get the device name set with setDeviceName().
     *
     * @return The device name, or null if none was set.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    public boolean isConnected() {
        return mConnectionState == STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return mConnectionState == STATE_CONNECTING;
    }

    public void setDeviceName(String name) {
        mDeviceName = name;
    }
}
