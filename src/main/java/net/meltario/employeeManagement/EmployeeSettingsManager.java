package net.meltario.employeeManagement;

import android.content.Context;

import net.meltario.core.settingsManagement.CoreSettingsManager;

/**
 * This class handles persisting of employee-specific settings. This includes the time mode, the
 * time interval, print on save and multi log.
 */
public class EmployeeSettingsManager extends CoreSettingsManager {
    public static final String STORAGE_TAG = "employeeSettings";
    public static final int MODE_TIME = -2, MODE_DAILY = -1;
    private static final String TAG_MODE = "mode", TAG_TIME_INTERVAL = "timeInterval",
            TAG_PRINT_ON_SAVE_ENABLED = "printOnSave", TAG_MULTI_LOG = "multiLog";

    public EmployeeSettingsManager(Context context) {
        super(context);
    }

    /**
     * Set application employee mode.
     *
     * @param mode ID of timer mode to be used with application
     */
    public void setTimeMode(int mode) {
        // Only MODE_DAILY and MODE_TIME are stored; any other value is ignored and the previous
        // mode stays in place.
        if (mode == MODE_DAILY) {
            // commit() writes synchronously, so a getTimeMode() right after this call sees the new
            // value.
            getSharedPreferences().edit().putInt(TAG_MODE, MODE_DAILY).commit();
        } else if (mode == MODE_TIME) {
            getSharedPreferences().edit().putInt(TAG_MODE, MODE_TIME).commit();
        }
    }

    /**
     * Get application time mode.
     *
     * @return Id of current time mode
     */
    public int getTimeMode() {
        // Falls back to daily mode until a mode has been saved.
        return getSharedPreferences().getInt(TAG_MODE, MODE_DAILY);
    }

    /**
     * Set the timer.
     *
     * @param hours Number of hours for the timer to run
     */
    public void setTimeInterval(int hours) {
        getSharedPreferences().edit().putInt(TAG_TIME_INTERVAL, hours).commit();
    }

    /**
     * Get the hours that the employee timer is set to.
     *
     * @return Number of hours in the timer
     */
    public int getTimeIntervalHours() {
        // Falls back to 18 hours until an interval has been saved. The stored value is not
        // range-checked, so zero or negative hours come back as given.
        return getSharedPreferences().getInt(TAG_TIME_INTERVAL, 18);
    }

    /**
     * Sets whether application prints after saving information.
     *
     * @param enabled state to set print on save
     */
    public void setPrintOnSaveEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(TAG_PRINT_ON_SAVE_ENABLED, enabled).commit();
    }

    /**
     * Checks if application prints after saving information.
     *
     * @return Returns true if services print after saving information
     */
    public boolean getPrintOnSaveEnabled() {
        // Print on save and multi log are both off until set.
        return getSharedPreferences().getBoolean(TAG_PRINT_ON_SAVE_ENABLED, false);
    }

    public void setMultiLogEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(TAG_MULTI_LOG, enabled).commit();
    }

    public boolean getMultiLogEnabled() {
        return getSharedPreferences().getBoolean(TAG_MULTI_LOG, false);
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
