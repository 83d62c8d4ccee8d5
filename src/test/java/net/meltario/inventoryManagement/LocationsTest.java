/*
 * Tests LocationManager's file storage and EditLocationDialog's remote calls, with no portal
 * involved. The first test writes locations and reloads them through a new manager on the same
 * context. It then replaces the stored list with a JSON string and checks what a fresh manager
 * sees. The second test gives the dialog a RecordingNetwork, which logs each call as a line of
 * text, and checks the order of calls when a location is added, edited and renamed.
 */
package net.meltario.inventoryManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.CoreActivity;
import net.meltario.core.LibraryHost;
import net.meltario.core.R;
import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    /** Takes the dialog's remote calls in place of the portal; add and edit are refused, so no sync follows. */
    private static class RecordingNetwork extends InventoryNetworkManager {
        /**
         * The list is synchronized because waitFor reads its size on the test thread while the
         * dialog's calls add to it.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override
        public int addLocationToRemote(Location location, CoreActivity activity) {
            calls.add("add " + location.getName() + "|" + location.getDescription());
            // Returning CODE_CONNECTION_FAILED makes the dialog treat the add as refused, so it
            // stays open and no sync follows.
            return CODE_CONNECTION_FAILED;
        }

        @Override
        public int editLocationToRemote(Location location, CoreActivity activity) {
            calls.add("edit " + location.getName() + "|" + location.getDescription());
            return CODE_CONNECTION_FAILED;
        }

        @Override
        public int deleteLocationFromRemote(Location location, CoreActivity activity) {
            calls.add("delete " + location.getName());
            // Delete is the only call reported as done, so a rename gets past its delete step and
            // reaches the add.
            return CODE_SUCCESS;
        }
    }

    @Test
    public void locationManagerKeepsLocationsInItsFile() throws Exception {
        Context context = LibraryHost.start();
        LocationManager locations = new LocationManager(context);
        File file = new File(context.getFilesDir(), "locations.json");
        // A new manager with nothing stored leaves an empty JSON array in the file.
        assertEquals("[]", new String(Files.readAllBytes(file.toPath())));

        locations.addLocation("Shed 4", "");
        locations.addLocation("Cooler 2", "north wall");
        // "Cooler 2" is added twice, but the reload below still finds only two locations, so an
        // existing name is not stored twice.
        locations.addLocation("Cooler 2", "north wall");

        LocationManager reloaded = new LocationManager(context);
        assertEquals(2, reloaded.getLocations().size());
        assertTrue(reloaded.locationExists("Shed 4"));
        assertFalse(reloaded.locationExists("Shed 5"));
        // An empty description is stored and read back as a single space.
        assertEquals(" ", reloaded.getLocation("Shed 4").getDescription());
        assertEquals("north wall", reloaded.getLocation("Cooler 2").getDescription());
        assertTrue(reloaded.getLocationNames().contains("Cooler 2"));

        // populateFromJSON replaces the whole stored list, and the name is taken from the
        // location_id field; a fresh manager then lists "Barn" first.
        assertTrue(reloaded.populateFromJSON("[{\"location_id\":\"Barn\",\"description\":\"old\"}]"));
        assertEquals("Barn", new LocationManager(context).getLocationNames().get(0));
        // Text that is not a JSON array, such as this "Error:" reply, still returns true, and it
        // empties the stored list.
        assertTrue(reloaded.populateFromJSON("Error: No active locations"));
        assertTrue(new LocationManager(context).getLocations().isEmpty());
    }

    @Test
    public void editLocationDialogAddsEditsAndRenames() throws Exception {
        LibraryHost.Screen screen = LibraryHost.screen();
        RecordingNetwork network = new RecordingNetwork();

        // A null location opens the dialog in add mode.
        EditLocationDialog add = new EditLocationDialog(null, network, screen);
        add.show();
        type(add.findViewById(R.id.textLocationName), "Shed 4");
        add.findViewById(R.id.buttonSave).performClick();
        AppHost.waitFor(() -> network.calls.size() == 1, 5000);
        // The empty description field is sent as a single space, the same way the manager stores
        // it.
        assertEquals("add Shed 4| ", network.calls.get(0));

        EditLocationDialog edit = new EditLocationDialog(new Location("Shed 4", "north"), network, screen);
        edit.show();
        EditText name = edit.findViewById(R.id.textLocationName);
        // In edit mode the fields start with the given location's values.
        assertEquals("north", ((EditText) edit.findViewById(R.id.textLocationDescription)).getText().toString());
        type(edit.findViewById(R.id.textLocationDescription), "east");
        edit.findViewById(R.id.buttonSave).performClick();
        AppHost.waitFor(() -> network.calls.size() == 2, 5000);
        assertEquals("edit Shed 4|east", network.calls.get(1));

        type(name, "");
        // An empty name disables Save.
        assertFalse(edit.findViewById(R.id.buttonSave).isEnabled());
        type(name, "Shed 5");
        edit.findViewById(R.id.buttonSave).performClick();
        // A rename makes three calls: delete "Shed 4", add "Shed 5", and, because that add is
        // refused, add "Shed 4" back with its old description.
        AppHost.waitFor(() -> network.calls.size() == 5, 5000);
        assertEquals("delete Shed 4", network.calls.get(2));
        assertEquals("add Shed 5|east", network.calls.get(3));
        // The refused add puts the deleted location back as it was.
        assertEquals("add Shed 4|north", network.calls.get(4));
        // A refused save keeps the dialog open for another try.
        assertTrue(edit.isShowing());
    }

    /**
     * Idles after setting the text so the dialog's listeners have run before the next assertion.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
