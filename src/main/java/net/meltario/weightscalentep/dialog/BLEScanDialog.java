/*
 * Lets the user pick either a BLE scale or a bonded Bluetooth printer from one list, depending on
 * the Mode chosen at construction. In scale mode the list starts with the stored default device,
 * and the scan button toggles setScanning. That starts a filtered scan on the NRF52Device
 * singleton and feeds each discovery into DeviceListAdapter on the UI thread. The scan stops after
 * 15 seconds, on a terminal scan event or on an error. In printer mode the list is rebuilt from
 * the adapter's bonded devices, filtered by name. Picking an item hands it to
 * ScaleBluetoothManager or ConfigActivity and dismisses the dialog.
 */
package net.meltario.weightscalentep.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.weightscalentep.DeviceInformation;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.Remote;
import net.meltario.weightscalentep.activity.ConfigActivity;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;
import net.meltario.weightscalentep.device.NRF52Device;
import net.meltario.weightscalentep.device.ScaleBluetoothManager;
import net.meltario.weightscalentep.device.callbacks.ScanningCallback;
import net.meltario.weightscalentep.utils.ZebraCpclPrinter;

public class BLEScanDialog extends Dialog implements CoreFIBConnectionManager.NetworkCallback, CoreFIBConnectionManager.DeviceListChangedListener {

    private static final String CONNECTION_DEBUG_TAG = "ConnectionDebug";
    private static final String NO_PAIRED_ZEBRA_MESSAGE = "No paired Zebra printer found";
    /**
     * Host activity whose connection manager, settings and views are used; background callbacks
     * reach the UI through its runOnUiThread.
     */
    private final FairPickLiteActivity context;

    private final Mode mode;
    private final Button buttonScan;
    private final TextView textScan;
    private final ImageView syncIcon;
    /**
     * True while a scale scan runs; the scan button toggles it.
     */
    private boolean scanning = false;

    // scanning timeout stuff
    private ScheduledFuture scanningTimeoutThread;
    /**
     * Scheduled each time a scan starts and ends that scan when it fires, posted to the UI thread
     * because setScanning touches views.
     */
    private final CoreAsyncTask scanningTimeout = new CoreAsyncTask() {
        @Override
        public void executeTask() {
            context.runOnUiThread(() -> setScanning(false));
        }

        @Override
        protected String getTaskName() {
            return "BLEScanTimeout";
        }
    };

    private final DeviceListAdapter deviceListAdapter;

    public BLEScanDialog(final FairPickLiteActivity context) {
        this(context, Mode.SCALE);
    }

    public BLEScanDialog(final FairPickLiteActivity context, final Mode mode) {

        super(context);

        this.context = context;
        // A null mode falls back to SCALE, so the field is never null.
        this.mode = mode != null ? mode : Mode.SCALE;

        // set up dialog window
        Window w = this.getWindow();
        // requestFeature must run before setContentView, otherwise the platform throws; the check
        // guards a null window.
        if (w != null) {
            w.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // set up content view and view references
        setContentView(R.layout.dialog_blescan);

        ListView deviceList = (ListView) findViewById(R.id.listDevices);
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);

        buttonScan = (Button) findViewById(R.id.buttonScan);
        textScan = (TextView) findViewById(R.id.textScan);
        syncIcon = (ImageView) findViewById(R.id.ftsync);

        deviceListAdapter = new DeviceListAdapter();
        deviceList.setAdapter(deviceListAdapter);

        // Printer mode fills the list at once; scale mode waits for show() to read the stored
        // default device.
        if (this.mode != Mode.SCALE) {
            loadPairedZebraPrinters();
        }

        // The position indexes straight into the adapter's pairs, where first is the display name
        // and second the address.
        deviceList.setOnItemClickListener((parent, view, position, id) -> {
            Pair<String, String> item = deviceListAdapter.getDevice(position);
            if (mode == Mode.PRINTER) {
                logConnectionDebug("Selected printer name=" + item.first + " address=" + item.second);
                // The printer choice only reaches a ConfigActivity host; with any other activity
                // the dialog just closes.
                if (context instanceof ConfigActivity) {
                    ((ConfigActivity) context).onPrinterSelected(item.first, item.second);
                }
            } else {
                context.getFIBConnectionManager().setUpdateCallback(this);
                logConnectionDebug("Selected stored BLE device name=" + item.first + " address=" + item.second);
                ScaleBluetoothManager manager = ScaleBluetoothManager.getInstance(context);
                // True only when a scale is connected and its MAC matches the chosen address
                // ignoring case; the status label then keeps its text instead of showing
                // Connecting.
                boolean sameDevice = manager.getCurrentState() == ScaleBluetoothManager.ScaleConnectionState.CONNECTED &&
                        item.second != null &&
                        item.second.equalsIgnoreCase(manager.getCurrentMacAddress());
                manager.switchSelectedScale(item.first, item.second);
                if (!sameDevice) {
                    setConnectionStatus("Connecting", Color.GRAY);
                }
            }
            dismiss();
        });

        buttonCancel.setOnClickListener(view -> {
            // When the mode argument is SCALE, cancel restarts the connection manager; any running
            // scan is stopped before closing.
            if (mode == Mode.SCALE) {
                context.getFIBConnectionManager().start();
            }
            setScanning(false);
            dismiss();
        });

        buttonScan.setOnClickListener(v -> {
            if (mode == Mode.PRINTER) {
                loadPairedZebraPrinters();
            } else {
                setScanning(!scanning);
            }
        });
    }

    /**
     * Set the state of the scanning
     *
     * @param scanning true if scanning is in progress
     */
    private void setScanning(boolean scanning) {

        // The flag is stored before the mode check, so printer mode records it but only reloads
        // bonded printers.
        this.scanning = scanning;
        logConnectionDebug("setScanning=" + scanning);
        if (mode == Mode.PRINTER) {
            loadPairedZebraPrinters();
            return;
        }

        if (scanning) {

            // The dialog listens for device-list changes only while scanning; the stop branch
            // removes the listener again.
            context.getFIBConnectionManager().setDeviceListChangedListener(this);
            textScan.setText(context.getString(R.string.g_scanning));
            buttonScan.setText(context.getString(R.string.g_stop));
            setSpinnerActive(true);

            // Each scan starts from an empty list, which drops the stored default entry.
            deviceListAdapter.clear();
            deviceListAdapter.notifyDataSetChanged();

            // A 15000 ms delay gives a 15 second scan; the future is kept so an early stop can
            // cancel it.
            scanningTimeoutThread = CoreThreadPool.addDelayedTask(scanningTimeout, 15000);

            // Reuses the device singleton, or creates it on the first scan.
            NRF52Device device = NRF52Device.getInstance();
            if (device == null) {
                device = NRF52Device.init(context);
            }

            device.startScan(new ScanningCallback() {
                @Override
                public void onScanningEvent(NRF52Device.ReturnCode returnCode, DeviceInformation deviceInformation) {

                    context.runOnUiThread(() -> {
                        logConnectionDebug("NRF52 scan event=" + returnCode +
                                (deviceInformation == null ? "" : " name=" + deviceInformation.getScaleName() +
                                        " address=" + deviceInformation.getScaleUuid() +
                                        " advertisement=" + deviceInformation.getAdvertisementName()));
                        if (returnCode == NRF52Device.ReturnCode.NRF52DEVICE_DEVICE_DISCOVERED && deviceInformation != null) {
                            String advertisementName = deviceInformation.getAdvertisementName();
                            // Prefers the advertised name; a null or blank one such as "  " falls
                            // back to the scale name. The UUID becomes the list address, so a
                            // device reported again is added once.
                            String name = advertisementName == null || advertisementName.trim().isEmpty()
                                    ? deviceInformation.getScaleName()
                                    : advertisementName;
                            deviceListAdapter.addDevice(new Pair<>(name, deviceInformation.getScaleUuid()));
                            deviceListAdapter.notifyDataSetChanged();
                        } else if (returnCode == NRF52Device.ReturnCode.NRF52DEVICE_SCANNING_COMPLETED
                                || returnCode == NRF52Device.ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF
                                || returnCode == NRF52Device.ReturnCode.NRF52DEVICE_LOCATION_DISABLED) {
                            // Stopping first resets textScan to the select hint, and the next line
                            // then overwrites it with the event name, so this order keeps the
                            // reason visible.
                            setScanning(false);
                            textScan.setText(returnCode.name());
                        }
                    });
                }

                @Override
                public void onScanningError(int errorCode) {
                    context.runOnUiThread(() -> {
                        logConnectionDebug("NRF52 scan error=" + errorCode);
                        // Same order as above: stop first, then show the numeric error code.
                        setScanning(false);
                        textScan.setText("Scan error: " + errorCode);
                    });
                }
            });
            logConnectionDebug("NRF52 filtered BLE scanning started");
        } else { // stop scanning
            textScan.setText(context.getString(R.string.g_select_item));
            buttonScan.setText(context.getString(R.string.g_refresh));
            setSpinnerActive(false);
            // Null before the first scan; cancel(false) lets a timeout that is already running
            // finish rather than interrupting it.
            if (scanningTimeoutThread != null) {
                scanningTimeoutThread.cancel(false);
            }

            // stopScan runs only on an existing instance, so stopping never creates the device.
            context.getFIBConnectionManager().setDeviceListChangedListener(null);
            NRF52Device device = NRF52Device.getInstance();
            if (device != null) {
                device.stopScan();
            }
            logConnectionDebug("NRF52 filtered BLE scanning stopped");
        }
    }

    /**
     * Rebuilds the list from bonded devices whose name passes the printer-name check or contains
     * one of two hard-coded fragments; outside printer mode it does nothing.
     */
    private void loadPairedZebraPrinters() {
        if (mode != Mode.PRINTER) {
            return;
        }
        // The list is cleared before any early return, so every failure path shows an empty list
        // with the no-printer message.
        deviceListAdapter.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth.
        if (adapter == null) {
            logConnectionDebug("Bluetooth adapter unavailable while loading printers");
            showNoPrinterState();
            return;
        }
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded == null || bonded.isEmpty()) {
                logConnectionDebug("No bonded Bluetooth devices found while loading printers");
                showNoPrinterState();
                return;
            }
            for (BluetoothDevice device : bonded) {
                if (device == null) {
                    continue;
                }
                String name = device.getName();
                String address = device.getAddress();
                logConnectionDebug("Bonded device name=" + name + " address=" + address);
                boolean matches = ZebraCpclPrinter.isZebraPrinterName(name);
                // Fallback match; uppercasing with Locale.US keeps the comparison independent of
                // the device language, so "zq320-abc" still matches.
                if (!matches && name != null) {
                    String normalized = name.toUpperCase(Locale.US);
                    matches = normalized.contains("ZQ320") || normalized.contains("ZEBRA");
                }
                if (matches) {
                    deviceListAdapter.addDevice(new Pair<>(name, address));
                }
            }
            deviceListAdapter.notifyDataSetChanged();
            // Bonded devices can exist while none match; that case also shows the no-printer
            // state.
            if (deviceListAdapter.getCount() == 0) {
                showNoPrinterState();
            } else {
                textScan.setText(context.getString(R.string.g_select_printer_hint));
            }
            buttonScan.setText(context.getString(R.string.g_refresh));
            setSpinnerActive(false);
            logConnectionDebug("Printer adapter count=" + deviceListAdapter.getCount());
        } catch (Exception e) {
            logConnectionDebug("Failed loading paired printers: " + e.getMessage());
            showNoPrinterState();
        }
    }

    /**
     * Resets the controls to the idle refresh state and redraws the list, which the callers have
     * already cleared.
     */
    private void showNoPrinterState() {
        textScan.setText(NO_PAIRED_ZEBRA_MESSAGE);
        buttonScan.setText(context.getString(R.string.g_refresh));
        setSpinnerActive(false);
        deviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Each message goes to logcat under the ConnectionDebug tag with a class prefix, and to the
     * remote debug log with the class name and tag.
     */
    private void logConnectionDebug(String message) {
        Log.d(CONNECTION_DEBUG_TAG, "BLEScanDialog - " + message);
        Remote.getInstance().logDebug(message, "BLEScanDialog", CONNECTION_DEBUG_TAG);
    }

    private void setConnectionStatus(String text, int color) {
        // The status label lives in the host activity's layout; if that layout lacks it, the
        // update is skipped.
        TextView status = (TextView) context.findViewById(R.id.textConnectionStatus);
        if (status == null) {
            return;
        }
        status.setText(text);
        status.setBackgroundColor(color);
    }

    private void setSpinnerActive(boolean active) {
        if (active) {
            syncIcon.setVisibility(View.VISIBLE);
            // Turns 0 to 3600 degrees around the icon's centre over 3000 ms, which is ten turns in
            // three seconds, repeated until clearAnimation.
            RotateAnimation rotate = new RotateAnimation(0, 3600,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setDuration(3000);
            rotate.setRepeatCount(Animation.INFINITE);
            syncIcon.startAnimation(rotate);
        } else {
            syncIcon.clearAnimation();
            // INVISIBLE keeps the icon's space, so the layout does not shift.
            syncIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        // The list is refreshed on every show, after the window is up.
        super.show();
        logConnectionDebug("Dialog shown; refreshing devices");
        if (mode == Mode.PRINTER) {
            loadPairedZebraPrinters();
        } else {
            deviceListAdapter.readDevices();
        }
    }

    @Override
    public void onMessage(int newState) {
    }

    @Override
    public void onDeviceListChanged() {
        // Re-adds the stored default device under a fixed label, on the UI thread because it
        // changes the adapter; addDevice drops it if its address is empty or already listed.
        if (mode == Mode.SCALE) {
            logConnectionDebug("Device list changed; refreshing devices");
            context.runOnUiThread(() -> {
                deviceListAdapter.addDevice(new Pair<>("Connected Device", context.getFIBSettings().getDefaultDevice()));
                deviceListAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Chooses between BLE scale scanning and bonded printer listing, fixed for the dialog's
     * lifetime.
     */
    public enum Mode {
        SCALE,
        PRINTER
    }

    // adapter for holding the listed devices
    private class DeviceListAdapter extends BaseAdapter {

        /**
         * Pairs of display name (first) and address (second); addDevice keeps the addresses
         * unique.
         */
        private final List<Pair<String, String>> devices;

        DeviceListAdapter() {
            super();
            devices = new ArrayList<>();
        }

        /**
         * Clears and redraws, then reloads; printer mode defers to the bonded-device loader, and
         * scale mode lists only the stored default device if one is set.
         */
        void readDevices() {
            context.runOnUiThread(() -> {
                devices.clear();
                notifyDataSetChanged();
                if (mode == Mode.PRINTER) {
                    loadPairedZebraPrinters();
                } else {
                    String addr = context.getFIBSettings().getDefaultDevice();
                    if (addr != null && !addr.isEmpty()) {
                        devices.add(new Pair<>("Connected Device", addr));
                        logConnectionDebug("Added default connected device address=" + addr);
                    }
                }
                notifyDataSetChanged();
                logConnectionDebug("Device adapter count=" + devices.size());
            });
        }

        void addDevice(Pair<String, String> device) {

            // Entries without an address are dropped, since the address is the identity used for
            // duplicates and selection.
            if (device == null || device.second == null || device.second.isEmpty()) {
                return;
            }

            // Linear, case-sensitive check on the address: adding ("A", "X") and then ("B", "X")
            // keeps only the first. Callers must call notifyDataSetChanged themselves.
            for (Pair<String, String> devicePair : devices) {
                if (device.second.equals(devicePair.second)) {
                    logConnectionDebug("Skipped duplicate printer address=" + device.second);
                    return;
                }
            }

            devices.add(device);
            logConnectionDebug("Added printer name=" + device.first + " address=" + device.second);
        }

        Pair<String, String> getDevice(int position) {
            return devices.get(position);
        }

        void clear() {
            devices.clear();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change when the list is cleared and refilled.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Reuses the row view when the ListView offers one.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listitem_device, null);
            }

            TextView deviceAddress = view.findViewById(R.id.device_address);
            TextView deviceName = view.findViewById(R.id.device_name);

            String name = getDevice(i).first;
            // A null or empty name shows the unknown-device string instead; the address is shown
            // as is.
            if (name != null && !name.isEmpty()) {
                deviceName.setText(name);
            } else {
                deviceName.setText(context.getString(R.string.g_unknown_device));
            }
            deviceAddress.setText(getDevice(i).second);

            return view;
        }
    }
}
