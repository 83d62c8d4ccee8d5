package net.meltario.employeeManagement.hourly;

import android.content.SharedPreferences;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.settingsManagement.CoreDelayedEntryManager;

/**
 * Wraps a delayed entry to an Hourly Database Object.
 */
public class DelayedHourlyEntry implements CoreDelayedEntryManager.CoreDelayedEntry {

    private static final String TAG_DEV_ID = "deviceID";
    private static final String TAG_LAT = "latitude";
    private static final String TAG_LON = "longitude";
    private static final String TAG_EMPLOYEE = "employeeID";
    private static final String TAG_CLOCK_TYPE = "clockType";
    private static final String TAG_TIME = "time";
    private static final String TAG_ID = "id";
    private static final String TAG_TASK_NAME = "taskName";
    private static final String TAG_LIST_NAMES = "listNames";
    private static final String TAG_LIST_VALUES = "listValues";
    /**
     * Separates the entry identifier from the field tag in every preference key, so one entry owns
     * nine keys sharing one prefix. save and delete must use the same tag set or keys are left
     * behind.
     */
    private static final String SEPARATOR = "<!>";
    private String clockType;
    private String deviceName;
    private String employeeID;
    private double latitude;
    private double longitude;
    private String taskName;
    private String[] listNames;
    private String[] listValues;
    private CoreDateTime time;
    private String identifier;
    private HourlyDatabaseManager manager;
    private boolean wasExecuted = false;

    /**
     * Loads a DelayedHourlyEntry from the shared preferences.
     *
     * @param id          The identifier of the entry.
     * @param preferences The preferences to read from.
     * @param manager     The manager of the task.
     */
    public DelayedHourlyEntry(String id, SharedPreferences preferences, HourlyDatabaseManager manager) {
        // Missing keys load as "" or 0. The list default ",,,," splits to an empty array because
        // split drops trailing empty strings, and writeClockEntry then fills every list column
        // with "". Coordinates come back as the float that save stored.
        this(preferences.getString(id + SEPARATOR + TAG_EMPLOYEE, ""),
                preferences.getFloat(id + SEPARATOR + TAG_LAT, 0),
                preferences.getFloat(id + SEPARATOR + TAG_LON, 0),
                preferences.getString(id + SEPARATOR + TAG_DEV_ID, ""),
                preferences.getString(id + SEPARATOR + TAG_TASK_NAME, ""),
                preferences.getString(id + SEPARATOR + TAG_LIST_NAMES, ",,,,").split(","),
                preferences.getString(id + SEPARATOR + TAG_LIST_VALUES, ",,,,").split(","),
                preferences.getString(id + SEPARATOR + TAG_CLOCK_TYPE, ""),
                CoreAppInformationManager.parseDateFromString(preferences.getString(id + SEPARATOR + TAG_TIME, "")),
                manager);
    }

    /**
     * Creates a new DelayedHourlyEntry.
     *
     * @param employeeID The id of the employee being clocking in/out.
     * @param latitude   The latitude of the device.
     * @param longitude  The longitude of the device.
     * @param deviceName The name of the device tag.
     * @param taskName   The name of the task.
     * @param listNames  The names of the columns in order.
     * @param listValues The values of the columns in order.
     * @param clockType  The type of clock (in / out)
     * @param time       The time of this entry.
     * @param manager    The manager of this task.
     */
    public DelayedHourlyEntry(String employeeID, double latitude, double longitude, String deviceName, String taskName, String[] listNames, String[] listValues, String clockType, CoreDateTime time, HourlyDatabaseManager manager) {
        this.employeeID = employeeID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceName = deviceName;
        this.taskName = taskName;
        this.listNames = listNames;
        this.listValues = listValues;
        this.clockType = clockType;
        this.time = time;
        this.manager = manager;
        // The id is the three parts joined with no separator, so two entries with the same
        // employee, task and time share one id and overwrite each other's keys. An entry loaded
        // from preferences recomputes this from the stored fields rather than keeping the id it
        // was loaded with.
        this.identifier = employeeID + taskName + time.getCurrentDateParsable();
    }

    /**
     * Executes the entry on the database stored in the manager.
     */
    @Override
    public long execute() {
        // Any result, including a negative error code from the manager, marks the entry as
        // executed.
        long result = manager.writeClockEntry(employeeID, time, latitude, longitude, deviceName, taskName, listNames, listValues, clockType);
        wasExecuted = true;
        return result;
    }

    /**
     * Saves the data of the entry to the shared preferences.
     *
     * @param preferences The preferences to store the entry in.
     */
    @Override
    public void save(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(identifier + SEPARATOR + TAG_EMPLOYEE, employeeID);
        // Stored as float, so a reloaded coordinate keeps only about seven significant digits and
        // may differ slightly from the double passed in.
        editor.putFloat(identifier + SEPARATOR + TAG_LAT, (float) latitude);
        editor.putFloat(identifier + SEPARATOR + TAG_LON, (float) longitude);
        editor.putString(identifier + SEPARATOR + TAG_DEV_ID, deviceName);
        editor.putString(identifier + SEPARATOR + TAG_TASK_NAME, taskName);
        // Joined with commas and split on commas when loaded. A name or value containing a comma
        // comes back as extra items, and trailing empty items are dropped.
        editor.putString(identifier + SEPARATOR + TAG_LIST_NAMES, combineString(listNames));
        editor.putString(identifier + SEPARATOR + TAG_LIST_VALUES, combineString(listValues));
        editor.putString(identifier + SEPARATOR + TAG_CLOCK_TYPE, clockType);
        editor.putString(identifier + SEPARATOR + TAG_TIME, time.getCurrentDateParsable());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Removes this element from the shared preferences.
     *
     * @param preferences The preferences to store the entry in.
     */
    @Override
    public void delete(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(identifier + SEPARATOR + TAG_EMPLOYEE);
        editor.remove(identifier + SEPARATOR + TAG_LAT);
        editor.remove(identifier + SEPARATOR + TAG_LON);
        editor.remove(identifier + SEPARATOR + TAG_DEV_ID);
        editor.remove(identifier + SEPARATOR + TAG_TASK_NAME);
        editor.remove(identifier + SEPARATOR + TAG_LIST_NAMES);
        editor.remove(identifier + SEPARATOR + TAG_LIST_VALUES);
        editor.remove(identifier + SEPARATOR + TAG_CLOCK_TYPE);
        editor.remove(identifier + SEPARATOR + TAG_TIME);
        editor.apply();
    }

    /**
     * Takes an array of strings and joins them with a comma.
     *
     * @param array The array to combine.
     * @return The combined string.
     */
    private static String combineString(String[] array) {
        // Reverses the split(",") done on load. An empty array gives "", and a null element is
        // appended as the text "null".
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String s : array) {
            if (first) {
                first = false;
            } else {
                builder.append(",");
            }
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * @return The type of clock.
     */
    public String getClockType() {
        return clockType;
    }

    /**
     * @return The name of the device tag.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @return The id of the employee being clocked.
     */
    public String getEmployeeID() {
        return employeeID;
    }

    /**
     * @return The time of the entry.
     */
    @Override
    public CoreDateTime getExecutionTime() {
        return time;
    }

    /**
     * @return A unique id of this entry.
     */
    @Override
    public String getID() {
        return this.identifier;
    }

    /**
     * @return The latitude tag of the device that entered the entry.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @return The line names of the entry
     */
    public String[] getListNames() {
        // Returns the stored array itself, so changes made by the caller alter this entry and what
        // save writes.
        return listNames;
    }

    /**
     * @return The line values of the entry.
     */
    public String[] getListValues() {
        return listValues;
    }

    /**
     * @return The longitude tag of the device that entered the entry.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @return The name of the task that is being clocked into.
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * @return The time of the entry.
     */
    public CoreDateTime getTime() {
        return time;
    }

    /**
     * @return True if the entry was executed.
     */
    @Override
    public boolean wasExecuted() {
        return wasExecuted;
    }
}
