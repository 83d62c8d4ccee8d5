/*
 * Builds and refreshes the row view for one TaskNotification. The constructor inflates the layout
 * and finds its child views. update posts a refresh of checkbox visibility, list value, count
 * range, type icon and message to the main looper. Selection mode shows the checkbox whose state
 * getIsSelected reports.
 */
package net.meltario.taskNotificationManagement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import net.meltario.core.R;

public class NotificationListViewHolder {
    private View baseView;
    private CheckBox checkSelected;
    private TextView textListItem;
    private TextView textRange;
    private ImageView imageNotificationType;
    private TextView textMessage;

    private TaskNotification notification;
    private Context context;

    private boolean selectionMode = false;

    public NotificationListViewHolder(TaskNotification notification, Context context) {
        // Inflated without a parent, so the caller attaches getBaseView() wherever the row
        // belongs.
        this.baseView = LayoutInflater.from(context).inflate(R.layout.view_notification, null);
        this.notification = notification;

        this.checkSelected = this.baseView.findViewById(R.id.checkSelected);
        this.textListItem = this.baseView.findViewById(R.id.textListItem);
        this.textRange = this.baseView.findViewById(R.id.textRange);
        this.imageNotificationType = this.baseView.findViewById(R.id.imageNotificationType);
        this.textMessage = this.baseView.findViewById(R.id.textMessage);
        this.context = context;

        update();
    }

    public void update() {
        // Posting lets update be called from any thread; notification and selectionMode are read
        // when the post runs, not when update is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            this.checkSelected.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            this.textListItem.setText(notification.getAssociatedListValue());
            // Formatted with Locale.US as min-max, so 2 and 5 give "2-5".
            this.textRange.setText(String.format(Locale.US,"%d-%d", notification.getMinimumMessageCount(), notification.getMaximumMessageCount()));
            int resourceID = notification.getNotificationType().getResourceID();
            this.imageNotificationType.setImageDrawable(context.getResources().getDrawable(resourceID));
            this.textMessage.setText(notification.getMessage());
        });
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        update();
    }

    public boolean getIsSelected() {
        // Reads the checkbox directly, even while selection mode hides it.
        return checkSelected.isChecked();
    }

    public View getBaseView() {
        return baseView;
    }

    public TaskNotification getTaskNotification() {
        return notification;
    }
}
