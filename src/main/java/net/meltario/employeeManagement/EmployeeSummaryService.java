/*
 * Fetches one employee's work summary for a date range from the sync server and turns the JSON
 * reply into an EmployeeSummary holding a list of EmployeeEvent entries. getSummaryForEmployee
 * builds the request URL, opens the connection and copies the whole body into memory. It then
 * hands the text to parseSummary, which fills the private fields of the nested classes directly
 * and keeps the summary only if isValid accepts it. Each failure along the way, from building the
 * URL to a malformed field, ends in a null return rather than an exception.
 */
package net.meltario.employeeManagement;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.meltario.core.CoreActivity;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreFileIOManager;
import net.meltario.core.networkManagement.CoreNetworkManager;
import net.meltario.core.networkManagement.CoreNetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSummaryService extends CoreNetworkManager {
    public static final String STORAGE_TAG = "employeeSummaryService";
    /**
     * Path segment that selects the summary endpoint; it sits between the domain and the employee
     * ID.
     */
    private static final String TAG_FETCH_SUMMARY = "fetch_employee_summary";

    public static EmployeeSummary getSummaryForEmployee(
            final String employeeID, final CoreDateTime start, final CoreDateTime end,
            final CoreActivity activity) {
        // Locale.US keeps the formatting independent of the device locale; the result has the form
        // domain/fetch_employee_summary/employeeID/start/end, with both dates in their parsable
        // form.
        final URL summaryURL =
                CoreNetworkUtils.makeURL(String.format(
                        Locale.US,
                        "%s/%s/%s/%s/%s",
                        activity.getSyncSettings().getDomain(),
                        TAG_FETCH_SUMMARY,
                        employeeID,
                        start.getCurrentDateParsable(),
                        end.getCurrentDateParsable()));
        if (summaryURL == null) {
            return null;
        }

        final HttpURLConnection connection = CoreNetworkUtils.openURL(summaryURL);
        if (connection == null) {
            return null;
        }

        final BufferedInputStream input = CoreNetworkUtils.getConnectionInputStream(connection);
        // The connection is released here because the later disconnect is not reached on this
        // path.
        if (input == null) {
            connection.disconnect();
            return null;
        }

        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        boolean success;
        success = CoreFileIOManager.copyStream(input, byteStream);
        // Disconnect comes before the success check, so the connection is closed whether or not
        // the copy worked.
        connection.disconnect();
        if (!success) {
            return null;
        }

        // toString decodes the buffered bytes with the platform default charset.
        return parseSummary(byteStream.toString());
    }

    /**
     * Any missing key or wrong type throws JSONException, including one thrown from an
     * EmployeeEvent constructor, so a single bad event discards the whole summary and null is
     * returned.
     */
    private static EmployeeSummary parseSummary(final String summaryJSON) {
        try {
            final JSONObject summaryContainer = new JSONObject(summaryJSON);
            final EmployeeSummary summary = new EmployeeSummary();

            summary.startDate =
                    CoreAppInformationManager.parseDateFromString(
                            summaryContainer.getString("startDate"));
            summary.endDate =
                    CoreAppInformationManager.parseDateFromString(
                            summaryContainer.getString("endDate"));
            summary.employeeID = summaryContainer.getString("badgeId");

            // The int from getInt widens into the long field.
            summary.activeSeconds = summaryContainer.getInt("activeSeconds");
            summary.totalUnits = summaryContainer.getDouble("totalUnits");

            final JSONArray events = summaryContainer.getJSONArray("events");
            JSONObject event;
            for (int index = 0; index < events.length(); index += 1) {
                event = events.getJSONObject(index);
                summary.events.add(new EmployeeEvent(event));
            }

            // Example: a reply with activeSeconds of -5, or with an empty badgeId, parses without
            // error but is rejected here.
            return summary.isValid() ? summary : null;
        } catch (final JSONException exception) {
            return null;
        }
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    /**
     * Filled only by parseSummary; the event list starts empty, so a reply with an empty events
     * array still gives a usable summary.
     */
    public static class EmployeeSummary {
        private long activeSeconds;
        private String employeeID;
        private double totalUnits;
        private CoreDateTime endDate;
        private CoreDateTime startDate;
        private List<EmployeeEvent> events = new LinkedList<EmployeeEvent>();

        /**
         * Zero is accepted for seconds and units; only negative values, missing dates and a null
         * or empty ID fail.
         */
        private boolean isValid() {
            if (this.startDate == null ||
                    this.endDate == null ||
                    this.activeSeconds < 0 ||
                    this.totalUnits < 0) {
                return false;
            }

            if (this.employeeID == null || this.employeeID.isEmpty()) {
                return false;
            }

            return true;
        }

        public long getActiveSeconds() {
            return this.activeSeconds;
        }

        public double getTotalUnits() {
            return this.totalUnits;
        }

        public CoreDateTime getEndDate() {
            return this.endDate;
        }

        public CoreDateTime getStartDate() {
            return this.startDate;
        }

        /**
         * Returns the internal list itself, so changes made by the caller show up in this summary.
         */
        public List<EmployeeEvent> getEvents() {
            return this.events;
        }
    }

    public static class EmployeeEvent {
        private CoreDateTime date;
        private String eventType, taskName, taskType;

        /**
         * All four keys are required; a missing one throws to parseSummary.
         */
        private EmployeeEvent(JSONObject object) throws JSONException {
            this.date = CoreAppInformationManager.parseDateFromString(object.getString("date"));
            this.eventType = object.getString("eventType");
            this.taskName = object.getString("taskName");
            this.taskType = object.getString("taskType");
        }

        public CoreDateTime getDate() {
            return this.date;
        }

        public String getEventType() {
            return this.eventType;
        }

        public String getTaskName() {
            return this.taskName;
        }

        public String getTaskType() {
            return this.taskType;
        }
    }
}
