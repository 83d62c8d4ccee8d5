/*
 * Holds one inventory location as an ID and a description. Equality is over both fields, so sets
 * and list comparisons treat identical locations as one.
 */
package net.meltario.inventoryManagement;

import java.util.Objects;

public class Location {

    private String location_id; //location id
    private String description; //description for the location

    /**
     * An empty description is stored as a single space, and a null description throws on isEmpty.
     * Gson builds Location objects without calling this constructor, so parsed locations keep an
     * empty description as it is.
     */
    Location(String location_id, String description) {
        this.location_id = location_id;
        this.description = description.isEmpty() ? " " : description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location location = (Location) o;

        if (!location_id.equals(location.location_id)) return false;
        return description.equals(location.description);

    }

    @Override
    public int hashCode() {
        return Objects.hash(location_id, description);
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return location_id;
    }
}
