/*
 * A single Robolectric test that checks work started from SplashActivity: database backups, error
 * logging of failed thread-pool tasks, notifications with their sounds, and barcode-reader trigger
 * broadcasts. Each step starts an action and then polls with AppHost.waitFor, because the results
 * appear on other threads or after posted messages.
 */
package net.meltario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.coreUtils.sound.CoreSoundPoolLibrary;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityBackgroundTest {

    @Test
    public void backupsErrorLogNotificationsAndScannerTrigger() throws Exception {
        Application app = AppHost.prepareDevice();
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first activity must finish loading its app model and start backups before the second
        // instance is built.
        AppHost.waitFor(() -> first.getAppModel() != null && CoreDatabase.getInstance().isRunningBackups(), 10000);

        // The next screen picks the backup location; the restarted backups copy the database there.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        File backup = new File(activity.getCustomerSettings().getDatabaseBackupLocation(), "Current.db");
        CoreDatabase.getInstance().stopBackups();
        CoreDatabase.getInstance().startBackups();
        AppHost.waitFor(() -> backup.length() > 0, 5000);

        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                throw new IllegalStateException("task failed");
            }

            @Override
            protected String getTaskName() {
                return "Failing";
            }
        });
        // The exception thrown in executeTask never reaches the test; the test instead waits for
        // its message to appear in the error log.
        AppHost.waitFor(() -> CoreErrorLogger.getInstance().getErrorLogs().contains("task failed"), 5000);

        activity.showFailure("No scale");
        AppHost.waitFor(() -> "No scale".equals(AppHost.lastNotification()), 5000);
        activity.showWarning("Check printer");
        AppHost.waitFor(() -> "Check printer".equals(AppHost.lastNotification()), 5000);
        activity.showSuccess();
        AppHost.waitFor(() -> activity.getString(R.string.g_success).equals(AppHost.lastNotification()), 5000);
        // The sound pool sits in private fields, soundLibrary in CoreActivity and soundPool inside
        // it, so reflection reads both to ask Robolectric's shadow which sounds played.
        Field library = CoreActivity.class.getDeclaredField("soundLibrary");
        library.setAccessible(true);
        Field pool = CoreSoundPoolLibrary.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool sounds = (SoundPool) pool.get(library.get(activity));
        // Sounds are not matched to particular calls here; the test checks only that the long beep
        // and the error beep each played at some point.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep_long));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep_error));

        activity.setBarcodeReaderActive(true);
        // The recorded order starts with a release and then a press, and after the reader is
        // turned off the last action is a release.
        AppHost.waitFor(() -> actions(app).contains("android.intent.action.FUNC_BUTTON"), 5000);
        activity.setBarcodeReaderActive(false);
        String sent = actions(app);
        assertTrue(sent.startsWith("android.intent.action.FUNC_RELEASE_BUTTON android.intent.action.FUNC_BUTTON"));
        assertEquals("android.intent.action.FUNC_RELEASE_BUTTON", sent.substring(sent.lastIndexOf(' ') + 1));
    }

    private static String actions(Application app) {
        // Joins the FUNC action names of all broadcasts sent so far, in order and separated by
        // spaces, so the assertions can check a prefix and the last word.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(action -> action.startsWith("android.intent.action.FUNC")).collect(Collectors.joining(" "));
    }
}
