/*
 * Tests MainActivity and SetupActivity against a local portal server that runs in a temporary
 * folder. The app model lives in static fields that persist across tests, so the test methods run
 * in name order and later ones re-seed the model through SyncedDevice.start or
 * PortalHost.registeredDevice. Screens started are read with nextStarted. The helpers clock and
 * setup check which activity an intent targets and return its mode extra. setupOn, containerBox
 * and pick open and drive SetupActivity the way a user would.
 */
package net.meltario.weightscalentep.activity;

import static net.meltario.weightscalentep.activity.SyncedDevice.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.meltario.weightscalentep.AllEmployeeManager;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.FlexHubApp;
import net.meltario.weightscalentep.PortalHost;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.dialog.NTEPDialog;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainActivityTest {
    /**
     * Each test gets its own folder, which becomes the root of the portal server it starts.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Runs first (NAME_ASCENDING): the app model lives in static fields and keeps the files
     * directory of the test that built it, where Robolectric gives each test its own.
     */
    @Test
    public void firstRunOpensSyncAndTheRosterIsCachedForOffline() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = (FairPickLiteActivity) PortalHost.registeredDevice(portal);
            // On a device with no completed initial sync, opening MainActivity starts SyncActivity
            // first.
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent sync = nextStarted();
            assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
            // The roster loads asynchronously, so the test waits up to 10 s for one known badge
            // before reading the crew of another.
            AppHost.waitFor(() -> AllEmployeeManager.hasEmployee("04A1B2C5"), 10000);
            assertEquals("North", AllEmployeeManager.getCrewOfID("04A1B2C3"));

            // The first sync also caches the employees who worked this week (none here)
            assertTrue(SyncedDevice.sync(sync).isFinishing());
            // The initial-sync flag is set only by the sync the step above completes.
            assertTrue(app.getSyncSettings().getInitialSyncCompleted());
        } finally {
            // The portal is stopped before the offline part, so the roster loaded below can only
            // come from the cache.
            portal.stop();
        }
        // A new process starts with an empty roster and, offline, reads the cached one
        AllEmployeeManager.getEmployees().clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> AllEmployeeManager.hasEmployee("04A1B2C5"), 10000);
        assertTrue(AllEmployeeManager.isCrewBoss("04A1B2C3"));
        assertEquals("Luis", AllEmployeeManager.getFirstNameOfID("04A1B2C4"));
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = SyncedDevice.start(portal);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNull(nextStarted());

            main.findViewById(R.id.imageview_in).performClick();
            // The clock screen receives clockMode -1 for clock-in and -2 for clock-out. A missing
            // extra would read as 0 and fail the assertion.
            assertEquals(-1, clock(nextStarted()));
            main.findViewById(R.id.textview_out).performClick();
            assertEquals(-2, clock(nextStarted()));

            // With no current task the weigh button sends the user to SetupActivity in task mode
            // with a confirm-task notice. With a task but every container disabled, it sends them
            // to container mode instead. Only after one container (Lug) is enabled does it open
            // WeighActivity.
            app.getListSettings().setCurrentTaskName("");
            main.findViewById(R.id.imageview_weight).performClick();
            assertEquals(SetupActivity.MODE_TASK, setup(nextStarted()));
            assertEquals(main.getString(R.string.g_confirm_task), AppHost.lastNotification());
            app.getListSettings().setCurrentTaskName("Harvest Weigh");
            for (String container : app.getContainerLibrary().getContainers()) {
                app.getContainerSettings().setContainerEnabled(container, false);
            }
            main.findViewById(R.id.imageview_weight).performClick();
            assertEquals(SetupActivity.MODE_CONTAINER, setup(nextStarted()));
            assertEquals(main.getString(R.string.g_pick_container), AppHost.lastNotification());
            app.getContainerSettings().setContainerEnabled("Lug", true);
            main.findViewById(R.id.textview_weight).performClick();
            assertEquals(WeighActivity.class.getName(), nextStarted().getComponent().getClassName());

            main.findViewById(R.id.text_view_button).performClick();
            assertTrue(AppHost.shownDialog() instanceof NTEPDialog);
            assertEquals(AppHost.DEVICE_ID,
                    ((TextView) AppHost.shownDialog().findViewById(R.id.textUnitID)).getText().toString());

            main.findViewById(R.id.buttonSync).performClick();
            assertEquals(SyncActivity.class.getName(), nextStarted().getComponent().getClassName());
            main.findViewById(R.id.buttonDataSummary).performClick();
            assertEquals(SummaryActivity.class.getName(), nextStarted().getComponent().getClassName());
            main.findViewById(R.id.imageview_setup).performClick();
            assertEquals(SetupActivity.class.getName(), nextStarted().getComponent().getClassName());

            // A tap does not open the configuration, holding for 800 ms does
            View config = main.findViewById(R.id.config_view);
            config.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            config.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
            // Idling 1000 ms after a 100 ms tap must start nothing; only a press that is held with
            // no ACTION_UP opens ConfigActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertNull(nextStarted());
            config.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(ConfigActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            portal.stop();
        }
    }

    /**
     * Clicking a container box toggles its setting. Done keeps the toggles, so Lug turns on and
     * Half Bin off. Cancel drops them, so Lug stays on after it is toggled and cancelled.
     */
    @Test
    public void setupContainerTabDoneSavesAndCancelLeaves() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = SyncedDevice.start(portal);
            app.getListSettings().setCurrentTaskName("Harvest Weigh");
            app.getContainerSettings().setContainerEnabled("Lug", false);
            app.getContainerSettings().setContainerEnabled("Half Bin", true);

            SetupActivity setup = setupOn(SetupActivity.MODE_CONTAINER);
            containerBox(setup, "Lug").performClick();
            containerBox(setup, "Half Bin").performClick();
            setup.findViewById(R.id.buttonDone).performClick();
            assertTrue(app.getContainerSettings().getContainerEnabled("Lug"));
            assertFalse(app.getContainerSettings().getContainerEnabled("Half Bin"));

            setup = setupOn(SetupActivity.MODE_CONTAINER);
            containerBox(setup, "Lug").performClick();
            setup.findViewById(R.id.buttonCancel).performClick();
            assertTrue(app.getContainerSettings().getContainerEnabled("Lug"));
        } finally {
            portal.stop();
        }
    }

    /**
     * An empty task library makes Done post g_no_task and store no task. A synced library then
     * offers Harvest Weigh with two lists, Block and Variety, and no third. The values picked for
     * those lists are stored under the task name.
     */
    @Test
    public void setupTaskTabPicksTheTaskAndItsListValues() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            // With no tasks (the model is kept across tests, so it is emptied) Done says no task
            // is selected and stores none
            FairPickLiteActivity app = (FairPickLiteActivity) PortalHost.registeredDevice(portal);
            app.getTaskLibrary().construct("{\"lists\":[],\"tasks\":[]}", app);
            app.getListSettings().setCurrentTaskName("");
            SetupActivity setup = setupOn(SetupActivity.MODE_TASK);
            setup.findViewById(R.id.buttonDone).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(FlexHubApp.notifications().contains(setup.getString(R.string.g_no_task)));
            assertEquals("", app.getListSettings().getCurrentTaskName());

            app = SyncedDevice.start(portal);
            setup = setupOn(SetupActivity.MODE_TASK);
            pick(setup.findViewById(R.id.taskSpinner), "Harvest Weigh");
            assertEquals("Block", ((TextView) setup.findViewById(R.id.textList1)).getText().toString());
            assertEquals("Variety", ((TextView) setup.findViewById(R.id.textList2)).getText().toString());
            assertFalse(setup.findViewById(R.id.spinList3).isShown());
            pick(setup.findViewById(R.id.spinList1), "B3");
            pick(setup.findViewById(R.id.spinList2), "Fuji");
            setup.findViewById(R.id.buttonDone).performClick();

            assertEquals("Harvest Weigh", app.getListSettings().getCurrentTaskName());
            assertEquals("B3", app.getListSettings().getSelectedListOfTaskList("Harvest Weigh", "Block"));
            assertEquals("Fuji", app.getListSettings().getSelectedListOfTaskList("Harvest Weigh", "Variety"));
        } finally {
            portal.stop();
        }
    }

    /**
     * Fails unless the intent targets ClockActivity; otherwise it returns the clockMode extra, or
     * 0 when the extra is absent.
     */
    private static int clock(Intent intent) {
        assertEquals(ClockActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("clockMode", 0);
    }

    /**
     * Returns the mode extra of a SetupActivity intent, or 0 when the extra is absent.
     */
    private static int setup(Intent intent) {
        // Lets the warning toast that goes with the redirect, posted to the main looper, show
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetupActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra(SetupActivity.INTENT_MODE_CHOICE, 0);
    }

    /**
     * Builds SetupActivity in the given mode and idles the main looper, so work posted during
     * setup has run before the test reads the views.
     */
    private static SetupActivity setupOn(int mode) {
        Intent intent = new Intent().putExtra(SetupActivity.INTENT_MODE_CHOICE, mode);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return setup;
    }

    /**
     * Searches only the list rows that are laid out at the time, matching on each row's name text.
     * It throws AssertionError when no laid-out row matches.
     */
    private static CheckBox containerBox(SetupActivity setup, String name) {
        ListView list = setup.findViewById(R.id.container_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row.findViewById(R.id.selected);
            }
        }
        throw new AssertionError("No container row " + name);
    }

    /** Opens the spinner's searchable list as a tap does and taps the value */
    private static void pick(Spinner spinner, String value) {
        // A single ACTION_UP on the spinner opens the searchable list dialog.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ListView items = AppHost.shownDialog().findViewById(net.meltario.core.R.id.listItems);
        // The dialog's list is filled through the main looper, so it is idled before the adapter
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (value.equals(items.getAdapter().getItem(i))) {
                // The click passes the child view at the same index as the adapter item, so the
                // value must be among the rows laid out at the time.
                items.performItemClick(items.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No item " + value);
    }
}
