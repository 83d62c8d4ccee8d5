package net.meltario.core.databaseManagment;

import android.content.ContentValues;

/**
 * Interface used to implement custom string parsing for creating CoreDatabaseEvents from existing stored data.
 *
 */
@SuppressWarnings("unused")
public interface CoreEventParser {
    /**
     * Loads a <code>ContentValues</code> object filled with data from the provided comma-separated value.
     *
     * @param CSV The comma-separated value to parse in order to add entry.
     * @return a ContentValues object with loaded data
     */
    ContentValues parse(String[] CSV);
}
