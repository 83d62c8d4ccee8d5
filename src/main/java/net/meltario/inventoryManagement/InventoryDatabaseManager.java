/*
 * Database manager for inventory events that accepts only InventoryEntry objects. addRawEvent
 * always returns CODE_NOT_SUPPORTED and canAddEvent always returns false, so raw ContentValues are
 * refused. addEvent writes all rows of an entry in one addAllEntries call.
 */
package net.meltario.inventoryManagement;

import android.content.ContentValues;

import java.util.List;

import net.meltario.core.databaseManagment.CoreDatabaseManager;

public class InventoryDatabaseManager extends CoreDatabaseManager {
    public static final String STORAGE_TAG = "InventoryManager";
    public static final int CODE_FAILED = -1, CODE_NOT_SUPPORTED = -2;
    public enum EventType {
        IN("IN"), OUT("OUT");

        /**
         * String written to the "event" column by the entry builder.
         */
        public final String databaseFormat;
        EventType(String databaseFormat) {
            this.databaseFormat = databaseFormat;
        }
    }
    public interface EntryBuilder {
        InventoryDatabaseManager.InventoryEntry build();
    }
    public interface InventoryEntry {
        List<ContentValues> getAsContent();
    }

    @Override
    public long addRawEvent(ContentValues contentValues) {
        return CODE_NOT_SUPPORTED;
    }

    /**
     * A null entry or null content throws; an empty list returns CODE_FAILED (-1) without touching
     * the database; otherwise the result of addAllEntries is returned. getAsContent is called up
     * to three times, so it must return the same list each time, as the builder's entries do.
     */
    public long addEvent(InventoryEntry entry) {
        if (entry == null) {
            throw new IllegalArgumentException("entry cannot be null");
        }
        if (entry.getAsContent() == null) {
            throw new IllegalArgumentException("entry has null data");
        }

        if (!entry.getAsContent().isEmpty()) {
            return getCoreDatabaseInstance().addAllEntries(entry.getAsContent());
        } else {
            return CODE_FAILED;
        }
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    @Override
    public boolean canAddEvent(ContentValues contentValues) {
        return false;
    }
}
