/*
 * Downloads the employee list for a date range from the sync server, caches the body as JSON and
 * feeds each record into the shared EmployeeLibrary. readEmployeesOfDateRange builds the request
 * URL from the sync and customer settings. fetchResponse returns the body and reports its outcome
 * through an AtomicInteger out-parameter. A body is written to the cache only when every element
 * carries the four expected fields. When no body arrives, the previously cached JSON is loaded
 * instead, so the library can still be filled offline.
 */
package net.meltario.employeeManagement;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreFileIOManager;
import net.meltario.core.entityManagement.CoreJSONPersister;
import net.meltario.core.networkManagement.CoreNetworkManager;
import net.meltario.core.networkManagement.CoreNetworkUtils;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeNetworkManager extends CoreNetworkManager {
    /**
     * Result codes are negative; fetchResponse writes one of them into its responseCode holder and
     * readEmployeesOfDateRange returns it.
     */
    public static final int CODE_SUCCESS = -1;
    public static final int CODE_FAILURE = -2;
    public static final int CODE_SYNC_DENIED = -4;
    public static final int CODE_CONNECTION_FAILED = -6;

    private static final String FILE_NAME = "employees.json";
    private static final String ROUTE = "app_dev.php/fetch_employees_by_date";
    public static final String STORAGE_TAG = "employeeNetworkManager";

    private EmployeeLibrary employeeLibrary;
    private CoreSyncSettingsManager syncSettingsManager;
    private CoreCustomerSettingsManager customerSettingsManager;
    private Context context;
    public EmployeeNetworkManager(EmployeeLibrary employeeLibrary, CoreCustomerSettingsManager customerSettingsManager,
                                  CoreSyncSettingsManager syncSettingsManager, Context context) {
        this.employeeLibrary = employeeLibrary;
        this.customerSettingsManager = customerSettingsManager;
        this.syncSettingsManager = syncSettingsManager;
        this.context = context;
    }

    // Returns a CODE_* int of the result of the request.
    public int readEmployeesOfDateRange(CoreDateTime fromDate, CoreDateTime toDate) {
        // Path segments are joined with slashes in this order: domain, route, customer ID,
        // customer secret, from-date, to-date. Locale.US keeps the formatting independent of the
        // device locale.
        String url = String.format(Locale.US, "%s/%s/%s/%s/%s/%s", syncSettingsManager.getDomain(), ROUTE, customerSettingsManager.getCustomerID(),
                customerSettingsManager.getCustomerSecret(), fromDate.getCurrentDate(), toDate.getCurrentDate());

        String response;
        // Mutable holder so that fetchResponse can hand back both the body and a result code.
        AtomicInteger responseCode = new AtomicInteger();
        response = fetchResponse(url, responseCode);

        // A "denied" body is reported as CODE_SYNC_DENIED, and it neither overwrites the cache
        // nor loads anything.
        if (responseCode.get() == CODE_SUCCESS && response != null && !"denied".equals(response)) {
            // The cache is replaced only when every element has rfid_id, first_name, middle_name
            // and last_name. A successful body that fails this check is still passed to
            // loadEmployees but leaves the old cache in place.
            if (isEmployeeArray(response)) {
                CoreJSONPersister.saveJson(response, FILE_NAME, context);
            }
            loadEmployees(response, employeeLibrary);
        } else if ("denied".equals(response)) {
            return CODE_SYNC_DENIED;
        } else if (response == null) {
            // A failure that produced no body (URL, connection or copy failure) falls back to the
            // cached list, while the failure code is still returned below.
            readEmployeesFromCache();
        }
        return responseCode.get();
    }

    public void readEmployeesFromCache() {
        // "!none!" is treated as the value getJson yields when it has nothing to give; only other
        // content is parsed.
        String json = CoreJSONPersister.getJson(FILE_NAME, context);
        if (!json.equals("!none!")) {
            loadEmployees(json, employeeLibrary);
        }
    }

    /**
     * Adds one employee per array element, in array order. A JSON error stops the loop, so
     * elements before the bad one stay added and the rest are skipped.
     */
    private static void loadEmployees(String json, EmployeeLibrary employeeLibrary) {

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject employeeObject = jsonArray.getJSONObject(i);
                employeeLibrary.addEmployee(employeeObject.getString("rfid_id"), employeeObject.getString("first_name"),
                        employeeObject.getString("middle_name"), employeeObject.getString("last_name"));
            }
        } catch (JSONException e) {
            //TODO: Handle this error
        }
    }

    /**
     * Dry run of loadEmployees' parsing: returns true only if the text is a JSON array whose every
     * element is an object holding all four string fields. An empty array passes.
     */
    private static boolean isEmployeeArray(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject employeeObject = jsonArray.getJSONObject(i);
                employeeObject.getString("rfid_id");
                employeeObject.getString("first_name");
                employeeObject.getString("middle_name");
                employeeObject.getString("last_name");
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    // populates responseCode with the appropriate result code
    private static String fetchResponse(String url, AtomicInteger responseCode) {
        // Each failing step returns null with its own code. A URL that cannot be built gives
        // CODE_FAILURE; a connection or input stream that cannot be opened gives
        // CODE_CONNECTION_FAILED.
        URL u = CoreNetworkUtils.makeURL(url);
        if (u == null) {
            responseCode.set(CODE_FAILURE);
            return null;
        }

        HttpURLConnection urlConnection = CoreNetworkUtils.openURL(u);
        if (urlConnection == null) {
            responseCode.set(CODE_CONNECTION_FAILED);
            return null;
        }

        BufferedInputStream bufferedInputStream = CoreNetworkUtils.getConnectionInputStream(urlConnection);
        if (bufferedInputStream == null) {
            urlConnection.disconnect();
            responseCode.set(CODE_CONNECTION_FAILED);
            return null;
        }

        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        boolean successfulCopy = CoreFileIOManager.copyStream(bufferedInputStream, copy);
        // The connection is closed before the copy result is checked, so both outcomes release it.
        // A failed copy is then reported as CODE_SYNC_DENIED.
        urlConnection.disconnect();

        if (!successfulCopy) {
            responseCode.set(CODE_SYNC_DENIED);
            return null;
        }

        responseCode.set(CODE_SUCCESS);
        // The buffered bytes are decoded with the platform default charset.
        return copy.toString();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
