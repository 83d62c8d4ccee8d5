/*
 * Keeps the known locations in memory and mirrors them to locations.json through
 * CoreJSONPersister. The constructor loads the file; addLocation and populateFromJSON change the
 * list and then save it; the lookups read only the in-memory list. Each save first collapses equal
 * locations, so the stored list never holds two entries with the same name and description.
 */
package net.meltario.inventoryManagement;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.meltario.core.entityManagement.CoreEntityManager;
import net.meltario.core.entityManagement.CoreJSONPersister;

/**
 * Abstraction for remote inventory locations to a local file
 */
public class LocationManager extends CoreEntityManager {

    private static final String FILE_NAME = "locations.json";
    private static final Type TOKEN = new TypeToken<ArrayList<Location>>(){}.getType();

    public static final String STORAGE_TAG = "locationManagement";

    private Context context;
    private List<Location> locations;

    /**
     * Creates a LocationManager with a context
     */
    public LocationManager(Context context) {
        this.context = context;
        String fileInfo = CoreJSONPersister.getJson(FILE_NAME, context);

        // On the "!none!" marker, the list starts empty and an empty array is written at once, so
        // later loads find a file.
        if(fileInfo.equals("!none!")) {
            this.locations = new ArrayList<>();
            saveLocationInfo();
        } else {
            Gson gson = new Gson();
            this.locations = gson.fromJson(fileInfo, TOKEN);
        }

    }

    /**
     * Saves information to json storage.
     */
    private void saveLocationInfo() {
        // Duplicates are removed by Location.equals, which compares name and description. Two
        // entries named "Shelf A" with different descriptions both stay. The HashSet keeps no
        // insertion order, so the list order can change after any save.
        HashSet<Location> unique = new HashSet<>(this.locations);
        this.locations.clear();
        this.locations.addAll(unique);

        Gson gson = new Gson();
        String json = gson.toJson(locations);

        CoreJSONPersister.saveJson(json, FILE_NAME, context);
    }

    /**
     * Adds a location to the list of known locations
     */
    public void addLocation(String name, String description) {
        // The new location is appended and the whole list is rewritten. Adding an exact duplicate
        // is undone by the save.
        this.locations.add(new Location(name, description));
        saveLocationInfo();
    }

    /**
     * Checks to see if a location exists
     */
    public boolean locationExists(String name) {
        // Linear scan by ID; descriptions are ignored.
        for(Location cur : locations) {
            if(cur.getName().equals(name))
                return true;
        }
        return false;
    }

    /**
     * Gives location information if it exists, otherwise null
     */
    public Location getLocation(String name) {
        // Returns the first match by ID. Several entries may share an ID if their descriptions
        // differ.
        for(Location cur : locations) {
            if(cur.getName().equals(name))
                return cur;
        }
        return null;
    }

    /**
     * Gives the list of known locations
     */
    public List<Location> getLocations() {
        // Returns a copy, so callers cannot change the managed list, though the Location objects
        // themselves are shared.
        return new ArrayList<>(locations);
    }

    /**
     * Gives the list of known location names
     */
    public List<String> getLocationNames() {
        List<String> names = new ArrayList<>(locations.size());

        for(int i = 0; i < locations.size(); ++i) {
            names.add(locations.get(i).getName());
        }

        return names;
    }

    /**
     * Called by InventoryNetworkManager after a portal fetch. The portal's no-locations error
     * clears the list; otherwise the body must parse as a Location array. On a null parse or a
     * parse exception, false is returned before locations is assigned, so the old list is kept. On
     * success, the list is replaced, deduplicated and saved.
     */
    boolean populateFromJSON(String locationJSON) {
        try{
            if (locationJSON.contains("Error: No active locations")) {
                locations = new ArrayList<>();
            } else {
                Gson gson = new Gson();
                List<Location> parsed = gson.fromJson(locationJSON, TOKEN);
                if (parsed == null)
                    return false;
                locations = parsed;
            }

            saveLocationInfo();
            return true;
        } catch(Exception e) {
           return false;
        }
    }


    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

}
