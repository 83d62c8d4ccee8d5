package net.meltario.employeeManagement.hourly;

import android.content.ContentValues;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.meltario.core.coreUtils.CoreAppInformationManager;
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
 * A database Manager object that stores time clock entries.
 */
public class HourlyDatabaseManager extends CoreDatabaseManager {

    public static final String STORAGE_TAG = "hourlyDatabaseManager";
    public static final String CLOCK_IN = "Clock In";
    public static final String CLOCK_OUT = "Clock Out";
    /**
     * Error codes are negative so they cannot be mistaken for a row id, which writeClockEntry
     * returns on success.
     */
    public static final int CODE_EMPLOYEE_NOT_FOUND = -402;
    public static final int CODE_UNRECOGNIZABLE_ENTRY = -413;
    /**
     * States returned by getClockStatus, not by the write methods.
     */
    public static final int STATE_CLOCKED_IN = -410;
    public static final int STATE_CLOCKED_OUT = -411;
    public static final int STATE_NO_CLOCK_ENTRY = -412;
    private EmployeeSettingsManager settings;
    private EmployeeLibrary employees;
    private CoreTaskLibrary taskLibrary;
    /**
     * Keyed by employee id; holds the newest clock event so status checks can skip a query while
     * the item is current.
     */
    private Map<String, CacheItem<ContentValues>> lastClockEventCache = new HashMap<>();
    private Map<String, CacheItem<List<ContentValues>>> employeeClockEventsCache = new HashMap<>();
    /**
     * Keyed by task name; entries are appended here on every successful write for a task already
     * present.
     */
    private Map<String, CacheItem<List<ContentValues>>> taskClockEventsCache = new HashMap<>();

    /**
     * @param employees      A library of employees.
     * @param taskLibrary    A library of tasks.
     * @param settingsHelper The settings manager to retrieve data.
     */
    public HourlyDatabaseManager(EmployeeLibrary employees, CoreTaskLibrary taskLibrary, EmployeeSettingsManager settingsHelper) {
        super();
        this.employees = employees;
        this.settings = settingsHelper;
        this.taskLibrary = taskLibrary;
    }

    /**
     * @return a unique tag to help store this object while preserving settings between launches.
     */
    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    /**
     * @param newEntry A set of ContentValues that can be used by the manager to add an entry.
     * @return true if the clock entry can be added to the Database.
     */
    @Override
    public boolean canAddEvent(ContentValues newEntry) {
        // Only an event string exactly equal to CLOCK_IN or CLOCK_OUT is accepted; a null entry or
        // missing key gives false.
        return newEntry != null && newEntry.containsKey("event") && (CLOCK_IN.equals(newEntry.getAsString("event")) || CLOCK_OUT.equals(newEntry.getAsString("event")));
    }

    /**
     * Makes sure that the data has all the required fields.
     *
     * @param values The values to add.
     * @return The row of the new entry.
     */
    @Override
    public long addRawEvent(ContentValues values) {
        // task_name, badge and data must all be present; otherwise the entry is rejected with
        // CODE_UNRECOGNIZABLE_ENTRY and nothing is written.
        if (values.containsKey("task_name") && values.containsKey("badge") && values.containsKey("data")) {
            String taskName = CoreContentValueUtils.getTaskName(values);
            String badge = CoreContentValueUtils.getNotNullValue(values, "badge");
            String employee = CoreContentValueUtils.getNotNullValue(values, "employee");
            String[] employeeName = employee.split(",");
            // The employee is registered only when the field splits into exactly three
            // comma-separated parts and the badge is not known yet.
            if (employeeName.length == 3 && !employees.hasEmployee(badge))
                employees.addEmployee(badge, employeeName[0], employeeName[1], employeeName[2]);
            return addValuesWithCache(values, badge, taskName);
        }
        return CODE_UNRECOGNIZABLE_ENTRY;
    }

    /**
     * Writes a clock in entry for the task named at the current time.
     *
     * @param employeeID The id of the employee.
     * @param latitude   The latitude of the entry.
     * @param longitude  The longitude of the entry.
     * @param deviceName The device tag of the entry.
     * @param taskName   The name of the task being clocked in.
     * @param listNames  The names of the fields.
     * @param listValues The values of the fields.
     * @return the row of the entry.
     */
    public long writeClockInEntry(String employeeID, double latitude, double longitude, String deviceName, String taskName, String[] listNames, String[] listValues) {
        return writeClockEntry(employeeID, latitude, longitude, deviceName, taskName, listNames, listValues, CLOCK_IN);
    }

    /**
     * Writes a clock in entry for the task named at the given time.
     *
     * @param employeeID The id of the employee.
     * @param latitude   The latitude of the entry.
     * @param longitude  The longitude of the entry.
     * @param deviceName The device tag of the entry.
     * @param taskName   The name of the task being clocked in.
     * @param listNames  The names of the fields.
     * @param listValues The values of the fields.
     * @return the row of the entry.
     */
    public long writeClockInEntry(String employeeID, CoreDateTime time, double latitude, double longitude, String deviceName, String taskName, String[] listNames, String[] listValues) {
        return writeClockEntry(employeeID, time, latitude, longitude, deviceName, taskName, listNames, listValues, CLOCK_IN);
    }

    /**
     * Writes a clock out entry for the task named at the current time.
     *
     * @param employeeID The id of the employee.
     * @param latitude   The latitude of the entry.
     * @param longitude  The longitude of the entry.
     * @param deviceName The device tag of the entry.
     * @param taskName   The name of the task being clocked out.
     * @param listNames  The names of the fields.
     * @param listValues The values of the fields.
     * @return the row of the entry.
     */
    public long writeClockOutEntry(String employeeID, double latitude, double longitude, String deviceName, String taskName, String[] listNames, String[] listValues) {
        return writeClockEntry(employeeID, latitude, longitude, deviceName, taskName, listNames, listValues, CLOCK_OUT);
    }

    /**
     * Writes a clock out entry for the task named at the given time.
     *
     * @param employeeID The id of the employee.
     * @param latitude   The latitude of the entry.
     * @param longitude  The longitude of the entry.
     * @param deviceName The device tag of the entry.
     * @param taskName   The name of the task being clocked out.
     * @param listNames  The names of the fields.
     * @param listValues The values of the fields.
     * @return the row of the entry.
     */
    public long writeClockOutEntry(String employeeID, CoreDateTime time, double latitude, double longitude, String deviceName, String taskName, String[] listNames, String[] listValues) {
        return writeClockEntry(employeeID, time, latitude, longitude, deviceName, taskName, listNames, listValues, CLOCK_OUT);
    }

    /**
     * Reviews the database and provides the current status of the employee.
     *
     * @param employeeID  The id of the employee being reviewed.
     * @param currentTime The current time.
     * @return the state of the employee as an integer value of the constants of this object.
     */
    public int getClockStatus(String employeeID, CoreDateTime currentTime) {
        ContentValues latest = getLastClockEvent(employeeID, currentTime);
        // An empty ContentValues from getLastClockEvent means no clock event was found in the
        // current window.
        if (latest.keySet().isEmpty())
            return STATE_NO_CLOCK_ENTRY;
        if (CLOCK_IN.equals(latest.get("event"))) {
            return STATE_CLOCKED_IN;
        } else if (CLOCK_OUT.equals(latest.getAsString("event"))) {
            return STATE_CLOCKED_OUT;
        } else
            return STATE_NO_CLOCK_ENTRY;
    }

    /**
     * Locates the last clock event and returns the time of the event .
     *
     * @param employeeID  The id of the employee being reviewed.
     * @param currentTime The current time.
     * @return The time of the latest clock event.
     */
    public CoreDateTime getLastClockEventTime(String employeeID, CoreDateTime currentTime) {
        ContentValues latest = getLastClockEvent(employeeID, currentTime);
        if (latest.keySet().size() == 0)
            return null;
        return CoreAppInformationManager.parseDateFromString(CoreContentValueUtils.getParsableTime(latest));
    }

    /**
     * Locates the last clock event of the employee.
     *
     * @param employeeID  The id of the employee being reviewed.
     * @param currentTime The current time.
     * @return The content values of the last clock event.
     */
    private ContentValues getLastClockEvent(String employeeID, CoreDateTime currentTime) {
        // A cache hit is used only while the item reports itself current; a stale item falls
        // through to a new query.
        if (lastClockEventCache.containsKey(employeeID) && lastClockEventCache.get(employeeID).isCurrent())
            return lastClockEventCache.get(employeeID).getData();
        List<ContentValues> latestEntry = new LinkedList<>();
        // Mode -1 looks only at entries dated today. Mode -2 also takes the date of the time
        // shifted back by the interval, so both dates are searched when the shift crosses midnight
        // and the same date twice when it does not. Any other mode leaves the list empty.
        if (settings.getTimeMode() == EmployeeSettingsManager.MODE_DAILY) {
            String[] parameters = new String[]{employeeID, currentTime.getCurrentDate(), CLOCK_IN, CLOCK_OUT};
            latestEntry = getCoreDatabaseInstance().getQueryContentAsContentValues("WHERE (badge=? AND localdate=? AND (event=? OR event=?))", parameters, "ORDER BY localdate DESC, localtime DESC");
        } else if (settings.getTimeMode() == EmployeeSettingsManager.MODE_TIME) {
            String[] parameters = new String[]{employeeID, currentTime.getCurrentDate(), currentTime.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1).getCurrentDate(), CLOCK_IN, CLOCK_OUT};
            latestEntry = EmployeeContentValueUtils.filterCurrent(getCoreDatabaseInstance().getQueryContentAsContentValues("WHERE (badge=? AND (localdate=? OR localdate=?) AND (event=? OR event=?))", parameters, "ORDER BY localdate DESC, localtime DESC"), this.settings);
        }
        // An empty result is not cached, so each call queries again until the employee has an
        // event.
        if (latestEntry.size() == 0) {
            return new ContentValues();
        }
        // The cache item is stamped with the event's own time, not the time of the query.
        lastClockEventCache.put(employeeID, new CacheItem<>(latestEntry.get(0), CoreContentValueUtils.getParsableTime(latestEntry.get(0)), settings));
        return latestEntry.get(0);
    }

    /**
     * Counts the time spent working on a task.
     *
     * @param employeeID  The id of the employee.
     * @param taskName    The name of the task working on.
     * @param currentTime The current time.
     * @return The time spent working on this task in seconds.
     */
    public long getHourlyTimeAsSeconds(String employeeID, String taskName, CoreDateTime currentTime) {
        List<ContentValues> source = new LinkedList<>();
        // Mode -1 reads every entry of the day, not only clock events; the event checks below skip
        // the others. Mode -2 is ordered newest first.
        if (settings.getTimeMode() == EmployeeSettingsManager.MODE_DAILY) {
            ContentValues filters = new ContentValues();
            filters.put("badge", employeeID);
            filters.put("localdate", currentTime.getCurrentDate());
            source = getCoreDatabaseInstance().getAllEntryDetails(filters, true);
        } else if (settings.getTimeMode() == EmployeeSettingsManager.MODE_TIME) {
            String[] parameters = new String[]{employeeID, currentTime.getCurrentDate(), currentTime.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1).getCurrentDate(), HourlyDatabaseManager.CLOCK_IN, HourlyDatabaseManager.CLOCK_OUT};
            source = EmployeeContentValueUtils.filterCurrent(getCoreDatabaseInstance().getQueryContentAsContentValues("WHERE (badge=? AND (localdate=? OR localdate=?) AND (event=? OR event=?))", parameters, "ORDER BY localdate DESC, localtime DESC"), this.settings);
        }
        boolean isClockedIn = false;
        String lastClockIn = "";
        long time = 0;
        // Walks the list from its last element to its first. A clock-in for this task opens a
        // span; the next clock-out, or clock-in for another task, closes it.
        for (int index = source.size() - 1; index >= 0; index--) {
            ContentValues item = source.get(index);
            if (getAsClockEvent(item) == HourlyDatabaseManager.STATE_CLOCKED_IN && CoreContentValueUtils.getTaskName(item).equals(taskName) && !isClockedIn) {
                isClockedIn = true;
                lastClockIn = CoreContentValueUtils.getParsableTime(item);
            }
            if ((getAsClockEvent(item) == HourlyDatabaseManager.STATE_CLOCKED_OUT || (getAsClockEvent(item) == HourlyDatabaseManager.STATE_CLOCKED_IN && !CoreContentValueUtils.getTaskName(item).equals(taskName))) && isClockedIn) {
                long elapsedTime = CoreAppInformationManager.getTimeDifferenceInSeconds(lastClockIn, CoreContentValueUtils.getParsableTime(item));
                // Zero or negative differences are dropped, so a pair visited out of time order
                // adds nothing.
                if (elapsedTime > 0) {
                    time += elapsedTime;
                }
                isClockedIn = false;
            }
        }
        // A span still open after the loop is counted up to the device clock now, not up to
        // currentTime.
        if (isClockedIn && !lastClockIn.isEmpty()) {
            long elapsedTime = CoreAppInformationManager.getTimeDifferenceInSeconds(lastClockIn, CoreAppInformationManager.getDateTime().getCurrentDateParsable());
            if (elapsedTime > 0)
                time += elapsedTime;
        }
        return time;
    }

    /**
     * Makes the source string be converted as an Integer Clock State.
     *
     * @param source The source ContentValues to filter.
     * @return The clock activity or state.
     */
    private int getAsClockEvent(ContentValues source) {
        if (CLOCK_IN.equals(source.getAsString("event"))) {
            return STATE_CLOCKED_IN;
        } else if (CLOCK_OUT.equals(source.getAsString("event"))) {
            return STATE_CLOCKED_OUT;
        } else
            return STATE_NO_CLOCK_ENTRY;
    }

    /**
     * Returns all the time clock entries of an employee for the current day and the previous day.
     *
     * @param employeeID  The id of the employee.
     * @param currentTime The current time.
     * @return A list of ContentValues with the filtered entries.
     */
    public List<ContentValues> getAllRawTimeClocks(String employeeID, CoreDateTime currentTime) {
        // Cached lists are filtered again on each hit because entries added by
        // addValuesWithCache, or older ones, may fall outside the current window.
        if (employeeClockEventsCache.containsKey(employeeID) && employeeClockEventsCache.get(employeeID).isCurrent())
            return EmployeeContentValueUtils.filterCurrent(employeeClockEventsCache.get(employeeID).getData(), this.settings);
        // Always spans today and the date 24 hours back, whatever the time mode.
        String[] parameters = new String[]{employeeID, currentTime.getCurrentDate(), currentTime.addTime(Calendar.HOUR, -24).getCurrentDate(), HourlyDatabaseManager.CLOCK_IN, HourlyDatabaseManager.CLOCK_OUT};
        List<ContentValues> source = removeNonClockEntries(EmployeeContentValueUtils.filterCurrent(getCoreDatabaseInstance().getQueryContentAsContentValues("WHERE (badge=? AND (localdate=? OR localdate=?) AND (event=? OR event=?))", parameters, "ORDER BY localdate DESC, localtime DESC"), this.settings));
        employeeClockEventsCache.put(employeeID, new CacheItem<>(source, currentTime.getCurrentDateParsable(), this.settings));
        return source;
    }

    /**
     * Returns all the time clock entries of an employee for the current day and the previous day.
     *
     * @param employeeID  The id of the employee.
     * @param currentTime The current time.
     * @return An array of row string arrays of the filtered entries.
     */
    public String[][] getAllTimeClocks(String employeeID, CoreDateTime currentTime) {
        return EmployeeContentValueUtils.convertToStandardStringArray(getAllRawTimeClocks(employeeID, currentTime));
    }

    /**
     * Returns all the time clock entries of the table for the current time period.
     *
     * @param currentTime The current time.
     * @return An array of row string arrays of entries.
     */
    public String[][] getAllTimeClocks(CoreDateTime currentTime) {
        List<ContentValues> source = new LinkedList<>();
        if (settings.getTimeMode() == EmployeeSettingsManager.MODE_DAILY) {
            ContentValues filters = new ContentValues();
            filters.put("localdate", currentTime.getCurrentDate());
            source = getCoreDatabaseInstance().getAllEntryDetails(filters, true);
        } else if (settings.getTimeMode() == EmployeeSettingsManager.MODE_TIME) {
            // Unlike the employee queries, this one has no badge filter and returns every
            // employee's clock events.
            String[] parameters = new String[]{currentTime.getCurrentDate(), currentTime.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1).getCurrentDate(), HourlyDatabaseManager.CLOCK_IN, HourlyDatabaseManager.CLOCK_OUT};
            source = EmployeeContentValueUtils.filterCurrent(getCoreDatabaseInstance().getQueryContentAsContentValues("WHERE (localdate=? OR localdate=?) AND (event=? OR event=?)", parameters, "ORDER BY localdate DESC, localtime DESC"), this.settings);
        }
        return EmployeeContentValueUtils.convertToStandardStringArray(removeNonClockEntries(source));
    }

    /**
     * Returns all the time clock entries of a task for the current day and the previous day.
     *
     * @param taskName    The name of the task.
     * @param currentTime The current time.
     * @return A list of ContentValues with the filtered entries.
     */
    private List<ContentValues> getAllRawTimeClocksOfTask(String taskName, CoreDateTime currentTime) {
        // This hit checks only that the task is cached, not isCurrent; the stored list is only
        // narrowed by filterCurrent.
        if (taskClockEventsCache.containsKey(taskName))
            return EmployeeContentValueUtils.filterCurrent(taskClockEventsCache.get(taskName).getData(), this.settings);
        String[] parameters = new String[]{taskName, currentTime.getCurrentDate(), currentTime.addTime(Calendar.HOUR, -24).getCurrentDate(), HourlyDatabaseManager.CLOCK_IN, HourlyDatabaseManager.CLOCK_OUT};
        // The unfiltered list is cached and filterCurrent is applied on return, so entries
        // appended later also pass through the filter.
        List<ContentValues> source = removeNonClockEntries(getCoreDatabaseInstance().getQueryContentAsContentValues("WHERE (task_name=? AND (localdate=? OR localdate=?) AND (event=? OR event=?))", parameters, "ORDER BY localdate DESC, localtime DESC"));
        taskClockEventsCache.put(taskName, new CacheItem<>(source, currentTime.getCurrentDateParsable(), this.settings));
        return EmployeeContentValueUtils.filterCurrent(source, this.settings);
    }

    /**
     * Returns all the time clock entries of a task for the current day and the previous day.
     *
     * @param taskName    The name of the task.
     * @param currentTime The current time.
     * @return An array of row string arrays of the filtered entries.
     */
    public String[][] getAllTimeClocksOfTask(String taskName, CoreDateTime currentTime) {
        return EmployeeContentValueUtils.convertToStandardStringArray(getAllRawTimeClocksOfTask(taskName, currentTime));
    }

    /**
     * Iterates through the ContentValues and removes all the entries that are not clock entries.
     *
     * @param source The entries to filter.
     * @return A list of ContentValues that are clock entries.
     */
    private List<ContentValues> removeNonClockEntries(List<ContentValues> source) {
        List<ContentValues> results = new LinkedList<>();
        for (ContentValues target : source) {
            int clockStatus = getAsClockEvent(target);
            if (clockStatus == HourlyDatabaseManager.STATE_CLOCKED_IN || clockStatus == HourlyDatabaseManager.STATE_CLOCKED_OUT) {
                results.add(target);
            }
        }
        return results;
    }

    /**
     * Takes the employee ID and creates the objects to send to the database.
     *
     * @param employeeID  The id of the employee.
     * @param latitude    The latitude of the position.
     * @param longitude   The longitude of the position.
     * @param deviceTag   The device tag of where the entry was done.
     * @param taskName    The name of the task.
     * @param lineNames   The names of the columns.
     * @param lineValues  The values of the columns.
     * @param clockAction The type of clock (clock In / clock out).
     * @return The row of the operation. If below 0 error, if above success.
     */
    public long writeClockEntry(String employeeID, double latitude, double longitude, String deviceTag, String taskName, String[] lineNames, String[] lineValues, String clockAction) {
        // The time is taken here, at the moment of the call.
        CoreDateTime time = CoreAppInformationManager.getDateTime();
        return writeClockEntry(employeeID, time, latitude, longitude, deviceTag, taskName, lineNames, lineValues, clockAction);
    }

    /**
     * Takes the employee ID and creates the objects to send to the database.
     *
     * @param employeeID  The id of the employee.
     * @param latitude    The latitude of the position.
     * @param longitude   The longitude of the position.
     * @param deviceTag   The device tag of where the entry was done.
     * @param taskName    The name of the task.
     * @param lineNames   The names of the columns.
     * @param lineValues  The values of the columns.
     * @param clockAction The type of clock (clock In / clock out).
     * @return The row of the operation. If below 0 error, if above success.
     */
    public long writeClockEntry(String employeeID, CoreDateTime time, double latitude, double longitude, String deviceTag, String taskName, String[] lineNames, String[] lineValues, String clockAction) {
        if (!employees.hasEmployee(employeeID)) {
            // The employee name is not in the list. Stop the process.
            return CODE_EMPLOYEE_NOT_FOUND;
        }
        ContentValues entryValues = new ContentValues();
        // Local date and time are stored alongside the UTC pair; the window queries match on
        // localdate and sort on localdate and localtime.
        entryValues.put("localdate", time.getCurrentDate());
        entryValues.put("localtime", time.getCurrentTime());
        entryValues.put("date", time.getCurrentUTCDate());
        entryValues.put("time", time.getCurrentUTCTime());
        entryValues.put("ftid", deviceTag);
        entryValues.put("lat", String.valueOf(latitude));
        entryValues.put("lon", String.valueOf(longitude));
        // Bounded by the shorter of the two column index arrays. Slots beyond the supplied lines
        // get "" so every list column is written. With 2 names and 5 slots, slots 3 to 5 are
        // blank. Values beyond the number of names are dropped.
        for (int index = 0; index < CoreDatabaseEvent.listNameIndexes.length && index < CoreDatabaseEvent.listValueIndexes.length; index++) {
            if (index < lineNames.length && index < lineValues.length) {
                entryValues.put(CoreDatabaseEvent.listNameIndexes[index], lineNames[index]);
                entryValues.put(CoreDatabaseEvent.listValueIndexes[index], lineValues[index]);
            } else {
                entryValues.put(CoreDatabaseEvent.listNameIndexes[index], "");
                entryValues.put(CoreDatabaseEvent.listValueIndexes[index], "");
            }
        }
        entryValues.put("task_name", taskName);
        entryValues.put("task_type", taskLibrary.getTaskTypeOfTask(taskName));
        entryValues.put("event", clockAction);
        entryValues.put("badge", employeeID);
        entryValues.put("employee", employees.getDatabaseNameOfID(employeeID));
        return addValuesWithCache(entryValues, employeeID, taskName);
    }

    /**
     * Adds the ContentValue entry to the database and adds it to all the caches with relation to the employee or the task.
     *
     * @param entryValues The entry to add to the database.
     * @param employeeID  The ID of the employee related to the entry.
     * @param taskName    The task clocked to the entry.
     * @return The row number of the value added. Returns below 0 if there is an error.
     */
    private long addValuesWithCache(ContentValues entryValues, String employeeID, String taskName) {
        // Caches change only when the row id is above 0; a failed write leaves them untouched.
        long result = getCoreDatabaseInstance().addEntry(entryValues);
        if (result > 0) {
            // The new entry replaces the cached latest event unless its time is earlier than
            // the cached one, as with a delayed entry written late.
            if (!lastClockEventCache.containsKey(employeeID) || CoreAppInformationManager.getTimeDifferenceInSeconds(CoreContentValueUtils.getParsableTime(lastClockEventCache.get(employeeID).getData()), CoreContentValueUtils.getParsableTime(entryValues)) >= 0)
                lastClockEventCache.put(employeeID, new CacheItem<>(entryValues, CoreContentValueUtils.getParsableTime(entryValues), settings));
            // Only lists already cached are added to; an uncached employee or task is loaded
            // from the database on the next read.
            if (employeeClockEventsCache.containsKey(employeeID))
                employeeClockEventsCache.get(employeeID).getData().add(0, entryValues);
            if (taskClockEventsCache.containsKey(taskName))
                taskClockEventsCache.get(taskName).getData().add(0, entryValues);
        }
        return result;
    }

}
