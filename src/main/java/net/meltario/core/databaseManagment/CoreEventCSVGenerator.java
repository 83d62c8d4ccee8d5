package net.meltario.core.databaseManagment;

import android.content.ContentValues;

import java.util.List;

/**
 * Interface used to implement custom CSV generation for CoreDatabaseEvents.
 *
 */
@SuppressWarnings("unused")
public interface CoreEventCSVGenerator {
    /**
     * Generates comma-separated value string for the provided entries.
     *
     * @param entry ContentValues containing new data for database
     * @return comma-separated value representation of object
     */
    String generateCSV(List<ContentValues> entry);
}
