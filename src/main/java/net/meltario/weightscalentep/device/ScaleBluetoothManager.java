/*
 * Keeps one app-wide connection to a saved Bluetooth scale and passes its events on to registered
 * listeners. startWatcher registers a receiver for Bluetooth on/off, hooks connection, read and
 * battery callbacks onto the shared NRF52Device, and calls refreshConnection. refreshConnection
 * checks the saved MAC, the adapter, permissions and the current link before it starts a connect.
 * Connection results, weight strings and battery levels update cached fields and are delivered to
 * listeners on the main thread; a newly registered listener gets a snapshot of that cache.
 * Disconnects and failures schedule one delayed reconnect on the main looper, and nothing connects
 * before startWatcher runs.
 */
package net.meltario.weightscalentep.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.meltario.weightscalentep.DeviceInformation;
import net.meltario.weightscalentep.FPLSettingsManager;
import net.meltario.weightscalentep.device.callbacks.BatteryLevelCallback;
import net.meltario.weightscalentep.device.callbacks.ConnectionCallback;
import net.meltario.weightscalentep.device.callbacks.ReadCallback;
import net.meltario.weightscalentep.utils.BlePref;

public final class ScaleBluetoothManager {

    private static final String TAG = "ScaleBluetoothManager";
    /**
     * Delay before reconnectRunnable fires after a disconnect or failed connect;
     * switchSelectedScale uses its own fixed 500 ms delay instead.
     */
    private static final long RECONNECT_DELAY_MS = 2500L;
    /**
     * Key under which this manager registers its connection and read callbacks on the NRF52Device.
     */
    private static final String CALLBACK_OWNER = "SCALE_BLUETOOTH_MANAGER";
    /**
     * Group 1 captures the first signed integer or decimal anywhere in a message; for "W: -12.50
     * kg" it yields "-12.50".
     */
    private static final Pattern WEIGHT_PATTERN = Pattern.compile("(-?\\d+(?:\\.\\d+)?)");

    /**
     * Created lazily, and only inside the synchronized getInstance.
     */
    private static ScaleBluetoothManager instance;

    private final Context appContext;
    private final BluetoothAdapter bluetoothAdapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler reconnectHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets listeners be added or removed from any thread while a dispatch loop
     * iterates its own snapshot, and set semantics ignore duplicate registrations.
     */
    private final Set<ScaleBluetoothListener> listeners = new CopyOnWriteArraySet<>();
    private final BroadcastReceiver bluetoothStateReceiver;

    private NRF52Device bleDevice;
    private boolean watcherStarted = false;
    private boolean receiverRegistered = false;
    /**
     * True from the moment a connect is issued until a connection callback, Bluetooth off, an
     * already-connected refresh, or a scale switch clears it; it stops refreshConnection from
     * starting a second connect.
     */
    private boolean connecting = false;
    /**
     * True while reconnectRunnable is pending, so that at most one delayed refresh is queued at a
     * time.
     */
    private boolean reconnectScheduled = false;

    private ScaleConnectionState currentState = ScaleConnectionState.IDLE;
    private String currentDeviceName = null;
    private String currentMacAddress = null;
    /**
     * Stays null until the first read, and the snapshot skips the weight callback while it is
     * empty.
     */
    private String latestRawMessage = null;
    private String latestStateMessage = "";
    /**
     * Stays 0 until a read parses; extractWeightValue falls back to the last value when parsing
     * fails.
     */
    private double latestWeightValue = 0;
    private Integer latestBatteryLevel = null;

    /**
     * Runs on the main looper while holding the manager's monitor. It clears the pending flag
     * before refreshing, so a failure during this refresh can queue a new reconnect.
     */
    private final Runnable reconnectRunnable = () -> {
        synchronized (ScaleBluetoothManager.this) {
            reconnectScheduled = false;
            refreshConnection("reconnect");
        }
    };

    private ScaleBluetoothManager(Context context) {
        appContext = context.getApplicationContext();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    return;
                }

                // A missing extra yields ERROR, which matches neither branch, so the intent is
                // ignored; turning-on and turning-off states are ignored too.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Log.d(TAG, "Bluetooth OFF detected");
                    handleBluetoothOff();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    Log.d(TAG, "Bluetooth ON detected, reconnecting");
                    refreshConnection("bluetooth-on");
                }
            }
        };
    }

    /**
     * Only the first caller's context is used, and only its application context is kept, so
     * passing an Activity does not hold on to it.
     */
    public static synchronized ScaleBluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleBluetoothManager(context);
        }
        return instance;
    }

    /**
     * A repeat call only refreshes, so the receiver registration and the callback hookup in
     * initBleDevice happen once.
     */
    public synchronized void startWatcher() {
        if (watcherStarted) {
            refreshConnection("already-started");
            return;
        }

        watcherStarted = true;
        registerBluetoothReceiver();
        initBleDevice();
        Log.d(TAG, "watcher started");
        refreshConnection("startWatcher");
    }

    public void registerListener(ScaleBluetoothListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
        // The snapshot goes only to the new listener, not to the listeners already registered.
        dispatchSnapshot(listener);
    }

    public void unregisterListener(ScaleBluetoothListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public synchronized void refreshConnection() {
        refreshConnection("manual");
    }

    /**
     * The checks run in a fixed order: saved MAC, adapter, permissions, existing link, then
     * connect in flight. With no saved MAC the state is IDLE even when Bluetooth is off.
     */
    public synchronized void refreshConnection(String reason) {
        if (!watcherStarted) {
            return;
        }

        // Retried on every refresh, because NRF52Device may have been unavailable when
        // startWatcher ran.
        initBleDevice();

        String targetMac = getDesiredScaleMac();
        String targetName = getDesiredScaleName();

        if (TextUtils.isEmpty(targetMac)) {
            Log.d(TAG, "No saved scale configured");
            updateState(ScaleConnectionState.IDLE, targetName, null, "No saved scale configured", null);
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d(TAG, "Bluetooth OFF detected while refreshing");
            handleBluetoothOff();
            return;
        }

        if (!hasScalePermissions()) {
            Log.d(TAG, "permission missing");
            updateState(ScaleConnectionState.PERMISSION_MISSING, targetName, targetMac, "Missing Bluetooth permissions", null);
            return;
        }

        // The match is case-insensitive, so a saved "aa:bb:…" counts as connected to "AA:BB:…".
        if (bleDevice != null && bleDevice.isConnected() && targetMac.equalsIgnoreCase(currentMacAddress)) {
            Log.d(TAG, "already connected, skipping connect");
            connecting = false;
            reconnectScheduled = false;
            updateState(ScaleConnectionState.CONNECTED, targetName, targetMac, "Already connected", null);
            return;
        }

        if (connecting) {
            Log.d(TAG, "already connecting, skipping duplicate connect");
            return;
        }

        connectToDesiredScale(targetName, targetMac, reason);
    }

    public synchronized void switchSelectedScale(String deviceName, String macAddress) {
        Log.d(TAG, "selected scale changed name=" + deviceName + " mac=" + macAddress);

        // The choice is written to both stores, and getDesiredScaleMac reads the settings first
        // and falls back to BlePref.
        FPLSettingsManager settingsManager = new FPLSettingsManager(appContext);
        settingsManager.setSelectedScaleName(deviceName);
        settingsManager.setSelectedScaleMac(macAddress);
        BlePref.saveDevice(appContext, macAddress);

        currentDeviceName = deviceName;
        currentMacAddress = macAddress;

        // The current link or attempt is dropped only when its device differs from the new MAC. If
        // it is the same, it stays, and the later refresh sees it as already connected.
        if (bleDevice != null && (bleDevice.isConnected() || connecting)) {
            String connectedMac = bleDevice.getDevice() == null ? null : bleDevice.getDevice().getScaleUuid();
            if (connectedMac == null || !connectedMac.equalsIgnoreCase(macAddress)) {
                bleDevice.disconnect();
                connecting = false;
            }
        }

        // The flag is set before posting so that scheduleReconnect adds no second run. Removing
        // the earlier post first means several switches within 500 ms end in a single refresh.
        reconnectScheduled = true;
        reconnectHandler.removeCallbacks(reconnectRunnable);
        reconnectHandler.postDelayed(reconnectRunnable, 500);
    }

    public String getCurrentDeviceName() {
        return currentDeviceName;
    }

    public String getCurrentMacAddress() {
        return currentMacAddress;
    }

    public ScaleConnectionState getCurrentState() {
        return currentState;
    }

    public Integer getLatestBatteryLevel() {
        return latestBatteryLevel;
    }

    public String getLatestRawMessage() {
        return latestRawMessage;
    }

    public double getLatestWeightValue() {
        return latestWeightValue;
    }

    public enum ScaleConnectionState {
        IDLE,
        BLUETOOTH_OFF,
        PERMISSION_MISSING,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        ERROR
    }

    public interface ScaleBluetoothListener {
        void onScaleStateChanged(ScaleConnectionState state, String deviceName, String macAddress, String message);
        void onScaleWeightReceived(String rawMessage, double weight);
        void onScaleBatteryChanged(Integer batteryPercent);
        void onScaleDisconnected(String reason);
    }

    private void connectToDesiredScale(String deviceName, String macAddress, String reason) {
        if (bleDevice == null) {
            initBleDevice();
        }

        if (bleDevice == null) {
            updateState(ScaleConnectionState.ERROR, deviceName, macAddress, "Scale device unavailable", null);
            return;
        }

        BluetoothDevice btDevice;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
            // case is reported as an ERROR state rather than propagated.
            btDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to resolve bonded device", ex);
            updateState(ScaleConnectionState.ERROR, deviceName, macAddress, "Invalid scale MAC", null);
            return;
        }

        if (btDevice == null) {
            updateState(ScaleConnectionState.ERROR, deviceName, macAddress, "Invalid scale MAC", null);
            return;
        }

        // connecting is set before connect is called, so a refresh that arrives before the result
        // skips a duplicate connect. The outcome comes back through handleConnectionCallback.
        connecting = true;
        currentDeviceName = deviceName;
        currentMacAddress = macAddress;
        updateState(ScaleConnectionState.CONNECTING, deviceName, macAddress, "Connecting to saved scale", null);
        Log.d(TAG, "connected to saved scale? connecting name=" + deviceName + " mac=" + macAddress + " reason=" + reason);
        bleDevice.connect(new DeviceInformation(deviceName, macAddress, ""));
    }

    /**
     * It cancels any pending reconnect and swallows stopScan and disconnect exceptions, so the
     * state still reaches BLUETOOTH_OFF.
     */
    private void handleBluetoothOff() {
        reconnectHandler.removeCallbacks(reconnectRunnable);
        reconnectScheduled = false;
        connecting = false;

        if (bleDevice != null) {
            try {
                bleDevice.stopScan();
            } catch (Exception ignored) {
            }

            try {
                bleDevice.disconnect();
            } catch (Exception ignored) {
            }
        }

        // Passing the cached name and MAC keeps them unchanged in updateState; the second string
        // becomes the reason sent to onScaleDisconnected.
        updateState(ScaleConnectionState.BLUETOOTH_OFF, currentDeviceName, currentMacAddress, "Bluetooth off", "Bluetooth turned off");
    }

    /**
     * It reuses the shared NRF52Device or initialises one. The early return means callbacks are
     * registered only on the call that first obtains a device; if none can be obtained, later
     * calls try again.
     */
    private void initBleDevice() {
        if (bleDevice != null) {
            return;
        }

        bleDevice = NRF52Device.getInstance();
        if (bleDevice == null) {
            bleDevice = NRF52Device.init(appContext);
        }

        if (bleDevice == null) {
            return;
        }

        bleDevice.addConnectionCallback(CALLBACK_OWNER, new ConnectionCallback() {
            @Override
            public void onDeviceConnection(NRF52Device.ReturnCode code) {
                handleConnectionCallback(code);
            }
        });

        bleDevice.addReadCallback(CALLBACK_OWNER, new ReadCallback() {
            @Override
            public void onData(String data) {
                handleReadData(data);
            }
        });

        bleDevice.setBatteryLevelCallback(new BatteryLevelCallback() {
            @Override
            public void onData(Integer batteryLevel) {
                handleBattery(batteryLevel);
            }
        });
    }

    /**
     * Every outcome clears connecting. Success also clears the reconnect flag. Any other code
     * schedules a reconnect: disconnects become DISCONNECTED, BLUETOOTH_IS_OFF becomes
     * BLUETOOTH_OFF, and the rest become ERROR with the enum name as both message and reason.
     */
    private void handleConnectionCallback(NRF52Device.ReturnCode returnCode) {
        switch (returnCode) {
            case NRF52DEVICE_OK:
                connecting = false;
                reconnectScheduled = false;
                updateState(ScaleConnectionState.CONNECTED, currentDeviceName, currentMacAddress, "Connected to saved scale", null);
                break;
            case NRF52DEVICE_DEVICE_DISCONNECTED:
            case NRF52DEVICE_DEVICE_ALREADY_DISCONNECTED:
                connecting = false;
                updateState(ScaleConnectionState.DISCONNECTED, currentDeviceName, currentMacAddress, "Scale disconnected", "Scale disconnected");
                scheduleReconnect();
                break;
            default:
                connecting = false;
                if (returnCode == NRF52Device.ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF) {
                    updateState(ScaleConnectionState.BLUETOOTH_OFF, currentDeviceName, currentMacAddress, returnCode.name(), returnCode.name());
                } else {
                    updateState(ScaleConnectionState.ERROR, currentDeviceName, currentMacAddress, returnCode.name(), returnCode.name());
                }
                scheduleReconnect();
                break;
        }
    }

    private void handleReadData(String raw) {
        latestRawMessage = raw;
        // The raw text is always replaced, but the weight keeps its previous value when no number
        // can be parsed from it.
        latestWeightValue = extractWeightValue(raw);
        notifyWeight(raw, latestWeightValue);
    }

    private void handleBattery(Integer batteryLevel) {
        latestBatteryLevel = batteryLevel;
        notifyBattery(batteryLevel);
    }

    /**
     * Nothing is queued when the watcher is not started, the adapter is off, no MAC is saved, or a
     * run is already pending. Missing permissions are reported as a state and queue nothing.
     */
    private void scheduleReconnect() {
        if (!watcherStarted) {
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }

        if (!hasScalePermissions()) {
            updateState(ScaleConnectionState.PERMISSION_MISSING, currentDeviceName, currentMacAddress, "Missing Bluetooth permissions", null);
            return;
        }

        if (TextUtils.isEmpty(getDesiredScaleMac()) || reconnectScheduled) {
            return;
        }

        reconnectScheduled = true;
        reconnectHandler.postDelayed(reconnectRunnable, RECONNECT_DELAY_MS);
        Log.d(TAG, "reconnect scheduled");
    }

    private boolean hasScalePermissions() {
        // Android 12 and later need both BLUETOOTH_CONNECT and BLUETOOTH_SCAN; earlier versions
        // need fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_SCAN)
                    == PackageManager.PERMISSION_GRANTED;
        }

        return ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result can still be null or empty, and refreshConnection treats that as no saved scale.
     */
    private String getDesiredScaleMac() {
        FPLSettingsManager settingsManager = new FPLSettingsManager(appContext);
        String macAddress = settingsManager.getSelectedScaleMac();
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = BlePref.getDevice(appContext);
        }
        return macAddress;
    }

    private String getDesiredScaleName() {
        FPLSettingsManager settingsManager = new FPLSettingsManager(appContext);
        String name = settingsManager.getSelectedScaleName();
        // Never returns null; it returns an empty string when no name is set.
        return name == null ? "" : name;
    }

    /**
     * Empty name or MAC arguments keep the cached values, so listeners see the last known device.
     * For example, the IDLE update with a null MAC still reports the previous MAC; a null message
     * becomes "".
     */
    private void updateState(final ScaleConnectionState state,
                             final String deviceName,
                             final String macAddress,
                             final String message,
                             final String disconnectReason) {
        currentState = state;
        if (!TextUtils.isEmpty(deviceName)) {
            currentDeviceName = deviceName;
        }
        if (!TextUtils.isEmpty(macAddress)) {
            currentMacAddress = macAddress;
        }

        final String safeName = currentDeviceName;
        final String safeMac = currentMacAddress;
        latestStateMessage = message == null ? "" : message;
        dispatchState(state, safeName, safeMac, latestStateMessage, disconnectReason);
    }

    /**
     * The cached fields are read when the runnable runs, not at registration. Battery is always
     * sent, even when it is still null.
     */
    private void dispatchSnapshot(final ScaleBluetoothListener listener) {
        dispatchToMain(() -> {
            listener.onScaleStateChanged(currentState, currentDeviceName, currentMacAddress, latestStateMessage);
            if (!TextUtils.isEmpty(latestRawMessage)) {
                listener.onScaleWeightReceived(latestRawMessage, latestWeightValue);
            }
            listener.onScaleBatteryChanged(latestBatteryLevel);
        });
    }

    private void dispatchState(final ScaleConnectionState state,
                               final String deviceName,
                               final String macAddress,
                               final String message,
                               final String disconnectReason) {
        // DISCONNECTED, BLUETOOTH_OFF and ERROR also fire onScaleDisconnected, with the message as
        // the reason when none is given. For example, "Invalid scale MAC" is passed as the reason.
        dispatchToMain(() -> {
            for (ScaleBluetoothListener listener : listeners) {
                listener.onScaleStateChanged(state, deviceName, macAddress, message);
                if (state == ScaleConnectionState.DISCONNECTED
                        || state == ScaleConnectionState.BLUETOOTH_OFF
                        || state == ScaleConnectionState.ERROR) {
                    listener.onScaleDisconnected(disconnectReason == null ? message : disconnectReason);
                }
            }
        });
    }

    private void notifyWeight(final String raw, final double weight) {
        dispatchToMain(() -> {
            for (ScaleBluetoothListener listener : listeners) {
                listener.onScaleWeightReceived(raw, weight);
            }
        });
    }

    private void notifyBattery(final Integer batteryLevel) {
        dispatchToMain(() -> {
            for (ScaleBluetoothListener listener : listeners) {
                listener.onScaleBatteryChanged(batteryLevel);
            }
        });
    }

    private void dispatchToMain(Runnable runnable) {
        // On the main thread the callbacks run inline, before the caller continues; from other
        // threads they are posted and run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * Null input, or text with no number such as "ST,GS", returns the last weight instead of 0.
     */
    private double extractWeightValue(String data) {
        if (data == null) {
            return latestWeightValue;
        }

        Matcher matcher = WEIGHT_PATTERN.matcher(data);
        if (matcher.find()) {
            try {
                return Double.parseDouble(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }
        return latestWeightValue;
    }

    private void registerBluetoothReceiver() {
        if (receiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // RECEIVER_NOT_EXPORTED blocks broadcasts from other apps, while system broadcasts such as
        // the adapter state change still arrive; the flag stops a second registration.
        appContext.registerReceiver(bluetoothStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;
    }
}
