/*
 * One notification rule: a message and type to show when an item of a named list has a count
 * within an inclusive range. Each rule is stored in shared preferences as six separate keys
 * prefixed by its numeric id. saveTo writes them, removeFrom deletes them and the
 * id-and-preferences constructor reads them back. matches tests a rule against a list, item and
 * count, and compareTo orders rules for display.
 */
package net.meltario.taskNotificationManagement;

import android.content.SharedPreferences;

import net.meltario.core.coreUtils.CoreErrorLogger;

public class TaskNotification implements Comparable<TaskNotification> {
    private int minimumMessageCount;
    private int maximumMessageCount;
    private NotificationType notificationType;
    private String associatedListName;
    private String associatedListValue;
    private String message;

    private long id;

    TaskNotification(int minimumMessageCount, int maximumMessageCount, NotificationType notificationType, String associatedListName, String associatedListValue, String message) {
        this.minimumMessageCount = minimumMessageCount;
        this.maximumMessageCount = maximumMessageCount;
        this.notificationType = notificationType;
        this.associatedListName = associatedListName;
        this.associatedListValue = associatedListValue;
        this.message = message;
        // The id is the creation time in milliseconds and serves both as the storage key prefix
        // and as the manager's map key.
        this.id = System.currentTimeMillis();
    }

    TaskNotification(long id, SharedPreferences preferences) {
        this.id = id;
        // Keys missing from storage fall back to 0, an empty string or the SUCCESS type name.
        this.minimumMessageCount = preferences.getInt(getTag(id, TAG_MIN), 0);
        this.maximumMessageCount = preferences.getInt(getTag(id, TAG_MAX), 0);

        String notificationTypeTmp = preferences.getString(getTag(id, TAG_TYPE), NotificationType.SUCCESS.name());
        // A stored name that is not a NotificationType constant makes valueOf throw; the error is
        // logged and notificationType stays null.
        try {
            this.notificationType = NotificationType.valueOf(notificationTypeTmp);
        } catch (Exception e) {
            CoreErrorLogger.getInstance().logError("Failed to construct TaskNotification with task type " + notificationTypeTmp, e);
        }

        this.associatedListName = preferences.getString(getTag(id, TAG_LIST_NAME), "");
        this.associatedListValue = preferences.getString(getTag(id, TAG_LIST_VALUE), "");
        this.message = preferences.getString(getTag(id, TAG_MESSAGE), "");
    }

    void saveTo(SharedPreferences preferences) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(getTag(id, TAG_MIN), minimumMessageCount);
        edit.putInt(getTag(id, TAG_MAX), maximumMessageCount);
        edit.putString(getTag(id, TAG_TYPE), notificationType.name());
        edit.putString(getTag(id, TAG_LIST_NAME), associatedListName);
        edit.putString(getTag(id, TAG_LIST_VALUE), associatedListValue);
        edit.putString(getTag(id, TAG_MESSAGE), message);
        // commit writes synchronously, so all six keys are stored before saveTo returns.
        edit.commit();
    }

    void removeFrom(SharedPreferences preferences) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(getTag(id, TAG_MIN));
        edit.remove(getTag(id, TAG_MAX));
        edit.remove(getTag(id, TAG_TYPE));
        edit.remove(getTag(id, TAG_LIST_NAME));
        edit.remove(getTag(id, TAG_LIST_VALUE));
        edit.remove(getTag(id, TAG_MESSAGE));
        edit.commit();
    }

    private static final String TAG_MIN = "minimum";
    private static final String TAG_MAX = "maximum";
    private static final String TAG_TYPE = "type";
    private static final String TAG_LIST_NAME = "listName";
    private static final String TAG_LIST_VALUE = "listValue";
    private static final String TAG_MESSAGE = "message";
    /**
     * Builds the per-field key: id 42 and "minimum" give "42||minimum", so every field of every
     * rule gets its own key.
     */
    private static String getTag(long id, String name) {
        return id + "||" + name;
    }

    public boolean matches(String listName, String itemName, int count) {
        // Both list strings must be equal and the range is inclusive: with minimum 2 and maximum
        // 5, counts 2 through 5 match and 6 does not.
        return this.associatedListName.equals(listName) && this.associatedListValue.equals(itemName) && minimumMessageCount <= count && maximumMessageCount >= count;
    }

    public int getMinimumMessageCount() {
        return minimumMessageCount;
    }

    public int getMaximumMessageCount() {
        return maximumMessageCount;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getMessage() {
        return message;
    }

    public long getId() {
        return id;
    }

    public String getAssociatedListName() {
        return associatedListName;
    }

    public String getAssociatedListValue() {
        return associatedListValue;
    }

    @Override
    public int compareTo(TaskNotification o) {
        // Orders by minimum, then maximum, then list name, then list value; type, message and id
        // are not compared, so rules that differ only in those compare equal.
        int compare = this.minimumMessageCount - o.minimumMessageCount;
        if(compare == 0) {
            compare = this.maximumMessageCount - o.maximumMessageCount;
        }
        if(compare == 0) {
            compare = this.associatedListName.compareTo(o.associatedListName);
        }
        if(compare == 0) {
            compare = this.associatedListValue.compareTo(o.associatedListValue);
        }
        return compare;
    }
}
