package net.meltario.core.settingsManagement;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;

import net.meltario.core.coreUtils.CoreAppInformationManager;

/**
 * This is a class to act as a stash for app errors
 */
public class CoreErrorLogManager extends CoreSettingsManager {

    /**
     * The storage tag for this manager
     */
    public static final String STORAGE_TAG = "errorLog";

    /**
     * The Constructor for a CoreErrorLogManager
     * @param context the app context
     */
    public CoreErrorLogManager(Context context) {
        super(context);
    }

    /**
     * This method will log an error to a stashed location
     * @param message the message for the error
     * @param err the exception that caused the error
     */
    public void logError(String message, Throwable err) {
        String tag = generateStorageTag();

        String errorLog = getSharedPreferences().getString(tag, "");

        errorLog+= generateErrorMessage(message, err);

        getSharedPreferences().edit().putString(tag, errorLog).apply();
    }

    /**
     * This method will log an error to a stashed location
     * @param err the exception that caused the error
     */
    public void logError(Throwable err) {
        logError("", err);
    }

    /**
     * This method will log an error to a stashed location
     * @param message the message explaining the error
     */
    public void logError(String message) {
        logError(message, null);
    }

    /**
     * This method will get all logged errors by date
     * @return the current logs, separated by the day the errors were logged
     */
    public String getErrorLogs() {
        StringBuilder builder = new StringBuilder();

        Set<String> currentDates = getSharedPreferences().getAll().keySet();

        for (String date : currentDates) {
            //add the date
            builder.append("LOG of ").append(date).append("\n");

            //add the log for that date
            builder.append(getSharedPreferences().getString(date, "Empty")).append("\n\n\n");
        }

        return builder.toString();
    }

    /**
     * This method will get the logs for a specific day
     * @param day to get
     * @return the logs for the input date, a "No Logs for day" message if there are none
     */
    public String getErrorLogs(String day) {
        return getSharedPreferences().getString(day, "No Logs for day: "+day);
    }

    /**
     * This method will return the formatted error message to save
     * @param message the custom message
     * @param err the exception
     * @return the formatted error
     */
    public static String generateErrorMessage(String message, Throwable err) {
        StringBuilder formattedError = new StringBuilder();

        //get the current time
        formattedError.append("Time: ").append(CoreAppInformationManager.getDateTime().getExtendedDateTime()).append("\n");

        if (message != null && !message.isEmpty()) {
            //log the custom message
            formattedError.append("Message: ").append(message).append("\n");
        }

        if (err != null) {
            StringWriter stringWriter = new StringWriter();
            err.printStackTrace(new PrintWriter(stringWriter));

            //log the stack trace
            formattedError.append("Cause: ").append(err.toString()).append("\n").append(stringWriter.toString());
        }

        //add trailing new lines
        formattedError.append("\n\n\n");

        return formattedError.toString();
    }

    /**
     * This will generate the storage tag for the error log
     * @return the generated storage tag
     */
    private String generateStorageTag() {
        return CoreAppInformationManager.getDateTime().getCurrentDate();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
