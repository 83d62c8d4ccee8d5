package net.meltario.core.settingsManagement;

import android.content.Context;

import net.meltario.core.networkManagement.CoreFIBConnectionManager;

/**
 * This class is to store settings for the FIB interface
 */
public class CoreFIBSettingsManager extends CoreSettingsManager {

    /**
     * This is the tag for FlexHub enabled
     */
    private static final String TAG_FLEXHUB_ENABLED = "flexhubEnabled";

    /**
     * This tag is to get the default FIB device
     */
    private static final String TAG_DEFAULT_DEVICE = "defaultDevice";

    /**
     * This tag is to get the default FIB connection Mode (e.g. CoreFIBConnectionManager.MODE_BLE)
     */
    private static final String TAG_DEFAULT_CONNECTION_MODE = "defaultMode";

    /**
     * This tag is for storing in the SharedPreferences
     */
    public static final String STORAGE_TAG = "fibSettings";

    /**
     * This is the constructor for a CoreFIBSettingsManager
     * @param context the app context
     */
    public CoreFIBSettingsManager(Context context) {
        super(context);
    }

    /**
     * This method will return if FlexHub is enabled
     * @return if flexhub is enabled
     */
    public boolean getFlexHubEnabled() {
        return getSharedPreferences().getBoolean(TAG_FLEXHUB_ENABLED, false);
    }

    /**
     * This method will set if FlexHub should be enabled
     * @param enabled if flexhub should be enabled
     */
    public void setFlexHubEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(TAG_FLEXHUB_ENABLED, enabled).commit();
    }

    /**
     * This method will get the last FIB device connected to
     * @return the last device MAC address
     */
    public String getDefaultDevice() {
        return getSharedPreferences().getString(TAG_DEFAULT_DEVICE, "");
    }

    /**
     * This method should set the default device to connect to
     * @param deviceMAC the mac of the device to connect to
     */
    public void setDefaultDevice(String deviceMAC) {
        getSharedPreferences().edit().putString(TAG_DEFAULT_DEVICE, deviceMAC).commit();
    }

    /**
     * This method will get the default connection mode for connecting to the FIB
     * @return the default connection mode
     */
    public String getDefaultConnectionMode() {
        return getSharedPreferences().getString(TAG_DEFAULT_CONNECTION_MODE, CoreFIBConnectionManager.MODE_BLE);
    }

    /**
     * This method should store the desired connection mode for connecting to the FIB
     * @param connectionMode the desired connection mode
     */
    public void setDefaultConnectionMode(String connectionMode) {
        getSharedPreferences().edit().putString(TAG_DEFAULT_CONNECTION_MODE, connectionMode).commit();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
