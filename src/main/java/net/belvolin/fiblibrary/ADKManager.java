/*
 * Talks to one USB accessory in Android accessory mode as a DevManager. initialize gets the USB
 * service and registers a broadcast receiver. connect then either opens the first listed accessory
 * or asks the user for permission, and the receiver opens it once permission is granted. Opening
 * wraps one file descriptor in an input stream and an output stream, then starts a thread that
 * runs this object's read loop and hands each received chunk to the message callback, while
 * sendCommand writes to the output stream. mConnectionState tracks progress, and closing nulls the
 * streams so that connect can open again.
 */
package net.belvolin.fiblibrary;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.belvolin.flexlib.DevManager;
import net.belvolin.flexlib.FIBMessageCallBack;

public class ADKManager implements DevManager, Runnable{

    private UsbManager mUsbManager;
    private UsbAccessory mAccessory;
    /**
     * Guarded by the mUsbReceiver lock, this keeps connect from sending a second permission
     * request while one is unanswered; the receiver clears it on any answer, granted or denied.
     */
    private boolean mPermissionRequestPending;
    private PendingIntent mPermissionIntent;
    private ParcelFileDescriptor mFileDescriptor;
    private FileInputStream mInputStream;
    private FileOutputStream mOutputStream;
    private Thread thread;
    private FIBMessageCallBack mMessageListener;
    private int mConnectionState;  // 0=disconnected ,1=connecting,2=connected
    private Context mContext;
    private String mDeviceName;
    private static final String ACTION_USB_PERMISSION = "net.x-consulting.fiblibrary.action.USB_PERMISSION";



    ADKManager(Context context, Activity activity, FIBMessageCallBack listener)
    {
        mContext = context;
        mMessageListener = listener;
    }

    /**
     * Must run before connect, which uses mUsbManager. Returns -1 when the device lacks USB host
     * support, -2 when the USB service is unavailable, and 0 after the receiver is registered; on
     * either failure the state stays STATE_DISABLED.
     */
    public int initialize()
    {
        mConnectionState = STATE_DISABLED;
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
            return -1;
        }
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null)
        {
            return -2;
        }
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        mContext.registerReceiver(mUsbReceiver, filter);
        mConnectionState = STATE_DISCONNECTED;
        return 0;
    }

    @Override
    public void connect() {
        // Both streams are set only while an accessory is open, so a repeated call does nothing.
        if (mInputStream != null && mOutputStream != null) {
            return;
        }

        UsbAccessory[] accessories = mUsbManager.getAccessoryList();
        // Only the first accessory in the list is used; a null list leads to the disconnected
        // branch below.
        UsbAccessory accessory = (accessories == null ? null : accessories[0]);
        if (accessory != null) {
            if (mUsbManager.hasPermission(accessory)) {
                mConnectionState = STATE_CONNECTING;
                openAccessory(accessory);
            } else {
                // The receiver locks on itself, which is this same object, so the pending flag is
                // read and set consistently with the permission answer.
                synchronized (mUsbReceiver) {
                    Log.i("ADKManager", "requesting permission");
                    if (!mPermissionRequestPending) {
                        mUsbManager.requestPermission(accessory, mPermissionIntent);
                        mPermissionRequestPending = true;
                    }
                }
            }
        } else {
            Log.d("ADKManager", "mAccessory is null. Unplug/Plug in USB.");
            mConnectionState = STATE_DISCONNECTED;
        }
    }

    private void openAccessory(UsbAccessory accessory) {
        Log.i("ADKManager", "Opening accessory");
        mFileDescriptor = mUsbManager.openAccessory(accessory);
        if (mFileDescriptor != null) {
            mAccessory = accessory;
            FileDescriptor fd = mFileDescriptor.getFileDescriptor();
            mInputStream = new FileInputStream(fd);
            mOutputStream = new FileOutputStream(fd);
            // The new thread runs run() on this object, which reads from the input stream created
            // just above.
            thread = new Thread(null, this, "ADKManagerRead");
            thread.start();
            Log.d("ADKManager", "accessory opened");
            mConnectionState = STATE_CONNECTED;        // connection state = connected.

        } else {
            Log.d("ADKManager", "accessory open fail");
            mConnectionState = STATE_DISCONNECTED;       // connection state = disconnected.
        }
    }
    @Override
    public void disconnect() {
        closeAccessory();
        mConnectionState = STATE_DISCONNECTED;       // connection state = disconnected.
    }


    @Override
    public void close() {
        closeAccessory();
        // A non-null intent marks that initialize registered the receiver; clearing it keeps a
        // second close from unregistering twice.
        if (mPermissionIntent != null) {
            mContext.unregisterReceiver(mUsbReceiver);
            mPermissionIntent = null;
        }
    }


    private void closeAccessory() {
        try
        {
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        }
        catch (IOException ioe )
        {
            // Do nothing just cleanup
        }
        finally {
            // These fields are nulled even when a close throws, so afterwards sendCommand returns
            // false and connect may open a fresh accessory.
            mFileDescriptor = null;
            mInputStream = null;
            mOutputStream = null;
            mAccessory = null;
            thread = null;
        }
    }


    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two uppercase hex digits for each of the first len bytes. Example: {0x0A, (byte)0xFF}
     * with len 2: masking makes the second byte 255 rather than -1, and both 255>>>4 and 255&0x0F
     * index 'F', giving "0AFF".
     */
    public static String bytesToHex(byte[] bytes, int len) {
        char[] hexChars = new char[len * 2];
        for (int j = 0; j < len; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }



    public boolean sendCommand(byte b[])
    {
        boolean sent = false;
        if (mOutputStream != null)
        {
            try
            {
                Log.i("sendCommand", bytesToHex(b, b.length));
                mOutputStream.write(b);
                sent = true;
            }
            catch (IOException ioe)
            {
                Log.e("ADKManager", "sendCommand outputstream write exception. Unplug/Plug in USB.", ioe );
            }
        }
        // The result is false when no accessory is open or the write threw.
        return sent;
    }

    @Override
    public void startSearching() {

    }

    @Override
    public void stopSearching() {

    }

    public void cleanup()
    {

    }

    @Override
    public void run()
    {
        int ret;
        byte[] buffer = new byte[512];
        // Kept in a local because closeAccessory nulls the field while this loop may still be
        // reading.
        FileInputStream inputStream = mInputStream;

        Log.e("ADKManager", "Starting read loop");
        while (true) {
            try {
                // read returns the number of bytes received; 0 just loops again, and -1 at end of
                // stream ends the loop below.
                ret = inputStream.read(buffer);
            } catch (IOException e) {
                Log.e("ADKManager", "mInputStream read exception", e);
                break;
            }
            if (ret > 0)
            {
                Log.i("ADKRecv", bytesToHex(buffer, ret));
                // The buffer is reused by the next read, so the listener gets its own copy of
                // exactly ret bytes.
                byte[] bOut = Arrays.copyOf(buffer, ret);
                mMessageListener.OnMessage(bOut);
            }
            if (ret < 0)
            {
                break;
            }
        }
        Log.i("ADKManager", "Read thread stopped!");
        // When reads stop for any reason, the streams are closed and the state becomes
        // disconnected.
        disconnect();
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                Log.i("ADKManager", "PERMISSION");
                synchronized (this)
                {
                    // When permission is granted, this accessory is opened directly, without going
                    // back through connect.
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    {
                        openAccessory(accessory);
                    }
                    else
                    {
                        Log.d("ADKManager", "permission denied for accessory " + accessory);
                    }
                    mPermissionRequestPending = false;
                }
            }
            else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action))
            {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                // Only a detach of the accessory this manager opened closes the streams; detaching
                // any other accessory is ignored.
                if (accessory != null && accessory.equals(mAccessory))
                {
                    closeAccessory();
                }
            }
        }
    };

    @Override
    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public void setDeviceName(String name) {
        mDeviceName = name;
    }

    @Override
    public boolean isConnected() {
        return (mConnectionState == STATE_CONNECTED);
    }

    @Override
    public boolean isConnecting() {
        return (mConnectionState == STATE_CONNECTING);
    }
}
