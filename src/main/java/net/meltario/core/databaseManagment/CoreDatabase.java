package net.meltario.core.databaseManagment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreFileIOManager;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;

/**
 * Single SQLiteOpenHelper for the event table. construct must run before getInstance, and every
 * read and write goes through synchronized methods.
 */
public class CoreDatabase extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "AppEvents.db";
    private final static String CURRENT_BACKUP_NAME = "Current.db";
    private final static int DATABASE_VERSION = 2;
    /**
     * 1000 * 60 * 5 = 300000, which is five minutes.
     */
    private final static long BACKUP_INTERVAL = 1000 * 60 * 5;
    private static CoreDatabase instance;
    /**
     * Set only at the end of construct, so a getInstance call made during construction logs an
     * error.
     */
    private static boolean constructed = false;
    private CoreEventCSVGenerator csvGenerator;
    private CoreCustomerSettingsManager customerSettings;
    private CoreEntryValidator validator;
    private Context context;
    private CoreDatabaseEvent eventContract;
    private CoreEventParser parser;
    private ScheduledFuture runningBackup;
    private CoreAsyncTask backupDatabase = new CoreAsyncTask() {
        @Override
        protected String getTaskName() {
            return "DatabaseBackup";
        }

        @Override
        public void executeTask() {
            backup();
        }
    };

    /**
     * Only logs when construction is incomplete; it still returns the instance, which may be null
     * or partly set up.
     */
    public synchronized static CoreDatabase getInstance() {
        if (instance == null || !constructed) {
            CoreErrorLogger.getInstance().logError("Accessed CoreDatabase instance before database construction!!!");
        }
        return instance;
    }

    /**
     * Construct the database with the selected formatter.
     *
     * @param context            Context
     * @param settings           Customer Settings Manager
     * @param eventDecorators    List of event database contracts
     * @param validators         Entry validator to check entries before DB entry
     * @param csvGenerator       CSV formatter
     * @param parser Event parsers
     */
    public static void construct(Context context,
                                 CoreCustomerSettingsManager settings,
                                 List<CoreDatabaseEventDecorator> eventDecorators,
                                 List<CoreEntryValidator> validators,
                                 CoreEventCSVGenerator csvGenerator,
                                 CoreEventParser parser) {
        // The root contributes the base columns. Each decorator is appended to the end of the
        // chain in list order, so its columns follow.
        CoreDatabaseEvent rootNode = new CoreDatabaseEvent(null);
        for (CoreDatabaseEventDecorator decorator : eventDecorators) {
            rootNode.addEventDecorator(decorator);
        }
        // Every call replaces the singleton. Validators, parser, CSV generator and settings are
        // then attached to the new object only.
        instance = new CoreDatabase(context, rootNode);
        for (CoreEntryValidator validator : validators) {
            instance.addValidator(validator);
        }
        instance.setEventParser(parser);
        instance.setCSVGenerator(csvGenerator);
        instance.customerSettings = settings;
        // Opens the file before constructed is set, so creation and upgrade callbacks run inside
        // construct.
        instance.getWritableDatabase();
        constructed = true;
    }

    private CoreDatabase(Context context, CoreDatabaseEvent rootNode) {
        // The absolute path is passed as the name, so the file lives at
        // context.getDatabasePath(DATABASE_NAME), the same path backup reads from.
        super(context, getDatabasePath(context), null, DATABASE_VERSION);
        this.eventContract = rootNode;
        this.context = context;
        // Runs the create statement on every construction. CREATE TABLE IF NOT EXISTS makes the
        // repeat harmless when the table already exists.
        onCreate(this.getWritableDatabase());
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase.isOpen()) {
            sqLiteDatabase.execSQL(this.eventContract.getTableCreationSQL());
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only the IF NOT EXISTS create runs, so an existing table keeps its current columns.
        sqLiteDatabase.execSQL(this.eventContract.getTableCreationSQL());
    }

    @Override
    public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routed to onUpgrade so a lower DATABASE_VERSION does not hit SQLiteOpenHelper's default
        // downgrade exception.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Adds the entry to the database.
     *
     * @param values Entry to add
     * @return Row where the entry was inserted or -1 if the entry already existed or failed to validate.
     */
    public synchronized long addEntry(final ContentValues values) {
        // Any value other than -1 is a validator error code and is returned as the result.
        // construct must have received at least one validator, or validator is null here.
        int possibleErrorCode = validator.validate(values, this);
        if (possibleErrorCode != CoreEntryValidator.CODE_VALID) return possibleErrorCode;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        long newRowId = sqLiteDatabase.insert(
                CoreDatabaseEventDecorator.TABLE_NAME,
                null,
                values);
        // The connection is closed after each insert; the next getWritableDatabase call reopens
        // it.
        sqLiteDatabase.close();
        return newRowId;
    }

    /**
     * Adds all the entries to the database.
     *
     * @param entries Entries to add
     * @return The number of entries successfully added to the database
     */
    public synchronized long addAllEntries(List<ContentValues> entries) {
        int numAdded = 0;
        for (ContentValues entry : entries) {
            // Only positive results count, so both validator error codes and a failed insert (-1)
            // are skipped.
            if (addEntry(entry) > 0) {
                numAdded++;
            }
        }
        return numAdded;
    }

    /**
     * Deletes the row with the given entry if it is present in the database.
     *
     * @param id Row id for the entry to be deleted
     * @return True if the deletion was successful.
     */
    public synchronized boolean deleteEntry(int id) {
        String selections = CoreDatabaseEventDecorator._ID + "=" +
                id;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        int numAffected = sqLiteDatabase.delete(
                CoreDatabaseEventDecorator.TABLE_NAME,
                selections,
                null);
        sqLiteDatabase.close();
        return numAffected >= 1;
    }

    /**
     * Get the row ID of the entry in the database with the specified values.
     *
     * @param entryValues Entry to search for
     * @return ID of the row containing the specified entry. No matches yield -1
     */
    public synchronized int getEntryID(final ContentValues entryValues) {
        String sql = "SELECT " + CoreDatabaseEventDecorator._ID + " FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " WHERE " + getMatchesSQL(entryValues);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // The arguments come from the same ContentValues as the WHERE clause, so placeholder order
        // and argument order match.
        Cursor data = sqLiteDatabase.rawQuery(sql, getSelectionArgs(entryValues));
        int entryId = -1;
        // Only the first matching row is used, even when several rows match.
        if (data.moveToFirst()) {
            entryId = data.getInt(data.getColumnIndexOrThrow(CoreDatabaseEventDecorator._ID));
        }
        data.close();
        return entryId;
    }

    /**
     * Get the row IDs of the entries in the database with the same values.
     *
     * @param matchTags Entries with tags and values to search for
     * @return Row IDs for all matching entries
     */
    public synchronized Integer[] getAllEntryIDs(final ContentValues matchTags) {
        String selections = getMatchesSQL(matchTags);
        String sql = "SELECT " + CoreDatabaseEventDecorator._ID + " FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " WHERE " + selections;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String[] selectionArgs = getSelectionArgs(matchTags);
        Cursor data = sqLiteDatabase.rawQuery(sql, selectionArgs);
        List<Integer> ids = new LinkedList<>();
        while (data.moveToNext()) {
            ids.add(data.getInt(data.getColumnIndexOrThrow(CoreDatabaseEventDecorator._ID)));
        }

        data.close();
        return ids.toArray(new Integer[0]);
    }

    /**
     * Get the first row that matches all the tags in the Values. NOTE: All tags and values must be matched in the row. Tags without values are ignored in the search.
     *
     * @param matchTags Tags and their values to match
     * @return Entry (row) requested if it exists
     */
    public synchronized ContentValues getEntryDetail(final ContentValues matchTags) {
        String sql = "SELECT * FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " WHERE " + getMatchesSQL(matchTags);
        List<ContentValues> valueList = getQueryContentAsContentValues(sql, getSelectionArgs(matchTags));
        if (valueList.size() > 0) {
            return valueList.get(0);
        } else {
            return new ContentValues();
        }
    }

    /**
     * Get all rows from the database that match all the tags in the Values. NOTE: All tags and values must be matched in the row. Tags without values are ignored in the search.
     *
     * @param matchTags Tags and values to match
     * @return List of rows requested
     */
    public synchronized List<ContentValues> getAllEntryDetails(final ContentValues matchTags) {
        return getAllEntryDetails(matchTags, false);
    }

    /**
     * Get all rows from the database that match all the tags in the Values. NOTE: All tags and values must be matched in the row. Tags without values are ignored in the search.
     *
     * @param matchTags  Tags and values to match
     * @param byTimeDate True if the returned rows should be ordered by date-time; false if they should not be ordered
     * @return List of rows requested
     */
    public synchronized List<ContentValues> getAllEntryDetails(final ContentValues matchTags, boolean byTimeDate) {
        String sql = "SELECT * FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " WHERE " + getMatchesSQL(matchTags);
        if (byTimeDate) {
            // true means descending, so the newest rows come first.
            sql += getOrderByDateTimeSQL(true);
        }
        return getQueryContentAsContentValues(sql, getSelectionArgs(matchTags));
    }

    /**
     * Gets the most recent (based on date & time of entry) entry that matches all fields in the given ContentValues object.
     *
     * @param matchTags Tags and values to match
     * @return Most recent entry
     */
    public synchronized ContentValues getMostRecentEntryDetails(final ContentValues matchTags) {
        // Descending order puts the newest match at index 0. When nothing matches, an empty
        // ContentValues is returned.
        String sql = "SELECT * FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " WHERE " + getMatchesSQL(matchTags) + getOrderByDateTimeSQL(true);
        List<ContentValues> valueList = getQueryContentAsContentValues(sql, getSelectionArgs(matchTags));
        if (valueList.size() > 0) {
            return valueList.get(0);
        } else {
            return new ContentValues();
        }
    }

    /**
     * @return SQL clause to sort by date-time ascending or descending
     */
    private String getOrderByDateTimeSQL(boolean desc) {
        // Both columns are TEXT, so ordering is by string comparison, with date first and time as
        // the tie-breaker.
        String UpDown = desc ? " DESC" : " ASC";
        return " ORDER BY " +
                CoreDatabaseEvent.LOCALDATE + UpDown +
                ", " +
                CoreDatabaseEvent.LOCALTIME + UpDown;
    }

    /**
     * @param matchTags Tags and or values to match
     * @return SQL clause to select rows containing tags and values from given ContentValues object
     */
    private String getMatchesSQL(ContentValues matchTags) {
        // Keys go into the SQL text as they are, and values become ? placeholders. Example:
        // {event, ftid} gives "(event=? AND ftid=?)". An empty set gives "()".
        boolean first = true;
        StringBuilder whereClause = new StringBuilder("(");
        for (String key : matchTags.keySet()) {
            if (!first) {
                whereClause = whereClause.append(" AND ");
            } else {
                first = false;
            }
            whereClause = whereClause.append(key).append("=?");
        }
        return whereClause.append(")").toString();
    }

    /**
     * @param matchTags Tags and or values to match
     * @return Array of values in the matching order to getMatchesSQL()
     */
    private String[] getSelectionArgs(ContentValues matchTags) {
        List<String> selectionData = new LinkedList<>();
        for (String key : matchTags.keySet()) {
            // A null value is bound as an empty string, so it matches only empty-text cells and
            // never SQL NULL.
            if (matchTags.getAsString(key) == null) selectionData.add("");
            else selectionData.add(matchTags.getAsString(key));
        }
        return selectionData.toArray(new String[0]);
    }

    /**
     * Starts reoccurring database backups every BACKUP_INTERVAL milliseconds
     */
    public synchronized void startBackups() {
        // At most one periodic backup is scheduled; further calls do nothing while one is active.
        if (runningBackup == null) {
            // First run after 200, then every BACKUP_INTERVAL.
            runningBackup = CoreThreadPool.addPeriodicTask(backupDatabase, 200, BACKUP_INTERVAL);
        }
    }

    /**
     * Stops reoccurring database backups
     */
    public synchronized void stopBackups() {
        if (runningBackup != null) {
            // false lets a backup that is already copying run to completion.
            runningBackup.cancel(false);
            runningBackup = null;
        }
    }

    public interface BackupCompleteCallback {
        void onBackupComplete();
    }

    /**
     * Backup the database with a call back
     *
     * @param callback Function to execute on completion of the backup
     */
    public synchronized void backupDatabase(BackupCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                backup();
                // Called on the pool thread after backup returns, including when backup only
                // logged an error. callback must not be null.
                callback.onBackupComplete();
            }

            @Override
            protected String getTaskName() {
                return "DatabaseBackup";
            }
        });
    }

    /**
     * Backup the database with a call back and pre time stamp (Pre-TimeStamp#.db)
     *
     * @param timeStamp Date-time of backup to append to beginning of backup string
     * @param callback  Function to execute on completion of the backup
     */
    public synchronized void backupDatabase(CoreDateTime timeStamp, BackupCompleteCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected String getTaskName() {
                return "DatabaseBackupWithTime: " + timeStamp.getExtendedDateTime();
            }

            @Override
            protected void executeTask() {
                backup(timeStamp);
                callback.onBackupComplete();
            }
        });
    }

    private void backup() {
        backup(null);
    }

    private void backup(CoreDateTime timeStamp) {
        String backupName;
        // Periodic backups overwrite Current.db each time, while timestamped backups each get
        // their own file.
        if (timeStamp == null) {
            backupName = CURRENT_BACKUP_NAME;
        } else {
            backupName = "Backup Pre-" + timeStamp.getFileOutExtendedDateTime() + ".db";
        }

        File currentDatabase = context.getDatabasePath(DATABASE_NAME);
        File backupLocation = customerSettings.getDatabaseBackupLocation();
        if (backupLocation != null) {
            File backupDatabase = new File(backupLocation, backupName);

            try {
                if (!backupDatabase.exists()) {
                    // Creates any missing folders before the copy, because FileOutputStream needs
                    // the parent directory to exist.
                    backupDatabase.getParentFile().mkdirs();
                    backupDatabase.createNewFile();
                }
                synchronized (this) {
                    try (FileInputStream inStream = new FileInputStream(currentDatabase);
                         FileOutputStream outStream = new FileOutputStream(backupDatabase)) {
                        CoreFileIOManager.copyStream(inStream, outStream);
                    }
                }
            } catch (IOException e) {
                CoreErrorLogger.getInstance().logError("failed to backup database", e);
            }
        } else {
            CoreErrorLogger.getInstance().logError("App does not have a valid location to save database backups to. No backup made!!");
        }
    }

    private void addValidator(CoreEntryValidator validator) {
        // The first validator is held directly, and later ones are chained onto it in order.
        if (this.validator == null) {
            this.validator = validator;
        } else {
            this.validator.addValidator(validator);
        }
    }

    public synchronized void setCSVGenerator(CoreEventCSVGenerator generator) {
        this.csvGenerator = generator;
    }

    /**
     * Set the parser for parsing events and returning ContentValues with tags and values for insertion into the database.
     *
     * @param parser Parser to select
     */
    public synchronized void setEventParser(CoreEventParser parser) {
        this.parser = parser;
    }

    /**
     * Parses a string array using the current event parser.
     *
     * @param data String array to parse
     * @return ContentValues of the parsed event
     */
    public synchronized ContentValues parseEvent(String[] data) {
        if (parser == null) {
            return new ContentValues();
        } else {
            return parser.parse(data);
        }
    }

    /**
     * Writes database to csv after the given ID; NOTE: Header row will print every time.
     *
     * @param outStream OutputStream to which data will be written
     * @param id        Row ID after which data will be returned
     * @return ID of the most recent data (for future function calls that provide an id)
     */
    public synchronized int dumpDb(OutputStream outStream, int id) {
        // The id is placed into the SQL text as an int, and only rows tagged with this device's
        // ftid are included.
        List<ContentValues> content = getQueryContentAsContentValues("SELECT * FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " WHERE (" +
                CoreDatabaseEventDecorator._ID + ">" + id +
                " AND " +
                CoreDatabaseEvent.FTID + "= '" +
                CoreAppInformationManager.getDeviceID(context) +
                "')");
        String databaseRecord = csvGenerator.generateCSV(content);

        try {
            outStream.write(databaseRecord.getBytes());
        } catch (IOException e) {
            CoreErrorLogger.getInstance().logError(e);
            return id;
        }
        // When no rows are returned the input id comes back unchanged, so the next call resumes
        // from the same point.
        if (content.size() == 0) return id;
        else return getMaxIDFromContent(content);
    }

    /**
     * Writes all entries with the given local date to csv.
     *
     * @param outStream OutputStream to which data will be written
     * @param date      Local date of the entries to write
     * @return ID of the most recent data, or -1 if there is none
     */
    public synchronized int dumpDb(OutputStream outStream, String date) {
        List<ContentValues> content = getQueryContentAsContentValues("SELECT * FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " WHERE (" + CoreDatabaseEvent.LOCALDATE + "=?)", new String[]{date});
        String databaseRecord = csvGenerator.generateCSV(content);

        try {
            outStream.write(databaseRecord.getBytes());
        } catch (IOException e) {
            CoreErrorLogger.getInstance().logError(e);
            return -1;
        }
        // Returns -1 when no rows match the date.
        return getMaxIDFromContent(content);
    }

    private int getMaxIDFromContent(List<ContentValues> content) {
        int maxID = -1;
        //Get greatest _ID from query
        for (ContentValues value : content) {
            // Relies on _id being present in each row, which SELECT * provides.
            if (value.getAsInteger(CoreDatabaseEventDecorator._ID) > maxID) {
                maxID = value.getAsInteger(CoreDatabaseEventDecorator._ID);
            }
        }
        return maxID;
    }

    public synchronized ContentValues getMax(String column, ContentValues where) {
        String selectionStatement = "";
        String[] selectionArgs = new String[0];
        if (where != null && where.size() != 0) {
            selectionStatement = " WHERE " + getMatchesSQL(where);
            selectionArgs = getSelectionArgs(where);
        }
        // The alias keeps the result key equal to the column name. MAX over zero rows still yields
        // one row, holding that key with a null value.
        List<ContentValues> maxList = getQueryContentAsContentValues("SELECT MAX(" + column + ") as " + column + " FROM " + CoreDatabaseEventDecorator.TABLE_NAME + selectionStatement, selectionArgs);
        if (maxList.size() > 0 && maxList.get(0) != null) {
            return maxList.get(0);
        } else {
            return null;
        }
    }

    public synchronized long getCount(ContentValues where) {
        // A null or empty filter returns 0 instead of counting the whole table.
        if (where == null || where.size() == 0) return 0;
        SQLiteDatabase database = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(database, CoreDatabaseEventDecorator.TABLE_NAME, getMatchesSQL(where), getSelectionArgs(where));
    }

    public synchronized long getCount(String selection, String[] selectionArgs) {
        // The selection text is passed through unchanged; values belong in selectionArgs.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), CoreDatabaseEventDecorator.TABLE_NAME, selection, selectionArgs);
    }

    private static String getDatabasePath(Context context) {
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        return databaseFile.getAbsolutePath();
    }

    /**
     * Delete all entries from the Database
     */
    public synchronized void deleteAllEntries() {
        deleteAllEntries(getWritableDatabase());
    }

    /**
     * Delete all entries from the Database
     */
    public synchronized void deleteAllEntries(SQLiteDatabase writableDatabase) {
        // Closes the database that was passed in, after deleting.
        writableDatabase.execSQL("DELETE FROM " + CoreDatabaseEventDecorator.TABLE_NAME);
        writableDatabase.close();
    }

    /**
     * Performs a supplied query on the database.
     *
     * @param query SQL query
     * @return List of selected table entries in ContentValues
     */
    private List<ContentValues> getQueryContentAsContentValues(String query) {
        return getQueryContentAsContentValues(query, new String[0]);
    }

    /**
     * Selects all columns from the event table with the supplied clauses.
     *
     * @param sql           SQL clause following the table name
     * @param selectionArgs Arguments for the clause
     * @param orderBy       SQL clause appended at the end of the query
     * @return List of selected table entries in ContentValues, empty if the query fails
     */
    public synchronized List<ContentValues> getQueryContentAsContentValues(String sql, String[] selectionArgs, String orderBy) {
        // sql is the text after the table name, such as "WHERE task_name=?". Any failure yields an
        // empty list.
        String fullQuery = "SELECT * FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " " + sql + " " + orderBy;
        try {
            return getQueryContentAsContentValues(fullQuery, selectionArgs);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public List<ContentValues> getQueryContentAsContentValues(String query, String[] args) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(query, args);
        List<ContentValues> results = new LinkedList<>();
        // The do/while form lets moveToFirst consume the first row; an empty cursor adds nothing.
        if (cursor.moveToFirst()) {
            do {
                ContentValues tempRow = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, tempRow);
                results.add(tempRow);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    public boolean update(String sql, String[] args) {
        try {
            // Errors are logged and reported as false rather than thrown.
            this.getWritableDatabase().execSQL(sql, args);
            return true;
        } catch (Exception e) {
            CoreErrorLogger.getInstance().logError("Failed to write to database", e);
            return false;
        }
    }

    public synchronized boolean hasNewEvents(int lastEventId) {
        // _id and ftid are the literal values of _ID and FTID.
        String query = "SELECT * FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " WHERE (_id>" + lastEventId + " AND ftid= '" + CoreAppInformationManager.getDeviceID(context) + "')";
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(query, null);
        boolean result = c.moveToFirst();
        c.close();
        sqLiteDatabase.close();
        return result;
    }

    public String[] getAllUniqueColumns(String column, String startDate, String startTime) {
        // localdate and localtime are compared as TEXT, so their stored format must sort in time
        // order.
        String query = "SELECT DISTINCT " + column + " FROM " + CoreDatabaseEventDecorator.TABLE_NAME + " WHERE (localdate > ? OR (localdate = ? AND localtime >= ?)) GROUP BY " + column;
        List<ContentValues> rows = getQueryContentAsContentValues(query, new String[]{startDate, startDate, startTime});
        List<String> uniqueColumns = new ArrayList<>();
        for (ContentValues value : rows) {
            // Values are read back under the requested column. Null and empty values are dropped.
            String curColValue = value.getAsString(column);
            if (curColValue != null && !curColValue.isEmpty()) {
                uniqueColumns.add(curColValue);
            }
        }
        return uniqueColumns.toArray(new String[0]);
    }

    public synchronized CoreDatabaseEvent getEventContract() {
        return eventContract;
    }

    /**
     * Not synchronized, so it reads runningBackup without the object lock.
     */
    public boolean isRunningBackups() {
        return runningBackup != null;
    }
}
