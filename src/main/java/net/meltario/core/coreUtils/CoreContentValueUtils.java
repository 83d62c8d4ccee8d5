/*
 * Reads string fields from ContentValues under fixed keys and turns a missing or null entry into
 * an empty string, so these getters never return null.
 */
package net.meltario.core.coreUtils;

import android.content.ContentValues;

public class CoreContentValueUtils {

    public static String getNotNullValue(ContentValues values, String key){
        String ret = values.getAsString(key);
        return ret == null ? "" : ret;
    }

    public static String getParsableTime(ContentValues values){
        // Joins date and time with one space: localdate D and localtime T give "D T", and with
        // both missing the result is a lone space.
        return getLocalDate(values) + " " + getLocalTime(values);
    }

    public static String getTaskName(ContentValues values){
        return getNotNullValue(values, "task_name");
    }

    public static String getLocalDate(ContentValues values){
        return getNotNullValue(values, "localdate");
    }
    public static String getLocalTime(ContentValues values){
        return getNotNullValue(values, "localtime");
    }

    public static String getEvent(ContentValues values){
        return getNotNullValue(values, "event");
    }
}
