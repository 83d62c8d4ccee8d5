package net.meltario.core.settingsManagement;

import android.content.Context;

import java.io.File;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;

/**
 * This class contains all the credentials variables for verification of an application connection to
 * the cloud based application
 */
public class CoreCustomerSettingsManager extends CoreSettingsManager {

    /**
     * String denoting the customer's ID
     */
    private static final String ID_TAG = "customerId";

    public static final String ANY_VERSION = "anyVersion";

    /**
     * String denoting the customer's secret
     */
    private static final String SECRET_TAG = "customerSecret";

    /**
     * String denoting the correct id
     */
    private static final String CORRECT_ID_HASH = "hashID";

    /**
     * String denoting the correct secret
     */
    private static final String CORRECT_SECRET_HASH = "hashSecret";

    /**
     * String denoting the storage space for application customer settings
     */
    public static final String STORAGE_TAG = "customerSettings";

    /**
     * String denoting the storage variable for whether or not the EULA has been accepted
     */
    private static final String ACCEPTED_EULA_TAG = "eulaAccepted:";

    /**
     * String denoting the storage variable for whether or not this is the first run for the user
     */
    private static final String FIRST_RUN_TAG = "firstRun";

    /**
     * String denoting the storage variable for when the application was last checked in
     */
    private static final String DATE_CHECK_IN_TAG = "dateCheckIn";

    /**
     * String denoting the time (in seconds) since a device was scanned for to stop a scan if
     * no devices connect
     */
    private static final String SCAN_TIMEOUT_TAG = "scanTimeOut";

    /**
     * String denoting the directory for database backups
     */
    private static final String DATABASE_BACKUP_LOCATION_TAG = "databaseBackupLocation";

    /**
     * Constructor for a CoreCustomerSettingsManager
     * @param context the context of the applications
     */
    public CoreCustomerSettingsManager(Context context) {
        super(context);
    }

    /**
     * This method will return the customer ID for the application
     * @return the customer Id
     */
    public String getCustomerID() {
        return getSharedPreferences().getString(ID_TAG, "");
    }

    /**
     * This method will return the customer secret for the application
     * @return the customer secret
     */
    public String getCustomerSecret() {
        return getSharedPreferences().getString(SECRET_TAG, "");
    }

    /**
     * This method will set the customer id for the app to use
     * @param id the desired customer id
     */
    public void setCustomerID(String id) {
        getSharedPreferences().edit().putString(ID_TAG, id).commit();
    }

    /**
     * This method will set the customer secret for the app to use
     * @param secret the desired customer secret
     */
    public void setCustomerSecret(String secret) {
        getSharedPreferences().edit().putString(SECRET_TAG, secret).commit();
    }

    /**
     * This method will set the correct (hashed) id for the app to use
     * @param id the correct id in plain text
     */
    public void setCorrectID(String id) {
        getSharedPreferences().edit().putInt(CORRECT_ID_HASH, id.hashCode()).apply();
    }

    /**
     * This method will set the correct (hashed) secret for the app to use
     * @param secret the correct secret in plain text
     */
    public void setCorrectSecret(String secret) {
        getSharedPreferences().edit().putInt(CORRECT_SECRET_HASH, secret.hashCode()).apply();
    }

    /**
     * This method will check if a given id/secret pair is valid for this app
     * @param id the id to check
     * @param secret the secret to check
     * @return whether or not the provided id/secret pair is correct
     */
    public boolean isVerified(String id, String secret) {
        int correctIDHash = getSharedPreferences().getInt(CORRECT_ID_HASH, 0);
        int correctSecretHash = getSharedPreferences().getInt(CORRECT_SECRET_HASH, 0);
        return id.hashCode() == correctIDHash && secret.hashCode() == correctSecretHash && !id.isEmpty() && !secret.isEmpty();
    }

    /**
     * This method will determine if a user has accepted the EULA of a certain version
     * @param version the version to accept
     * @return if the user has accepted the EULA of the given version
     */
    public boolean hasAcceptedEULA(String version) {
        return getSharedPreferences().getBoolean(ACCEPTED_EULA_TAG+version, false);
    }

    /**
     * This method will determine if a user has accepted the EULA of any version
     * @return if the user has accepted the EULA
     */
    public boolean hasAcceptedEULA() {
        //check the store
        boolean result = getSharedPreferences().getBoolean(ACCEPTED_EULA_TAG+ANY_VERSION, false);

        if (!result) {
            //check the older store method
            for (String tag : getSharedPreferences().getAll().keySet()) {
                if (tag.contains(ACCEPTED_EULA_TAG)) {
                    result = true;
                }
            }

            if (result) {
                //accept in the new way
                acceptEULA(ANY_VERSION);
            }
        }

        return result;
    }

    /**
     * This method will accept the EULA for the input version
     * @param version the version to accept
     */
    public void acceptEULA(String version) {
        getSharedPreferences().edit().putBoolean(ACCEPTED_EULA_TAG+version, true).commit();
        getSharedPreferences().edit().putBoolean(ACCEPTED_EULA_TAG+ANY_VERSION, true).commit();
    }

    /**
     * This method will return if this is the users first time running the app
     * @return if this is the users first run
     */
    public boolean getIsFirstRun() {
        return  getSharedPreferences().getBoolean(FIRST_RUN_TAG, true);
    }

    /**
     * This method will set this as NOT the first run
     */
    public void setFirstRunComplete() {
        getSharedPreferences().edit().putBoolean(FIRST_RUN_TAG, false).commit();
    }

    /**
     * This method will get the last time the customer's app was checked into an API
     * @return the last time the customer's application was checked in, returns null if never checked in
     */
    public CoreDateTime getLastCheckIn() {
        String dateString = getSharedPreferences().getString(DATE_CHECK_IN_TAG, null);
        if (dateString == null) {
            return null;
        } else {
            return CoreAppInformationManager.parseLocalDateFromString(dateString);
        }
    }

    /**
     * This method will set the time the last check was done with the application's API
     * @param time the time for which to log as the last check in
     */
    public void checkInDate(CoreDateTime time) {
        getSharedPreferences().edit().putString(DATE_CHECK_IN_TAG, time.getCurrentDateParsable()).commit();
    }

    /**
     * This method will determine if the customerID and security are verified
     */
    public boolean isVerified() {
        return isVerified(getCustomerID(), getCustomerSecret());
    }

    /**
     * This method gets a location to store database backups
     * @return the current set database backup location (null if no directory is set or directory does not exist)
     */
    public File getDatabaseBackupLocation() {
        String filePath = getSharedPreferences().getString(DATABASE_BACKUP_LOCATION_TAG, "");

        if (filePath != null && !filePath.isEmpty()) {
            File out = new File(filePath);
            if (out.exists() && out.isDirectory() && out.canWrite() && out.canRead()) {
                return out;
            }
        }

        return null;
    }

    /**
     * This method will set the database backup directory, this does nothing if attempting to set to a null directory
     * @param directory the new directory for backing up databases, this directory must exist on the device
     */
    public void setDatabaseBackupLocation(File directory) {
        if (directory != null) {
            if (directory.exists() && directory.isDirectory() && directory.canRead() && directory.canWrite()) {
                getSharedPreferences().edit().putString(DATABASE_BACKUP_LOCATION_TAG, directory.getAbsolutePath()).commit();
            }
        }
    }

    /**
     * This method will get the time (in seconds) to stop a scan that has not connected with any scanned device
     * @return the timeout of a scan (in seconds)
     */
    public int getScanTimeout() {
        return getSharedPreferences().getInt(SCAN_TIMEOUT_TAG, 10);
    }

    /**
     * This method will set the time (in seconds) to stop a scan that has not connected with any scanned device
     * @param timeout the time (in seconds) to stash.
     */
    public void setScanTimeout(int timeout) {
        getSharedPreferences().edit().putInt(SCAN_TIMEOUT_TAG, timeout).commit();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
