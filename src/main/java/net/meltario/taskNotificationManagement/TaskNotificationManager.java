/*
 * Holds all task notifications in memory, keyed by id, and keeps them in shared preferences. The
 * constructor loads every id in the utilized-ids entry and rebuilds each notification from its own
 * keys. Adding or removing writes or deletes a notification's keys and then rewrites the
 * comma-separated id list from the map. Matching lookups and the sorted list for display read only
 * the in-memory map.
 */
package net.meltario.taskNotificationManagement;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.meltario.core.settingsManagement.CoreSettingsManager;

public class TaskNotificationManager extends CoreSettingsManager {
    public static final String STORAGE_TAG = "taskNotification";

    private static final String TAG_UTILIZED_IDS = "utilizedIDs";
    private static final String TAG_ENABLE_NOTIFICATIONS = "notificationsEnabled";

    private Map<Long, TaskNotification> notifications;

    public TaskNotificationManager(Context context) {
        super(context);
        this.notifications = loadNotifications();
    }

    public TaskNotification getNotificationMatching(String listName, String itemName, int count) {
        // Iterates a HashMap, so when several rules match, which one is returned is not defined;
        // null means none matched.
        for(TaskNotification task : notifications.values()) {
            if(task.matches(listName, itemName, count)){
                return task;
            }
        }

        return null;
    }

    public TaskNotification addTaskNotification(int minimumMessageCount, int maximumMessageCount, NotificationType notificationType, String associatedListName, String associatedListValue, String message) {
        TaskNotification taskNotification = new TaskNotification(minimumMessageCount, maximumMessageCount, notificationType, associatedListName, associatedListValue, message);
        // The notification's keys are stored before the id list is rewritten, so every listed id
        // already has its fields saved.
        taskNotification.saveTo(getSharedPreferences());

        notifications.put(taskNotification.getId(), taskNotification);
        saveIDs(notifications.keySet());

        return taskNotification;
    }

    public TaskNotification addTaskNotification(TaskNotification taskNotification) {
        taskNotification.saveTo(getSharedPreferences());

        // A notification whose id is already present replaces the stored one under the same keys.
        notifications.put(taskNotification.getId(), taskNotification);
        saveIDs(notifications.keySet());

        return taskNotification;
    }

    public void removeTaskNotification(long id) {
        // An unknown id does nothing.
        if(notifications.containsKey(id)) {
            TaskNotification task = notifications.get(id);
            if(task != null) {
                task.removeFrom(getSharedPreferences());
                notifications.remove(task.getId());
                saveIDs(notifications.keySet());
            }
        }
    }

    public List<TaskNotification> getNotifications() {
        // Returns a sorted copy, so callers can reorder or change the list without touching the
        // map; Collections.sort is stable and uses TaskNotification.compareTo.
        List<TaskNotification> notificationsList = new ArrayList<>(notifications.values());
        Collections.sort(notificationsList);
        return notificationsList;
    }

    private Map<Long, TaskNotification> loadNotifications() {
        Map<Long, TaskNotification> notificationsTmp = new HashMap<>();
        SharedPreferences preferences = getSharedPreferences();

        for(long id : getIDs()) {
            notificationsTmp.put(id, new TaskNotification(id, preferences));
        }

        return notificationsTmp;
    }

    private Set<Long> getIDs() {
        String ids = getSharedPreferences().getString(TAG_UTILIZED_IDS, "");
        // No stored list, or an empty one, means no notifications.
        if(ids == null || ids.isEmpty()) {
            return Collections.emptySet();
        }

        String[] idStrings = ids.split(",");
        Set<Long> idSet = new HashSet<>();

        for(String idString : idStrings) {
            try {
                // Pieces that do not parse are skipped, so "42,x,7" yields {42, 7}.
                long value = Long.parseLong(idString);
                idSet.add(value);
            } catch (NumberFormatException ignored) {}
        }

        return idSet;
    }

    private void saveIDs(Set<Long> ids) {
        StringBuilder idsSB = new StringBuilder();
        boolean isFirst = true;

        // Joins the ids with commas in set order, so {42, 7} gives "42,7"; an empty set stores an
        // empty string, which getIDs reads as no ids.
        for(long id : ids) {
            if(isFirst) {
                isFirst = false;
            } else {
                idsSB.append(",");
            }

            idsSB.append(id);
        }

        getSharedPreferences().edit().putString(TAG_UTILIZED_IDS, idsSB.toString()).commit();
    }

    public boolean getNotificationsEnabled() {
        return getSharedPreferences().getBoolean(TAG_ENABLE_NOTIFICATIONS, false);
    }

    public void setNotificationsEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(TAG_ENABLE_NOTIFICATIONS, enabled).commit();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
