/*
 * Checks how the sync screen reports failures, what its extras change, and the periodic auto-sync.
 * Each test starts a PortalServer over a temporary folder, registers a device with it and runs
 * SyncActivity through SyncedDevice.sync, which returns once the screen finishes or shows its
 * buttons; message() reads the status line. The auto-sync test uses field() to reflect into
 * CoreSyncManager and CoreThreadPool and runs one interval of the scheduled task by hand.
 * setAutoSync changes the option by clicking through ConfigActivity and then brings up the home
 * screen it opens.
 */
package net.meltario.weightscalentep.activity;

import static net.meltario.weightscalentep.activity.SyncedDevice.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.networkManagement.CoreSyncManager;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.PortalHost;
import net.meltario.weightscalentep.R;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void wrongSecretShowsInvalidIdOrSecretWithRetryAndBack() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            // Replaces the registered secret with a different one, so the portal rejects the
            // device's credentials.
            PortalHost.registeredDevice(portal).getCustomerSettings().setCustomerSecret("orchard-0000");
            SyncActivity sync = SyncedDevice.sync(new Intent());
            assertFalse(sync.isFinishing());
            assertEquals("Invalid ID or secret", message(sync));
            assertTrue(sync.findViewById(R.id.retryBtn).isShown());
            assertTrue(sync.findViewById(R.id.backBtn).isShown());

            // Retry sets "Syncing..." straight away, as the next assertion checks. The wait then
            // polls until the second rejection replaces that text.
            sync.findViewById(R.id.retryBtn).performClick();
            assertEquals("Syncing...", message(sync));
            AppHost.waitFor(() -> !"Syncing...".equals(message(sync)), 20000);
            assertEquals("Invalid ID or secret", message(sync));
            sync.findViewById(R.id.backBtn).performClick();
            // Back must start MainActivity, not just close the sync screen.
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            portal.stop();
        }
    }

    @Test
    public void noServerShowsFailedToConnect() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        // The portal is stopped before the device registers and syncs, so the sync finds no server
        // and must report a connection failure rather than a rejection.
        portal.stop();
        PortalHost.registeredDevice(portal);
        SyncActivity sync = SyncedDevice.sync(new Intent());
        assertEquals("Failed to connect", message(sync));
        assertTrue(sync.findViewById(R.id.retryBtn).isShown());
    }

    @Test
    public void fullSyncDownloadsThisUnitsOwnEventsToo() throws Exception {
        Path root = data.getRoot().toPath();
        PortalServer portal = PortalHost.start(root);
        // Appends a row under this device's own ID, with badge 04A1B2C5 and list value A2, to the
        // portal's file after the portal has started; the full sync must store it locally.
        Files.write(root.resolve("events.csv"), List.of("9," + AppHost.DEVICE_ID + ",2025-06-01,15:00:00,2025-06-01,08:00:00,"
                + "36.7,-119.7,04A1B2C5,Clock In,Field Prep,Nonproductive,,,,,Block,A2,,,,,,,,"), StandardOpenOption.APPEND);
        try {
            PortalHost.registeredDevice(portal).getSyncSettings().setSyncEventsEnabled(true);
            assertTrue(SyncedDevice.sync(new Intent().putExtra(SyncActivity.INTENT_FULL_SYNC, true)).isFinishing());
            ContentValues own = new ContentValues();
            own.put("ftid", AppHost.DEVICE_ID);
            own.put("badge", "04A1B2C5");
            own.put("list_1_val", "A2");
            // Exactly one local row must match this device's ID, the badge and the list value, so
            // the appended row came down once.
            assertEquals(1, CoreDatabase.getInstance().getCount(own));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void syncDateResendsThatDaysEvents() throws Exception {
        Path events = data.getRoot().toPath().resolve("events.csv");
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = SyncedDevice.start(portal);
            // Snapshot of the portal's file taken before the clock-in, written back below to undo
            // the upload.
            List<String> portalBefore = Files.readAllLines(events);
            assertTrue(app.getHourlyManager().writeClockInEntry("04A1B2C3", 0, 0, AppHost.DEVICE_ID, "Rest Break",
                    new String[0], new String[0]) > 0);
            assertTrue(SyncedDevice.sync(new Intent()).isFinishing());
            String clockIn = "(?s).*," + AppHost.DEVICE_ID + ",.*,04A1B2C3,Clock In,Rest Break,PaidBreak,.*";
            assertTrue(String.join("\n", Files.readAllLines(events)).matches(clockIn));

            // The portal loses the day's upload; resending the day brings it back
            Files.write(events, portalBefore);
            // Today's date in the app's own format, passed as INTENT_SYNC_DATE; since the file was
            // rolled back, the clock-in can only reappear if that date's events are sent again.
            String today = CoreAppInformationManager.getDateTime().getCurrentDate();
            assertTrue(SyncedDevice.sync(new Intent().putExtra(SyncActivity.INTENT_SYNC_DATE, today)).isFinishing());
            assertTrue(String.join("\n", Files.readAllLines(events)).matches(clockIn));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void autoSyncRunsEveryIntervalWhileAScreenIsOpenUntilTurnedOff() throws Exception {
        Path events = data.getRoot().toPath().resolve("events.csv");
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = SyncedDevice.start(portal);
            setAutoSync(true);
            // The private schedulerHandler field holds the future of the next auto-sync. Rounding
            // seconds/60 lets a delay that has already run down a little still count as 15, for
            // example 899 s / 60 = 14.98, which rounds to 15.
            ScheduledFuture<?> autoSync = field(CoreSyncManager.class, "schedulerHandler", app.getSyncManager());
            assertEquals(15, Math.round(autoSync.getDelay(TimeUnit.SECONDS) / 60.0));

            // When the interval is up a worker takes the task off the pool's queue and runs it, as
            // here: it syncs, uploading the new clock-in, and queues itself for the next interval
            assertTrue(app.getHourlyManager().writeClockInEntry("04A1B2C4", 0, 0, AppHost.DEVICE_ID, "Lunch",
                    new String[0], new String[0]) > 0);
            // soleInstance is read as a static field, hence the null instance, and threadPool is
            // the executor it holds.
            ScheduledThreadPoolExecutor pool = field(CoreThreadPool.class, "threadPool",
                    field(CoreThreadPool.class, "soleInstance", null));
            // Taking the task off the queue first keeps a pool worker from running it alongside
            // the test, so it runs exactly once here; remove returns true only if it was still
            // queued.
            assertTrue(pool.remove((Runnable) autoSync));
            ((Runnable) autoSync).run();
            assertTrue(String.join("\n", Files.readAllLines(events)).matches("(?s).*,04A1B2C4,Clock In,Lunch,UnpaidBreak,.*"));
            // After the run the same future is back on the queue with a full 15-minute delay, so
            // the schedule repeats rather than firing once.
            assertTrue(pool.getQueue().contains(autoSync));
            assertEquals(15, Math.round(autoSync.getDelay(TimeUnit.SECONDS) / 60.0));

            setAutoSync(false);
            // Turning the option off cancels the very future that was scheduled.
            assertTrue(autoSync.isCancelled());
        } finally {
            portal.stop();
        }
    }

    private static String message(SyncActivity sync) {
        return ((TextView) sync.findViewById(R.id.textSync)).getText().toString();
    }

    /** Ticks or clears auto-sync on the configuration screen, which opens the home screen on Done */
    private static void setAutoSync(boolean on) {
        // Builds ConfigActivity through its full lifecycle so the checkbox holds the saved
        // setting.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        CheckBox check = config.findViewById(R.id.checkEnableAutoSync);
        // A click toggles the box, so it is clicked only when its state differs from the one
        // wanted.
        if (check.isChecked() != on) {
            check.performClick();
        }
        config.findViewById(R.id.buttonSave).performClick();
        // Save must start MainActivity, and that same intent is then used to bring the home screen
        // up through its lifecycle.
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, home).setup();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> owner, String name, Object instance) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(instance);
    }
}
