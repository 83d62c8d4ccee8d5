package net.meltario.core.settingsManagement;

import android.content.Context;

import java.io.File;

/**
 * This class is to control the settings for event Syncing
 */
public class CoreSyncSettingsManager extends CoreSettingsManager{

    /**
     * This tag is for if events should be synced
     */
    private static final String SYNC_EVENTS_ENABLED_TAG = "syncEvents";

    /**
     * This tag is for handling private mode
     */
    private static final String PRIVATE_MODE_ENABLED_TAG = "privateMode";

    /**
     * This is if the application should automatically sync after a procedure is completed and other
     * specified sync events
     */
    private static final String AUTOSYNC_ENABLED_TAG = "autosyncEnabled";

    /**
     * This denotes the policy for when an autosync will be triggered
     */
    private static final String AUTOSYNC_INTERVAL_TAG = "autosyncInterval";

    /**
     * This denotes the last event ID that was uploaded to the server
     */
    private static final String LAST_UPLOADED_EVENT_TAG = "lastEventUploaded";

    /**
     * This denotes the last event ID that was fetched from the server
     */
    private static final String LAST_FETCHED_EVENT_TAG = "lastEventFetched";

    /**
     * This is the last time the device was synced with the portal
     */
    private static final String LAST_SYNC_TAG = "lastSyncTime";

    /**
     * This is the directory to store files in private mode
     */
    private static final String PRIVATE_MODE_FILE_DESTINATION_TAG = "privateModeFileDest";

    /**
     * This denotes if the device has been synced with a customer yet
     */
    private static final String INITIAL_SYNC_COMPLETED_TAG = "initialSyncCompleted";

    /**
     * This denotes the reset threshold of the system
     */
    private static final String RESET_THRESHOLD_TAG = "resetThreshold";

    /**
     * This is the tag for the storage of these settings
     */
    public static final String STORAGE_TAG = "syncSettings";

    /**
     * This is the default domain for syncing
     */
    private static final String DEFAULT_DOMAIN = "http://portal.example";

    /**
     * This is the selected domain (custom developer only)
     */
    private String selectedDomain;

    /**
     * This is the constructor for a CoreSyncSettingsManager
     * @param context the app context
     */
    public CoreSyncSettingsManager(Context context) {
        super(context);
        selectedDomain = null;
    }

    /**
     * This method will return if events should be synced or not, useful in case internet connectivity is not continuously available
     * @return if events should be synced or not
     */
    public boolean getSyncEventsEnabled() {
        return getSharedPreferences().getBoolean(SYNC_EVENTS_ENABLED_TAG, false);
    }

    /**
     * This method will set if events should be synced
     * @param enabled if the events should be synced
     */
    public void setSyncEventsEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(SYNC_EVENTS_ENABLED_TAG, enabled).commit();
    }

    /**
     * This method will return if private mode is enabled
     * @return if private mode is enabled
     */
    public boolean getPrivateModeEnabled() {
        return getSharedPreferences().getBoolean(PRIVATE_MODE_ENABLED_TAG, false);
    }

    /**
     * This method will set if private mode should be enabled
     * @param enabled if private mode should be enabled
     */
    public void setPrivateModeEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(PRIVATE_MODE_ENABLED_TAG, enabled).commit();
    }

    /**
     * This method will return if an autosync should occur
     * @return if an autosync should occur
     */
    public boolean getAutosyncEnabled() {
        return getSharedPreferences().getBoolean(AUTOSYNC_ENABLED_TAG, false);
    }

    /**
     * This method will set if an autosync should occur
     * @param enabled if an autosync should occur
     */
    public void setAutosyncEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(AUTOSYNC_ENABLED_TAG, enabled).commit();
    }

    /**
     * This method will get the policy interval for triggering an auto sync
     * @return the autosync policy interval from the last sync event
     */
    public int getAutosyncInterval() {
        return getSharedPreferences().getInt(AUTOSYNC_INTERVAL_TAG, 15);
    }

    /**
     * This method will set the auto sync policy interval
     * @param interval the autosync policy interval
     */
    public void setAutosyncInterval(int interval) {
        getSharedPreferences().edit().putInt(AUTOSYNC_INTERVAL_TAG, interval).commit();
    }

    /**
     * This method will return the last event in the DB that was uploaded (in sequential order)
     * @return the last event ID uploaded
     */
    public int getLastEventUploaded() {
        return getSharedPreferences().getInt(LAST_UPLOADED_EVENT_TAG, -1);
    }

    /**
     * This method will set the last event uploaded in the DB
     * @param eventID the ID of the event that was just uploaded
     */
    public void setLastEventUploaded(int eventID) {
        getSharedPreferences().edit().putInt(LAST_UPLOADED_EVENT_TAG, eventID).commit();
    }

    /**
     * This method will return the value that has been set (pessimistically) to any event ID being uploaded to the database previous to this one
     * is also uploaded
     * @return the reset event threshold
     */
    public int getResetThreshold() {
        return getSharedPreferences().getInt(RESET_THRESHOLD_TAG, -1);
    }

    /**
     * This method will return the value that has been set (pessimistically) to any event ID being uploaded to the database previous to this one
     * is also uploaded
     * @param newVal the new reset threshold value
     */
    public void setResetThreshold(int newVal) {
        getSharedPreferences().edit().putInt(RESET_THRESHOLD_TAG, newVal).commit();
    }

    /**
     * This method will return the larger value between the set reset threshold and the last event uploaded
     * @return the event threshold for sync collaborators
     */
    public int getCurrentEventThreshold() {
        int resetThreshold = getResetThreshold();
        int lastEventUploaded = getLastEventUploaded();
        if (resetThreshold < lastEventUploaded) {
            return lastEventUploaded;
        } else {
            return resetThreshold;
        }
    }

    /**
     * This method will return the last event in the DB that was fetched (in sequential order)
     * @return the last event ID fetched
     */
    public int getLastEventFetched() {
        return getSharedPreferences().getInt(LAST_FETCHED_EVENT_TAG, -1);
    }

    /**
     * This method will set the last event fetched in the DB
     * @param eventID the ID of the event that was just fetched
     */
    public void setLastEventFetched(int eventID) {
        getSharedPreferences().edit().putInt(LAST_FETCHED_EVENT_TAG, eventID).apply();
    }

    /**
     * This method will determine if an initial sync with the portal has been completed (if the portal has ever been accessed)
     * @return if an initial sync with the portal has been completed (if the portal has ever been accessed)
     */
    public boolean getInitialSyncCompleted() {
        return getSharedPreferences().getBoolean(INITIAL_SYNC_COMPLETED_TAG, false);
    }

    /**
     * This method will set the initial portal sync to now completed (the portal has been accessed.
     */
    public void setInitialSyncComplete() {
        getSharedPreferences().edit().putBoolean(INITIAL_SYNC_COMPLETED_TAG, true).apply();
    }

    /**
     * This method will get the last time the device was synced with the portal
     * @return the last time the device was synced with the portal
     */
    public String getLastSyncTime() {
        return getSharedPreferences().getString(LAST_SYNC_TAG, "NOT SYNCED");
    }

    /**
     * This method will set the last time the device was synced with the portal
     * @param syncTime the last time the device was synced with the portal
     */
    public void setLastSyncTime(String syncTime) {
        getSharedPreferences().edit().putString(LAST_SYNC_TAG, syncTime).apply();
    }

    /**
     * This method will get the directory to store files only while running in private mode
     * @return the directory for private mode storage
     */
    public File getPrivateModeDirectory() {
        String directory = getSharedPreferences().getString(PRIVATE_MODE_FILE_DESTINATION_TAG, "");

        if (directory != null && !directory.isEmpty()) {
            File out = new File(directory);
            if (out.exists() && out.isDirectory() && out.canWrite() && out.canRead()) {
                return out;
            }
        }

        return null;
    }

    /**
     * This method will set the directory for private mode, this MUST be a valid directory in order to work correctly, otherwise nothing is set
     * @param directory the directory for private mode
     */
    public void setPrivateModeDirectory(File directory) {
        if (directory != null) {
            if (directory.exists() && directory.isDirectory() && directory.canRead() && directory.canWrite()) {
                getSharedPreferences().edit().putString(PRIVATE_MODE_FILE_DESTINATION_TAG, directory.getAbsolutePath()).commit();
            }
        }
    }

    /**
     * This method will only be defined by custom developers! This is the base URL to use for the sync tasks
     * @return the default domain of the sync
     */
    public String getDefaultDomain() {
        return DEFAULT_DOMAIN;
    }

    /**
     * This method will get the current selected domain, for custom developers only this can be used to change the selected sync location
     * @return the selected domain to sync to
     */
    public String getDomain() {
        if (selectedDomain == null) {
            return DEFAULT_DOMAIN;
        } else {
            return selectedDomain;
        }
    }

    /**
     * This method will set the selected domain to sync to, to default the input to null
     * @param selectedDomain the domain to sync to
     */
    public void setSelectedDomain(String selectedDomain) {
        this.selectedDomain = selectedDomain;
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
