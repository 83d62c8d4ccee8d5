/*
 * Exercises the sync screen end to end against a PortalServer whose data lives in a temporary
 * folder, and reads that folder's events.csv back to see what the device uploaded. Each test
 * registers a device with the portal, turns on event sync, runs SyncActivity through sync() and
 * treats a finishing activity as a successful sync. The first test checks what a sync brings down:
 * tasks, a container tare, another unit's weigh entry and an employee. It then writes a clock-in
 * and syncs again to find that clock-in in the portal's file. The second test turns on private
 * mode and checks that the file the sync manager reports exists.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.PortalHost;
import net.meltario.weightscalentep.R;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityPortalTest {
    /**
     * The unit ID of a different device: the portal's data is expected to hold one weigh entry
     * under this ftid, which shows that other units' entries come down in a sync.
     */
    private static final String OTHER_UNIT = "a1b2c3d4e5f60718";

    /**
     * Each test gets a fresh folder as the portal's data root, so an events.csv written by one
     * test is never seen by the next.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void syncDownloadsTheCustomersDataAndUploadsTheDaysEvents() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            FairPickLiteActivity app = (FairPickLiteActivity) PortalHost.registeredDevice(portal);
            app.getSyncSettings().setSyncEventsEnabled(true);

            // A successful sync closes the screen, while a failed one stays open with its buttons
            // showing, as sync() waits for either state, so isFinishing separates the two
            // outcomes.
            assertTrue(sync().isFinishing());
            assertTrue(app.getTaskLibrary().hasTaskListValue("Harvest Weigh", "Variety", "Fuji"));
            assertEquals(35.0, app.getContainerLibrary().getTare("Half Bin", null), 0);
            // Exactly one stored row must match all four column values, so the other unit's entry
            // has arrived and has not been stored twice.
            ContentValues weigh = new ContentValues();
            weigh.put("ftid", OTHER_UNIT);
            weigh.put("tare", "1.2");
            weigh.put("list_1_val", "B3");
            weigh.put("employee", "Ana,,Lopez");
            assertEquals(1, CoreDatabase.getInstance().getCount(weigh));
            assertEquals("Luis Garcia", app.getEmployeeLibrary().getDisplayNameOfID("04A1B2C4"));

            // The clock-in must be written locally, with a positive result, before the second
            // sync, since that sync is what should carry it to the portal.
            assertTrue(app.getHourlyManager().writeClockInEntry("04A1B2C4", 0, 0, AppHost.DEVICE_ID, "Lunch",
                    new String[0], new String[0]) > 0);
            assertTrue(sync().isFinishing());
            String stored = new String(Files.readAllBytes(data.getRoot().toPath().resolve("events.csv")));
            // (?s) lets .* cross line breaks, so the row can sit anywhere in the file; it must
            // carry this device's ID, the badge, "Clock In", the "Lunch" reason and UnpaidBreak in
            // that order.
            assertTrue(stored, stored.matches("(?s).*," + AppHost.DEVICE_ID + ",.*,04A1B2C4,Clock In,Lunch,UnpaidBreak,.*"));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void privateModeSavesTheNewEventsToTheFileItReports() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        FairPickLiteActivity app = (FairPickLiteActivity) PortalHost.registeredDevice(portal);
        try {
            app.getSyncSettings().setSyncEventsEnabled(true);
            app.getSyncSettings().setPrivateModeEnabled(true);
            assertTrue(sync().isFinishing());
            assertTrue(app.getHourlyManager().writeClockInEntry("04A1B2C4", 0, 0, AppHost.DEVICE_ID, "Lunch",
                    new String[0], new String[0]) > 0);
            assertTrue(sync().isFinishing());
            // After the second sync the location reported by getLastPrivateModeFileLocation must
            // be an existing regular file, which is where the new events are expected to be saved.
            assertTrue(new File(app.getSyncManager().getLastPrivateModeFileLocation()).isFile());
        } finally {
            // Private mode is switched off before the portal stops, even when an assertion above
            // has failed.
            app.getSyncSettings().setPrivateModeEnabled(false);
            portal.stop();
        }
    }

    /**
     * Builds the sync screen through its whole lifecycle, then polls for up to 20000 ms until it
     * is finishing or its button container is shown, and returns it in whichever state came first;
     * it matches SyncedDevice.sync but passes no extras.
     */
    private static SyncActivity sync() throws Exception {
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        AppHost.waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.buttonContainer).isShown(), 20000);
        return activity;
    }
}
