/*
 * Both settle and waitFor poll: each pass idles the main looper, checks, then sleeps briefly, so
 * work posted from the app's background threads runs between checks. describe and texts turn the
 * visible screen into text. settle compares that text between passes to tell when the screen has
 * stopped changing. shownDialog and lastNotification read what Robolectric recorded about dialogs
 * and toasts.
 */
package net.meltario.weightscalentep;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part that Robolectric leaves to the caller: the device's permissions and id, running
 * the main looper while the app's threads work, and opening the activities that the app starts.
 */
public final class AppHost {
    /**
     * prepareDevice stores this as the device's ANDROID_ID; the receipt test expects it on the
     * "Unit:" line.
     */
    public static final String DEVICE_ID = "5e1f0a2b9c3d4e7f";

    private AppHost() {
    }

    public static Application prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the Bluetooth scan and connect permissions and both location permissions, so the
        // app's Bluetooth code finds them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        return app;
    }

    /**
     * Runs the main looper until the visible state has not changed for quietMillis, opening each
     * activity of this app that gets started; returns the activity on top.
     */
    public static Activity settle(Activity top, long quietMillis, Consumer<Activity> onEachPass) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String last = "";
        long quietSince = System.currentTimeMillis();
        // A hard limit of 60 s applies even if the screen never stays unchanged for quietMillis.
        long deadline = quietSince + 60000;
        while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (onEachPass != null) {
                onEachPass.accept(top);
            }
            Intent next;
            // Empties the queue of started intents. Only intents for an activity in this app's
            // package are built and become the top activity; the others are just printed.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // setup() takes the new activity through create, start and resume before it is
                    // described.
                    top = Robolectric.buildActivity(cls, next).setup().get();
                } else {
                    System.out.println("Asked the system for: " + next.getAction());
                }
            }
            String state = describe(top);
            // Any change restarts the quiet period; with quietMillis 2000, settle returns about 2
            // s after the last change, or at the 60 s limit.
            if (!state.equals(last)) {
                last = state;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return top;
    }

    /**
     * Runs the main looper, letting the app's threads work, until the condition holds. A slow
     * machine gets at least 30 s whatever the timeout says.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // Example: waitFor(cond, 5000) still waits up to 30000 ms before failing.
        long deadline = System.currentTimeMillis() + Math.max(timeoutMillis, 30000);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so results the app posted to the main thread
            // are already applied.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // The timeout throws AssertionError, so the test reports it as a failed assertion.
                throw new AssertionError("Timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The message of the latest notification toast (showSuccess / showWarning / showFailure).
     */
    public static String lastNotification() {
        // With no toast shown yet, returns null.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        // Reads the text from the textNotification view inside the toast's own layout.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(net.meltario.core.R.id.textNotification);
        return text.getText().toString();
    }

    public static Dialog shownDialog() {
        Dialog shown = null;
        // Keeps the last dialog still showing, in the order Robolectric recorded them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown = dialog;
            }
        }
        return shown;
    }

    public static String describe(Activity top) {
        // A finishing activity is marked, so a change in that state also counts as a screen
        // change.
        StringBuilder out = new StringBuilder("Top activity: " + top.getClass().getName()
                + (top.isFinishing() ? " (finishing)" : "") + "\n");
        texts(top.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("Dialog ").append(dialog.getClass().getSimpleName()).append(":\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    public static void texts(View view, StringBuilder out) {
        // A view that is not shown is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // An empty EditText is written as its hint in square brackets, so a form that is still
            // blank still appears in the text.
            if (text.length() == 0 && textView instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                out.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in layout order, so the same screen always gives
            // the same text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
