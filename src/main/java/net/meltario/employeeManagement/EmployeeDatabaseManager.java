/*
 * Answers employee and task queries against the core event table for the current period, but never
 * stores events itself. Each query reads the mode from the settings: daily mode matches rows of
 * one local date, and time mode keeps rows whose localdate||localtime string is at or after now
 * minus the configured hours. Matching rows are mostly turned into 17-slot string rows by
 * EmployeeContentValueUtils, where slot 6 holds the badge. updateEmployeeNames rewrites stored
 * names from an EmployeeLibrary, then clears the caches of this manager and of related managers.
 */
package net.meltario.employeeManagement;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.meltario.core.CoreActivity;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.databaseManagment.CoreDatabaseEvent;
import net.meltario.core.databaseManagment.CoreDatabaseManager;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.entityManagement.task.CoreTaskType;

//This is the employee response manager.
public class EmployeeDatabaseManager extends CoreDatabaseManager {
    /**
     * Read again on every query, so mode or interval changes apply to the next call without
     * rebuilding the manager.
     */
    private EmployeeSettingsManager settings;
    /**
     * Returned by addRawEvent in place of a row ID, since this manager refuses every insert.
     */
    public static final int CODE_CANNOT_ADD_ENTRIES = -800;
    public static final String STORAGE_TAG = "employeeDatabaseManager";

    private EmployeeLibrary employees;
    private CoreTaskLibrary taskLibrary;

    public EmployeeDatabaseManager(EmployeeLibrary employees, CoreTaskLibrary taskLibrary, EmployeeSettingsManager settings) {
        this.employees = employees;
        this.taskLibrary=  taskLibrary;
        this.settings = settings;
    }

    //returns the badge IDs of every entry logged for the task in the current period.
    public String[] getAllEmployeesOfTask(String taskName, CoreDateTime date){
        // Stays empty when the mode is neither daily nor time, which gives an empty array.
        List<String> results = new LinkedList<>();
        if (settings.getTimeMode() == EmployeeSettingsManager.MODE_DAILY){
            //use daily index.
            ContentValues entryPieces = new ContentValues();
            entryPieces.put("task_name", taskName);
            entryPieces.put("localdate", date.getCurrentDate());
            // Exact-match lookup on task name and local date, so only entries stored under that
            // calendar date are found.
            List<ContentValues> matches = getCoreDatabaseInstance().getAllEntryDetails(entryPieces);

            //badge of each matching entry.
            for (String[] response : EmployeeContentValueUtils.convertToStandardStringArray(matches)) {
                // Index 6 of a converted row is the badge column; one ID is added per matching
                // entry, so a badge logged several times appears several times.
                results.add(response[6]);
            }
        } else if (settings.getTimeMode() == EmployeeSettingsManager.MODE_TIME){
            String[] args = new String[4];
            args[0] = taskName;

            //start of the search time interval.
            CoreDateTime searchLimit = date.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1);

            // Restricting localdate to the current date or the limit's date lets the query cover a
            // window that crosses midnight; for example, an 8-hour interval at 03:00 reaches back
            // into the previous date.
            args[1] = date.getCurrentDate();
            args[2] = searchLimit.getCurrentDate();
            // Date and time are joined with no separator, matching localdate||localtime in the SQL.
            args[3] = searchLimit.getCurrentDate() + searchLimit.getCurrentTime();
            // Only a lower time bound is applied here, and rows come back oldest first.
            String sort = "ORDER BY localdate, localtime";

            String query = "WHERE (task_name=? AND (localdate=? OR localdate=?) AND (localdate||localtime >=?))";
            List<ContentValues> matches = getCoreDatabaseInstance().getQueryContentAsContentValues(query, args, sort);
            //badge of each matching entry.
            for (String[] response : EmployeeContentValueUtils.convertToStandardStringArray(matches)) {
                results.add(response[6]);
            }
        }
        return results.toArray(new String[0]);
    }
    /**
     * Fetches rows of the current and the previous calendar date, newest first, and filterCurrent
     * then trims them to the configured period, so the SQL step only needs to return a superset of
     * that period.
     */
    public String[][] getAllEntriesOfTask(String taskName, CoreDateTime currentDate){
        String[] args = new String[3];
        args[0] = taskName;

        //24 hours before the current date.
        CoreDateTime lastDate = currentDate.addTime(Calendar.HOUR, -24);
        args[1] = currentDate.getCurrentDate();
        args[2] = lastDate.getCurrentDate();
        String sort = "ORDER BY localdate DESC, localtime DESC";

        String query = "WHERE (task_name=? AND (localdate=? OR localdate=?))";

        List<ContentValues> matches = getCoreDatabaseInstance().getQueryContentAsContentValues(query, args, sort);

        matches = EmployeeContentValueUtils.filterCurrent(matches, settings);

        return EmployeeContentValueUtils.convertToStandardStringArray(matches);
    }

    /**
     * Same query and filtering as getAllEntriesOfTask, but the ContentValues are returned without
     * conversion to string rows.
     */
    public List<ContentValues> getAllRawEntriesOfTask(String taskName, CoreDateTime currentDate){
        String[] args = new String[3];
        args[0] = taskName;

        //24 hours before the current date.
        CoreDateTime lastDate = currentDate.addTime(Calendar.HOUR, -24);
        args[1] = currentDate.getCurrentDate();
        args[2] = lastDate.getCurrentDate();
        String sort = "ORDER BY localdate DESC, localtime DESC";

        String query = "WHERE (task_name=? AND (localdate=? OR localdate=?))";

        List<ContentValues> matches = getCoreDatabaseInstance().getQueryContentAsContentValues(query, args, sort);

        matches = EmployeeContentValueUtils.filterCurrent(matches, settings);

        return matches;
    }
    /**
     * For each badge, finds the latest entry among those whose list names include taskName, and
     * returns that badge when the same latest-timestamp row also has employeeID among its list
     * values.
     */
    public List<String> getEmployeeIDsWithEntriesMatching(String taskName, String employeeID){

        // maxDate joins localdate and localtime with a space so that MAX picks each badge's latest
        // row by string order; %3$s is the event table and %4$s the badge column linking the outer
        // row to its inner group.
        String query = String.format(Locale.US, "SELECT *, %1$s || \" \" || %2$s as maxDate " +
                        "FROM %3$s as e1 "+
                "WHERE maxDate IN ("+
                        "SELECT MAX(%1$s || \" \" || %2$s) as maxDate "+
                        "FROM %3$s as e2 "+
                        "WHERE (e1.%4$s = e2.%4$s AND ("+
                                "(e2.%5$s=?) OR "+
                                "(e2.%7$s=?) OR "+
                                "(e2.%9$s=?) OR "+
                                "(e2.%11$s=?) OR "+
                                "(e2.%13$s=?) "+
                                "  )))"+
                " AND ("+
                        "  (e1.%6$s = ?) OR "+
                        "   (e1.%8$s = ?) OR "+
                        "   (e1.%10$s = ?) OR "+
                        "   (e1.%12$s = ?) OR "+
                        "   (e1.%14$s = ?))",
                        "localdate",
                        "localtime", //2
                        "event", //3
                        EmployeeDatabaseEvent.BADGE_ID, //4
                        "list_1_name", //5
                        "list_1_val", //6
                        "list_2_name", //7
                        "list_2_val", //8
                        "list_3_name", //9
                        "list_3_val", //10
                        "list_4_name", //11
                        "list_4_val", //12
                        "list_5_name", //13
                        "list_5_val" //14
                        );

        // Arguments follow the placeholders' textual order: the five inner name checks come first
        // and take taskName, and the five outer value checks take employeeID.
        String[] args = new String[10];
        for (int i = 0; i < 5; i++) {
            args[i] = taskName;
        }
        for (int i = 0; i < 5; i++) {
            args[i+5] = employeeID;
        }

        List<ContentValues> matches = getCoreDatabaseInstance().getQueryContentAsContentValues(query, args);
        List<String> results = new ArrayList<>();

        // One result per returned row, so a badge is listed more than once when several of its
        // rows share the latest timestamp and match.
        for (int i = 0; i < matches.size(); i++) {
            results.add(matches.get(i).getAsString(EmployeeDatabaseEvent.BADGE_ID));
        }
        return results;
    }

    /**
     * Returns the distinct task names logged since the start of the current period, passing that
     * start's date and time separately to the core query.
     */
    public String[] getTasksWithLoggedEntries(CoreDateTime defaultDate){

        CoreDateTime searchLimit;
        if (settings.getTimeMode() == EmployeeSettingsManager.MODE_TIME){
            //use the time interval as the start of the search.
            searchLimit = defaultDate.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1);
        } else {
            //start at 12 midnight, only allow events from current day.
            searchLimit = defaultDate.addTime(Calendar.HOUR, defaultDate.get(Calendar.HOUR_OF_DAY) * -1);
            // Subtracting the hour of day reaches the right hour, and clearing minute and second
            // completes midnight: 14:35:20 minus 14 hours is 00:35:20, then 00:00:00.
            searchLimit.set(Calendar.MINUTE, 0);
            searchLimit.set(Calendar.SECOND, 0);
        }
        return getCoreDatabaseInstance().getAllUniqueColumns("task_name", searchLimit.getCurrentDate(), searchLimit.getCurrentTime());
    }


    //the last entry logged for the given badge in the current period.
    public String[] getLastEmployeeEntry(String badgeID,CoreDateTime settingShiftDay){
        // Stays empty when no entry is found or the mode is neither daily nor time.
        String[] result = new String[0];
        if (settings.getTimeMode() == EmployeeSettingsManager.MODE_DAILY){
            result = getLastEntryDailyMode(badgeID, settingShiftDay);
        }
        else if (settings.getTimeMode() == EmployeeSettingsManager.MODE_TIME){
            result= getLastEntryTimeMode(badgeID, settingShiftDay);
        }
        return result;
    }

    /**
     * badgeID is matched against the badge column.
     */
    public int countEntriesMatching(String eventTitle, String eventValue, String badgeID, CoreDateTime settingShiftDay){
        // Counts are summed over every list slot, so one entry whose value matches in two slots
        // counts twice.
        int matches = 0;
        if (settings.getTimeMode() == EmployeeSettingsManager.MODE_DAILY){
            //query each list.
            for (int i = 0; i < CoreDatabaseEvent.listNameIndexes.length; i++) {
                // Exact-match count on the slot's name and value, the badge, and the local date of
                // settingShiftDay.
                ContentValues entryPieces = new ContentValues();
                //name of the list (title)
                entryPieces.put(CoreDatabaseEvent.listNameIndexes[i], eventTitle);
                //the value of the database entry.
                entryPieces.put(CoreDatabaseEvent.listValueIndexes[i], eventValue);
                entryPieces.put("localdate", settingShiftDay.getCurrentDate());
                entryPieces.put(EmployeeDatabaseEvent.BADGE_ID, badgeID);
                matches+= getCoreDatabaseInstance().getCount(entryPieces);
            }

        }else {
            //start of the search time interval.
            CoreDateTime lastDate = settingShiftDay.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1);


            //query each list.
            for (int index = 0; index < CoreDatabaseEvent.listNameIndexes.length; index++) {
                // Any mode other than daily takes this branch; rows are counted by badge, by the
                // slot's name and value, and by localdate||localtime at or after the interval
                // start.
                String countQuery = String.format(Locale.US, "SELECT count(%s) as %s FROM %s WHERE (%s=? AND %s=? AND %s=? AND (%s||%s >=?))",
                        "*",
                        "count",
                        "event",
                        EmployeeDatabaseEvent.BADGE_ID,
                        CoreDatabaseEvent.listNameIndexes[index],
                        CoreDatabaseEvent.listValueIndexes[index],
                        "localdate",
                        "localtime");
                String[] args= new String[4];

                args[0] = badgeID; args[1] = eventTitle; args[2] = eventValue;
                args[3] = lastDate.getCurrentDate() + lastDate.getCurrentTime();

                List<ContentValues> countResult = getCoreDatabaseInstance().getQueryContentAsContentValues(countQuery, args);
                // The count is added only when the query returns exactly one row; any other result
                // adds nothing for that slot.
                if (countResult.size() == 1)
                    matches+= countResult.get(0).getAsInteger("count");

            }
        }
        return matches;
    }

    //supports finding the task type for a task where the type is unknown.
    public CoreTaskType findTaskTypeOfTaskName(String taskName){
        // Takes the type stored with the most recent entry for the task; returns null when that
        // entry has no task_type key or its value names no CoreTaskType constant.
        ContentValues taskSearch = new ContentValues();
        taskSearch.put("task_name", taskName);
        CoreTaskType taskType = null;
        ContentValues matchedEntries = getCoreDatabaseInstance().getMostRecentEntryDetails(taskSearch);
        if (matchedEntries.containsKey("task_type")){
            String typeName = matchedEntries.getAsString("task_type");
            try{
                taskType = CoreTaskType.valueOf(typeName);
            }catch (IllegalArgumentException ex){
                //return null instead. type doesn't exist.
            }
        }
        return taskType;
    }

    /**
     * Looks up the badge's most recent entry and returns it as a 17-slot row only when its
     * localdate equals settingShiftDay's date; otherwise, or when nothing matches, it returns an
     * empty array.
     */
    private String[] getLastEntryDailyMode(String badgeID, CoreDateTime settingShiftDay){
        ContentValues taskSearch = new ContentValues();
        taskSearch.put(EmployeeDatabaseEvent.BADGE_ID, badgeID);
        ContentValues matchedEntries = getCoreDatabaseInstance().getMostRecentEntryDetails(taskSearch);
        //makes sure that the entry being returned is during the current day.
        if (matchedEntries.keySet().size() > 0
                && matchedEntries.getAsString("localdate").equals(settingShiftDay.getCurrentDate())){
            // The single entry is wrapped in a list so the shared row conversion can be reused.
            List<ContentValues> wrapper = new ArrayList<>(1);
            wrapper.add(matchedEntries);
            String[][] results = EmployeeContentValueUtils.convertToStandardStringArray(wrapper);
            if (results.length > 0) {
                return results[0];
            }
        }
        return new String[0];
    }
    /**
     * Rows are sorted newest first, so the first converted row is the latest entry inside the
     * interval.
     */
    private String[] getLastEntryTimeMode(String badgeID, CoreDateTime settingShiftDay){
        String[] args = new String[4];
        args[0] = badgeID;

        //start of the search time interval.
        CoreDateTime lastDate = settingShiftDay.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1);

        args[1] = settingShiftDay.getCurrentDate();
        args[2] = lastDate.getCurrentDate();
        args[3] = lastDate.getCurrentDate() + lastDate.getCurrentTime();
        String sort = "ORDER BY localdate DESC, localtime DESC";

        String query = "WHERE (badge=? AND (localdate=? OR localdate=?) AND (localdate||localtime >=?))";
        List<ContentValues> matches = getCoreDatabaseInstance().getQueryContentAsContentValues(query, args, sort);
        String[][] results = EmployeeContentValueUtils.convertToStandardStringArray(matches);
        if (results.length > 0) {
            return results[0];
        }
        return new String[0];
    }

    /**
     * Same two-date fetch and filterCurrent trimming as getAllRawEntriesOfTask, but selected by
     * badge instead of task.
     */
    public List<ContentValues> getRawPieceEntries(String employeeID, CoreDateTime current){
        String[] args = new String[3];
        args[0] = employeeID;

        CoreDateTime lastDate = current.addTime(Calendar.HOUR, -24);
        args[1] = current.getCurrentDate();
        args[2] = lastDate.getCurrentDate();
        String sort = "ORDER BY localdate DESC, localtime DESC";

        String query = "WHERE (badge=? AND (localdate=? OR localdate=?))";
        List<ContentValues> matches = getCoreDatabaseInstance().getQueryContentAsContentValues(query, args, sort);
        matches = EmployeeContentValueUtils.filterCurrent(matches, settings);
        return matches;
    }

    //rewrites the stored employee name of every known badge and clears the dependent caches.
    public void updateEmployeeNames(EmployeeLibrary employees, CoreActivity activity){
        // Uses the employees parameter rather than the field; every row of each listed badge gets
        // that badge's current database-formatted name.
        String updateQueryTemplate = String.format(Locale.US, "UPDATE %s SET %s=? WHERE %s=?",
                "event", EmployeeDatabaseEvent.EMPLOYEE_NAME, EmployeeDatabaseEvent.BADGE_ID);
        for (String badgeID:employees.getAllEmployeeIDs()
             ) {
            //update the information in the database table. Employee name is not validated when updating.
            String[] args = new String[2];
            args[0] = employees.getDatabaseNameOfID(badgeID);
            args[1] = badgeID;
            getCoreDatabaseInstance().update(updateQueryTemplate, args);
        }

        // Caches of this manager and the two other managers are cleared after the updates, so
        // later reads rebuild from the renamed rows; a manager not registered under its tag is
        // skipped.
        CoreDatabaseManager hourlyDatabaseManager = activity.getAppModel().getDatabaseManagerLibrary().getManager("hourlyDatabaseManager");
        if (hourlyDatabaseManager != null){
            hourlyDatabaseManager.clearCaches();
        }

        CoreDatabaseManager pieceDatabaseManager = activity.getAppModel().getDatabaseManagerLibrary().getManager("pieceDatabaseManager");
        if (pieceDatabaseManager != null)
            pieceDatabaseManager.clearCaches();

        clearCaches();
    }

    /**
     * This manager only reads, so every insert is refused with CODE_CANNOT_ADD_ENTRIES.
     */
    @Override
    public long addRawEvent(ContentValues event) {
        return CODE_CANNOT_ADD_ENTRIES;
    }

    @Override
    public boolean canAddEvent(ContentValues event) {
        return false;
    }

    public EmployeeLibrary getEmployees() {
        return employees;
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    public CoreTaskLibrary getTaskLibrary() {
        return taskLibrary;
    }
}
