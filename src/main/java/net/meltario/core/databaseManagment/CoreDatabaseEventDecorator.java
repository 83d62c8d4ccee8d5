/*
 * Builds the event table's schema from a singly linked chain of column providers. Each node
 * supplies its own columns through getSQLColumns. getTableCreationSQL walks from the node it is
 * called on to the tail and gathers the columns in chain order. It then emits a CREATE TABLE IF
 * NOT EXISTS statement with _id as the integer primary key.
 */
package net.meltario.core.databaseManagment;

import android.provider.BaseColumns;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CoreDatabaseEventDecorator implements BaseColumns {
    protected static final String TEXT = "TEXT";
    protected static final String COMMA = ",";
    public static final String TABLE_NAME = "event";
    private CoreDatabaseEventDecorator nextEventDecorator;

    public CoreDatabaseEventDecorator(CoreDatabaseEventDecorator nextEventDecorator) {
        this.nextEventDecorator = nextEventDecorator;
    }

    /**
     * Walks to the tail recursively and attaches the new decorator there, so decorators keep the
     * order they were added in.
     */
    public void addEventDecorator(CoreDatabaseEventDecorator decorator) {
        if (nextEventDecorator == null) {
            nextEventDecorator = decorator;
        } else {
            nextEventDecorator.addEventDecorator(decorator);
        }
    }

    public final String getTableCreationSQL() {
        Map<String, String> columnNamesAndTypes = new LinkedHashMap<>();
        this.packSQLTags(columnNamesAndTypes);
        StringBuilder customColumns = new StringBuilder();
        for (String column : columnNamesAndTypes.keySet()) {
            // Each column becomes a leading comma plus name and type. For example, date with TEXT
            // gives ",date TEXT", and the statement reads "(_id INTEGER PRIMARY KEY ,date TEXT)".
            customColumns.append(String.format("%s%s %s", COMMA, column, columnNamesAndTypes.get(column)));
        }
        // IF NOT EXISTS leaves an existing table unchanged, so columns added to the chain later
        // are not added to it.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY " +
                customColumns.toString() +
                ")";
    }

    private void packSQLTags(Map<String, String> columnNamesAndTypes) {
        // If a later node repeats a column name, its type replaces the earlier one, but the column
        // keeps its first position in the map.
        columnNamesAndTypes.putAll(getSQLColumns());
        if (nextEventDecorator != null) {
            nextEventDecorator.packSQLTags(columnNamesAndTypes);
        }
    }

    protected abstract Map<String, String> getSQLColumns();
}
