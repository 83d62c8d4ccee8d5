package net.meltario.core.coreUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.meltario.core.R;

/**
 * Class used to create a {@link CoreNotificationDialog} to notify user of something
 */
public class CoreNotificationDialogFactory {
    /**
     * Method used to get a success notification dialog
     *
     * @param message The message to display
     * @return A {@link CoreNotificationDialog} that displays the {@code message} parameter in the theme colour for success
     */
    public CoreNotificationDialog getSuccessDialog(String message, Context context){
        // Each preset pairs an icon, a border drawable and a text colour. Only the resources
        // differ between success, warning and failure.
        return getDialog(R.drawable.success, R.drawable.custom_border_green_white, R.color.colorGreen, message, context);
    }

    /**
     * Method used to get a success notification dialog
     *
     * @param context The context to get the success text from
     * @return A {@link CoreNotificationDialog} that displays the success text in the theme colour for success
     */
    public CoreNotificationDialog getSuccessDialog(Context context){
        return getSuccessDialog(context.getString(R.string.g_success), context);
    }

    /**
     * Method used to get a warning notification dialog
     *
     * @param message The message to display
     * @return A {@link CoreNotificationDialog} that displays the {@code message} parameter in the theme colour for warning
     */
    public CoreNotificationDialog getWarningDialog(String message, Context context){
        return getDialog(R.drawable.warning, R.drawable.custom_border_orange_white, R.color.colorOrange, message, context);
    }

    /**
     * Method used to get a warning notification dialog
     *
     * @param context The context to get the warning text from
     * @return A {@link CoreNotificationDialog} that displays the warning text in the theme colour for warning
     */
    public CoreNotificationDialog getWarningDialog(Context context){
        return getWarningDialog(context.getString(R.string.g_warning), context);
    }

    /**
     * Method used to get a failure notification dialog
     *
     * @param message The message to display
     * @return A {@link CoreNotificationDialog} that displays the {@code message} parameter in the theme colour for failure
     */
    public CoreNotificationDialog getFailureDialog(String message, Context context){
        return getDialog(R.drawable.failed, R.drawable.custom_border_red_white, R.color.colorRed, message, context);
    }

    /**
     * Method used to get a failure notification dialog
     *
     * @param context The context to get the failure text from
     * @return A {@link CoreNotificationDialog} that displays the failure text in the theme colour for failure
     */
    public CoreNotificationDialog getFailureDialog(Context context){
        return getFailureDialog(context.getString(R.string.g_failed), context);
    }

    /**
     * Method used to get a custom notification dialog
     * @param imageResource The image to display in the dialog
     * @param border The drawable resource used to show the border
     * @param colorResource The resource id for the color to use for the text
     * @param message The message to display
     * @return A {@link CoreNotificationDialog} that displays the parameters specified
     */
    public CoreNotificationDialog getDialog(int imageResource, int border, int colorResource, String message, Context context){
        // Inflated with a null parent because the view is handed to a Toast rather than attached
        // to a hierarchy.
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.dialog_notification, null);
        TextView textAlert = toastLayout.findViewById(R.id.textNotification);
        ImageView imageAlert = toastLayout.findViewById(R.id.imageNotification);
        View border_layout = toastLayout.findViewById(R.id.viewBackground);

        textAlert.setText(message);
        // getColor(int) and getDrawable(int) resolve the resources without a theme.
        textAlert.setTextColor(context.getResources().getColor(colorResource));
        imageAlert.setImageDrawable(context.getResources().getDrawable(imageResource));
        border_layout.setBackground(context.getResources().getDrawable(border));

        return new ToastNotification(toastLayout, context);
    }

    /**
     * Method that defines a dialog that can be displayed for the user
     */
    public interface CoreNotificationDialog{
        /**
         * Default time in milliseconds before dialog auto dismisses
         */
        int DEFAULT_INTERVAL_MS = 1000;

        /**
         * Method used to show the dialog
         */
        void show();

        /**
         * Method used to show the dialog and dismiss it a set amount of time after the method has been called
         *
         * @param milliseconds The time in milliseconds before the dialog auto dismisses
         */
        void autoDismiss(int milliseconds);

        /**
         * Method used to show the dialog and dismiss it a set amount of time after the method has been called
         * @see CoreNotificationDialog#DEFAULT_INTERVAL_MS
         */
        void autoDismiss();

        /**
         * Method used to stop the dialog from being shown
         */
        void dismiss();
    }

    /*
      Class used to implement a simple dialog
     */
    private class ToastNotification implements CoreNotificationDialog{
        /**
         * Wraps a Toast. show and dismiss are posted to the main looper, so callers on any thread
         * work, and a dismiss queued after a show runs after it.
         */
        private final Toast toast;

        private boolean showing = false;

        private Handler uiHandler = new Handler(Looper.getMainLooper());

        private ToastNotification(View toastLayout, Context context){
            toast = new Toast(context);
            toast.setGravity(Gravity.CENTER|Gravity.FILL_HORIZONTAL, 0, 0);
            // LENGTH_LONG caps how long the toast stays on screen. autoDismiss can shorten that
            // time but cannot extend it.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayout);
        }

        @Override
        public void show() {
            uiHandler.post(() -> {
                toast.show();
                showing = true;
            });
        }

        @Override
        public void autoDismiss(int milliseconds) {
            show();

            // The delay is queued on the same handler as show(), so the dismiss always runs after
            // the show.
            uiHandler.postDelayed(this::dismiss, milliseconds);
        }

        @Override
        public void autoDismiss() {
            autoDismiss(DEFAULT_INTERVAL_MS);
        }

        @Override
        public void dismiss() {
            uiHandler.post(() -> {
                // The flag makes a repeated dismiss a no-op. showing remains true if the toast
                // expires on its own.
                if (showing) {
                    toast.cancel();
                    showing = false;
                }
            });
        }
    }
}
