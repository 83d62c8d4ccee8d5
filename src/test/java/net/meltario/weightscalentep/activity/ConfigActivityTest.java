/*
 * Tests for ConfigActivity's widgets, each built on the same pattern. First openConfig builds an
 * AdminActivity and waits for the app model, and the test's lambda seeds settings on that
 * activity. Then a fresh ConfigActivity is built, so it reads those settings as it is created.
 * Each test then clicks, slides or types on the widgets and checks the values stored in the
 * settings managers, the dialogs shown and the activity started next. Bonded Bluetooth devices are
 * placed on the shadow adapter through bond before openConfig runs, so any printer search the
 * screen makes can find them.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import net.meltario.core.coreUtils.CoreConfirmDialog;
import net.meltario.core.coreUtils.CorePasswordDialog;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.employeeManagement.EmployeeSettingsManager;
import net.meltario.unitManagement.MassUnit;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.FPLSettingsManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.dialog.BLEScanDialog;

/**
 * ConfigActivity, opened behind the registration check once a first screen has built the app model.
 * The FlexHub restart is recorded by ShadowRestart instead of ending the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConfigActivityTest.ShadowRestart.class)
public class ConfigActivityTest {

    /**
     * Seeds every boolean setting as true and the intervals, unit and tag mode as non-default
     * values, then checks that each widget shows them. It then flips every widget and checks that
     * Back writes each flip back to its manager.
     */
    @Test
    public void showsEachSettingFromItsManagerAndBackSavesTheChanges() throws Exception {
        ConfigActivity config = openConfig(app -> {
            app.getFPLSettings().setAutoPrintOnSaveEnabled(true);
            app.getPrinterSettings().setPrintingEnabled(true);
            app.getFPLSettings().setAutoTriggerEnabled(true);
            app.getFPLSettings().setEmployeeBarcodeEnabled(true);
            app.getSyncSettings().setSyncEventsEnabled(true);
            app.getEmployeeSettings().setMultiLogEnabled(true);
            app.getPieceSettings().setFastScaleEnabled(true);
            app.getPieceSettings().setNetOnlyEnabled(true);
            app.getSyncSettings().setAutosyncEnabled(true);
            app.getSyncSettings().setAutosyncInterval(30);
            app.getEmployeeSettings().setTimeMode(EmployeeSettingsManager.MODE_TIME);
            app.getEmployeeSettings().setTimeInterval(24);
            app.getPieceSettings().setRescanTime(30);
            app.getUnitSettings().setCurrentMassUnits(MassUnit.KG);
            app.getFPLSettings().setContainerTagMode(FPLSettingsManager.ContainerTagMode.hexidecimal);
        });
        assertEquals(AppHost.DEVICE_ID, text(config, R.id.textMac));
        assertEquals("1.2/2", text(config, R.id.textVersionCode));
        assertEquals("1.2/2", text(config, R.id.textBuildNum));
        // The auto-sync and hourly-mode check boxes carry their interval as the label, so a stored
        // 30 and 24 show as "30 minutes" and "24 hours".
        assertEquals("30 minutes", text(config, R.id.checkEnableAutoSync));
        assertEquals("24 hours", text(config, R.id.checkEnableHourlyMode));
        assertEquals("30", text(config, R.id.textSetRescanTime));
        assertTrue(unitButton(config, "kg").isChecked());
        assertTrue(((RadioButton) config.findViewById(R.id.radioContainerTagModeHex)).isChecked());

        // These ten boxes are in the same order as the ten suppliers in saved below. Each starts
        // checked because the seed set its setting to true, and the single click in the loop
        // unchecks it.
        int[] boxes = {R.id.checkAutoPrintMode, R.id.checkEnablePrinting, R.id.checkAutoTriggerMode, R.id.checkEmployeeBarcodeMode,
                R.id.checkEnableSyncEvents, R.id.checkEnableMultiMode, R.id.checkEnableFastScale, R.id.checkEnableNetOnly,
                R.id.checkEnableAutoSync, R.id.checkEnableHourlyMode};
        for (int box : boxes) {
            assertTrue(((CheckBox) config.findViewById(box)).isChecked());
            config.findViewById(box).performClick();
        }
        ((SeekBar) config.findViewById(R.id.hourlyModeSlider)).setProgress(6);
        ((EditText) config.findViewById(R.id.textSetRescanTime)).setText("45");
        // Selecting lb here must replace the seeded kg in the unit settings.
        unitButton(config, "lb").performClick();
        config.findViewById(R.id.radioContainerTagModeText).performClick();
        // Back alone must save every change above; no Save click is made in this test, and the
        // activity then finishes and starts MainActivity.
        config.onBackPressed();

        BooleanSupplier[] saved = {config.getFPLSettings()::getAutoPrintOnSaveEnabled, config.getPrinterSettings()::getPrintingEnabled,
                config.getFPLSettings()::getAutoTriggerEnabled, config.getFPLSettings()::getEmployeeBarcodeEnabled,
                config.getSyncSettings()::getSyncEventsEnabled, config.getEmployeeSettings()::getMultiLogEnabled,
                config.getPieceSettings()::getFastScaleEnabled, config.getPieceSettings()::getNetOnlyEnabled,
                config.getSyncSettings()::getAutosyncEnabled, () -> config.getEmployeeSettings().getTimeMode() == EmployeeSettingsManager.MODE_TIME};
        for (BooleanSupplier setting : saved) {
            assertFalse(setting.getAsBoolean());
        }
        // The hourly slider at progress 6 is read back as an interval of 18 hours.
        assertEquals(18, config.getEmployeeSettings().getTimeIntervalHours());
        assertEquals(45, config.getPieceSettings().getRescanTime());
        assertEquals(MassUnit.LB, config.getUnitSettings().getCurrentMassUnits());
        assertEquals(FPLSettingsManager.ContainerTagMode.text, config.getFPLSettings().getContainerTagMode());
        assertTrue(config.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The printer spinner stays hidden while printing is off. Checking the box starts a search for
     * bonded printers, and Save stores both the printing flag and the printer that was picked.
     */
    @Test
    public void printingOnSearchesForPrintersAndDoneSavesThePick() throws Exception {
        // The printer is bonded before openConfig so that it is already on the adapter when the
        // search runs.
        bond("AA:BB:CC:00:00:03", "Star Micronics");
        ConfigActivity config = openConfig(app -> app.getPrinterSettings().setPrintingEnabled(false));
        Spinner printers = config.findViewById(R.id.spinnerPrinters);
        assertFalse(printers.isShown());

        config.findViewById(R.id.checkEnablePrinting).performClick();
        // The search fills the spinner asynchronously, so the test waits up to 10 s for the one
        // bonded printer to appear.
        AppHost.waitFor(() -> printers.getCount() == 1, 10000);
        assertTrue(printers.isShown());
        config.findViewById(R.id.buttonSave).performClick();
        assertTrue(config.getPrinterSettings().getPrintingEnabled());
        // The stored default printer name is the bonded name followed by " BlueTooth Printer".
        assertEquals("Star Micronics BlueTooth Printer", config.getPrinterSettings().getDefaultPrinterName());
        assertEquals("AA:BB:CC:00:00:03", config.getFPLSettings().getSelectedPrinterMac());
    }

    /**
     * The slider works in steps of three: progress 0, 3, 6 and 9 map to 5, 15, 30 and 60 minutes.
     */
    @Test
    public void autoSyncSliderSavesAndReadsBackTheMinutesItShows() throws Exception {
        ConfigActivity config = openConfig(app -> app.getSyncSettings().setAutosyncEnabled(true));
        int[] minutes = {5, 15, 30, 60};
        for (int i = 0; i < minutes.length; i++) {
            ((SeekBar) config.findViewById(R.id.autoSyncRateBar)).setProgress(i * 3);
            assertEquals(minutes[i] + " minutes", text(config, R.id.checkEnableAutoSync));
            config.findViewById(R.id.buttonSave).performClick();
            assertEquals(minutes[i], config.getSyncSettings().getAutosyncInterval());

            // A new ConfigActivity is built for each value. This checks that the saved minutes map
            // back to the same slider position and label, for example 30 minutes back to progress
            // 6. The next pass of the loop then works on this new screen.
            config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
            assertEquals(i * 3, ((SeekBar) config.findViewById(R.id.autoSyncRateBar)).getProgress());
            assertEquals(minutes[i] + " minutes", text(config, R.id.checkEnableAutoSync));
        }
    }

    @Test
    public void taskBoxesSetVisibilityButKeepOneTaskVisible() throws Exception {
        // The task library is seeded with two Weigh tasks, Apples and Pears, and no lists, so each
        // task gets its own visibility box.
        ConfigActivity config = openConfig(app -> app.getTaskLibrary().construct("{\"lists\":[],\"tasks\":["
                + "{\"name\":\"Apples\",\"type\":\"Weigh\",\"lists\":[]},{\"name\":\"Pears\",\"type\":\"Weigh\",\"lists\":[]}]}", app));
        LinearLayout row = config.findViewById(R.id.activeTasksRow);
        // The task boxes are the last two children of the row, in the order the tasks were listed.
        CheckBox apples = (CheckBox) row.getChildAt(row.getChildCount() - 2);
        CheckBox pears = (CheckBox) row.getChildAt(row.getChildCount() - 1);
        assertEquals("Apples", apples.getText().toString());
        assertTrue(apples.isChecked() && pears.isChecked());

        apples.performClick();
        assertFalse(config.getListSettings().getTaskVisibility("Apples"));
        // With Apples already hidden, Pears is the only visible task left. Clicking it leaves the
        // box checked and the task visible.
        pears.performClick();
        assertTrue(pears.isChecked());
        assertTrue(config.getListSettings().getTaskVisibility("Pears"));
    }

    @Test
    public void pairPrinterListsBondedZebraPrintersAndStoresThePick() throws Exception {
        // Two devices are bonded, but only "ZQ320 Yard" is expected in the dialog's list.
        bond("AA:BB:CC:00:00:01", "Headset", "AA:BB:CC:00:00:02", "ZQ320 Yard");
        ConfigActivity config = openConfig(app -> { });

        config.findViewById(R.id.buttonPairPrinter).performClick();
        BLEScanDialog dialog = (BLEScanDialog) AppHost.shownDialog();
        ListView list = dialog.findViewById(R.id.listDevices);
        AppHost.waitFor(() -> list.getCount() == 1, 5000);
        // Tapping the single row closes the dialog. The pick is stored in two places: its name and
        // MAC in the FPL settings, and its name as the default printer. The pair button's label
        // also becomes the printer name.
        shadowOf(list).performItemClick(0);

        assertFalse(dialog.isShowing());
        assertEquals("ZQ320 Yard", config.getFPLSettings().getSelectedPrinterName());
        assertEquals("AA:BB:CC:00:00:02", config.getFPLSettings().getSelectedPrinterMac());
        assertEquals("ZQ320 Yard", config.getPrinterSettings().getDefaultPrinterName());
        assertEquals("ZQ320 Yard", text(config, R.id.buttonPairPrinter));
    }

    @Test
    public void connectionChoiceAsksThenStoresTheModeAndRestarts() throws Exception {
        ConfigActivity config = openConfig(app -> { });
        RadioGroup group = config.findViewById(R.id.groupConnectionMode);
        // Choosing ADK does not switch the mode right away; it first shows a confirm dialog with
        // the restart prompt.
        config.findViewById(R.id.radioConnectADK).performClick();
        CoreConfirmDialog confirm = (CoreConfirmDialog) AppHost.shownDialog();
        assertEquals(config.getString(R.string.g_this_requires_an_app_restart), ((TextView) confirm.findViewById(net.meltario.core.R.id.textPrompt)).getText().toString());
        // Answering No puts the radio back on BLE and leaves the stored mode as BLE.
        confirm.findViewById(net.meltario.core.R.id.buttonNo).performClick();
        assertEquals(R.id.radioConnectBLE, group.getCheckedRadioButtonId());
        assertEquals(CoreFIBConnectionManager.MODE_BLE, config.getFIBSettings().getDefaultConnectionMode());

        // The shadow must stand in for restartApp before anything may reach it.
        FairPickLiteActivity.restartApp(null);
        // The shadow recorded this direct call with a null context at index 0. The assertion only
        // holds if requests was empty when the test began.
        assertEquals(1, ShadowRestart.requests.size());
        config.findViewById(R.id.radioConnectADK).performClick();
        // Answering Yes stores ADK and calls restartApp with the ConfigActivity, which the shadow
        // records at index 1.
        AppHost.shownDialog().findViewById(net.meltario.core.R.id.buttonYes).performClick();
        assertEquals(CoreFIBConnectionManager.MODE_ADK, config.getFIBSettings().getDefaultConnectionMode());
        assertEquals(config, ShadowRestart.requests.get(1));
    }

    @Test
    public void adminSettingsOpenOnlyWithTheLastFourCharactersOfTheUnitId() throws Exception {
        ConfigActivity config = openConfig(app -> { });
        config.findViewById(R.id.buttonSettings).performClick();
        CorePasswordDialog dialog = (CorePasswordDialog) AppHost.shownDialog();
        ((TextView) dialog.findViewById(net.meltario.core.R.id.textPassword)).setText("0000");
        dialog.findViewById(net.meltario.core.R.id.buttonOk).performClick();
        AppHost.waitFor(() -> "Access denied".equals(AppHost.lastNotification()), 5000);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(config).getNextStartedActivity());

        ((TextView) dialog.findViewById(net.meltario.core.R.id.textPassword)).setText("4e7f");
        dialog.findViewById(net.meltario.core.R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AdminActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A first screen builds the app model; the settings are then set as stored, and Config opens.
     */
    static ConfigActivity openConfig(Consumer<FairPickLiteActivity> stored) throws Exception {
        AppHost.prepareDevice();
        AdminActivity first = Robolectric.buildActivity(AdminActivity.class).setup().get();
        // The app model is built asynchronously, so the seed lambda runs only once the model
        // exists. This lets its getters reach the settings managers.
        AppHost.waitFor(() -> first.getAppModel() != null, 10000);
        stored.accept(first);
        // The ConfigActivity is built after seeding, so its setup reads the seeded values.
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    /**
     * The arguments alternate address and name. An odd count throws ArrayIndexOutOfBoundsException
     * when the loop reads the name at i + 1.
     */
    private static void bond(String... addressesAndNames) {
        BluetoothAdapter adapter = AppHost.prepareDevice().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // LinkedHashSet keeps the devices in the order of the arguments.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (int i = 0; i < addressesAndNames.length; i += 2) {
            BluetoothDevice device = adapter.getRemoteDevice(addressesAndNames[i]);
            shadowOf(device).setName(addressesAndNames[i + 1]);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /**
     * Finds a unit radio button by its label text. It throws AssertionError when no label matches,
     * for example "g" on a screen that offers only kg and lb.
     */
    private static RadioButton unitButton(ConfigActivity config, String name) {
        RadioGroup units = config.findViewById(R.id.unitSelectionGroup);
        for (int i = 0; i < units.getChildCount(); i++) {
            if (((CompoundButton) units.getChildAt(i)).getText().toString().equals(name)) {
                return (RadioButton) units.getChildAt(i);
            }
        }
        throw new AssertionError("No unit " + name);
    }

    /**
     * The view with this id must be a TextView; check boxes, buttons and edit texts all qualify.
     */
    static String text(ConfigActivity config, int id) {
        return ((TextView) config.findViewById(id)).getText().toString();
    }

    @Implements(FairPickLiteActivity.class)
    public static class ShadowRestart extends ShadowActivity {
        /**
         * A static list that gathers every restartApp call in call order, with null kept as given.
         */
        static final List<Context> requests = new ArrayList<>();

        @Implementation
        protected static void restartApp(Context context) {
            requests.add(context);
        }
    }
}
