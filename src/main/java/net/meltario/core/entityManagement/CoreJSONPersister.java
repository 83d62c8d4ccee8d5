/*
 * Writes a JSON string to an app-private file and reads it back as UTF-8 text, using the given
 * Context for file access. saveJson logs an error instead of throwing when the file cannot be
 * opened. getJson returns the NO_FILE_FOUND marker on any IOException, including a missing file.
 */
package net.meltario.core.entityManagement;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreFileIOManager;

public class CoreJSONPersister {
    /**
     * getJson returns this marker in place of file content when reading fails.
     */
    public static final String NO_FILE_FOUND = "!none!";

    public static void saveJson(String jsonString, String fileName, Context source){
        InputStream configFile = new ByteArrayInputStream(jsonString.getBytes());

        try {
            // Context.MODE_PRIVATE overwrites an existing file rather than appending to it.
            OutputStream existingConfigFile = source.openFileOutput(fileName, Context.MODE_PRIVATE);
            CoreFileIOManager.copyStream(configFile, existingConfigFile);
        } catch (FileNotFoundException e) {
            CoreErrorLogger.getInstance().logError("Unable to open config file for writing", e);
        }
    }

    public static String getJson(String fileName, Context source){
        String json;

        try {
            InputStream stream = source.openFileInput(fileName);
            // The buffer is sized from available(), then filled by a single read call.
            int size = stream.available();
            byte[] byteBuffer = new byte[size];
            stream.read(byteBuffer);
            stream.close();
            json = new String(byteBuffer, "UTF-8");

        } catch (IOException e) {
            return NO_FILE_FOUND;
        }
        return json;
    }
}
