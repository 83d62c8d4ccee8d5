/*
 * Builds a settings screen that reads stored preferences from several settings managers into check
 * boxes, radio groups, seek bars and a printer spinner, and writes each change back as the user
 * makes it. onCreate finds the views and restores their state. It attaches listeners through
 * setViewListeners and builds the unit buttons and task check boxes; onResume then adds discovered
 * printers to the spinner. Most check boxes share CheckedChangedListener, which relabels the box,
 * shows or hides linked views and runs a per-setting action. Paired helpers map seek-bar progress
 * to minute and hour intervals, and onClickDone saves the remaining values before opening
 * MainActivity.
 */
package net.meltario.weightscalentep.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.lang.reflect.Field;
import java.util.Locale;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreConfirmDialog;
import net.meltario.core.coreUtils.CorePasswordDialog;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.core.settingsManagement.CoreListSettingsManager;
import net.meltario.printerManagement.Printer;
import net.meltario.unitManagement.MassUnit;
import net.meltario.unitManagement.UnitSettingsManager;
import net.meltario.weightscalentep.FPLSettingsManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.dialog.BLEScanDialog;
import net.meltario.weightscalentep.utils.ZebraCpclPrinter;
import net.meltario.employeeManagement.EmployeeSettingsManager;

public class ConfigActivity extends FairPickLiteActivity {
    private RadioGroup groupConnectionMode;
    private RadioButton radioConnectBluetooth;
    private RadioButton radioConnectUSB;
    private RadioGroup groupContainerTagMode;
    private RadioButton radioContainerTagModeHex;
    private RadioButton radioContainerTagModeText;
    /**
     * Row hidden in onCreate; the printing check box's listener shows it while printing is checked
     * and hides it otherwise.
     */
    private TableRow tablePrintOnAuto;

    private CheckBox checkEnablePrinting;
    private CheckBox checkEnableAutoPrint;
    private CheckBox checkEnableFastScale;
    private CheckBox checkEnableNetOnly;
    private CheckBox checkEnableAutoSync;
    private CheckBox checkEnableSyncEvents;
    private CheckBox checkEnableMultiMode;
    private CheckBox checkEnableHourlyMode;
    private CheckBox checkEnableAutoTriggerScanMode;
    private CheckBox checkEnableEmployeeBarcodeMode;
    /**
     * Progress moves in steps of three, and each step maps to one of the auto-sync minute values
     * in getDisplayTimeFromProgress.
     */
    private SeekBar autoSyncRateBar;
    /**
     * Progress is stored as hours minus twelve, snapped to multiples of six when the user lets go.
     */
    private SeekBar hourlyRateBar;
    private EditText textRescanTime;
    private Button buttonPair;
    private Button buttonPairWeighing;
    private Button buttonPairPrinter;
    private Spinner printerSpinner;
    /**
     * Holds printer names for the spinner; addPrinter skips names already present, while
     * printer-search callbacks clear and refill it.
     */
    private ArrayAdapter<String> printerDataAdapter;
    /**
     * Container for the per-task visibility check boxes built in addActiveTaskCheckBoxes.
     */
    private LinearLayout taskRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // Initialize our deviceID text box:
        String deviceID = CoreAppInformationManager.getDeviceID(this);
        ((TextView) findViewById(R.id.textMac)).setText(deviceID);

        tablePrintOnAuto = findViewById(R.id.printOnAuto);
        groupConnectionMode = findViewById(R.id.groupConnectionMode);
        radioConnectBluetooth = findViewById(R.id.radioConnectBLE);
        radioConnectUSB = findViewById(R.id.radioConnectADK);

        groupContainerTagMode = findViewById(R.id.groupContainerTagModes);
        radioContainerTagModeHex = findViewById(R.id.radioContainerTagModeHex);
        radioContainerTagModeText = findViewById(R.id.radioContainerTagModeText);

        autoSyncRateBar = findViewById(R.id.autoSyncRateBar);
        hourlyRateBar = findViewById(R.id.hourlyModeSlider);
        checkEnablePrinting = findViewById(R.id.checkEnablePrinting);
        checkEnableAutoPrint = findViewById(R.id.checkAutoPrintMode);
        checkEnableAutoSync = findViewById(R.id.checkEnableAutoSync);
        checkEnableSyncEvents = findViewById(R.id.checkEnableSyncEvents);
        checkEnableHourlyMode = findViewById(R.id.checkEnableHourlyMode);
        checkEnableFastScale = findViewById(R.id.checkEnableFastScale);
        checkEnableNetOnly = findViewById(R.id.checkEnableNetOnly);
        checkEnableMultiMode = findViewById(R.id.checkEnableMultiMode);
        checkEnableAutoTriggerScanMode = findViewById(R.id.checkAutoTriggerMode);
        textRescanTime = findViewById(R.id.textSetRescanTime);
        checkEnableEmployeeBarcodeMode = findViewById(R.id.checkEmployeeBarcodeMode);
        View flexRow = findViewById(R.id.flexHubRow);


        tablePrintOnAuto.setVisibility(View.GONE);

        // Captured as final so the anonymous click listener below can write the chosen unit into
        // it.
        final UnitSettingsManager settings = getUnitSettings();
        RadioGroup unitsGroup = findViewById(R.id.unitSelectionGroup);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View V) {
                // Only the generated unit buttons carry a MassUnit, so other views reaching this
                // listener are ignored.
                if (V instanceof UnitRadioButton) {
                    settings.setCurrentMassUnits(((UnitRadioButton) V).units);
                }
            }
        };
        // Each button is inserted at index 0, so the group shows the units in reverse of
        // MassUnit.values() order; only the stored unit starts checked.
        for (MassUnit U : MassUnit.values()) {
            UnitRadioButton button = new UnitRadioButton(U, this);
            button.setText(U.getName(getResources()));
            button.setOnClickListener(clickListener);
            unitsGroup.addView(button, 0);
            if (settings.getCurrentMassUnits() == U) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
        }

        buttonPair = findViewById(R.id.buttonPair);
        buttonPairWeighing = findViewById(R.id.buttonPairWeighing);
        buttonPairPrinter = findViewById(R.id.buttonPairPrinter);

        // A live connection shows the stored device name on the pair button; otherwise the generic
        // pair label is shown.
        if (getFIBConnectionManager().getCurrentState() == CoreFIBConnectionManager.STATE_CONNECTED) {
            buttonPair.setText(getFIBSettings().getDefaultDevice());
        } else {
            buttonPair.setText(getString(net.meltario.core.R.string.g_pair));
        }

        if (getFIBSettings().getDefaultConnectionMode().equals(CoreFIBConnectionManager.MODE_BLE)) {
            flexRow.setVisibility(View.VISIBLE);
            radioConnectBluetooth.setChecked(true);
            buttonPair.setVisibility(View.VISIBLE);
        } else {
            flexRow.setVisibility(View.GONE);
            radioConnectUSB.setChecked(true);
            buttonPair.setVisibility(View.GONE);
        }

        flexRow.setVisibility(View.GONE);

        // Any mode other than hexidecimal, including an unset one, selects the text radio button.
        if (getFPLSettings().getContainerTagMode() == FPLSettingsManager.ContainerTagMode.hexidecimal) {
            radioContainerTagModeHex.setChecked(true);
        } else {
            radioContainerTagModeText.setChecked(true);
        }

        taskRow = findViewById(R.id.activeTasksRow);
        ((TextView) findViewById(R.id.textVersionCode)).setText(String.format(Locale.US, "%s/%d", CoreAppInformationManager.getVersionName(this), CoreAppInformationManager.getVersionCode(this)));
        ((TextView) findViewById(R.id.textBuildNum)).setText(String.format(Locale.US, "%s/%d", CoreAppInformationManager.getCoreVersionName(this), CoreAppInformationManager.getCoreVersionCode(this)));

        printerSpinner = findViewById(R.id.spinnerPrinters);
        // Starts empty; onResume, addPrinter and the printer-search callbacks fill it.
        printerDataAdapter = new ArrayAdapter<>(this, R.layout.list_item_text);
        printerSpinner.setAdapter(printerDataAdapter);

        // The rate bar is visible only while auto sync is on, matching what the auto-sync check
        // box listener does later.
        if (getSyncSettings().getAutosyncEnabled()) {
            autoSyncRateBar.setVisibility(View.VISIBLE);
        } else {
            autoSyncRateBar.setVisibility(View.GONE);
        }

        textRescanTime.setText(String.valueOf(getPieceSettings().getRescanTime()));

        // Listeners are attached before the check boxes are restored below, so a setChecked call
        // that changes a box's state runs its listener and writes the same value back to settings.
        setViewListeners();

        checkEnableMultiMode.setChecked(getEmployeeSettings().getMultiLogEnabled());
        checkEnablePrinting.setChecked(getPrinterSettings().getPrintingEnabled());
        checkEnableSyncEvents.setChecked(getSyncSettings().getSyncEventsEnabled());
        int waitTime = getSyncSettings().getAutosyncInterval();
        // Converts the stored minutes to a bar step; for example, 20 minutes gives progress 6, the
        // first step whose value (30) is at least 20.
        autoSyncRateBar.setProgress(getProgressFromWaitTime(waitTime));

        int waitHours = getEmployeeSettings().getTimeIntervalHours();
        // Must be set before checkEnableHourlyMode is restored, because that box's listener reads
        // hourlyRateBar to compute the interval it saves.
        hourlyRateBar.setProgress(getProgressFromHourlyTime(waitHours));

        checkEnableHourlyMode.setChecked(getEmployeeSettings().getTimeMode() == EmployeeSettingsManager.MODE_TIME);
        checkEnableAutoSync.setChecked(getSyncSettings().getAutosyncEnabled());
        checkEnableFastScale.setChecked(getPieceSettings().getFastScaleEnabled());
        checkEnableNetOnly.setChecked(getPieceSettings().getNetOnlyEnabled());

        checkEnableAutoPrint.setChecked(getFPLSettings().getAutoPrintOnSaveEnabled());
        checkEnableEmployeeBarcodeMode.setChecked(getFPLSettings().getEmployeeBarcodeEnabled());
        checkEnableAutoTriggerScanMode.setChecked(getFPLSettings().getAutoTriggerEnabled());

        // We "check" everything to make sure the text descriptor is updated correctly.
        updateEnableStatus(checkEnableMultiMode);
        updateEnableStatus(checkEnableHourlyMode);
        updateEnableStatus(checkEnableAutoSync);
        updateEnableStatus(checkEnableSyncEvents);
        updateEnableStatus(checkEnablePrinting);
        updateEnableStatus(checkEnableAutoPrint);
        updateEnableStatus(checkEnableAutoTriggerScanMode);
        updateEnableStatus(checkEnableEmployeeBarcodeMode);
        updateEnableStatus(checkEnableFastScale);
        updateEnableStatus(checkEnableNetOnly);

        // Runs after the Enabled/Disabled labels above so the wait-time text replaces the generic
        // label instead of being overwritten by it.
        if (checkEnableAutoSync.isChecked()) {
            checkEnableAutoSync.setText(getWaitTimeString(autoSyncRateBar.getProgress()));
        }
        if (checkEnableHourlyMode.isChecked()) {
            // Shows the stored hour count directly, not a value rounded through the bar.
            checkEnableHourlyMode.setText(getHourlyDisplayTimeString(waitHours));
        }

        // Matches the spinner's visibility to the restored printing state, since no listener runs
        // when the box keeps its default state.
        if (checkEnablePrinting.isChecked()) {
            printerSpinner.setVisibility(View.VISIBLE);
        } else {
            printerSpinner.setVisibility(View.GONE);
        }

        refreshPairButtons();
        addActiveTaskCheckBoxes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; addPrinter drops names already in the adapter, so repeated resumes
        // do not duplicate entries.
        for (String printer : getPrinterSettings().getFoundPrinters()) {
            addPrinter(printer);
        }
        refreshPairButtons();
    }

    /**
     * Adds a printer name once, then re-selects the preferred entry: the printer settings' default
     * name first, then the FPL selected name if the default is not in the list. A selection change
     * reaches the spinner listener from setViewListeners, which saves it only while printing is
     * enabled.
     */
    private void addPrinter(String str) {
        if (printerDataAdapter.getPosition(str) == -1) {
            printerDataAdapter.add(str);
            printerDataAdapter.notifyDataSetChanged();
            int defaultPosition = printerDataAdapter.getPosition(getPrinterSettings().getDefaultPrinterName());
            if (defaultPosition >= 0) {
                printerSpinner.setSelection(defaultPosition, true);
            } else {
                String selectedPrinterName = getFPLSettings().getSelectedPrinterName();
                if (selectedPrinterName != null) {
                    int selectedPos = printerDataAdapter.getPosition(selectedPrinterName);
                    if (selectedPos >= 0) {
                        printerSpinner.setSelection(selectedPos, true);
                    }
                }
            }
        }
    }

    /**
     * Both buttons are null-checked because findViewById returns null when the layout lacks the
     * id; an empty or null stored name falls back to the generic pair label.
     */
    private void refreshPairButtons() {
        if (buttonPairWeighing != null) {
            String scaleName = getFPLSettings().getSelectedScaleName();
            buttonPairWeighing.setText((scaleName == null || scaleName.isEmpty()) ? getString(R.string.g_pair_weighing) : scaleName);
        }

        if (buttonPairPrinter != null) {
            String printerName = getFPLSettings().getSelectedPrinterName();
            buttonPairPrinter.setText((printerName == null || printerName.isEmpty()) ? getString(R.string.g_pair_printer) : printerName);
        }
    }

    /**
     * Looks up the MAC for a name before saving; null or empty names are ignored.
     */
    private void saveSelectedPrinter(String printerName) {
        if (printerName == null || printerName.isEmpty()) {
            return;
        }
        String printerMac = resolvePrinterMac(printerName);
        saveSelectedPrinter(printerName, printerMac);
    }

    /**
     * Writes the name to both the printer settings and the FPL settings and stores an unknown MAC
     * as an empty string, then refreshes the button labels.
     */
    private void saveSelectedPrinter(String printerName, String printerMac) {
        if (printerName == null || printerName.isEmpty()) {
            return;
        }
        getPrinterSettings().setDefaultPrinterName(printerName);
        getFPLSettings().setSelectedPrinterName(printerName);
        getFPLSettings().setSelectedPrinterMac(printerMac == null ? "" : printerMac);
        refreshPairButtons();
    }

    /**
     * Tries three sources in order and returns the first MAC found, or null. First it reads the
     * Printer's private mmDevice field by reflection, where any exception silently falls through.
     * Next it compares names of bonded Bluetooth devices, ignoring case. Last it uses the printer
     * utility's bonded-device lookup.
     */
    private String resolvePrinterMac(String printerName) {
        if (printerName == null || printerName.isEmpty()) {
            return null;
        }

        try {
            Printer printer = getPrinterSettings().getPrinterOfName(printerName);
            if (printer != null) {
                Field deviceField = printer.getClass().getDeclaredField("mmDevice");
                deviceField.setAccessible(true);
                Object deviceObj = deviceField.get(printer);
                if (deviceObj instanceof BluetoothDevice) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) deviceObj;
                    return bluetoothDevice.getAddress();
                }
            }
        } catch (Exception ignored) {
        }

        // The default adapter is null on hardware without Bluetooth, which skips straight to the
        // last lookup.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Bonded devices can report a null name, and those are skipped before the
                // case-insensitive comparison.
                if (device == null || device.getName() == null) {
                    continue;
                }
                if (device.getName().equalsIgnoreCase(printerName)) {
                    return device.getAddress();
                }
            }
        }

        BluetoothDevice bonded = ZebraCpclPrinter.findBondedDevice(null, printerName);
        return bonded == null ? null : bonded.getAddress();
    }

    /**
     * Takes a name and MAC supplied by the caller, so no lookup is needed. It saves them, makes
     * sure the name is in the spinner and selects it, ignoring null or empty names.
     */
    public void onPrinterSelected(String printerName, String printerMac) {
        if (printerName == null || printerName.isEmpty()) {
            return;
        }
        saveSelectedPrinter(printerName, printerMac);
        if (printerDataAdapter.getPosition(printerName) == -1) {
            addPrinter(printerName);
        }
        // Position is read again because addPrinter may have just appended the name.
        int pos = printerDataAdapter.getPosition(printerName);
        if (pos >= 0) {
            printerSpinner.setSelection(pos, true);
        }
        refreshPairButtons();
    }

    /**
     * The view argument is never read, which lets onBackPressed pass null.
     */
    public void onClickDone(View view) {
        // Save all changed settings:
        getPrinterSettings().setPrintingEnabled(checkEnablePrinting.isChecked());
        // The spinner's current choice is saved only while printing is enabled and some item is
        // selected.
        if (checkEnablePrinting.isChecked() && printerSpinner.getSelectedItem() != null) {
            saveSelectedPrinter(printerSpinner.getSelectedItem().toString());
        }
        getSyncSettings().setSyncEventsEnabled(checkEnableSyncEvents.isChecked());
        getSyncSettings().setAutosyncEnabled(checkEnableAutoSync.isChecked());
        // Both intervals are recomputed from the bars' current progress, so values already saved
        // by the bar listeners are written again here.
        getSyncSettings().setAutosyncInterval(getWaitTimeFromProgress(autoSyncRateBar.getProgress()));
        getEmployeeSettings().setTimeInterval(getHourlyTimeFromProgress(hourlyRateBar.getProgress()));
        // Stops the FIB connection before leaving unless the flex hub setting is enabled.
        if (!getFIBSettings().getFlexHubEnabled()) {
            getFIBConnectionManager().stop();
        }

        // And head to the next activity:
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Dispatches on the clicked button's id; any other id does nothing.
     */
    public void onClickPair(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.buttonPairWeighing) {
            // Clear our currently paired device and allow the user to select a new one:
            getFIBSettings().setDefaultDevice("");
            getFIBConnectionManager().setAutoConnect(false);
            getFIBConnectionManager().stop();
            DialogInterface.OnDismissListener reset = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshPairButtons();
                }
            };
            BLEScanDialog scanDialog = new BLEScanDialog(this);
            scanDialog.setOnDismissListener(reset);
            scanDialog.show();
        } else if (v.getId() == R.id.buttonPairPrinter) {
            DialogInterface.OnDismissListener reset = dialog -> refreshPairButtons();
            // Same scan dialog, opened in PRINTER mode, without touching the current weighing
            // connection.
            BLEScanDialog scanDialog = new BLEScanDialog(this, BLEScanDialog.Mode.PRINTER);
            scanDialog.setOnDismissListener(reset);
            scanDialog.show();
        }
    }

    public void onClickAdminSettings(View view) {
        // Prepare to ask for the password:
        CorePasswordDialog.PasswordConfirmationCallback cb = passed -> {
            if (passed) {
                // Launch activity:
                startActivity(new Intent(ConfigActivity.this, AdminActivity.class));
            } else {
                showFailure(getString(net.meltario.core.R.string.g_access_denied));
            }
        };

        // Prepare and show the password prompt (the password is the last four characters of the device ID):
        String devName = CoreAppInformationManager.getDeviceID(this).replace(":", "");
        // Requires the colon-stripped device ID to be at least four characters long, otherwise
        // substring throws StringIndexOutOfBoundsException.
        String pass = devName.substring(devName.length() - 4);
        CorePasswordDialog passwordDialog = new CorePasswordDialog(ConfigActivity.this, getString(net.meltario.core.R.string.g_admin_unlock), pass, cb);
        passwordDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Behave like the "Done" button was pressed:
        onClickDone(null);
    }

    /**
     * Radio button that carries the MassUnit it stands for, read by the shared click listener in
     * onCreate.
     */
    private class UnitRadioButton extends AppCompatRadioButton {
        private MassUnit units;

        UnitRadioButton(MassUnit units, Context context) {
            super(context);
            this.units = units;
        }
    }

    /**
     * Maps bar progress to minutes by rounding progress/3 to an index into TIME_POINTS and
     * clamping to the array bounds. For example, 4 gives index 1 and 15 minutes, 7 gives index 2
     * and 30 minutes, and 12 gives index 4, which is clamped to 3 and 60 minutes.
     */
    private int getDisplayTimeFromProgress(int progress) {
        int normalizedProgress = (int) Math.round(((double) progress) / 3.0);
        final int[] TIME_POINTS = {5, 15, 30, 60};
        if (normalizedProgress < 0) {
            normalizedProgress = 0;
        }
        if (normalizedProgress >= TIME_POINTS.length) {
            normalizedProgress = TIME_POINTS.length - 1;
        }
        return TIME_POINTS[normalizedProgress];
    }

    private String getWaitTimeString(int progress) {
        return String.format(Locale.US, "%d %s", getDisplayTimeFromProgress(progress), getString(net.meltario.core.R.string.g_minutes));
    }

    /**
     * Steps progress by three until the mapped minutes reach waitTime or the bar's maximum is
     * reached. A wait time above 60 therefore stops at a step at or past the maximum.
     */
    private int getProgressFromWaitTime(int waitTime) {
        int progress = 0;
        while (progress < autoSyncRateBar.getMax() && getDisplayTimeFromProgress(progress) < waitTime) {
            progress += 3;
        }
        return progress;
    }

    /**
     * Despite the parameter name, callers pass hours, not bar progress.
     */
    private String getHourlyDisplayTimeString(int progress) {
        return String.format(Locale.US, "%d %s", progress, getString(net.meltario.core.R.string.g_hours));
    }

    /**
     * Snaps progress to the nearest multiple of six and adds twelve. For example, 10 becomes 12
     * and gives 24 hours, 2 becomes 0 and gives 12 hours, and 3 rounds up to 6 and gives 18 hours.
     */
    private int getHourlyTimeFromProgress(int progress) {
        return ((int) Math.round(((double) progress) / 6.0) * 6) + 12;
    }

    /**
     * Inverse offset only, with no snapping; 24 hours gives progress 12, which maps back to 24.
     */
    private int getProgressFromHourlyTime(int time) {
        return time - 12;
    }

    private void addActiveTaskCheckBoxes() {
        String[] taskNames = getTaskLibrary().getTaskNames();

        final CoreListSettingsManager listSettings = getListSettings();

        CheckBox[] boxes = new CheckBox[taskNames.length];

        // One LayoutParams object is shared by every task box; setMargins takes pixels, so the 20
        // left margin is 20 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(20, 0, 0, 0);

        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = new CheckBox(this);
            boxes[i].setLayoutParams(params);
            taskRow.addView(boxes[i]);
            boxes[i].setText(taskNames[i]);
            // Each box starts from the task's stored visibility and is shown immediately.
            boxes[i].setChecked(listSettings.getTaskVisibility(taskNames[i]));
            boxes[i].setVisibility(View.VISIBLE);
            final String taskName = taskNames[i];
            boxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Don't allow the user to make no tasks visible:
                    if (getTaskLibrary().getVisibleTaskNames(listSettings).length == 1 && !isChecked) {
                        buttonView.setChecked(true);
                        return;
                    }

                    // Taskname is final due anonymous class limitations
                    listSettings.setTaskVisibility(taskName, isChecked);
                }
            });
        }
    }

    @Override
    protected boolean usesFlexhub() {
        return true;
    }

    /**
     * Status callbacks may not arrive on the main thread, so the button update is posted to the UI
     * thread.
     */
    protected final void onFIBConnectionStatusChanged(final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == CoreFIBConnectionManager.STATE_CONNECTED) {
                    buttonPair.setText(getFIBSettings().getDefaultDevice());
                } else {
                    buttonPair.setText(getString(net.meltario.core.R.string.g_pair));
                }
            }
        });
    }

    private void setViewListeners() {
        // Saves the chosen printer only while printing is checked; selections made with printing
        // off are not stored.
        printerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (checkEnablePrinting.isChecked()) {
                        String printerName = printerSpinner.getItemAtPosition(position).toString();
                        saveSelectedPrinter(printerName);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );

        checkEnablePrinting.setOnCheckedChangeListener(new CheckedChangedListener(() -> {
            getPrinterSettings().setPrintingEnabled(checkEnablePrinting.isChecked());

            if (checkEnablePrinting.isChecked()) {
                getPrinterSettings().searchForPrinters(result -> runOnUiThread(() -> {
                    printerDataAdapter.clear();
                    printerDataAdapter.addAll(getPrinterSettings().getFoundPrinters());
                    printerDataAdapter.notifyDataSetChanged();
                }));
            }
        }, printerSpinner, tablePrintOnAuto));

        // When printing is turned off, the auto-print listener is removed before unchecking it so
        // the setter is not run by the listener. The label and setting are then updated by hand,
        // the box is disabled and the listener is reattached. When printing is turned on,
        // auto-print is enabled and a printer search refills the spinner on the UI thread.
        checkEnablePrinting.setOnCheckedChangeListener(new CheckedChangedListener(() -> {
            boolean checked = checkEnablePrinting.isChecked();
            getPrinterSettings().setPrintingEnabled(checked);

            if (!checked) {
                checkEnableAutoPrint.setOnCheckedChangeListener(null);
                checkEnableAutoPrint.setChecked(false);
                updateEnableStatus(checkEnableAutoPrint);
                checkEnableAutoPrint.setEnabled(false);
                getFPLSettings().setAutoPrintOnSaveEnabled(false);
                checkEnableAutoPrint.setOnCheckedChangeListener(new CheckedChangedListener(() ->
                        getFPLSettings().setAutoPrintOnSaveEnabled(checkEnableAutoPrint.isChecked())));
            } else {
                checkEnableAutoPrint.setEnabled(true);
                getPrinterSettings().searchForPrinters(printers -> runOnUiThread(() -> {
                    printerDataAdapter.clear();
                    printerDataAdapter.addAll(getPrinterSettings().getFoundPrinters());
                    printerDataAdapter.notifyDataSetChanged();
                }));
            }
        }, printerSpinner, tablePrintOnAuto));

        checkEnableAutoTriggerScanMode.setOnCheckedChangeListener(new CheckedChangedListener(() ->
                getFPLSettings().setAutoTriggerEnabled(checkEnableAutoTriggerScanMode.isChecked())));

        checkEnableAutoPrint.setOnCheckedChangeListener(new CheckedChangedListener(() ->
                getFPLSettings().setAutoPrintOnSaveEnabled(checkEnableAutoPrint.isChecked())));

        checkEnableEmployeeBarcodeMode.setOnCheckedChangeListener(new CheckedChangedListener(() ->
                getFPLSettings().setEmployeeBarcodeEnabled(checkEnableEmployeeBarcodeMode.isChecked())));

        checkEnableSyncEvents.setOnCheckedChangeListener(new CheckedChangedListener(() ->
                getSyncSettings().setSyncEventsEnabled(checkEnableSyncEvents.isChecked())));

        checkEnableMultiMode.setOnCheckedChangeListener(new CheckedChangedListener(() ->
                getEmployeeSettings().setMultiLogEnabled(checkEnableMultiMode.isChecked())));

        checkEnableFastScale.setOnCheckedChangeListener(new CheckedChangedListener(() ->
                getPieceSettings().setFastScaleEnabled(checkEnableFastScale.isChecked())));

        checkEnableNetOnly.setOnCheckedChangeListener(new CheckedChangedListener(() ->
                getPieceSettings().setNetOnlyEnabled(checkEnableNetOnly.isChecked())));

        // CheckedChangedListener updates the Enabled/Disabled label before running this action, so
        // when checked the wait-time text set here is what remains; the rate bar's visibility
        // follows the box.
        checkEnableAutoSync.setOnCheckedChangeListener(new CheckedChangedListener(() -> {
            getSyncSettings().setAutosyncEnabled(checkEnableAutoSync.isChecked());
            if (checkEnableAutoSync.isChecked()) {
                checkEnableAutoSync.setText(getWaitTimeString(autoSyncRateBar.getProgress()));
            }
        }, autoSyncRateBar));

        // The interval is saved from the bar in both states; the box only chooses between the
        // hourly and daily time modes.
        checkEnableHourlyMode.setOnCheckedChangeListener(new CheckedChangedListener(() -> {
            getEmployeeSettings().setTimeInterval(getHourlyTimeFromProgress(hourlyRateBar.getProgress()));

            if (checkEnableHourlyMode.isChecked()) {
                checkEnableHourlyMode.setText(getHourlyDisplayTimeString(getHourlyTimeFromProgress(hourlyRateBar.getProgress())));
                getEmployeeSettings().setTimeMode(EmployeeSettingsManager.MODE_TIME);
            } else {
                getEmployeeSettings().setTimeMode(EmployeeSettingsManager.MODE_DAILY);
            }
        }, hourlyRateBar));

        RadioGroup.OnCheckedChangeListener connectionModeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // Every change opens a confirmation. Confirming stores the matching connection
                // mode, stops the connection and restarts the app. Cancelling checks the other
                // radio button again while this listener is detached.
                CoreConfirmDialog confirmDialog = new CoreConfirmDialog(ConfigActivity.this, ConfigActivity.this.getString(net.meltario.core.R.string.g_this_requires_an_app_restart), ConfigActivity.this.getString(net.meltario.core.R.string.g_confirm), confirmed -> {
                    if (confirmed) {
                        if (checkedId == radioConnectUSB.getId()) {
                            getFIBSettings().setDefaultConnectionMode(CoreFIBConnectionManager.MODE_ADK);
                        } else {
                            getFIBSettings().setDefaultConnectionMode(CoreFIBConnectionManager.MODE_BLE);
                        }
                        getFIBConnectionManager().stop();
                        FairPickLiteActivity.restartApp(ConfigActivity.this);
                    } else {
                        // Revert the selection without re-triggering this listener:
                        groupConnectionMode.setOnCheckedChangeListener(null);
                        if (checkedId == radioConnectUSB.getId()) {
                            groupConnectionMode.check(radioConnectBluetooth.getId());
                        } else {
                            groupConnectionMode.check(radioConnectUSB.getId());
                        }
                        // Inside the lambda, this still refers to the enclosing anonymous
                        // listener, so the same listener is reattached.
                        groupConnectionMode.setOnCheckedChangeListener(this);
                    }
                });
                confirmDialog.show();
            }
        };

        groupConnectionMode.setOnCheckedChangeListener(connectionModeListener);

        autoSyncRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the label on every progress change, including the snap in
                // onStopTrackingTouch, even while auto sync is unchecked.
                checkEnableAutoSync.setText(getWaitTimeString(autoSyncRateBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps to the nearest multiple of three before saving; for example, progress 8
                // rounds to 9, which maps to 60 minutes.
                autoSyncRateBar.setProgress(((int) Math.round(((double) autoSyncRateBar.getProgress()) / 3.0)) * 3);
                int waitTime = getWaitTimeFromProgress(seekBar.getProgress());
                getSyncSettings().setAutosyncInterval(waitTime);
            }
        });

        hourlyRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                checkEnableHourlyMode.setText(getHourlyDisplayTimeString(getHourlyTimeFromProgress(hourlyRateBar.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps to the nearest multiple of six; for example, progress 10 becomes 12 and
                // saves an interval of 24 hours.
                hourlyRateBar.setProgress(((int) Math.round(((double) hourlyRateBar.getProgress()) / 6.0)) * 6);
                int interval = getHourlyTimeFromProgress(seekBar.getProgress());
                getEmployeeSettings().setTimeInterval(interval);
            }
        });

        textRescanTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Empty or non-numeric text fails to parse and is ignored, so the previous
                    // rescan time stays stored.
                    int rescanTime = Integer.parseInt(editable.toString());
                    getPieceSettings().setRescanTime(rescanTime);
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        // Both radio listeners act only on the newly checked button, so the callback for the
        // button being unchecked writes nothing.
        radioContainerTagModeText.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                getFPLSettings().setContainerTagMode(FPLSettingsManager.ContainerTagMode.text);
            }
        });

        radioContainerTagModeHex.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                getFPLSettings().setContainerTagMode(FPLSettingsManager.ContainerTagMode.hexidecimal);
            }
        });
    }

    /**
     * Shared check box listener that runs three steps in a fixed order: relabel the box, show or
     * hide its linked views, then run its setting action. Because the action runs last, any text
     * it sets replaces the Enabled/Disabled label.
     */
    private class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener {
        private Runnable toggle;
        private View[] visibilityToggle;

        CheckedChangedListener(Runnable toggle) {
            // An empty view array means this listener toggles no visibility.
            this(toggle, new View[0]);
        }

        CheckedChangedListener(Runnable toggle, View... visibilityToggle) {
            this.toggle = toggle;
            this.visibilityToggle = visibilityToggle;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateEnableStatus(buttonView);

            for (View v : visibilityToggle) {
                if (isChecked) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }

            // Toggle the desired setting:
            toggle.run();
        }
    }

    /**
     * Sets the Enabled or Disabled resource string as the label, replacing any custom text such as
     * a wait time.
     */
    private void updateEnableStatus(CompoundButton button) {
        if (button.isChecked()) {
            button.setText(this.getResources().getString(net.meltario.core.R.string.g_enabled));
        } else {
            button.setText(this.getResources().getString(net.meltario.core.R.string.g_disabled));
        }
    }

    /**
     * Uses the same mapping as the label, so the stored auto-sync interval always equals the
     * minutes shown.
     */
    private int getWaitTimeFromProgress(int progress) {
        return getDisplayTimeFromProgress(progress);
    }
}
