/*
 * Checks InventoryNetworkManager and EditLocationDialog against a running PortalServer that keeps
 * its data in a JUnit temporary folder. Each test starts the portal and gets a CoreActivity from
 * PortalHost.registeredDevice. Each test stops the portal in a finally block, so a failing
 * assertion still shuts it down. The first test reads and changes locations through the manager,
 * then expects every change made under another customer ID to fail. The second test saves through
 * the dialog three times and then reads the portal's locations CSV file directly.
 */
package net.meltario.inventoryManagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.CoreActivity;
import net.meltario.core.R;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.PortalHost;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class InventoryPortalTest {

    /**
     * JUnit gives each test a fresh root folder and deletes it afterwards, so the portal never
     * starts with rows left by an earlier test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void networkManagerReadsAndEditsTheCustomersInventory() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            CoreActivity app = PortalHost.registeredDevice(portal);
            InventoryNetworkManager network = new InventoryNetworkManager();
            // Passed to getInventoryItem and getLocationInfo as their result-code argument; the
            // test never reads its value back.
            AtomicInteger code = new AtomicInteger();

            LocationManager locations = new LocationManager(app);
            // The load has to succeed before the LocationManager can answer getLocation for "Shed
            // B", whose description comes from the portal's data.
            assertEquals(InventoryNetworkManager.CODE_SUCCESS, network.loadLocationsFromRemoteJson(locations, app));
            assertEquals("Empty bins", locations.getLocation("Shed B").getDescription());
            InventoryItem bin = network.getInventoryItem("BIN-002", code, app);
            assertEquals("Fuji", bin.getListValues()[1]);
            // The item's parent group IDs list BIN-001 first and then the item's own ID.
            assertArrayEquals(new String[]{"BIN-001", "BIN-002"}, bin.getParentGroupIDs());

            assertEquals(InventoryNetworkManager.CODE_SUCCESS, network.addLocationToRemote(new Location("Pump House", "spare crates"), app));
            assertEquals(InventoryNetworkManager.CODE_SUCCESS, network.editLocationToRemote(new Location("Pump House", "tools"), app));
            // Reading the location back shows that the portal stored the new description, not just
            // that the edit call returned success.
            assertEquals("tools", network.getLocationInfo("Pump House", code, app).getDescription());
            assertEquals(InventoryNetworkManager.CODE_SUCCESS, network.deleteLocationFromRemote("Pump House", app));
            // Once the location is deleted, the lookup returns null instead of a Location.
            assertNull(network.getLocationInfo("Pump House", code, app));

            // The portal refuses another customer's edits ("denied"): none of them is reported as done.
            app.getCustomerSettings().setCustomerID("9999");
            assertEquals(InventoryNetworkManager.CODE_FAILURE, network.addLocationToRemote(new Location("Barn", ""), app));
            assertEquals(InventoryNetworkManager.CODE_FAILURE, network.editLocationToRemote(new Location("Shed B", ""), app));
            assertEquals(InventoryNetworkManager.CODE_FAILURE, network.deleteLocationFromRemote("Shed B", app));
        } finally {
            // Stopping in finally frees the server even when an assertion above throws.
            portal.stop();
        }
    }

    @Test
    public void editLocationDialogSavesToThePortalAndSyncs() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            CoreActivity app = PortalHost.registeredDevice(portal);
            InventoryNetworkManager network = new InventoryNetworkManager();

            // A null location opens the dialog for adding; the second save keeps the name and
            // changes the description; the third changes only the name.
            save(new EditLocationDialog(null, network, app), "Pump House", "spare crates");
            save(new EditLocationDialog(new Location("Pump House", "spare crates"), network, app), "Pump House", "tools");
            save(new EditLocationDialog(new Location("Pump House", "tools"), network, app), "Pump Shed", "tools");

            // Reads the portal's own file, so the test checks what the portal stored rather than
            // what the dialog reported.
            String stored = new String(Files.readAllBytes(data.getRoot().toPath().resolve("locations.csv")));
            // After the rename, the old name's row remains with its last field false, and the new
            // name's row follows it directly with true.
            assertTrue(stored, stored.contains("1001,Pump House,tools,false\n1001,Pump Shed,tools,true"));
        } finally {
            portal.stop();
        }
    }

    /** Fills the dialog, saves and waits until the save and the sync that follows close it. */
    private static void save(EditLocationDialog dialog, String name, String description) throws Exception {
        dialog.show();
        ((EditText) dialog.findViewById(R.id.textLocationName)).setText(name);
        ((EditText) dialog.findViewById(R.id.textLocationDescription)).setText(description);
        // Idling lets the text listeners react to the typed fields before Save is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.buttonSave).performClick();
        // The dialog closes only after both the save and the sync; waitFor raises the 20 s timeout
        // to at least 30 s.
        AppHost.waitFor(() -> !dialog.isShowing(), 20000);
    }
}
