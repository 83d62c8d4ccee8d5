package net.meltario.core.databaseManagment;

import android.content.ContentValues;

import net.meltario.core.CoreManager;
import net.meltario.core.coreUtils.CoreErrorLogger;

/**
 * Base for managers that write events to the one CoreDatabase instance. Subclasses decide which
 * events are accepted and how they are stored.
 */
public abstract class CoreDatabaseManager implements CoreManager {
    private CoreDatabase coreDatabase;

    /**
     * The database is captured once, here. If CoreDatabase has no instance yet, the field stays
     * null and only an error is logged, so the database must be created first.
     */
    protected CoreDatabaseManager() {
        coreDatabase = CoreDatabase.getInstance();
        if(coreDatabase == null)
            CoreErrorLogger.getInstance().logError("Tried to construct database manager before database");
    }

    /**
     * Returns the storage tag of this manager
     *
     * @return storage tag
     */
    @Override
    public abstract String getStorageTag();

    /**
     * Adds new raw data to database
     *
     * @param rawData raw data to be added to database
     */
    public abstract long addRawEvent(ContentValues rawData);

    /**
     * Clears CoreDatabaseManager caches, if any
     */
    public void clearCaches() {
        //Leave empty by default
    }

    /**
     * Validates given ContentValues for whether logger is allowed to save to database.
     *
     * @param rawData Event to validate
     * @return true - logger can save given event to database
     *         false - logger should NOT write this event to database
     */
    public abstract boolean canAddEvent(ContentValues rawData);

    /**
     * Return the database instance of which this manager writes to.
     *
     * @return {@link CoreDatabase} instance which this manager writes to
     */
    public CoreDatabase getCoreDatabaseInstance(){
        return coreDatabase;
    }
}
