/*
 * Decorator that adds inventory columns to the database event schema: group, parent group, count,
 * item, location and source location, all declared as TEXT. The LinkedHashMap keeps insertion
 * order, so the columns come out in the order they are put.
 */
package net.meltario.inventoryManagement;

import java.util.LinkedHashMap;
import java.util.Map;

import net.meltario.core.databaseManagment.CoreDatabaseEventDecorator;

public class InventoryDatabaseEvent extends CoreDatabaseEventDecorator {

    /**
     * The entry builder also uses these names as ContentValues keys.
     */
    public static final String GROUP_ID = "groupID", PARENT_GROUP_ID = "parentGroupID", COUNT = "count", ITEM_ID = "itemID",
            LOCATION = "location", SOURCE_LOCATION = "sourceLocation";


    public InventoryDatabaseEvent(CoreDatabaseEventDecorator decorator) {
        super(decorator);
    }

    @Override
    protected Map<String, String> getSQLColumns() {
        Map<String, String> columns = new LinkedHashMap<>();

        columns.put(GROUP_ID, "TEXT");
        columns.put(PARENT_GROUP_ID, "TEXT");
        columns.put(COUNT, "TEXT");
        columns.put(ITEM_ID, "TEXT");
        columns.put(LOCATION, "TEXT");
        columns.put(SOURCE_LOCATION, "TEXT");

        return columns;
    }
}
