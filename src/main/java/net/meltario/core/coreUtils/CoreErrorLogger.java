/*
 * Holds one process-wide logger that forwards every call to a CoreErrorLogManager. construct must
 * run before getInstance is used, because getInstance returns null until then, and each construct
 * call replaces the previous instance. The single-argument logError overloads both end in the
 * two-argument form: a throwable alone gets an empty message, and a message alone gets a null
 * throwable.
 */
package net.meltario.core.coreUtils;

import net.meltario.core.settingsManagement.CoreErrorLogManager;

/**
 * Generalized error logger tool.
 */
public class CoreErrorLogger
{
    private static CoreErrorLogger instance;
    private CoreErrorLogManager manager;

    //---------------------------------------------------------------------------------------------

    public static void construct(CoreErrorLogManager errorLogManager)
    {
        // A later call discards the earlier logger and its manager.
        instance = new CoreErrorLogger(errorLogManager);
    }

    //---------------------------------------------------------------------------------------------

    private CoreErrorLogger(CoreErrorLogManager errorLogManager)
    {
        manager = errorLogManager;
    }

    //---------------------------------------------------------------------------------------------

    public void logError(String message, Throwable throwable)
    {
        manager.logError(message, throwable);
    }

    //---------------------------------------------------------------------------------------------

    public void logError(Throwable throwable)
    {
        logError("", throwable);
    }

    //---------------------------------------------------------------------------------------------

    public void logError(String errorDescription)
    {
        logError(errorDescription, null);
    }

    //---------------------------------------------------------------------------------------------

    public String getErrorLogs()
    {
        // Reading and clearing logs go straight to the manager; this class keeps no log state of
        // its own.
        return manager.getErrorLogs();
    }

    //---------------------------------------------------------------------------------------------

    public String getErrorLogs(String day)
    {
        return manager.getErrorLogs(day);
    }

    //---------------------------------------------------------------------------------------------

    public void clearLogs()
    {
        manager.clear();
    }

    //---------------------------------------------------------------------------------------------

    public static CoreErrorLogger getInstance() {return instance;}
}
