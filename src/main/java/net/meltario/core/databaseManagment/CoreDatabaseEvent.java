/*
 * Defines the standard column set of the event table. Each column name is a public constant, and
 * getSQLColumns lists them all as TEXT in a fixed order. As one node in a decorator chain, it
 * supplies the columns that getTableCreationSQL places right after the _id key. Any decorators
 * linked after it add further columns. The two index arrays let callers reach the five list name
 * and value pairs by position.
 */
package net.meltario.core.databaseManagment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Database entry information, defines tags for data collection log
 */
public class CoreDatabaseEvent extends CoreDatabaseEventDecorator {
    public static final String DATA = "data";
    public static final String EVENT = "event";
    public static final String TIME = "time";
    public static final String DATE = "date";
    public static final String LOCALTIME = "localtime";
    public static final String LOCALDATE = "localdate";
    public static final String FTID = "ftid";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String LIST_1_NAME = "list_1_name";
    public static final String LIST_2_NAME = "list_2_name";
    public static final String LIST_3_NAME = "list_3_name";
    public static final String LIST_4_NAME = "list_4_name";
    public static final String LIST_5_NAME = "list_5_name";
    public static final String TASK_NAME = "task_name";
    public static final String TASK_TYPE = "task_type";
    public static final String LIST_1_VAL = "list_1_val";
    public static final String LIST_2_VAL = "list_2_val";
    public static final String LIST_3_VAL = "list_3_val";
    public static final String LIST_4_VAL = "list_4_val";
    public static final String LIST_5_VAL = "list_5_val";
    /**
     * Position i holds the name column of list i+1. For example, index 0 is list_1_name.
     */
    public static final String[] listNameIndexes = new String[]{LIST_1_NAME, LIST_2_NAME, LIST_3_NAME, LIST_4_NAME, LIST_5_NAME};
    /**
     * Same positions as listNameIndexes. For example, index 2 pairs list_3_val with list_3_name.
     */
    public static final String[] listValueIndexes = new String[]{LIST_1_VAL, LIST_2_VAL, LIST_3_VAL, LIST_4_VAL, LIST_5_VAL};

    /**
     * A null next decorator makes this the tail of the chain. More decorators can be appended
     * later with addEventDecorator.
     */
    protected CoreDatabaseEvent(CoreDatabaseEventDecorator nextDecorator) {
        super(nextDecorator);
    }

    @Override
    protected Map<String, String> getSQLColumns() {
        // A LinkedHashMap keeps insertion order, and that order becomes the column order in the
        // CREATE TABLE statement. Each list's name column comes right before its value column.
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put(DATE, TEXT);
        columns.put(TIME, TEXT);
        columns.put(LOCALDATE, TEXT);
        columns.put(LOCALTIME, TEXT);
        columns.put(FTID, TEXT);
        columns.put(LAT, TEXT);
        columns.put(LON, TEXT);
        columns.put(LIST_1_NAME, TEXT);
        columns.put(LIST_1_VAL, TEXT);
        columns.put(LIST_2_NAME, TEXT);
        columns.put(LIST_2_VAL, TEXT);
        columns.put(LIST_3_NAME, TEXT);
        columns.put(LIST_3_VAL, TEXT);
        columns.put(LIST_4_NAME, TEXT);
        columns.put(LIST_4_VAL, TEXT);
        columns.put(LIST_5_NAME, TEXT);
        columns.put(LIST_5_VAL, TEXT);
        columns.put(TASK_NAME, TEXT);
        columns.put(TASK_TYPE, TEXT);
        columns.put(EVENT, TEXT);
        columns.put(DATA, TEXT);
        return columns;
    }
}
