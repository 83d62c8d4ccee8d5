/*
 * Checks a customer ID and secret against the sync server with a default GET request whose URL
 * embeds both values. The result goes back as a negative status code through NetworkCallback. The
 * request runs synchronously on the calling thread, so callers such as the register dialog invoke
 * it from the thread pool.
 */
package net.meltario.core.networkManagement;

import java.net.HttpURLConnection;
import java.net.URL;

import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;

public class CoreRegistrationManager extends CoreNetworkManager {
    public static final String STORAGE_TAG = "registrationManager";

    private static final String TAG_REGISTRATION = "check_registration";

    /**
     * All codes are negative, so none can equal an HTTP status code.
     */
    public static final int CODE_SUCCESS = -1;
    public static final int CODE_FAILURE = -2;
    public static final int CODE_DENIED = -3;
    public static final int CODE_CONNECTION_FAILED = -4;

    private CoreSyncSettingsManager syncSettings;
    private CoreCustomerSettingsManager custSettings;

    public CoreRegistrationManager(CoreSyncSettingsManager syncSettingsManager, CoreCustomerSettingsManager customerSettingsManager) {
        syncSettings = syncSettingsManager;
        custSettings = customerSettingsManager;
    }

    public void checkRegistration(final NetworkCallback callback) {
        // Missing or empty credentials go straight to CODE_DENIED without any network call.
        if (custSettings.getCustomerID() == null ||
                custSettings.getCustomerSecret() == null ||
                custSettings.getCustomerID().isEmpty() ||
                custSettings.getCustomerSecret().isEmpty()) {
            callback.onMessage(CODE_DENIED);
        } else {
            callback.onMessage(register());
        }
    }

    private int register() {
        URL url = CoreNetworkUtils.makeURL(getCheckRegistrationURLString());
        if (url == null) {
            return CODE_FAILURE;
        }

        HttpURLConnection connection = CoreNetworkUtils.openURL(url);
        if (connection == null) {
            return CODE_CONNECTION_FAILED;
        }

        String response = CoreNetworkUtils.getResponseFromConnection(connection);
        // This matches the sentinel that getResponseFromConnection returns on an IOException. Any
        // other body except exactly "OK" counts as denied, and since lines are joined without
        // separators, "OK" followed by a blank line still matches.
        if ("connectionFailure".equals(response)) {
            return CODE_CONNECTION_FAILED;
        } else if (!"OK".equals(response)) {
            return CODE_DENIED;
        }

        return CODE_SUCCESS;
    }

    private String getCheckRegistrationURLString() {
        // For example, domain D with ID a and secret b gives "D/check_registration/a/b". The
        // values are inserted without URL encoding.
        return syncSettings.getDomain() + "/" + TAG_REGISTRATION + "/" + custSettings.getCustomerID() + "/" + custSettings.getCustomerSecret();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    public interface NetworkCallback {
        void onMessage(int code);
    }
}
