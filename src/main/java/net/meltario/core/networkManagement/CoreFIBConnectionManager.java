package net.meltario.core.networkManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.meltario.core.CoreActivity;
import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.settingsManagement.CoreFIBSettingsManager;
import net.belvolin.fiblibrary.FIBManager;
import net.belvolin.flexlib.FIB;

/**
 * The CoreFIBConnectionManager manages the connection between the app and the FlexIBug.
 * It does this by maintaining a recurring status check, periodically interrogating the
 * FIB as to its connection status.  A check that is due can be pushed out by calling
 * notifyConnectionIsValid(), to avoid additional pointless checks.
 *
 * To start the connection check, call the start() method.
 */

public class CoreFIBConnectionManager extends CoreNetworkManager {
    /**
     * Rechecks after the first failed poll. A link that stays down fails four checks 1 s apart, so
     * STATE_DISCONNECTED is reported about 3 s after the first failure, plus up to 200 ms per
     * failed check in isActivelyConnected().
     */
    private static final int RECHECK_COUNT_MAX = 3;     // Number of times to reinterrogate the FIB (times 1 sec)
    private static final long SHORT_WAIT = 1000L;       // 1 sec wait between quick connection retries
    private static final long MID_WAIT = 5000L;         // 5 sec wait between connection checks in OTG mode
    private static final long LONG_WAIT = 15000L;        // 15 sec wait between connections checks

    // States for which the callback method onMessage gets called
    public static final int STATE_CONNECTED = -1;
    public static final int STATE_CONNECTING = -2;
    public static final int STATE_DISCONNECTED = -3;
    public static final int STATE_UNABLE_TO_CONNECT = -4;
    public static final int STATE_NO_MODE = -7;
    public static final int STATE_FAILED_TO_INITIALIZE = -8;
    public static final int STATE_NO_PAIRED_DEVICE = -10;


    public static final String STORAGE_TAG = "fibConnectionManager";

    // List of all the connection modes supported
    @Deprecated public static final String MODE_USB = FIBManager.MODE_OTG;
    public static final String MODE_BLE = FIBManager.MODE_BLE;
    public static final String MODE_ADK = FIBManager.MODE_ADK;
    public static final String MODE_OTG = FIBManager.MODE_OTG;

    // Intent values supported from FlexIBug
    public static final String INTENT_SEARCH_RESULT = FIBManager.INTENT_SEARCH_RESULT;
    public static final String INTENT_MESSAGE_RECEIVED = FIBManager.INTENT_MESSAGE_RECEIVED;
    public static final String INTENT_NFC_ID_SCANNED = FIBManager.INTENT_NFC_ID_SCANNED;
    public static final String INTENT_NFC_CONTAINER_SCANNED = FIBManager.INTENT_NFC_CONTAINER_SCANNED;
    public static final String INTENT_NFC_CONFIG_SCANNED = FIBManager.INTENT_NFC_CONFIG_SCANNED;
    public static final String INTENT_NFC_BLANK_SCANNED = FIBManager.INTENT_NFC_BLANK_SCANNED;
    public static final String INTENT_NFC_WRITE_DONE = FIBManager.INTENT_NFC_WRITE_DONE;
    public static final String INTENT_SCALE_SETTLED = FIBManager.INTENT_SCALE_SETTLED;
    public static final String INTENT_SCALE_EMPTIED = FIBManager.INTENT_SCALE_EMPTIED;
    public static final String INTENT_INSTACALIPER_MEASURE = FIBManager.INTENT_INSTACALIPER_MEASURE;

    // Bundle keys for accessing Intent data
    public static final String EXTRA_DEVICE_NAME = FIBManager.EXTRA_DEVICE_NAME;
    public static final String EXTRA_DEVICE_ADDRESS = FIBManager.EXTRA_DEVICE_ADDRESS;
    public static final String EXTRA_MESSAGE_COMMAND = FIBManager.EXTRA_MESSAGE_COMMAND;
    public static final String EXTRA_MESSAGE_PAYLOAD = FIBManager.EXTRA_MESSAGE_PAYLOAD;
    public static final String EXTRA_SCALE_NUM = FIBManager.EXTRA_SCALE_NUM;
    public static final String EXTRA_SCALE_WEIGHT = FIBManager.EXTRA_SCALE_WEIGHT;
    public static final String EXTRA_NFC_NUM = FIBManager.EXTRA_NFC_NUM;
    public static final String EXTRA_NFC_ID = FIBManager.EXTRA_NFC_ID;
    public static final String EXTRA_NFC_NAME_LAST = FIBManager.EXTRA_NFC_NAME_LAST;
    public static final String EXTRA_NFC_NAME_MIDDLE = FIBManager.EXTRA_NFC_NAME_MIDDLE;
    public static final String EXTRA_NFC_NAME_FIRST = FIBManager.EXTRA_NFC_NAME_FIRST;
    public static final String EXTRA_NFC_ID_NUMBER = FIBManager.EXTRA_NFC_ID_NUMBER;
    public static final String EXTRA_NFC_CREW_BOSS = FIBManager.EXTRA_NFC_CREW_BOSS;
    public static final String EXTRA_IC_NUM = FIBManager.EXTRA_IC_NUM;
    public static final String EXTRA_IC_DIAMETER = FIBManager.EXTRA_IC_DIAMETER;
    public static final String EXTRA_NFC_TARE_WEIGHT = FIBManager.EXTRA_NFC_TARE_WEIGHT;
    public static final String EXTRA_NFC_CONTAINER_NAME = FIBManager.EXTRA_NFC_CONTAINER_NAME;
    public static final String EXTRA_NFC_BATCH_ID = FIBManager.EXTRA_NFC_BATCH_ID;
    public static final String EXTRA_NFC_LOCATION_ID = FIBManager.EXTRA_NFC_LOCATION_ID;

    // Connection management variables
    private long selectedLongWait = LONG_WAIT;  // Stored here in order to switch to a mode appropriate time
    /**
     * Epoch milliseconds; 0 makes the first poll check at once.
     */
    private long nextRecheckTime = 0L;          // The targeted next time a connection check will happen
    private boolean started = false;            // Has the connection checking been initiated?
    private boolean suspended = false;          // Whether FIB checks will be suspended
    private boolean bleScanning = false;        // Whether we are in a BLE scanning mode or not
    /**
     * When true, seeing the default device during a scan ends the scan and starts connecting.
     */
    private boolean autoConnect = true;
    private int recheckCount = 0;               // How many times we've checked on a connection
    /**
     * Counts passes that found the library still connecting. Reset on a successful poll and, in
     * BLE mode, when the limit is hit.
     */
    private int connectTryCount = 0;
    /**
     * Starts disconnected and is reset on each initialize().
     */
    private int currentState = STATE_DISCONNECTED;
    private Context context;
    private ScheduledFuture<?> connectionThread;
    private ScheduledFuture<?> scanningThread;

    // Lists of BLE devices pairs (name, address)
    private DeviceListChangedListener deviceListChangedListener = null;
    private List<Pair<String, String>> bleDevices = new LinkedList<>();
    private NetworkCallback updateCallback;

    // FIBLibrary references
    private FIBManager fibManager;
    private FIB fibInstance;
    private CoreFIBSettingsManager fibSettings;
    private IntentFilter usbIntentFilter;
    /**
     * Touched only through acquireConnectionLock() and releaseConnectionLock().
     */
    private volatile boolean connectionLocked = false;

    /**
     * Runnable that attempts a connection via USB
     */
    private Runnable connectUSB = new Runnable() {

        // The run method checking the status of USB
        @Override
        public void run() {

            // If we're not initialized, there's no point in continuing, so don't
            if (fibInstance.isInitialized() == true) {

                // Is the connection attempt already being handled by the system?
                if (fibInstance.isConnecting() == true) {

                    // As long as the tries are under a certain value, try again
                    if (connectTryCount < 10) {
                        // USB allows 10 such passes while the library reports connecting; BLE
                        // allows only 5.
                        update(STATE_CONNECTING);
                        connectTryCount++;
                        connectionThread = CoreThreadPool.addDelayedTask(pollConnection, SHORT_WAIT);
                    } else {

                        // If we have failed too much, then go into the long-term thread
                        update(STATE_DISCONNECTED);
                        // connectTryCount is not reset on this path, only by a successful poll.
                        // Once it reaches 10, every later pass that finds the library still
                        // connecting goes straight to the long wait.
                        connectionThread = CoreThreadPool.addDelayedTask(pollConnection, selectedLongWait, TimeUnit.MILLISECONDS);
                    }
                }

                // If it's not already trying to connect through USB, then it's not, so try to connect
                else {

                    // Start the connection attempt
                    makeUSBConnection();
                    connectionThread = CoreThreadPool.addDelayedTask(pollConnection, SHORT_WAIT, TimeUnit.MILLISECONDS);
                }
            } else {
                update(STATE_FAILED_TO_INITIALIZE);
            }
        }
    };

    /**
     * The Runnable that will attempt a BLE connection, once it is started
     */
    private Runnable connectBLE = new Runnable() {
        @Override
        public void run() {

            // If we're not initialized, there's no point in continuing, so don't
            if (fibInstance.isInitialized() == true) {

                // Is the connection attempt already being handled by the system?
                if (fibInstance.isConnecting() == true) {

                    // As long as the tries are under a certain value, try again
                    if (connectTryCount < 5) {
                        update(STATE_CONNECTING);
                        connectTryCount++;
                        connectionThread = CoreThreadPool.addDelayedTask(pollConnection, SHORT_WAIT);
                    }
                    else {

                        // If we have failed too much, then go into the long-term thread
                        update(STATE_DISCONNECTED);
                        // Dropping the pending attempt and zeroing the count lets the pass after
                        // the long wait start a fresh attempt with another 5 tries.
                        fibInstance.disconnect();
                        connectTryCount = 0;
                        connectionThread = CoreThreadPool.addDelayedTask(pollConnection, selectedLongWait);
                    }
                }

                // Not trying a connection yet?  So make an attempt now
                else {
                    // The default device is the same value the scan receiver matches against
                    // device addresses.
                    fibInstance.setDeviceName(fibSettings.getDefaultDevice());
                    makeBLEConnection();
                    update(STATE_CONNECTING);
                    connectionThread = CoreThreadPool.addDelayedTask(pollConnection, SHORT_WAIT);
                }
            }
            else {
                update(STATE_FAILED_TO_INITIALIZE);
            }
        }
    };

    /**
     * Task for checking the status of a connection
     */
    private CoreAsyncTask pollConnection = new CoreAsyncTask() {

        @Override
        public void executeTask() {

            // If we're currently suspended, don't check for the moment
            if (suspended) {
                // While suspended, no lock is taken and nothing is checked; the poll only
                // reschedules itself. So resume() takes effect within one long wait: 5 s in OTG
                // mode, 15 s otherwise.
                connectionThread = CoreThreadPool.addDelayedTask(pollConnection, selectedLongWait, TimeUnit.MILLISECONDS);
                return;
            }

            // If it's not yet started, don't check
            if (started == true) {
                // The lock is held for the whole pass, including update() callbacks and connect().
                // It is not reentrant, so nothing reached from here, such as a callback calling
                // getFIBVersion(), may acquire it again or it will spin forever.
                acquireConnectionLock();
                long currentTime = System.currentTimeMillis();

                // Has the time run out on the long-term wait?
                if (nextRecheckTime <= currentTime) {

                    // Are we still active?
                    if (isActivelyConnected() == true) {
                        update(STATE_CONNECTED);
                        recheckCount = 0;
                        connectTryCount = 0;
                        // The next check falls due 500 ms before the rescheduled poll fires. With
                        // LONG_WAIT, a check at 100000 ms sets 114500, so the poll arriving at
                        // about 115000 finds it due instead of waiting out a tiny remainder.
                        nextRecheckTime = currentTime + selectedLongWait - 500L;    // Can't wait exactly, time passes while running
                        connectionThread = CoreThreadPool.addDelayedTask(pollConnection, selectedLongWait, TimeUnit.MILLISECONDS);
                    }

                    // Oops, we've lost communications, so recheck with short intervals and then run the update handlers
                    else if (recheckCount < RECHECK_COUNT_MAX) {
                        recheckCount++;
                        connectionThread = CoreThreadPool.addDelayedTask(pollConnection, SHORT_WAIT, TimeUnit.MILLISECONDS);
                    }

                    // That's it; we were disconnected and have rechecked enough, so try to reconnect
                    else {
                        update(STATE_DISCONNECTED);
                        connect();
                    }
                }

                // The long wait has not yet expired, so just wait the remaining time (plus a bit)
                else {
                    // Reached only after notifyConnectionIsValid() pushed the due time out. With
                    // 3000 ms left the poll sleeps 3500 ms, landing just past the due time so the
                    // next pass performs the check.
                    connectionThread = CoreThreadPool.addDelayedTask(pollConnection, (nextRecheckTime - currentTime) + 500L, TimeUnit.MILLISECONDS);
                }
                releaseConnectionLock();
            }
        }

        @Override
        protected String getTaskName() {
            return "PollFIBConnection";
        }
    };

    /**
     * Receiver to listen for BLE scans return data
     */
    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Pair<String, String> foundDevice = new Pair<>(intent.getStringExtra(FIBManager.EXTRA_DEVICE_NAME), intent.getStringExtra(FIBManager.EXTRA_DEVICE_ADDRESS));

            // Only take results while scanning, since stopping the scan happens asynchronously
            if (bleScanning == true) {

                // If this is the default device and we're waiting in auto-connect mode, then initiate connection
                if (foundDevice.second.equals(fibSettings.getDefaultDevice()) && autoConnect) {
                    stopScanning();
                    start();
                }

                // Otherwise add any new device and notify the listener, if there is one
                else if (!bleDevices.contains(foundDevice)) {
                    bleDevices.add(foundDevice);
                    if (deviceListChangedListener != null)
                    deviceListChangedListener.onDeviceListChanged();
                }
            }
        }
    };

    /**
     * Once a scan starts, it should be stopped within 30 seconds, so this runnable handles that timeout
     */
    private CoreAsyncTask scanningTimeout = new CoreAsyncTask() {
        @Override
        public void executeTask() {

            // Check that we're still supposed to be scanning
            if (bleScanning == true) {
                Log.d("FIB_CONNECTION", "Scan has timed out");
                stopScanning();
            }
        }

        @Override
        protected String getTaskName() {
            return "FIBScanningTimeout";
        }
    };

    /**
     * USB receiver that listens for attach/detach events to trigger reconnections
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Handle the application receiving detached/attached messages
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Reports the loss at once; the poll still follows its own schedule.
                update(STATE_DISCONNECTED);
            }
            else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // connect() does nothing unless start() has run, so an attach while stopped is
                // ignored.
                if (MODE_OTG.equals(fibManager.getMode())) connect();
            }
        }
    };

    /**
     * Creates a connection manager around the given FIB instance, used for sending and receiving
     * messages from the FlexIBug.
     */
    public CoreFIBConnectionManager(FIB instance, CoreFIBSettingsManager fibSettings, Context context) {
        this.fibInstance = instance;
        this.fibManager = FIBManager.getInstance();
        this.fibSettings = fibSettings;
        this.context = context;
    }

    /**
     * Initialize the FIBConnectionManager with the default connection mode in the fibSettings
     */
    public void initialize(CoreActivity context, NetworkCallback callback) {
        initialize(fibSettings.getDefaultConnectionMode(), context, callback);
    }

    /**
     * Initialize the FIBConnectionManager for the selected connection mode
     */
    public void initialize(String mode, CoreActivity context, NetworkCallback callback) {
        // The activity replaces the constructor's context; start(), stop() and scanning use it.
        this.context = context;
        currentState = STATE_DISCONNECTED;
        setUpdateCallback(callback);
        // An unrecognized mode is reported as STATE_NO_MODE, but initialization still goes on with
        // that mode.
        if (MODE_BLE.equals(mode) || MODE_OTG.equals(mode) || MODE_ADK.equals(mode)) {
            // Do nothing
        } else {
            update(STATE_NO_MODE);
        }

        // If the same mode is already initialized, then don't redo it
        if (fibManager.getMode().equals(mode) == false || fibInstance.isInitialized() == false) {
            if (fibManager.initialize(mode, context, context) < 0) {
                update(STATE_FAILED_TO_INITIALIZE);
            }
        }

        usbIntentFilter = new IntentFilter();
        usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);

        // OTG polls every 5 s, other modes every 15 s. The same interval sets the backoff after
        // failed connects and the recheck while suspended.
        if (MODE_OTG.equals(mode)) {
            selectedLongWait = MID_WAIT;
        }
        else {
            selectedLongWait = LONG_WAIT;
        }
    }

    /**
     * Kick off the periodic FIB connection handler and start attempt to create a connection
     */
    public void start() {

        // If it's already started, or it's not enabled, then never mind
        if (fibSettings.getFlexHubEnabled() == false || started == true) {
            // A disabled hub leaves started false, so start() can be called again once the hub is
            // enabled.
            return;
        }

        // Okay, anytime that we get here, we need to be connecting, so set up
        // and make all the calls that need to be made
        started = true;

        // If we're in Bluetooth mode and there are no paired devices, raise an error and exit
        if (fibManager.getMode().equals(MODE_BLE)) {
            if (checkForPairedDevice() == false) {
                return;
            }
        }

        // Run the connection thread (which has it's own safety checks) and get the connection process going
        if (MODE_OTG.equals(fibManager.getMode()))
        context.getApplicationContext().registerReceiver(usbReceiver, usbIntentFilter);
        if (isActivelyConnected() == false) {
            update(STATE_CONNECTING);
            connect();
        }

        // Already connected, so just say we're connected and start a long wait as normal
        else {
            update(STATE_CONNECTED);
            connectionThread = CoreThreadPool.addDelayedTask(pollConnection, selectedLongWait, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Don't just halt the current connection thread, but also disconnect, clearing all variables and
     * close any current connection.
     */
    public void stop() {
        // Cleared first so a poll already queued or running schedules nothing further and
        // connect() becomes a no-op.
        started = false;
        fibInstance.disconnect();
        // Registration in start() and removal here both key off the current mode, so change the
        // mode only while stopped.
        if (MODE_OTG.equals(fibManager.getMode()))
        try { context.getApplicationContext().unregisterReceiver(usbReceiver); } catch (IllegalArgumentException e) { }
        update(STATE_DISCONNECTED);
        // cancel(true) may interrupt a running poll; its sleeps catch the interrupt and carry on,
        // so the pass still completes.
        if (connectionThread != null) connectionThread.cancel(true);
    }

    /**
     * This is used to notify the connection manager that the connection was verified in some other way,
     * so the next check can be pushed out, and the state updated
     */
    public void notifyConnectionIsValid() {
        if (connectionThread != null) {
            // Does not reschedule the pending poll; that poll wakes, sees the later due time and
            // waits out the rest. Has no effect before start() has scheduled a poll, since
            // connectionThread is still null.
            nextRecheckTime = System.currentTimeMillis() + selectedLongWait;
            recheckCount = 0;
            update(STATE_CONNECTED);
        }
    }

    /**
     * Initiate a new connection attempt
     */
    private void connect() {
        // Every path into a connection attempt goes through here, so nothing is attempted while
        // stopped.
        if (started == false)
        return ;

        // If we're currently trying to connect via BLE, execute the BLE Runnable
        if (fibManager.getMode().equals(MODE_BLE)) {
            connectBLE.run();
        }

        // Otherwise, try a USB connection
        else {
            connectUSB.run();
        }
    }

    /**
     * Takes the steps necessary for a USB connection
     */
    private void makeUSBConnection() {
        if (fibInstance.connect() == false) {
            update(STATE_DISCONNECTED);
        }
    }

    /**
     * Takes the steps necessary for a BLE connection
     */
    private void makeBLEConnection() {
        if (fibInstance.connect() == false) {
            update(STATE_DISCONNECTED);
        }
    }

    /**
     * Check that a default device has been selected.  If not, report it and stop the connection checking.
     */
    private boolean checkForPairedDevice() {
        // An empty default device means none has been chosen: report it and clear started.
        if (fibSettings.getDefaultDevice().isEmpty()) {
            update(STATE_NO_PAIRED_DEVICE);
            started = false;
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * So long as the state is different (or connected), update any listeners
     */
    private void update(int newState) {
        // Repeats of the same state are dropped, except STATE_CONNECTED. That state reaches the
        // callback on every successful poll and every notifyConnectionIsValid(), so listeners get
        // it once per long wait while the link is up.
        if (currentState != newState || newState == STATE_CONNECTED) {
            currentState = newState;
            Log.d("FIB_CONNECTION", "Setting state to "+currentState);
            if (updateCallback != null)
            updateCallback.onMessage(newState);
        }
    }

    /**
     * Tells the FIB to start up InstaCaliper readings
     */
    public void instaCaliperStart(final FIBCommandCompleteCallback callback) {
        // Each command method queues its work and returns immediately. The callback runs on the
        // pool thread after the lock is released, whatever the command's result.
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                FIB.getInstance().InstaCaliperStart(1);
                releaseConnectionLock();

                // Notify the callback that we've completed the command execution
                if (callback != null)
                callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "ICStart";
            }
        });
    }

    /**
     * Tells the FIB to start up the NFC module
     */
    public void nfcStart(final FIBCommandCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                FIB.getInstance().NFCStart(1);
                releaseConnectionLock();

                // Notify the callback that we've completed the command execution
                if (callback != null)
                callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "NFCStart";
            }
        });
    }

    /**
     * Starts scanning operations of the NFC module
     */
    public void nfcStartScanning(final FIBCommandCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                FIB.getInstance().NFCStartScanning(1);
                releaseConnectionLock();

                // Notify the callback that we've completed the command execution
                if (callback != null)
                callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "NFCStartScanning";
            }
        });
    }

    /**
     * Stops scanning operations of the NFC module
     */
    public void nfcStopScanning(final FIBCommandCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                FIB.getInstance().NFCStopScanning(1);
                releaseConnectionLock();

                // Notify the callback that we've completed the command execution
                if (callback != null)
                callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "NFCStopScanning";
            }
        });
    }

    /**
     * Tells the FIB to start up a 12V Martel printer
     */
    public void printerStartMartel12V(final FIBCommandCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                FIB.getInstance().PrinterStartMartel12V(1);
                releaseConnectionLock();

                // Notify the callback that we've completed the command execution
                if (callback != null)
                callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "PrinterStartMartel12V";
            }
        });
    }

    /**
     * Tells the FIB to start up a 5V Martel printer
     */
    public void printerStartMartel5V(final FIBCommandCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                FIB.getInstance().PrinterStartMartel5V(1);
                releaseConnectionLock();

                // Notify the callback that we've completed the command execution
                if (callback != null)
                callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "PrinterStartMartel12V";
            }
        });
    }

    /**
     * Instructs the fibInstance flexibug to start up communications with the scale
     */
    public void scaleStart(final FIBCommandCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                FIB.getInstance().ScaleStart(3);
                releaseConnectionLock();

                // Notify the callback that we've completed the command execution
                if (callback != null)
                callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "ScaleStart";
            }
        });
    }

    /**
     * Commands for the scale to initialize continuous updates with the given frequency
     */
    public void scaleEnableContinuous(final byte frequency, final FIBCommandCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                FIB.getInstance().ScaleEnableContinuous(3, frequency);
                releaseConnectionLock();

                // Notify the callback that we've completed the command execution
                if (callback != null)
                callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "ScaleEnableContinuous";
            }
        });
    }

    public void scaleDisableContinuous(final FIBCommandCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                FIB.getInstance().ScaleDisableContinuous(3);
                releaseConnectionLock();
                // Notify the callback that we've completed the command execution
                if (callback != null)
                callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "ScaleDisableContinuous";
            }
        });
    }

    /**
     * Asks the FIB for its firmware version while connected, otherwise returns an empty string.
     */
    public String getFIBVersion() {
        // Runs on the calling thread and blocks it while waiting for the lock and for the 100 ms
        // gap in releaseConnectionLock(). An empty result means not connected, the same value
        // isActivelyConnected() treats as no answer.
        if (currentState == STATE_CONNECTED) {
            String version;
            acquireConnectionLock();
            version = FIB.getInstance().getVersion();
            releaseConnectionLock();

            return version;
        }
        else {
            return "";
        }
    }

    /**
     * Sends each of the lines to the printer in turn.
     */
    public void printLines(final List<String> lines, final FIBCommandCompleteCallback callback) {
        // The lock is held across all lines, so no other command can interleave with the print
        // job; the 100 ms gap comes only after the last line.
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                acquireConnectionLock();
                for (String line : lines) {
                    FIB.getInstance().PrinterWrite(1, line);
                }
                releaseConnectionLock();

                // Notify the callback that we've completed the command execution
                if (callback != null) callback.onCommandComplete();
            }

            @Override
            protected String getTaskName() {
                return "PrintLines";
            }
        });
    }

    /**
     * Checks whether the device is not only connected, but successfully executing commands
     */
    private boolean isActivelyConnected() {

        // First, make sure theres a connection.  Otherwise, we're definitely not connected.
        if (fibInstance.isConnected() == false) {
            return false;
        }

        // Activity is determined by the module giving us data, so if we get a version
        // that isn't empty, then we're connected.
        if (fibInstance.getVersion().isEmpty()) {
            fibInstance.disconnect();   // Still shows as connected, but isn't behaving normally, so disconnect

            // We don't want to disconnect and connect immediately
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) { }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Tells fibInstance library to initiate a search for BLE devices.  Returned devices will be stored for later
     * presentation.  Note that scanning mode will timeout in thirty seconds.
     */
    public void startScanning() {
        if (bleScanning == false) {
            CoreThreadPool.addTask(new CoreAsyncTask() {
                @Override
                protected void executeTask() {
                    Log.d("FIB_CONNECTION", "Beginning to scan for devices");
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(scanResultReceiver, new IntentFilter(FIBManager.INTENT_SEARCH_RESULT));
                    // Each scan starts from an empty list, so getBLEDevices() returns only the
                    // current scan's results.
                    bleDevices.clear();
                    fibInstance.startSearching();
                    bleScanning = true;
                    if (scanningThread != null) scanningThread.cancel(true);
                    // Any earlier timeout is cancelled first so it cannot end this new scan before
                    // its own 30 s are up.
                    scanningThread = CoreThreadPool.addDelayedTask(scanningTimeout, 30L, TimeUnit.SECONDS);
                }

                @Override
                protected String getTaskName() {
                    return "StartBLEScanning";
                }
            });
        }
    }

    /**
     * Forces the thread to wait until all other commands have completed and block them all, so that
     * FlexIB commands don't interfere with each other
     */
    private synchronized void acquireConnectionLock() {
        // Busy-waits in 10 ms steps on the flag. A thread that already holds the lock and
        // calls this again never returns.
        while (connectionLocked) {

            // Sleep for a short while before checking the lock again
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) { }
        }
        connectionLocked = true;
    }

    /**
     * The flag is cleared only after a 100 ms pause, so consecutive locked commands are always at
     * least 100 ms apart.
     */
    private void releaseConnectionLock() {

        // Give the flexibug some time between commands before the next one may be sent
        try { Thread.sleep(100L); } catch (InterruptedException e) {}
        connectionLocked = false;
    }

    /**
     * Stops BLE scanning and removes listeners.  All results found will be available now
     */
    public void stopScanning() {
        if (bleScanning == true) {
            CoreThreadPool.addTask(new CoreAsyncTask() {
                @Override
                protected void executeTask() {
                    Log.d("FIB_CONNECTION", "Stopping scan for devices");
                    fibInstance.stopSearching();
                    // cancel(false) leaves a running timeout alone, since that timeout is itself
                    // what calls stopScanning().
                    scanningThread.cancel(false);
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(scanResultReceiver);
                    bleScanning = false;
                }

                @Override
                protected String getTaskName() {
                    return "StopBLEScanning";
                }
            });
        }
    }

    /**
     * Returns a copy of the devices found by the scan operations
     */
    public List<Pair<String, String>> getBLEDevices() {
        // A fresh list holding fresh pairs, so callers can modify the result without touching the
        // scan list.
        List<Pair<String, String>> newDevices = new ArrayList<>();
        for (Pair<String, String> foundDevice : bleDevices) {
            newDevices.add(new Pair<>(foundDevice.first, foundDevice.second));
        }
        return newDevices;
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    /**
     * Resumes the FIB connection checks after a call to suspend().
     */
    public void resume() {
        // Schedules nothing; the next self-rescheduled poll picks up checking again.
        suspended = false;
    }

    /**
     * Automatically attempt to connect to the default device, if it sees it during a scan.
     */
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setDeviceListChangedListener(DeviceListChangedListener deviceListChangedListener) {
        this.deviceListChangedListener = deviceListChangedListener;
    }

    public void setUpdateCallback(NetworkCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    /**
     * Suspends the FIB connection checks; the check keeps rescheduling itself without checking until resumed.
     */
    public void suspend() {
        suspended = true;
    }

    public interface NetworkCallback {
        void onMessage(int newState);
    }

    // Called when a list is changed
    public interface DeviceListChangedListener {
        void onDeviceListChanged();
    }

    /**
     * Command callback interface, used for receiving notification from the FIBConnectionManager
     * that a certain command has completed and execution halted, so the action can be completed
     * properly.  Results can be pulled at that time, otherwise the results may be delayed
     * because the operations happen on a different thread.
     */
    public interface FIBCommandCompleteCallback {
        void onCommandComplete();
    }
}
