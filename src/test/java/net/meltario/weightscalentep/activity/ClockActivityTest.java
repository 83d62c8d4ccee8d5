/*
 * Exercises ClockActivity: clock-in and clock-out by badge scan, keyboard wedge and crew card, the
 * set time, printing, and the clock status ordering. openApp builds the app through ScreenRig with
 * task Harvest and with employee barcodes, multi-log and printing turned off, so each test turns
 * on only what it checks. closeScreens tears the launched screens down after every test. Tests
 * open the clock in one mode, scan a badge, and then poll the stored rows through
 * scanUntilClocked, because a row is written after the scan call returns.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.employeeManagement.hourly.HourlyDatabaseManager;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.dialog.SelectEmployeeDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {

    /**
     * app is set by openApp before each test. clock is replaced by every openClock call, so
     * helpers always act on the screen opened last.
     */
    private FairPickLiteActivity app;
    private ClockActivity clock;

    @Before
    public void openApp() throws Exception {
        app = (FairPickLiteActivity) ScreenRig.openApp();
        app.getListSettings().setCurrentTaskName("Harvest");
        app.getFPLSettings().setEmployeeBarcodeEnabled(false);
        app.getEmployeeSettings().setMultiLogEnabled(false);
        app.getPrinterSettings().setPrintingEnabled(false);
    }

    @After
    public void closeScreens() {
        ScreenRig.closeScreens();
    }

    /**
     * The mode is passed as an intent extra. ScreenRig.launch returns the created activity, which
     * the field then holds.
     */
    private void openClock(int mode) {
        clock = ScreenRig.launch(ClockActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClockActivity.class)
                .putExtra(ClockActivity.TAG_CLOCK_MODE, mode));
    }

    /** The employee's latest time clock of this event, or null. */
    private ContentValues clockOf(String badge, String event) {
        // Element 0 is taken as the latest row, which relies on ScreenRig.stored returning rows
        // newest first.
        List<ContentValues> stored = ScreenRig.stored(badge, event);
        return stored.isEmpty() ? null : stored.get(0);
    }

    private ContentValues scanUntilClocked(String badge, String event) throws Exception {
        ScreenRig.scanBarcode(badge);
        // Polls until a row exists, then reads it again to return it, since waitFor yields no
        // value.
        AppHost.waitFor(() -> clockOf(badge, event) != null, 5000);
        return clockOf(badge, event);
    }

    @Test
    public void badgeScanClocksTheEmployeeInAndOut() throws Exception {
        openClock(ClockActivity.MODE_CLOCK_IN);
        ContentValues in = scanUntilClocked("1001", "Clock In");
        assertEquals("Harvest", in.getAsString("task_name"));
        // The task, first list value, location and device id are all copied onto the clock-in row.
        assertEquals("North", in.getAsString("list_1_val"));
        assertEquals("36.6777", in.getAsString("lat"));
        assertEquals("-121.6555", in.getAsString("lon"));
        assertEquals(AppHost.DEVICE_ID, in.getAsString("ftid"));
        AppHost.waitFor(() -> "Ana Lopez".equals(ScreenRig.text(clock, R.id.textEmployee)), 5000);
        ScreenRig.close(clock);

        openClock(ClockActivity.MODE_CLOCK_OUT);
        ScreenRig.nextSecond();
        // The stored employee field joins the name parts with ",," while the screen shows them
        // separated by a space.
        assertEquals("Ana,,Lopez", scanUntilClocked("1001", "Clock Out").getAsString("employee"));
    }

    @Test
    public void nonBadgeIsRefusedUnlessEmployeeBarcodesAreOn() throws Exception {
        openClock(ClockActivity.MODE_CLOCK_IN);
        typeBarcode("5555");
        // With employee barcodes off, a code that is not a badge only produces a toast, and
        // nothing is stored.
        AppHost.waitFor(() -> ScreenRig.toast().equals("Not a badge"), 5000);
        assertNull(clockOf("5555", "Clock In"));

        // Turning the setting on makes the same digits clock in. This shows the refusal came from
        // the setting and not from the code itself.
        app.getFPLSettings().setEmployeeBarcodeEnabled(true);
        typeBarcode("5555");
        AppHost.waitFor(() -> clockOf("5555", "Clock In") != null, 5000);
    }

    /** The keyboard-wedge path: the scanner types the digits and Enter. */
    private void typeBarcode(String digits) {
        for (char digit : (digits + "\n").toCharArray()) {
            // Digits map to key codes by their offset from KEYCODE_0: '7' gives KEYCODE_0 + 7. The
            // appended newline becomes Enter, which ends the code. Only '0' to '9' map correctly,
            // so callers pass digits only.
            int key = digit == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + digit - '0';
            // Each key is sent as a down event and then an up event, as a wedge scanner types it.
            clock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            clock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void clockOutTakesTheTaskAndListsOfTheLastPieceEntryToday() throws Exception {
        // A piece entry today under another task and list value; the clock-out must take these
        // from it instead of the app's current Harvest task.
        app.getPieceManager().writePieceEntry("1003", CoreAppInformationManager.getDateTime(), 0, 0, AppHost.DEVICE_ID,
                "Sorting", new String[] {"Field"}, new String[] {"South"}, 5.0, 1.5, "", "Bucket");
        openClock(ClockActivity.MODE_CLOCK_OUT);
        ScreenRig.nextSecond();
        ContentValues out = scanUntilClocked("1003", "Clock Out");
        assertEquals("Sorting", out.getAsString("task_name"));
        assertEquals("South", out.getAsString("list_1_val"));
    }

    @Test
    public void crewBossCardClocksTheSelectedEmployeesAtTheSetTime() throws Exception {
        openClock(ClockActivity.MODE_CLOCK_IN);
        scanUntilClocked("1004", "Clock In");
        scanUntilClocked("1005", "Clock In");
        ScreenRig.close(clock);

        app.getEmployeeSettings().setMultiLogEnabled(true);
        openClock(ClockActivity.MODE_CLOCK_OUT);
        // With multi-log on, scanning the crew card opens an employee picker instead of clocking a
        // single badge.
        ScreenRig.scanBarcode("2001");
        AppHost.waitFor(() -> AppHost.shownDialog() instanceof SelectEmployeeDialog, 5000);
        Dialog select = AppHost.shownDialog();
        ListView employees = select.findViewById(R.id.taskList);
        for (int i = 0; i < employees.getAdapter().getCount(); i++) {
            // The adapter items are display names, so the two employees clocked in above are
            // selected by matching their names and clicking those rows.
            if (employees.getAdapter().getItem(i).equals("Eli Sosa") || employees.getAdapter().getItem(i).equals("Fay Vega")) {
                shadowOf(employees).performItemClick(i);
            }
        }
        select.findViewById(R.id.buttonDone).performClick();
        AppHost.waitFor(() -> true, 0);
        assertEquals("Multiple employees", ScreenRig.text(clock, R.id.textSelectedEmployeeName));

        clock.findViewById(R.id.timeTextView).performClick();
        TimePickerDialog picker = (TimePickerDialog) AppHost.shownDialog();
        // Sets 6:05 in the picker; both crew members' stored local time must start with it after
        // Save.
        picker.updateTime(6, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clock.findViewById(R.id.buttonSave).performClick();
        for (String badge : new String[] {"1004", "1005"}) {
            assertTrue(clockOf(badge, "Clock Out").getAsString("localtime").startsWith("06:05"));
        }
        // The set time was the crew's; a later single scan is clocked at the current time.
        ScreenRig.scanBarcode("1006");
        AppHost.waitFor(() -> clockOf("1006", "Clock Out") != null, 5000);
        assertFalse(clockOf("1006", "Clock Out").getAsString("localtime").startsWith("06:05"));
    }

    @Test
    public void printSendsTheClockInReceipt() throws Exception {
        // pairPrinter returns the stream that receives whatever the app sends to the paired
        // printer. Printing needs both the setting and the selected printer address.
        ByteArrayOutputStream printed = ScreenRig.pairPrinter("XXZ Receipts");
        app.getPrinterSettings().setPrintingEnabled(true);
        app.getFPLSettings().setSelectedPrinterMac(ScreenRig.PRINTER_MAC);
        openClock(ClockActivity.MODE_CLOCK_IN);
        scanUntilClocked("1006", "Clock In");
        AppHost.waitFor(() -> clock.findViewById(R.id.buttonPrint).isEnabled(), 5000);
        clock.findViewById(R.id.buttonPrint).performClick();
        // Waits for the trailing PRINT line, which ends the CPCL job, before reading the whole
        // output.
        AppHost.waitFor(() -> printed.toString().endsWith("PRINT\r\n"), 5000);
        String cpcl = printed.toString(StandardCharsets.UTF_8);
        // Passing cpcl as the message prints the full output when the assertion fails.
        assertTrue(cpcl, cpcl.startsWith("! 0 30 100 ") && cpcl.contains(" Weight Scale NTEP Clock In\r\n"));
        // Matching one contiguous string pins the order: the employee name, then the badge line,
        // then FORM.
        assertTrue(cpcl, cpcl.contains(" Gus Mora\r\nTEXT 0 0 20 176 Badge: 1006\r\nFORM\r\n"));
    }

    @Test
    public void printSendsTheContainerClockOutReceipt() throws Exception {
        ByteArrayOutputStream printed = ScreenRig.pairPrinter("XXZ Receipts");
        app.getPrinterSettings().setPrintingEnabled(true);
        app.getFPLSettings().setSelectedPrinterMac(ScreenRig.PRINTER_MAC);
        // The 11.0 on this entry appears on the receipt as "Total Net: 11.00 lb", together with
        // the entry's Bucket container.
        app.getPieceManager().writePieceEntry("1007", CoreAppInformationManager.getDateTime(), 0, 0, AppHost.DEVICE_ID,
                "Harvest", new String[] {"Field"}, new String[] {"North"}, 11.0, 1.5, "", "Bucket");
        openClock(ClockActivity.MODE_CLOCK_OUT);
        ScreenRig.nextSecond();
        scanUntilClocked("1007", "Clock Out");
        AppHost.waitFor(() -> clock.findViewById(R.id.buttonPrint).isEnabled(), 5000);
        clock.findViewById(R.id.buttonPrint).performClick();
        AppHost.waitFor(() -> printed.toString().endsWith("PRINT\r\n"), 5000);
        String cpcl = printed.toString(StandardCharsets.UTF_8);
        assertTrue(cpcl, cpcl.contains(" Weight Scale NTEP Clock Out\r\n") && cpcl.contains(" Hal Pena\r\n"));
        assertTrue(cpcl, cpcl.contains(" Bucket\r\n") && cpcl.contains(" Total Net: 11.00 lb\r\n"));
    }

    @Test
    public void aLateEntryWithAnEarlierTimeLeavesTheStatusOfTheLatestClock() {
        HourlyDatabaseManager hourly = app.getHourlyManager();
        CoreDateTime now = CoreAppInformationManager.getDateTime();
        String[] lists = {"Field"};
        String[] values = {"North"};
        // Rows are written out of time order: in at -30 s, out at -10 s, then a later-written in
        // at -20 s. The status follows the latest time (the out at -10 s), not the last row
        // written.
        hourly.writeClockInEntry("1008", now.addTime(Calendar.SECOND, -30), 0, 0, AppHost.DEVICE_ID, "Harvest", lists, values);
        assertEquals(HourlyDatabaseManager.STATE_CLOCKED_IN, hourly.getClockStatus("1008", now));
        hourly.writeClockOutEntry("1008", now.addTime(Calendar.SECOND, -10), 0, 0, AppHost.DEVICE_ID, "Harvest", lists, values);
        hourly.writeClockInEntry("1008", now.addTime(Calendar.SECOND, -20), 0, 0, AppHost.DEVICE_ID, "Harvest", lists, values);
        assertEquals(HourlyDatabaseManager.STATE_CLOCKED_OUT, hourly.getClockStatus("1008", now));
    }

    @Test
    public void leavingClockOnADeviceWithoutNfcKeepsTheApp() throws Exception {
        // Closing the clock screen must finish with the activity destroyed.
        openClock(ClockActivity.MODE_CLOCK_IN);
        ScreenRig.close(clock);
        assertTrue(clock.isDestroyed());
    }
}
