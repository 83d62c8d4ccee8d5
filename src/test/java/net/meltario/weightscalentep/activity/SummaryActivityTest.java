/*
 * Tests the summary screen over one day of entries. It covers the data table and its sorting, the
 * employee list with expansion, filtering and clock toggling by long press, the task list, and the
 * receipts sent to a paired Bluetooth printer. The tests run in name order and share the static
 * app model and database: the first prints before any sync, and the others start from
 * SyncedDevice.start against the portal. workedDay writes the day's five entries only once for the
 * whole class. print taps Print and returns the bytes the printer socket received.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.employeeManagement.hourly.HourlyDatabaseManager;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.PortalHost;
import net.meltario.weightscalentep.R;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SummaryActivityTest {
    /**
     * The paired printer's address; pairPrinter also selects it by this MAC in the app's settings.
     */
    private static final String PRINTER = "AC:3F:A4:51:0B:7E";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Runs first (NAME_ASCENDING): the app model is static, and the later tests sync it */
    @Test
    public void beforeTheFirstSyncTheReceiptPrintsTheStoredLastSyncText() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            // The registered device is used as the app, so the printer can be selected in its
            // settings before any sync.
            BluetoothDevice printer = pairPrinter((FairPickLiteActivity) PortalHost.registeredDevice(portal));
            String receipt = print(summary(), printer);
            // The receipt header gives customer, unit and sync status on consecutive lines; the
            // message shows the whole receipt if the check fails.
            assertTrue(receipt, receipt.contains("Customer ID: 1001\nUnit: " + AppHost.DEVICE_ID + "\nSync: NOT SYNCED\n"));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void dataTabShowsTodaysEventsSortedByTheClickedHeader() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            workedDay(SyncedDevice.start(portal));
            // The table's first child is the header row, and its second cell heads the Name
            // column.
            ViewGroup table = summary().findViewById(R.id.tableView);
            ViewGroup header = (ViewGroup) table.getChildAt(0);
            assertEquals("Name", ((TextView) header.getChildAt(1)).getText().toString());
            // Column 0 holds the event and column 2 holds the task; workedDay logged a clock-in
            // and a log for Field Prep and weighings for Harvest Weigh.
            assertTrue(cells(table, 0).containsAll(List.of("Clock In", "Log")));
            assertTrue(cells(table, 2).containsAll(List.of("Field Prep", "Harvest Weigh")));
            List<String> names = cells(table, 1);

            header.getChildAt(1).performClick();
            List<String> byName = cells(table, 1);
            List<String> sorted = new ArrayList<>(names);
            // The first click may sort either way, so the direction is read from the first and
            // last names and the expected list is sorted to match.
            boolean descending = byName.get(0).compareTo(byName.get(byName.size() - 1)) > 0;
            sorted.sort(descending ? Comparator.reverseOrder() : Comparator.naturalOrder());
            assertEquals(sorted, byName);
            // Ensures the click really moved rows and the table was not already in that order.
            assertNotEquals(names, byName);
            // A second click on the same header is expected to reverse the order.
            header.getChildAt(1).performClick();
            Collections.reverse(sorted);
            assertEquals(sorted, cells(table, 1));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void employeeTabListsFiltersExpandsAndLongPressTogglesTheClock() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = SyncedDevice.start(portal);
            workedDay(app);
            SummaryActivity summary = summary();
            ExpandableListView employees = summary.findViewById(R.id.employeeExpandableList);
            // Ana (badge 04A1B2C3) has only weighings, so she has no clock events; Luis (04A1B2C4)
            // clocked in to Field Prep in workedDay.
            assertTrue(texts(employees).matches("  Ana Lopez\n  No clock events\n  Luis Garcia\n  Clock In: [0-9:]+ [AP]M\n"));

            // Group 1 is Luis; idling the main looper lets the list lay out the expanded children
            // before they are read.
            employees.expandGroup(1);
            shadowOf(Looper.getMainLooper()).idle();
            // Newest first; the log of the nonproductive task shows as a log, the weighing with its net
            assertTrue(texts(employees).matches(
                    "(?s).*Luis Garcia\n.*\n  [0-9:]+ [AP]M: Log \nField Prep\n  [0-9:]+ [AP]M: Weigh 18 lb\nHarvest Weigh\n.*"));

            // A long press on Luis, as the list reports it
            employees.getOnItemLongClickListener().onItemLongClick(employees, employees.getChildAt(1), 1,
                    employees.getItemIdAtPosition(1));
            // The long press on a clocked-in employee clocks him out, which the hourly manager
            // reports for today; the new Clock Out event then heads his list.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(HourlyDatabaseManager.STATE_CLOCKED_OUT,
                    app.getHourlyManager().getClockStatus("04A1B2C4", CoreAppInformationManager.getDateTime()));
            assertTrue(texts(employees).matches(
                    "(?s).*Luis Garcia\n  Clock Out: [0-9:]+ [AP]M\n  [0-9:]+ [AP]M: Clock Out \nField Prep\n.*"));

            ((SearchView) ((View) employees.getParent()).findViewById(R.id.search)).setQuery("ana", false);
            // The lower-case query "ana" keeps only Ana Lopez, so the filter ignores case, and
            // Luis and his expanded events drop out.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("  Ana Lopez\n  No clock events\n", texts(employees));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void printOnTheEmployeeTabSendsOneReceiptPerExpandedEmployee() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = SyncedDevice.start(portal);
            workedDay(app);
            // With net only on, the printed weighings are expected to show Net without Tare or
            // Gross lines.
            app.getPieceSettings().setNetOnlyEnabled(true);
            BluetoothDevice printer = pairPrinter(app);
            SummaryActivity summary = summary();
            ((TabLayout) summary.findViewById(R.id.tab_layout)).getTabAt(1).select();
            ExpandableListView employees = summary.findViewById(R.id.employeeExpandableList);
            employees.expandGroup(0);
            // Both employees are expanded, so Print on this tab sends one receipt for each of
            // them.
            employees.expandGroup(1);
            shadowOf(Looper.getMainLooper()).idle();
            // Each CPCL label begins with "! 0 30 100 ", and the lookahead split keeps that header
            // at the start of each receipt.
            String[] receipts = print(summary, printer).split("(?=! 0 30 100 )");
            assertEquals(2, receipts.length);
            Set<String> names = new HashSet<>();
            for (String receipt : receipts) {
                // Each receipt names exactly one of the two employees, never both and never
                // neither.
                assertTrue(receipt.contains("Ana Lopez") != receipt.contains("Luis Garcia"));
                names.add(receipt.contains("Ana Lopez") ? "Ana" : "Luis");
                // Net only: the weighings show their net without tare and gross
                assertFalse(receipt, receipt.contains("Tare") || receipt.contains("Gross"));
            }
            assertEquals(Set.of("Ana", "Luis"), names);
            String ana = receipts[0].contains("Ana Lopez") ? receipts[0] : receipts[1];
            // Ana's weighings print newest first: 20.00 lb, written 30 s ago, comes before 24.50
            // lb, written 50 s ago.
            assertTrue(ana, ana.contains("Lug\nNet: 20.00 lb\n\nLug\nNet: 24.50 lb\n"));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void printOnTheTaskTabSendsTheTaskSummary() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = SyncedDevice.start(portal);
            workedDay(app);
            BluetoothDevice printer = pairPrinter(app);
            // The totals are sums of workedDay's weighings: 24.5 + 20.0 + 18.0 = 62.50 lb over 3,
            // with Ana at 24.5 + 20.0 = 44.50 lb over 2 and Luis at 18.00 lb over 1.
            assertTrue(print(summary(), printer).contains("Harvest Weigh\nTotal Net: 62.50 lb (3)\n\nAna Lopez (2)\nNet: 44.50 lb\n\n"
                    + "Luis Garcia (1)\nNet: 18.00 lb\n"));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void taskTabListsTodaysWeighTasksWithEachEmployeesNetAndContainers() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            workedDay(SyncedDevice.start(portal));
            ExpandableListView tasks = summary().findViewById(R.id.taskExpandableList);
            tasks.expandGroup(0);
            shadowOf(Looper.getMainLooper()).idle();
            // On screen Luis comes before Ana and his whole net shows as 18 lb, while the printed
            // summary gives 18.00 lb.
            assertEquals("  Harvest Weigh\n  Weigh\n  Total Net: 62.50 lb (3)\n"
                    + "  Luis Garcia (1)\nNet: 18 lb\n  Ana Lopez (2)\nNet: 44.50 lb\n", texts(tasks));
        } finally {
            portal.stop();
        }
    }

    /** Runs last: a task logged just after midnight counts for the whole day */
    @Test
    public void tasksOfTheDayIncludeOneLoggedJustAfterMidnight() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = SyncedDevice.start(portal);
            // Today's date with the time set to 00:00:01.
            CoreDateTime midnight = CoreAppInformationManager.getDateTime();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 1);
            // A Rest Break entry with zero weight and no lists, logged one second after midnight.
            assertTrue(app.getPieceManager().writePieceEntry("04A1B2C4", midnight, 0, 0, AppHost.DEVICE_ID,
                    "Rest Break", new String[0], new String[0], 0, null, null, null) >= 0);
            // 23 hours later is 23:00:01 on the same day, and the day's task query at that time
            // must still include the midnight entry.
            CoreDateTime lateEvening = midnight.addTime(Calendar.HOUR, 23);
            assertTrue(List.of(app.getEmployeeManager().getTasksWithLoggedEntries(lateEvening)).contains("Rest Break"));
        } finally {
            portal.stop();
        }
    }

    /**
     * Today's entries as the weigh and clock screens write them, a few seconds apart, written once
     * into the database that the tests of this class share
     */
    private static void workedDay(FairPickLiteActivity app) {
        // Any logged task today means an earlier test already wrote the day into the shared
        // database, so the entries are not written twice.
        if (app.getEmployeeManager().getTasksWithLoggedEntries(CoreAppInformationManager.getDateTime()).length > 0) {
            return;
        }
        String[] lists = {"Block", "Variety"};
        String[] values = {"B3", "Gala"};
        // The entries are spaced 10 s apart, from 50 s down to 10 s ago, so they are ordered in
        // time and all fall earlier today.
        assertTrue(app.getPieceManager().writePieceEntry("04A1B2C3", secondsAgo(50), 0, 0, AppHost.DEVICE_ID,
                "Harvest Weigh", lists, values, 24.5, 1.2, "C-0001", "Lug") >= 0);
        // Luis's clock-in into Field Prep, which makes him show as clocked in until the long-press
        // test toggles him.
        assertTrue(app.getHourlyManager().writeClockInEntry("04A1B2C4", secondsAgo(40), 0, 0, AppHost.DEVICE_ID,
                "Field Prep", new String[]{"Block"}, new String[]{"A1"}) >= 0);
        assertTrue(app.getPieceManager().writePieceEntry("04A1B2C3", secondsAgo(30), 0, 0, AppHost.DEVICE_ID,
                "Harvest Weigh", lists, values, 20.0, 1.2, "C-0002", "Lug") >= 0);
        assertTrue(app.getPieceManager().writePieceEntry("04A1B2C4", secondsAgo(20), 0, 0, AppHost.DEVICE_ID,
                "Harvest Weigh", lists, values, 18.0, 35.0, "H-0001", "Half Bin") >= 0);
        // A weight of 0 with null tare, tag and container is the Field Prep entry that the screens
        // list as a log and not as a weighing.
        assertTrue(app.getPieceManager().writePieceEntry("04A1B2C4", secondsAgo(10), 0, 0, AppHost.DEVICE_ID,
                "Field Prep", new String[]{"Block"}, new String[]{"A1"}, 0, null, null, null) >= 0);
    }

    private static CoreDateTime secondsAgo(int seconds) {
        // A negative amount moves the current time back by that many seconds.
        return CoreAppInformationManager.getDateTime().addTime(Calendar.SECOND, -seconds);
    }

    /** A Zebra printer paired over Bluetooth and picked in the configuration, with printing on */
    private static BluetoothDevice pairPrinter(FairPickLiteActivity app) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched on and the printer bonded; the app's settings then select it by
        // MAC and turn printing on.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("XXZ 5021");
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        app.getFPLSettings().setSelectedPrinterMac(PRINTER);
        app.getPrinterSettings().setPrintingEnabled(true);
        return printer;
    }

    private static SummaryActivity summary() {
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        // Lets the screen's posted work run for 500 ms of looper time before the tests read its
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return summary;
    }

    /**
     * Taps Print and returns what the paired printer received over its RFCOMM socket once the app
     * closed it: the CPCL labels, with each TEXT command given as its text only
     */
    private static String print(SummaryActivity summary, BluetoothDevice printer) throws Exception {
        summary.findViewById(R.id.buttonPrint).performClick();
        // The Print button turns disabled while a job runs, so a still-enabled button means no job
        // began.
        assertFalse("No print job started", summary.printButton.isEnabled());
        // Robolectric hands every RFCOMM socket of a test out as the same one
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // readAllBytes returns only once the write side is closed, so this blocks until the app
        // has finished writing the job.
        byte[] bytes = shadowOf(socket).getOutputStreamSink().readAllBytes();
        // Waits for the button to come back on, so the job is over before the test goes on.
        AppHost.waitFor(summary.printButton::isEnabled, 5000);
        // Drops each TEXT command's prefix, keeping only its text, and turns CRLF line ends into
        // LF so receipts compare as plain lines.
        return new String(bytes, StandardCharsets.UTF_8).replaceAll("TEXT 0 0 20 [0-9]+ ", "").replace("\r\n", "\n");
    }

    /** The texts of one column of the table's rows */
    private static List<String> cells(ViewGroup table, int column) {
        List<String> out = new ArrayList<>();
        // Child 0 of the table is the header, and the data rows sit inside the first child of
        // child 1.
        ViewGroup rows = (ViewGroup) ((ViewGroup) table.getChildAt(1)).getChildAt(0);
        for (int row = 0; row < rows.getChildCount(); row++) {
            out.add(((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(column)).getText().toString());
        }
        return out;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        AppHost.texts(view, out);
        return out.toString();
    }
}
