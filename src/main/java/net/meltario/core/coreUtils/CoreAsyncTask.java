/*
 * Wraps a unit of work as a Runnable: subclasses supply executeTask and a name, and run does the
 * work once unless cancel came first. Any Exception it throws is caught and passed to the shared
 * error logger instead of escaping the thread.
 */
package net.meltario.core.coreUtils;

import android.util.Log;

import net.meltario.core.settingsManagement.CoreErrorLogManager;

public abstract class CoreAsyncTask implements Runnable {

    private boolean debugEnabled;
    private boolean canceled;
    /**
     * Read once, at construction, so the debug logs always show that first value.
     */
    private String taskName;

    public CoreAsyncTask() {
        debugEnabled = false;
        canceled = false;
        taskName = getTaskName();
    }

    protected abstract void executeTask();
    protected abstract String getTaskName();

    @Override
    public final void run() {
        // Cancelling only skips a task that has not started yet; a running executeTask is not
        // interrupted.
        if(!canceled) {
            if(debugEnabled) Log.e("THREAD DEBUG", "Starting task " + taskName);

            try{
                executeTask();
            } catch(Exception e){
                if(debugEnabled)
                    Log.e("THREAD DEBUG", "An exception has occurred on task " + taskName + "\n\n" + CoreErrorLogManager.generateErrorMessage("", e));
                CoreErrorLogger.getInstance().logError("Thread default exception catcher triggered", e);
            }

            if(debugEnabled) Log.e("THREAD DEBUG", "Task complete " + taskName);
        }
    }

    public final void cancel() {
        canceled = true;
    }

    public final boolean isCanceled() {
        return canceled;
    }

    void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }
}
