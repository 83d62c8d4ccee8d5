/*
 * Saves and loads the raw task configuration JSON as a private app file, and returns a sentinel
 * string instead of throwing when the file cannot be read.
 */
package net.meltario.core.entityManagement.task;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreFileIOManager;

public class CoreTaskPersister
{
    private static final String FILE_NAME = "config.json";

    /**
     * getTasks returns this on any IOException; it is not a JSON object, so
     * CoreTaskLibrary.construct fails when it parses it.
     */
    static final String NO_TASKS_FOUND = "!none!";

    static void saveTasks(String tasks, Context context)
    {
        ByteArrayInputStream tasksInStream = new ByteArrayInputStream(tasks.getBytes());
        try {
            // MODE_PRIVATE replaces any existing file. A failure to open is only logged, so the
            // caller gets no signal.
            CoreFileIOManager.copyStream(tasksInStream, context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            CoreErrorLogger.getInstance().logError("Unable to open config file for writing", e);
        }
    }

    static String getTasks(Context context)
    {
        try {
            InputStream savedTasks = context.openFileInput(FILE_NAME);
            byte[] buffer = new byte[savedTasks.available()];
            savedTasks.read(buffer);
            savedTasks.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            return NO_TASKS_FOUND;
        }
    }
}
