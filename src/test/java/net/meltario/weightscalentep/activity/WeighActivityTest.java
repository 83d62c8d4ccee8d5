/*
 * Drives WeighActivity through ScreenRig. The rig provides a linked scale whose packets set the
 * weight, badge scans by barcode or NFC that save entries, a container grid, rescan limits,
 * zeroing, battery, scale choice, receipt printing and the task row. openApp picks the task and
 * scale, and turns off employee barcodes, auto-print and printing, so each test turns on only what
 * it checks. openWeigh enables containers and links the scale, load sends a settled weight, and
 * entriesOf reads a badge's stored "Log" rows. Expected nets are gross minus tare, for example
 * 12.50 - 1.50 (Bucket) = 11.00.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.device.NRF52Device;
import net.meltario.weightscalentep.dialog.BLEScanDialog;

@RunWith(RobolectricTestRunner.class)
public class WeighActivityTest {

    private FairPickLiteActivity app;
    private WeighActivity weigh;
    /**
     * The scale's GATT link that sendWeight and notifyScale go through; it is replaced whenever
     * the link is rebuilt.
     */
    private BluetoothGatt scale;

    @Before
    public void openApp() throws Exception {
        // Cast because the tests need the app's settings and library getters.
        app = (FairPickLiteActivity) ScreenRig.openApp();
        app.getListSettings().setCurrentTaskName("Harvest");
        app.getFPLSettings().setSelectedScaleMac(ScreenRig.SCALE_MAC);
        app.getFPLSettings().setEmployeeBarcodeEnabled(false);
        app.getFPLSettings().setAutoPrintOnSaveEnabled(false);
        app.getPrinterSettings().setPrintingEnabled(false);
    }

    @After
    public void closeScreens() {
        ScreenRig.closeScreens();
    }

    /** Enables exactly these containers, opens Weigh and answers its connect to the saved scale. */
    private void openWeigh(String... containers) throws Exception {
        // Each of the three containers is set explicitly, so one enabled by an earlier test cannot
        // stay on.
        for (String name : new String[] {"Bucket", "Crate", "Bin"}) {
            app.getContainerSettings().setContainerEnabled(name, List.of(containers).contains(name));
        }
        weigh = ScreenRig.launch(WeighActivity.class, new Intent(RuntimeEnvironment.getApplication(), WeighActivity.class));
        // Polls for up to 5000 ms until the screen has opened its link to the scale; linkScale
        // then completes it.
        AppHost.waitFor(() -> ScreenRig.scaleGatt() != null, 5000);
        scale = ScreenRig.linkScale();
    }

    /** The scale reports a settled load: "Weight_Ready=1", then the weight packet. */
    private void load(String packet) throws Exception {
        // A weight packet on its own leaves gross at 0.00, as the first test shows, so the ready
        // flag must come first.
        ScreenRig.sendWeight(scale, "Weight_Ready=1");
        ScreenRig.sendWeight(scale, packet);
        AppHost.waitFor(() -> true, 0);
    }

    private String text(int id) {
        return ScreenRig.text(weigh, id);
    }

    private List<ContentValues> entriesOf(String badge) {
        return ScreenRig.stored(badge, "Log");
    }

    /** Scans the badge and waits for the finish screen with one more entry of that badge. */
    private void scanAndWait(String badge) throws Exception {
        // The count taken before scanning means the wait needs exactly one new entry for this
        // badge, not an entry left by an earlier scan.
        int entries = entriesOf(badge).size();
        ScreenRig.scanBarcode(badge);
        // The wait also requires the finish screen, so the save and the screen change have both
        // happened.
        AppHost.waitFor(() -> entriesOf(badge).size() == entries + 1 && weigh.findViewById(R.id.successHolder).isShown(), 5000);
    }

    private void emptyPan() {
        ScreenRig.sendWeight(scale, "0.00");
        // After the zero reading, the main looper is moved on by 1100 ms so that work delayed by
        // up to that time runs before the test continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void savedScaleConnectsAndAReadyWeightGivesTheGross() throws Exception {
        openWeigh("Bucket");
        assertEquals("Connected", text(R.id.textConnectionStatus));
        assertEquals("Scale: 8D01", text(R.id.textDeviceName));

        ScreenRig.sendWeight(scale, "12.50");
        AppHost.waitFor(() -> true, 0);
        // Without the ready flag, the 12.50 reading does not reach the gross field.
        assertEquals("0.00", text(R.id.grossValueText));

        load("12.50");
        assertEquals("12.50", text(R.id.grossValueText));
        assertTrue(weigh.findViewById(R.id.scanBadgeLayout).isShown());
    }

    @Test
    public void badgeScanWritesThePieceEntryAndShowsTheDayTotal() throws Exception {
        openWeigh("Bucket");
        load("12.50");
        scanAndWait("1003");

        ContentValues entry = entriesOf("1003").get(0);
        // Bucket tare is 1.5, so 12.50 - 1.5 = 11.0 is stored as the net.
        assertEquals(11.0, entry.getAsDouble("data"), 0.0001);
        assertEquals(1.5, entry.getAsDouble("tare"), 0.0001);
        assertEquals("Bucket", entry.getAsString("rate_identifier"));
        assertEquals("Harvest", entry.getAsString("task_name"));
        assertEquals("Field", entry.getAsString("list_1_name"));
        assertEquals("North", entry.getAsString("list_1_val"));
        assertEquals("36.6777", entry.getAsString("lat"));
        assertEquals("-121.6555", entry.getAsString("lon"));
        assertEquals(AppHost.DEVICE_ID, entry.getAsString("ftid"));
        assertEquals("Dana Ruiz", text(R.id.textEmployee));
        // With this badge's single entry, the day total equals that entry's net of 11.00.
        AppHost.waitFor(() -> text(R.id.text_total).equals("11.00"), 5000);
    }

    @Test
    public void severalContainersOpenTheContainerGrid() throws Exception {
        openWeigh("Bucket", "Crate");
        load("12.50");
        assertTrue(weigh.findViewById(R.id.containerGrid).isShown());
        // With two containers enabled, none is chosen yet, so the tare field shows "---".
        assertEquals("---", text(R.id.tareValueText));

        ScreenRig.findText(weigh.findViewById(R.id.containerGrid), "Crate").performClick();
        AppHost.waitFor(() -> true, 0);
        assertEquals("2.25", text(R.id.tareValueText));
        // Crate tare 2.25 gives a net of 12.50 - 2.25 = 10.25.
        assertEquals("10.25", text(R.id.netValueText));
        // The picked cell stands out from the others
        View grid = weigh.findViewById(R.id.containerGrid);
        assertEquals(weigh.getColor(net.meltario.core.R.color.colorGreen),
                ((GradientDrawable) ScreenRig.findText(grid, "Crate").getBackground()).getColor().getDefaultColor());
        assertEquals(weigh.getColor(net.meltario.core.R.color.colorBlack),
                ((GradientDrawable) ScreenRig.findText(grid, "Bucket").getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void nfcCardBadgeWritesThePieceEntry() throws Exception {
        // The NFC feature and adapter are switched on before Weigh opens, so the screen can
        // receive the tag.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        openWeigh("Bucket");
        load("8.00");
        int entries = entriesOf("1001").size();
        // A mock NFC-A card; the test expects the screen to resolve its ID to badge 1001.
        Tag card = Tag.createMockTag(new byte[] {0x03, (byte) 0xE9}, new int[] {TagTechnology.NFC_A},
                new Bundle[] {new Bundle()}, 0L);
        shadowOf(NfcAdapter.getDefaultAdapter(weigh)).dispatchTagDiscovered(card);
        AppHost.waitFor(() -> entriesOf("1001").size() == entries + 1, 5000);
        // 8.00 - 1.5 (Bucket) = 6.5.
        assertEquals(6.5, entriesOf("1001").get(0).getAsDouble("data"), 0.0001);
    }

    @Test
    public void combinedLabelIsReadAsEmployeeAndContainer() throws Exception {
        // Employee barcode mode is what makes a label carrying both a badge and a container, split
        // by ">!<", be read as two values.
        app.getFPLSettings().setEmployeeBarcodeEnabled(true);
        openWeigh("Bin");
        load("20.00");
        int entries = entriesOf("1004").size();
        ScreenRig.scanBarcode("1004>!<77001");
        AppHost.waitFor(() -> entriesOf("1004").size() == entries + 1, 5000);
        // The part after the separator becomes the container barcode, and the whole label must not
        // be taken as an employee ID.
        assertEquals("77001", entriesOf("1004").get(0).getAsString("barcode_id"));
        assertFalse(app.getEmployeeLibrary().hasEmployee("1004>!<77001"));
    }

    @Test
    public void combinedLabelOnAnUntrackedContainerSavesOnce() throws Exception {
        app.getFPLSettings().setEmployeeBarcodeEnabled(true);
        openWeigh("Bucket");
        load("12.50");
        int entries = entriesOf("1009").size();
        ScreenRig.scanBarcode("1009>!<77002");
        AppHost.waitFor(() -> entriesOf("1009").size() > entries, 5000);
        // Moving on one second gives a delayed second save the chance to appear; the count must
        // still be one more than before, and no "Failed" toast may show.
        ScreenRig.nextSecond();
        assertEquals(entries + 1, entriesOf("1009").size());
        assertNotEquals("Failed", ScreenRig.toast());
    }

    @Test
    public void trackedContainerNeedsItsContainerScan() throws Exception {
        openWeigh("Bin");
        load("20.00");
        int entries = entriesOf("1005").size();
        ScreenRig.scanBarcode("1005");
        // Bin is tracked, so a badge alone leads to the container-scan step and saves nothing yet.
        AppHost.waitFor(() -> weigh.findViewById(R.id.scanContainerLayout).isShown(), 5000);
        assertEquals(entries, entriesOf("1005").size());

        ScreenRig.scanBarcode("77001");
        AppHost.waitFor(() -> entriesOf("1005").size() == entries + 1, 5000);
        assertEquals("77001", entriesOf("1005").get(0).getAsString("barcode_id"));
        assertEquals("Bin", entriesOf("1005").get(0).getAsString("rate_identifier"));
        // 20.00 - 16.0 means a Bin tare of 4.0.
        assertEquals(16.0, entriesOf("1005").get(0).getAsDouble("data"), 0.0001);
    }

    @Test
    public void emptyPanResetsToWeighing() throws Exception {
        openWeigh("Bucket");
        load("12.50");
        scanAndWait("1006");
        emptyPan();
        // A zero reading after a save returns the screen to weighing: gross back to 0.00, the
        // finish screen and employee name hidden.
        assertEquals("0.00", text(R.id.grossValueText));
        assertTrue(weigh.findViewById(R.id.weighView).isShown());
        assertFalse(weigh.findViewById(R.id.successHolder).isShown());
        assertFalse(weigh.findViewById(R.id.textEmployee).isShown());
    }

    @Test
    public void rescanWithinTheRescanTimeIsRefused() throws Exception {
        // A 60-second rescan time makes a second scan of the same badge, after the pan is emptied
        // and reloaded, be refused with a toast and no new entry.
        app.getPieceSettings().setRescanTime(60);
        openWeigh("Bucket");
        load("12.50");
        scanAndWait("1007");
        emptyPan();
        load("9.00");
        int entries = entriesOf("1007").size();
        ScreenRig.scanBarcode("1007");
        AppHost.waitFor(() -> ScreenRig.toast().equals("Please wait 60 seconds"), 5000);
        assertEquals(entries, entriesOf("1007").size());
    }

    @Test
    public void zeroSendsTheZeroCommand() throws Exception {
        openWeigh("Bucket");
        weigh.findViewById(R.id.buttonZero).performClick();
        // The last bytes written to the scale, read as ASCII, must be exactly the zero command.
        assertEquals("Zero=1#", new String(shadowOf(scale).getLatestWrittenBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    public void batteryLevelShowsAfterAnEarlierWeighScreenClosed() throws Exception {
        openWeigh("Bucket");
        // The first Weigh screen is closed and a new one is opened over the same link without
        // relinking; the battery notification must still reach the new screen.
        ScreenRig.close(weigh);
        weigh = ScreenRig.launch(WeighActivity.class, new Intent(RuntimeEnvironment.getApplication(), WeighActivity.class));
        ScreenRig.notifyScale(scale, ScreenRig.BATTERY_SERVICE, ScreenRig.BATTERY, new byte[] {85});
        AppHost.waitFor(() -> true, 0);
        assertEquals("Battery: 85%", text(R.id.textBleBattery));
    }

    @Test
    public void statusTextOpensTheScanDialogAndAPickConnectsTheNewScale() throws Exception {
        openWeigh("Bucket");
        // Tapping the connection status opens the scan dialog, and its Scan button starts the BLE
        // scan the callbacks below belong to.
        weigh.findViewById(R.id.textConnectionStatus).performClick();
        Dialog dialog = AppHost.shownDialog();
        assertTrue(dialog instanceof BLEScanDialog);
        dialog.findViewById(R.id.buttonScan).performClick();

        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ScreenRig.OTHER_SCALE_MAC);
        // A raw advertisement that ScanRecord parses; the dialog is expected to list the device
        // under the name it carries.
        byte[] advertised = {2, 1, 6, 3, 3, (byte) 0x8D, 0x10, 8, 9, 'S', 'c', 'a', 'l', 'e', ' ', '2'};
        // The result is given to every registered scan callback, so whichever one the dialog
        // registered receives it.
        for (ScanCallback scan : shadowOf(ScreenRig.scaleAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(found, ScanRecord.parseFromBytes(advertised), -60, 0));
        }
        AppHost.waitFor(() -> true, 0);
        ListView devices = dialog.findViewById(R.id.listDevices);
        assertEquals(1, devices.getAdapter().getCount());
        assertTrue(AppHost.describe(weigh).contains("Scale 2\n  " + ScreenRig.OTHER_SCALE_MAC));

        shadowOf(devices).performItemClick(0);
        // 600 ms of looper time lets the pick be saved, the dialog close and a connection to the
        // new scale start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ScreenRig.OTHER_SCALE_MAC, app.getFPLSettings().getSelectedScaleMac());
        assertFalse(dialog.isShowing());
        // Exactly one GATT connection must have been opened to the picked device.
        assertEquals(1, shadowOf(found).getBluetoothGatts().size());
    }

    @Test
    public void printSendsTheLogReceiptAsCpclToThePairedPrinter() throws Exception {
        // The returned stream collects the bytes sent to the paired printer.
        ByteArrayOutputStream printed = ScreenRig.pairPrinter("XXZ Receipts");
        app.getPrinterSettings().setPrintingEnabled(true);
        app.getFPLSettings().setSelectedPrinterMac(ScreenRig.PRINTER_MAC);
        openWeigh("Bucket");
        load("12.50");
        scanAndWait("1008");
        View print = weigh.findViewById(R.id.buttonPrint);
        assertTrue(print.isEnabled());
        print.performClick();
        // The wait ends when the job's closing PRINT line has arrived, so the whole receipt is in
        // the stream.
        AppHost.waitFor(() -> printed.toString().endsWith("PRINT\r\n"), 5000);
        String cpcl = printed.toString(StandardCharsets.UTF_8);
        assertTrue(cpcl, cpcl.startsWith("! 0 30 100 "));
        assertTrue(cpcl, cpcl.contains("TEXT 0 0 20 164 Ida Cano\r\nTEXT 0 0 20 176 Badge: 1008\r\n"));
        // The receipt repeats the entry's weights: Net 11.00, Tare 1.50 and Gross 12.50 lb.
        assertTrue(cpcl, cpcl.contains("Net: 11.00 lb\r\nTEXT 0 0 20 224 Tare: 1.50 lb\r\nTEXT 0 0 20 236 Gross: 12.50 lb"));
    }

    @Test
    public void autoPrintSendsTheReceiptOnSave() throws Exception {
        ByteArrayOutputStream printed = ScreenRig.pairPrinter("XXZ Receipts");
        app.getPrinterSettings().setPrintingEnabled(true);
        app.getFPLSettings().setAutoPrintOnSaveEnabled(true);
        app.getFPLSettings().setSelectedPrinterMac(ScreenRig.PRINTER_MAC);
        openWeigh("Bucket");
        load("7.50");
        scanAndWait("1002");
        AppHost.waitFor(() -> printed.toString().endsWith("PRINT\r\n"), 5000);
        // Auto-print sends the receipt without a button press, with net 7.50 - 1.5 = 6.00.
        assertTrue(printed.toString().contains("Net: 6.00 lb"));
    }

    @Test
    public void ntepCheckOfADroppedLinkSparesTheReconnectedScale() throws Exception {
        openWeigh("Bucket");
        // The link drops, the looper moves on 3100 ms, the scale is linked again and sends a zero
        // reading, and 20 s then pass. The device must still count as connected at the end.
        shadowOf(scale).notifyDisconnection(ScreenRig.SCALE_MAC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        scale = ScreenRig.linkScale();
        ScreenRig.sendWeight(scale, "0.00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(NRF52Device.getInstance().isConnected());
    }

    @Test
    public void taskRowOpensTheTaskAndListChoice() throws Exception {
        openWeigh("Bucket");
        weigh.findViewById(R.id.listFragment).performClick();
        Intent setup = shadowOf(weigh).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        // The task row starts SetupActivity in task mode, passed through INTENT_MODE_CHOICE.
        assertEquals(SetupActivity.MODE_TASK, setup.getIntExtra(SetupActivity.INTENT_MODE_CHOICE, 0));

        SetupActivity choice = ScreenRig.launch(SetupActivity.class, setup);
        AppHost.waitFor(() -> true, 0);
        // The choice screen must open on the second tab, position 1.
        assertEquals(1, ((TabLayout) choice.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        String shown = AppHost.describe(choice);
        // The shown text must list the task, its list name, the chosen value and the quick-select
        // entry, one below another.
        assertTrue(shown, shown.contains("Harvest\n  Field\n  North\n  ABC Quick Select"));
    }
}
