/*
 * Kinds of task notification, each carrying the drawable for its icon; TaskNotification stores the
 * constant name, so saved entries load only while those names stay unchanged.
 */
package net.meltario.taskNotificationManagement;

import net.meltario.core.R;

public enum NotificationType {
    SUCCESS(R.drawable.success),
    INFORMATION(R.drawable.information),
    WARNING(R.drawable.warning),
    FAILURE(R.drawable.failed);

    private int resourceID;

    NotificationType(int resourceID) {
        this.resourceID = resourceID;
    }

    public int getResourceID() {
        return resourceID;
    }
}
