package net.meltario.employeeManagement.piece;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.meltario.core.coreUtils.CoreContentValueUtils;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.databaseManagment.CoreDatabaseEvent;
import net.meltario.core.databaseManagment.CoreDatabaseManager;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.employeeManagement.CacheItem;
import net.meltario.employeeManagement.EmployeeContentValueUtils;
import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.employeeManagement.EmployeeSettingsManager;

/**
 * Pieces manager
 *
 * The <tt>PieceDatabaseManager</tt> handles all interactions with the database and should be utilized as such.
 *
 */
public class PieceDatabaseManager extends CoreDatabaseManager {

    //The employee is not known to the employee library
    public static final int CODE_EMPLOYEE_NOT_FOUND = -402;
    //The data provided by the event could not be interpreted correctly.
    public static final int CODE_UNRECOGNIZABLE_ENTRY = -403;

    //Tag for the value of the piece entry (e.g. event -> Log)
    public static final String LOG = "Log";

    //Tag for data stored to storage.
    public static final String STORAGE_TAG = "pieceDatabaseManager";

    /**
     * Both caches hold unfiltered rows for one key each: badge number or task name. A key is
     * filled by its first query, and later inserts are added only once that key exists.
     */
    private Map<String, CacheItem<List<ContentValues>>> employeeEntryCache = new HashMap<>();
    private Map<String, CacheItem<List<ContentValues>>> taskEntryCache = new HashMap<>();

    private EmployeeLibrary employees;
    private CoreTaskLibrary taskLibrary;
    private EmployeeSettingsManager settings;

    /**
     * Constructs a new instance of this class using an employee library.
     *
     * @param employees an employee library of the application will be inserting pieces for
     * @param taskLibrary the manager for all task requests
     * @param settings settings for the current application
     */
    public PieceDatabaseManager(EmployeeLibrary employees, CoreTaskLibrary taskLibrary, EmployeeSettingsManager settings) {
        this.employees = employees;
        this.taskLibrary = taskLibrary;
        this.settings = settings;
    }

    @Override
    public boolean canAddEvent(ContentValues contentValues) {
        // Null-safe. Only rows whose "event" is exactly "Log" are accepted.
        return contentValues != null && contentValues.containsKey("event") &&
                LOG.equals(contentValues.getAsString("event"));
    }

    @Override
    public long addRawEvent(ContentValues event) {
        // Requires task_name, badge and data. The "employee" value is not required here, but it is
        // split on commas when present.
        if(event.containsKey("task_name") &&
                event.containsKey("badge") &&
                event.containsKey("data")) {

            String taskNameKey = CoreContentValueUtils.getTaskName(event);
            String badgeNumber = CoreContentValueUtils.getNotNullValue(event, "badge");
            String employeeData = CoreContentValueUtils.getNotNullValue(event, "employee");
            String[] splitEmployee = employeeData.split(",");

            // A value such as "a,b,c" splits into three parts and registers an unknown badge. Any
            // other part count leaves the library unchanged, and the entry is still stored.
            if(splitEmployee.length == 3 && !employees.hasEmployee(badgeNumber)) {
                employees.addEmployee(badgeNumber, splitEmployee[0], splitEmployee[1], splitEmployee[2]);
            }

            return addValuesWithCache(event, badgeNumber, taskNameKey);
        }
        // Returned without touching the database.
        return CODE_UNRECOGNIZABLE_ENTRY;
    }

    /**
     * Writes piece data from a scanned barcode to the database.
     *
     * @param badgeNumber the employee's badge number
     * @param time the date and time of the entry
     * @param latitude the device's latitude
     * @param longitude the device's longitude
     * @param ftid the FTID of the employee
     * @param taskNameKey the task the piece occurred into
     * @param extraKeys names for other data in the schema if present
     * @param extraValues contents values mapping to their corresponding extraKeys from index 0
     * @param scanCount the number of containers scanned
     * @param lastScanned the last barcode that occurred
     * @return the result from the database adding the values
     */
    public long writePieceEntry(String badgeNumber, CoreDateTime time, double latitude, double longitude,
                                String ftid, String taskNameKey, String[] extraKeys, String[] extraValues,
                                double scanCount, String lastScanned) {
        // Passes null weight and rate identifier, so the tare and rate_identifier columns are left
        // out of the row.
        return writePieceEntry(badgeNumber, time, latitude, longitude, ftid, taskNameKey,
                extraKeys, extraValues, scanCount, null, lastScanned, null);
    }

    /**
     * Writes a piece entry to the database with all available data
     *
     * @param badgeNumber the employee's badge number
     * @param time the date and time of the entry
     * @param latitude the device's latitude
     * @param longitude the device's longitude
     * @param ftid the FTID of the employee
     * @param taskNameKey the task the piece occurred into
     * @param extraKeys names for other data in the schema if present
     * @param extraValues contents values mapping to their corresponding extraKeys from index 0
     * @param scanCount the number of containers scanned
     * @param weight the tare weight stored with the entry
     * @param lastScanned the last barcode that occurred
     * @param rateIdentifier the rate identifier for rate based scanning
     *
     * @return the result from the database adding the values
     */
    public long writePieceEntry(String badgeNumber, CoreDateTime time, double latitude, double longitude,
                                String ftid, String taskNameKey, String[] extraKeys, String[] extraValues,
                                double scanCount, Double weight, String lastScanned, String rateIdentifier) {
        // An unknown badge is rejected before anything is written.
        if (!employees.hasEmployee(badgeNumber)) {
            return CODE_EMPLOYEE_NOT_FOUND;
        }

        ContentValues values = new ContentValues();
        // The local date and time are what the read queries filter and sort on. The UTC values
        // below are stored alongside them.
        values.put("localdate", time.getCurrentDate());
        values.put("localtime", time.getCurrentTime());

        //Start by inserting the values needed from all devices
        values.put("date", time.getCurrentUTCDate());
        values.put("time", time.getCurrentUTCTime());
        values.put("ftid", ftid);
        values.put("lat", String.valueOf(latitude));
        values.put("lon", String.valueOf(longitude));

        // Fills every slot up to the shorter of the two index arrays. Extras beyond that are
        // dropped, and missing slots get empty strings, so each row carries every list column.
        // Both extra arrays must be non-null.
        for (int i = 0; i < CoreDatabaseEvent.listNameIndexes.length
                && i < CoreDatabaseEvent.listValueIndexes.length; i++) {
            if (i < extraKeys.length && i < extraValues.length) {
                values.put(CoreDatabaseEvent.listNameIndexes[i], extraKeys[i]);
                values.put(CoreDatabaseEvent.listValueIndexes[i], extraValues[i]);
            } else {
                values.put(CoreDatabaseEvent.listNameIndexes[i], "");
                values.put(CoreDatabaseEvent.listValueIndexes[i], "");
            }
        }

        values.put("event", LOG);
        values.put("task_name", taskNameKey);
        values.put("task_type",
                taskLibrary.getTaskTypeOfTask(taskNameKey));
        // The scan count is stored as text and read back with getAsDouble in the totals below.
        values.put("data", String.valueOf(scanCount));
        values.put("badge", badgeNumber);
        values.put("employee",
                employees.getDatabaseNameOfID(badgeNumber));
        // Optional columns are only put when non-null. Rows without rate_identifier are skipped
        // when collecting container names.
        if(weight != null) {
            values.put(PieceDatabaseEvent.TARE, String.valueOf(weight));
        }
        if(lastScanned != null) {
            values.put(PieceDatabaseEvent.BARCODE_ID, lastScanned);
        }
        if(rateIdentifier != null) {
            values.put(PieceDatabaseEvent.RATE_IDENTIFIER, rateIdentifier);
        }
        return addValuesWithCache(values, badgeNumber, taskNameKey);
    }

    /**
     * A negative result means the insert failed and the caches stay unchanged. On success the same
     * ContentValues object is added, but only to caches already loaded for that badge or task.
     */
    private long addValuesWithCache(ContentValues values, String badgeNumber, String taskNameKey) {
        long result = getCoreDatabaseInstance().addEntry(values);
        if(result >= 0) {
            if(employeeEntryCache.containsKey(badgeNumber)) {
                employeeEntryCache.get(badgeNumber).getData().add(0, values);
            }

            if(taskEntryCache.containsKey(taskNameKey)) {
                taskEntryCache.get(taskNameKey).getData().add(values);
            }
        }
        return result;
    }

    public List<ContentValues> getRawPieceEntries(String badgeNumber, CoreDateTime date) {
        if(!employees.hasEmployee(badgeNumber)) {
            return new ArrayList<>();
        }

        // Cached rows still go through filterCurrent on every read, just like freshly queried
        // rows.
        if(employeeEntryCache.containsKey(badgeNumber) && employeeEntryCache.get(badgeNumber).isCurrent()) {
            return EmployeeContentValueUtils.filterCurrent(
                    employeeEntryCache.get(badgeNumber).getData(), settings);
        }

        // Matches the given local date and the one 24 hours earlier. For a date on the 2nd, this
        // covers the 2nd and the 1st. Rows come newest first.
        List<ContentValues> values =
                getCoreDatabaseInstance().getQueryContentAsContentValues(
                        "WHERE (event=? AND badge=? AND (localdate=? OR localdate=?))",
                        new String[] {
                                LOG,
                                badgeNumber,
                                date.getCurrentDate(),
                                date.addTime(Calendar.HOUR, -24).getCurrentDate()}, //Get all the entries from the day before
                        "ORDER BY localdate DESC, localtime DESC");

        // The unfiltered query result is cached, and filtering is applied on each read.
        employeeEntryCache.put(badgeNumber, new CacheItem<>(values, date.getCurrentDateParsable(), settings));
        return EmployeeContentValueUtils.filterCurrent(values, settings);
    }

    public String[][] getAllPieceEntries(String badgeNumber, CoreDateTime date) {
        if(!employees.hasEmployee(badgeNumber)) {
            // An unknown badge yields an empty array, never null.
            return new String[0][0];
        }
        return EmployeeContentValueUtils.convertToStandardStringArray(getRawPieceEntries(badgeNumber, date));
    }

    public String[][] getAllPieceEntries(CoreDateTime date) {
        // Time mode -1 reads only the given local date. Mode -2 reads the given date plus the date
        // at the start of the interval. Any other mode returns an empty array.
        if(settings.getTimeMode() == EmployeeSettingsManager.MODE_DAILY) {
            ContentValues constraints = new ContentValues();
            constraints.put("localdate", date.getCurrentDate());
            constraints.put("event", LOG);
            return EmployeeContentValueUtils.convertToStandardStringArray(
                    getCoreDatabaseInstance().getAllEntryDetails(constraints, true));
        } else if(settings.getTimeMode() == EmployeeSettingsManager.MODE_TIME) {
            // Only two localdate values are matched. With an interval over 48 hours, the dates in
            // between are not read.
            List<ContentValues> values =
                    getCoreDatabaseInstance().getQueryContentAsContentValues(
                            "WHERE (event=? AND (localdate=? OR localdate=?))",
                            new String[] {
                                    LOG,
                                    date.getCurrentDate(),
                                    date.addTime(Calendar.HOUR,
                                            -1 * settings.getTimeIntervalHours()).getCurrentDate()},
                            "ORDER BY localdate, localtime");

            values = EmployeeContentValueUtils.filterCurrent(values, settings);
            return EmployeeContentValueUtils.convertToStandardStringArray(values);
        }

        return new String[0][0];
    }

    public String[][] getAllPieceEntriesOfTask(String taskNameKey, CoreDateTime date) {
        return EmployeeContentValueUtils
                .convertToStandardStringArray(getAllRawPieceEntriesOfTask(taskNameKey, date));
    }

    private List<ContentValues> getAllRawPieceEntriesOfTask(String taskNameKey, CoreDateTime date) {
        if(taskEntryCache.containsKey(taskNameKey) && taskEntryCache.get(taskNameKey).isCurrent()) {
            return EmployeeContentValueUtils.filterCurrent(taskEntryCache.get(taskNameKey).getData(),
                    settings);
        }

        // Ordered oldest first, unlike the per-employee query.
        List<ContentValues> values =
                getCoreDatabaseInstance().getQueryContentAsContentValues(
                        "WHERE (event=? AND task_name=? AND (localdate=? OR localdate=?))",
                        new String[] {
                                LOG,
                                taskNameKey,
                                date.getCurrentDate(),
                                date.addTime(Calendar.HOUR,
                                -1 * settings.getTimeIntervalHours()).getCurrentDate()}, //Include entries from the start of the time interval
                        "ORDER BY localdate, localtime");

        taskEntryCache.put(taskNameKey, new CacheItem<>(values, date.getCurrentDateParsable(), settings));
        return EmployeeContentValueUtils.filterCurrent(values, settings);
    }

    public double getEmployeeTotalOnDay(String badgeNumber, CoreDateTime date, String taskNameKey) {
        double total = 0;
        List<ContentValues> allEntries = getRawPieceEntries(badgeNumber, date);

        for(ContentValues aPotentialEntry: allEntries) {
            // A null task name gives a total of 0.
            if(taskNameKey != null && taskNameKey.equals(aPotentialEntry.getAsString("task_name"))) {
                total += aPotentialEntry.getAsDouble("data");
            }
        }
        return total;
    }

    public double getEmployeeContainerWeighTotalOnDay(String badgeNumber, CoreDateTime date,
                                                                   String rateIdentifier) {
        double total = 0;
        List<ContentValues> allEntries = getRawPieceEntries(badgeNumber, date);

        for(ContentValues aPotentialEntry: allEntries) {
            if(rateIdentifier != null && rateIdentifier.equals(
                    aPotentialEntry.getAsString(PieceDatabaseEvent.RATE_IDENTIFIER))) {
                total += aPotentialEntry.getAsDouble("data");
            }
        }
        return total;
    }

    public int getEmployeeContainerTotalOnDay(String badgeNumber, CoreDateTime date, String taskNameKey) {
        int total = 0;
        List<ContentValues> allEntries = getRawPieceEntries(badgeNumber, date);

        for(ContentValues aPotentialEntry: allEntries) {
            if(taskNameKey != null && taskNameKey.equals(aPotentialEntry.getAsString("task_name"))) {
                // Counts matching entries; it does not sum their data.
                total += 1;
            }
        }
        return total;
    }

    public double getEmployeeContainerTotalOnDay(String taskNameKey, CoreDateTime date) {
        double total = 0;
        List<ContentValues> allEntries = getAllRawPieceEntriesOfTask(taskNameKey, date);

        for(ContentValues aPotentialEntry: allEntries) {
            // Sums the reciprocal of each entry's data, so data values 2 and 4 give 0.75. A data
            // value of 0 gives Infinity.
            total += 1/aPotentialEntry.getAsDouble("data");
        }
        return total;
    }

    public String[] getContainerNamesLoggedByEmployee(String employeeNumber, CoreDateTime date) {
        List<ContentValues> values =
                EmployeeContentValueUtils.filterCurrent(
                        getRawPieceEntries(employeeNumber, date), settings);

        // A TreeSet drops duplicate names and returns them sorted.
        TreeSet<String> nameList = new TreeSet<>();

        for(ContentValues contentValues: values) {
            String rateIdentifier = contentValues.getAsString(PieceDatabaseEvent.RATE_IDENTIFIER);
            //Entries written without a rate identifier have no container name
            if(rateIdentifier != null) {
                nameList.add(rateIdentifier);
            }
        }

        return nameList.toArray(new String[nameList.size()]);
    }

    public double getEmployeeTotalForTaskContainer(String taskNameKey, String employeeNumber, String rateIdentifier,
                                                   CoreDateTime date) {
        double total = 0;
        List<ContentValues> values =
                EmployeeContentValueUtils.filterCurrent(
                        getRawPieceEntries(employeeNumber, date), settings);

        for(ContentValues contentValues: values) {
            // Both rateIdentifier and taskNameKey must be non-null.
            if(rateIdentifier.equals(contentValues.getAsString(PieceDatabaseEvent.RATE_IDENTIFIER))
                    && taskNameKey.equals(contentValues.getAsString("task_name"))) {
                total += contentValues.getAsDouble("data");
            }
        }
        return total;
    }


    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }


}
