/*
 * Holds a cached value together with the date-time string it was stored under, and tells callers
 * whether that value still belongs to the current period chosen in the employee settings. The mode
 * and interval are read from the settings on every check, so a settings change applies without
 * rebuilding the item.
 */
package net.meltario.employeeManagement;

import java.util.Calendar;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;

public class CacheItem<T> {

    private T data;
    private String parsableDate;
    private EmployeeSettingsManager settings;

    public CacheItem(T data, String parsableDate, EmployeeSettingsManager settings){
        this.data = data;
        this.parsableDate = parsableDate;
        this.settings = settings;
    }

    public boolean isCurrent(){
        CoreDateTime dateTime;
        dateTime = CoreAppInformationManager.getDateTime();

        //daily mode (-1): the item is current when it was stored on the current date.
        if (settings.getTimeMode() == EmployeeSettingsManager.MODE_DAILY)
            return dateTime.getCurrentDate().equals(this.getDate().getCurrentDate());
        else if (settings.getTimeMode() == EmployeeSettingsManager.MODE_TIME){
            //time mode (-2): use the search window to eliminate dates.
            CoreDateTime searchLimit = dateTime.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1);
            // Requires the stored date to compare above the limit, so an item stored exactly at
            // the limit is not current.
            return getDate().compareTo(searchLimit) > 0;
        }
        return true; //default
    }
    public CoreDateTime getDate(){
        // Parsed again from the stored string on every call; the item keeps no parsed date.
        return CoreAppInformationManager.parseDateFromString(parsableDate);
    }
    public T getData(){
        return this.data;
    }
}
