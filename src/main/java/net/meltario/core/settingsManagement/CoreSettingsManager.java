package net.meltario.core.settingsManagement;

import android.content.Context;
import android.content.SharedPreferences;

import net.meltario.core.CoreManager;

/**
 * This is an abstract class to manage private preferences
 */
public abstract class CoreSettingsManager implements CoreManager {

    /**
     * This app's context
     */
    private Context context;

    /**
     * The Constructor for a CoreSettingsManager
     * @param context the app context
     */
    protected CoreSettingsManager(Context context) {
        this.context = context;
    }

    /**
     * This method will completely clear all memory for the settings manager
     */
    public final void clear() {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();

        for (String s : sp.getAll().keySet()) {
            editor.remove(s);
        }

        editor.apply();
    }

    /**
     * This method will return the shared preferences for this object
     * @return the shared preferences for this object
     */
    protected final SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(getStorageTag(), Context.MODE_PRIVATE);
    }

    /**
     * This method will get the double that was stashed with the input key
     * @param key the key to get the double with
     * @param defaultValue the default value to return
     * @return the stashed double or the defaultValue
     */
    protected final double getDouble(String key, double defaultValue) {
        long storedVal = getSharedPreferences().getLong(key, Double.doubleToLongBits(defaultValue));
        return Double.longBitsToDouble(storedVal);
    }

    /**
     * This method will stash a double with an input key
     * @param edit the editor to stash the double with
     * @param key the key to stash the double with
     * @param value the double to stash
     * @return the editor
     */
    protected final SharedPreferences.Editor setDouble(SharedPreferences.Editor edit, String key, double value) {
        return edit.putLong(key, Double.doubleToLongBits(value));
    }
}
