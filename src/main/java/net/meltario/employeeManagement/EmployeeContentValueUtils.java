/*
 * Static helpers that turn event rows read from the database into the forms the employee code
 * uses: fixed-width string rows, rows trimmed to the current period set in
 * EmployeeSettingsManager, Employee objects built from the stored comma-separated name, and a
 * formatted number string. filterCurrent narrows rows that SQL queries fetched from a wider
 * two-date range, and convertToStandardStringArray then fixes the column positions that callers
 * index into.
 */
package net.meltario.employeeManagement;

import android.content.ContentValues;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreContentValueUtils;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.databaseManagment.CoreDatabaseEvent;

public class EmployeeContentValueUtils {
    public static String[][] convertToStandardStringArray(List<ContentValues> entries){
        String[][] parsedValues = new String[entries.size()][];
        for (int i = 0; i < entries.size(); i++) {
            ContentValues entry = entries.get(i);
            // Slots 0 to 6 are fixed columns, with slot 6 the badge that callers read; the list
            // columns follow as name/value pairs, so five lists fill slots 7 to 16.
            parsedValues[i] = new String[17];

            parsedValues[i][0] = CoreContentValueUtils.getNotNullValue(entry, EmployeeDatabaseEvent.EMPLOYEE_NAME);
            parsedValues[i][1] = CoreContentValueUtils.getNotNullValue(entry, "event");
            parsedValues[i][2] = CoreContentValueUtils.getParsableTime(entry);
            parsedValues[i][3] = CoreContentValueUtils.getNotNullValue(entry, "data");
            parsedValues[i][4] = CoreContentValueUtils.getNotNullValue(entry, "task_name");
            parsedValues[i][5] = CoreContentValueUtils.getNotNullValue(entry, "task_type");

            parsedValues[i][6] = CoreContentValueUtils.getNotNullValue(entry, EmployeeDatabaseEvent.BADGE_ID);

            for (int index = 0; index < CoreDatabaseEvent.listNameIndexes.length; index++) {
                parsedValues[i][7 + (index * 2)] = CoreContentValueUtils.getNotNullValue(entry, CoreDatabaseEvent.listNameIndexes[index]);
                parsedValues[i][7 + (index * 2) + 1] = CoreContentValueUtils.getNotNullValue(entry, CoreDatabaseEvent.listValueIndexes[index]);
            }
        }
        return parsedValues;
    }
    /**
     * Keeps only rows inside the current period; a mode other than daily or time keeps nothing,
     * and the input list is only read.
     */
    public static List<ContentValues> filterCurrent(List<ContentValues> entries, EmployeeSettingsManager settings){
        List<ContentValues> results = new LinkedList<>();
        CoreDateTime dateTime;
        dateTime = CoreAppInformationManager.getDateTime();

        CoreDateTime searchLimit = dateTime.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1);

        String searchLimitString = searchLimit.getCurrentDateParsable();
        int settingMode = settings.getTimeMode();
        String currentDate = dateTime.getCurrentDate();
        String currentDateTime = dateTime.getCurrentDateParsable();

        //removing the entries outside of the time interval.
        for (ContentValues entry : entries.toArray(new ContentValues[0])) {
            String date = CoreContentValueUtils.getParsableTime(entry);
            //if mode is daily, check if the entry date is the same as the current date.
            if (settingMode == EmployeeSettingsManager.MODE_DAILY){
                // Daily mode compares just the text before the first space of the stored date-time
                // with the current date.
                if (currentDate.equals(date.split(" ")[0])) {
                    results.add(entry);
                }
            }else if (settingMode == EmployeeSettingsManager.MODE_TIME) {
                //remove entries if the entry happened before the time interval.
                //simplifies date comparison to string comparison. Entries are never empty.
                if (currentDateTime.compareTo(date) >= 0) {
                    // A row is kept when limit <= row <= now as strings; with an 8-hour interval,
                    // a row 9 hours old sorts below the limit and is skipped, and a row stamped
                    // after now is dropped too.
                    if (searchLimitString.compareTo(date) > 0) {
                        //passed searching window.
                        continue;
                    }
                    results.add(entry);
                }
            }
        }
        return results;
    }

    /**
     * Returns null unless badge and name are both present and the name splits into exactly three
     * comma-separated parts, used as first, middle and last name; "a,,c" gives an empty middle
     * name, while "a,b" or "a,b," (split drops the trailing empty part) gives null.
     */
    public static Employee convertEventToEmployee(ContentValues entry){
        //received a database event with an employee name.
        String badgeID = entry.getAsString(EmployeeDatabaseEvent.BADGE_ID);
        String name = entry.getAsString(EmployeeDatabaseEvent.EMPLOYEE_NAME);
        Employee result = null;
        if (badgeID != null && name != null && !name.isEmpty()){
            String[] splitName = name.split(",");
            if (splitName.length == 3) {
                //normal name, create the employee.
                 result = new Employee(badgeID, splitName[0],
                        splitName[1], splitName[2]);
            }
        }
        return result;
    }

    /**
     * Rounds to two decimals and drops them when the rounded value is whole: 3.456 becomes "3.46",
     * and 2.999 rounds to 3.0 and becomes "3".
     */
    public static String getStringFormatTemplateForDecimal(double value){
        //0-2 decimal rounding.
        double roundedTotal = ((double) Math.round(value * 100)) / 100;
        if ((roundedTotal % 1.0) == 0.0){
            //no decimals.
            return String.format(Locale.US, "%.0f", roundedTotal);
        }
        return String.format(Locale.US, "%.2f", roundedTotal);
    }
}
