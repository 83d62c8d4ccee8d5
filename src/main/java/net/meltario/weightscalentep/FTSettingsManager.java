/*
 * Keeps six on/off flags for the device in the shared preferences that the base settings class
 * supplies, with one getter and one setter for each flag. Every getter returns false until its
 * setter has stored a value, so a fresh install starts with all features off. The class also
 * overrides getStorageTag so that it returns STORAGE_TAG.
 */
package net.meltario.weightscalentep;

import android.content.Context;

import net.meltario.core.settingsManagement.CoreSettingsManager;

/**
 * Class represents storage for settings to be saved in order to be persistent.
 */

public class FTSettingsManager extends CoreSettingsManager
{
    /**
     * These key strings are the only link to the saved values, so renaming a key orphans the
     * stored value and its getter falls back to false.
     */
    private static final String TAG_CREW_MODE_ENABLED = "crewModeEnabled";
    private static final String TAG_PIECE_PRINT_ENABLED = "piecePrintEnabled";
    private static final String TAG_FLEX_USB_PERMISSIONS = "askedFlexUSBPermissions";
    private static final String TAG_SET_FLEXHUB_CONNECTION_MODE = "setFlexhubConnectionMode";
    private static final String TAG_SET_TIME_ENABLED = "setTimeEnabled";
    private static final String TAG_EMPLOYEE_BARCODE_ENABLED = "employeeBarcodeEnabled";

    public static final String STORAGE_TAG = "ftSettings";


    FTSettingsManager(Context context)
    {
        super(context);
    }


    public boolean getPiecePrintOnSaveEnabled()
    {
        return getSharedPreferences().getBoolean(TAG_PIECE_PRINT_ENABLED, false);
    }

    public void setPiecePrintOnSaveEnabled(boolean val)
    {
        // commit() writes the change synchronously on the calling thread before it returns, and
        // every setter in this class uses the same pattern.
        getSharedPreferences().edit().putBoolean(TAG_PIECE_PRINT_ENABLED, val).commit();
    }


    public boolean getCrewModeEnabled()
    {
        return getSharedPreferences().getBoolean(TAG_CREW_MODE_ENABLED, false);
    }

    public void setCrewModeEnabled(boolean val)
    {
        getSharedPreferences().edit().putBoolean(TAG_CREW_MODE_ENABLED, val).commit();
    }

    public boolean getSetTimeEnabled()
    {
        return getSharedPreferences().getBoolean(TAG_SET_TIME_ENABLED, false);
    }

    public void setSetTimeEnabled(boolean val)
    {
        getSharedPreferences().edit().putBoolean(TAG_SET_TIME_ENABLED, val).commit();
    }

    /**
     * The getter and setter names differ from their key: this flag is stored under
     * setFlexhubConnectionMode and holds only a boolean, not a mode value.
     */
    public boolean getAssignedFlexhubConnectionMode()
    {
        return getSharedPreferences().getBoolean(TAG_SET_FLEXHUB_CONNECTION_MODE, false);
    }

    public void setAssignedFlexhubConnectionMode(boolean val)
    {
        getSharedPreferences().edit().putBoolean(TAG_SET_FLEXHUB_CONNECTION_MODE, val).commit();
    }

    public boolean getAskedFlexUSBPermissions()
    {
        return getSharedPreferences().getBoolean(TAG_FLEX_USB_PERMISSIONS, false);
    }

    public void setAskedFlexUSBPermissions(boolean val)
    {
        getSharedPreferences().edit().putBoolean(TAG_FLEX_USB_PERMISSIONS, val).commit();
    }

    public boolean getEmployeeBarcodeEnabled()
    {
        return getSharedPreferences().getBoolean(TAG_EMPLOYEE_BARCODE_ENABLED, false);
    }

    public void setEmployeeBarcodeEnabled(boolean val)
    {
        getSharedPreferences().edit().putBoolean(TAG_EMPLOYEE_BARCODE_ENABLED, val).commit();
    }

    @Override
    public String getStorageTag()
    {
        return STORAGE_TAG;
    }
}
