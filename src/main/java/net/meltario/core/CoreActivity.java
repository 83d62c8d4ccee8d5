/*
 * Base activity that gives its subclasses shared access to one static app model, the model's
 * settings and network managers, sound cues and auto-dismissing notification dialogs. While the
 * activity is resumed and a model is set, a periodic pool task compares the current year with the
 * last recorded check-in. If the year has gone backward, the task cancels its own job, tries to
 * write a note through the note database manager, and asks the user to confirm before the new date
 * is stored. onCreate picks backup and private-report directories when the model is already set. A
 * barcode task broadcasts release and press button intents until it is cancelled or reaches the
 * scan timeout count.
 */
package net.meltario.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.ScheduledFuture;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreConfirmDateDialog;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreFileIOManager;
import net.meltario.core.coreUtils.CoreNotificationDialogFactory;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.coreUtils.sound.CoreSoundLibrary;
import net.meltario.core.coreUtils.sound.CoreSoundPoolLibrary;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreDatabaseManager;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.core.networkManagement.CoreRegistrationManager;
import net.meltario.core.networkManagement.CoreSyncManager;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreFIBSettingsManager;
import net.meltario.core.settingsManagement.CoreListSettingsManager;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;
import net.meltario.noteManagement.NoteDatabaseManager;

/**
 * This extends the core activity for FLEXS. This activity makes it so that any activity extending it has access to all the
 * information needed to interact with data throught the core and its subLibraries/Libraries.
 */
public abstract class CoreActivity extends AppCompatActivity {

    /**
     * Set by setBarcodeReaderActive and read by getBarcodeReaderActive; together with
     * barcodeScanTask it stops a second scan task from being started while one exists.
     */
    private boolean scanning = false;
    private BarcodeScanTask barcodeScanTask = null;
    public final CoreNotificationDialogFactory DIALOG_FACTORY = new CoreNotificationDialogFactory();

    /**
     * Static, so a single setAppModel call makes the model visible to every CoreActivity instance.
     * It stays null until set, and onCreate, onResume and onPause check for null before using it.
     */
    private static CoreAppModel appModel;
    /**
     * Created lazily by initSoundLibrary and released in onDestroy; setSoundLibrary can replace
     * it.
     */
    private CoreSoundLibrary soundLibrary;
    /**
     * Bound to the main looper, so runnables posted through getHandler run on the UI thread
     * whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Handle of the scheduled verifyDateTime job. Null means nothing is scheduled, and onResume
     * only schedules when it is null, so resuming twice never creates two jobs.
     */
    private ScheduledFuture dateCheckJob;
    /**
     * Runs on a pool thread and compares only the YEAR field. A clock moved back by months within
     * the same year goes to the else branch, which simply overwrites the check-in.
     */
    private CoreAsyncTask verifyDateTime = new CoreAsyncTask() {
        @Override
        protected void executeTask() {
            CoreCustomerSettingsManager customerSettings = getCustomerSettings();

            CoreDateTime currentDate = CoreAppInformationManager.getDateTime();
            CoreDateTime lastDate = customerSettings.getLastCheckIn();

            // On the first run no check-in is stored yet, so the current date is recorded and no
            // comparison is made.
            if (lastDate == null) {
                customerSettings.checkInDate(currentDate);
            } else {

                int oldYear = lastDate.get(Calendar.YEAR);
                int newYear = currentDate.get(Calendar.YEAR);

                if (newYear < oldYear) {
                    // The note and the dialog are posted to the UI thread because executeTask runs
                    // on a pool thread.
                    runOnUiThread(() -> {
                        String noteBody = "Date or Time Change Detected: " + currentDate.getExtendedDateTime();

                        // try to write a note recording this change.
                        CoreDatabaseManager manager = getAppModel().getDatabaseManagerLibrary().getManager("noteDatabaseManager");
                        // getManager returns null when no manager is registered under that tag. In
                        // that case the note is skipped, but the confirmation dialog is still
                        // shown.
                        if (manager != null) {
                            NoteDatabaseManager noteManager = (NoteDatabaseManager) manager;
                            Pair<Double, Double> gpsCoordinates = CoreAppInformationManager.getGPS(CoreActivity.this);
                            double latitude = gpsCoordinates.first;
                            double longitude = gpsCoordinates.second;

                            noteManager.writeNoteEntry("Date or Time Change", noteBody, latitude, longitude, CoreAppInformationManager.getDeviceID(CoreActivity.this));
                        }
                        // The check-in is stored only after confirmation, so until then the stored
                        // date keeps the later year.
                        new CoreConfirmDateDialog(() -> {
                                customerSettings.checkInDate(currentDate); // record the new date once the user confirms it
                        }, CoreActivity.this).show();
                    });
                    // The task cancels its own periodic job without interrupting the current run,
                    // so no further checks happen. Clearing the field lets the next onResume
                    // schedule a fresh job.
                    ScheduledFuture job = dateCheckJob;
                    if (job != null) {
                        job.cancel(false);
                    }
                    dateCheckJob = null;
                } else {
                    // When the year is the same or later, the check-in is overwritten on every
                    // run, so it tracks the latest time seen.
                    customerSettings.checkInDate(currentDate);
                }
            }

        }

        @Override
        protected String getTaskName() {
            return "VerifyDateTime";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only when the model is already set, no backup location is stored yet and the
        // database is running backups. It prefers the SD backup directory, falls back to the
        // public documents directory, and warns if neither is available.
        if (appModel != null && getCustomerSettings().getDatabaseBackupLocation() == null && CoreDatabase.getInstance().isRunningBackups()) {

            File backupDirectory = CoreFileIOManager.getSupportedSDBackupDirectory(this);

            if (backupDirectory == null) {
                backupDirectory = CoreFileIOManager.getPublicDocumentsDirectory(this);
            }

            if (backupDirectory != null) {
                getCustomerSettings().setDatabaseBackupLocation(backupDirectory);
            } else {
                showWarning(getString(R.string.g_no_backup_location_available));
            }
        }

        // While private mode is on, the directory is set to the public documents directory on
        // every onCreate. It is left unchanged when that directory is null.
        if (appModel != null && getSyncSettings().getPrivateModeEnabled()) {
            File privateReportDirectory = CoreFileIOManager.getPublicDocumentsDirectory(this);
            if (privateReportDirectory != null) {
                getSyncSettings().setPrivateModeDirectory(privateReportDirectory);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getAppModel() != null && dateCheckJob == null) {
            // The timings are passed as milliseconds to the pool.
            dateCheckJob = CoreThreadPool.addPeriodicTask(verifyDateTime, 1000L, 10000L);
        }

        initSoundLibrary();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The job is cancelled without interrupting a run in progress. Nulling the field lets
        // onResume reschedule it.
        if (getAppModel() != null && dateCheckJob != null) {
            dateCheckJob.cancel(false);
            dateCheckJob = null;
        }
    }

    /**
     * Assets are loaded once per library instance. Every beep method calls this first, so beeps
     * work even before onResume.
     */
    private void initSoundLibrary() {
        if (soundLibrary == null) {
            soundLibrary = new CoreSoundPoolLibrary();
            soundLibrary.startLoadingAssets(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (soundLibrary != null)
            soundLibrary.releaseAssets();

        super.onDestroy();
    }



    public void showSuccess() {
        showSuccess(getResources().getString(R.string.g_success));
    }

    public void showWarning() {
        showWarning(getResources().getString(R.string.g_warning));
    }

    public void showFailure() {
        showFailure(getResources().getString(R.string.g_failed));
    }

    /**
     * The tone plays on the calling thread and the dialog is built on the UI thread, so the show
     * methods can be called from background tasks.
     */
    public void showSuccess(String message) {
        singleBeep();
        runOnUiThread(() -> {
            DIALOG_FACTORY.getSuccessDialog(message, CoreActivity.this).autoDismiss();
        });
    }

    public void showFailure(String message) {
        errorBeep();
        runOnUiThread(() -> {
            DIALOG_FACTORY.getFailureDialog(message, CoreActivity.this).autoDismiss();
        });
    }

    public void showWarning(String message) {
        // Warnings and failures share the error tone; only success uses the single tone.
        errorBeep();
        runOnUiThread(() -> {
            DIALOG_FACTORY.getWarningDialog(message, CoreActivity.this).autoDismiss();
        });
    }

    public void singleBeep() {
        initSoundLibrary();
        soundLibrary.singleTone();
    }

    public void lowBeep() {
        initSoundLibrary();
        soundLibrary.lowTone();
    }

    public void highBeep() {
        initSoundLibrary();
        soundLibrary.highTone();
    }

    public void doubleBeep() {
        initSoundLibrary();
        soundLibrary.doubleTone();
    }

    public void errorBeep() {
        initSoundLibrary();
        soundLibrary.errorTone();
    }

    /**
     * These getters look up managers by literal tag and cast them. They return null for a tag that
     * is not registered, and throw NullPointerException when no app model is set.
     */
    public CoreCustomerSettingsManager getCustomerSettings() {
        return (CoreCustomerSettingsManager) getAppModel().getSettingsManagerLibrary().getManager("customerSettings");
    }

    public CoreSyncSettingsManager getSyncSettings() {
        return (CoreSyncSettingsManager) getAppModel().getSettingsManagerLibrary().getManager("syncSettings");
    }

    public CoreListSettingsManager getListSettings() {
        return (CoreListSettingsManager) getAppModel().getSettingsManagerLibrary().getManager("tasklistSelection");
    }

    public CoreSyncManager getSyncManager() {
        return (CoreSyncManager) getAppModel().getNetworkManagerLibrary().getManager("syncManager");
    }

    public CoreRegistrationManager getRegistrationManager() {
        return (CoreRegistrationManager) getAppModel().getNetworkManagerLibrary().getManager("registrationManager");
    }

    public CoreTaskLibrary getTaskLibrary() {
        return getAppModel().getTaskLibrary();
    }

    public CoreFIBConnectionManager getFIBConnectionManager() {
        return (CoreFIBConnectionManager) getAppModel().getNetworkManagerLibrary().getManager("fibConnectionManager");
    }

    public CoreFIBSettingsManager getFIBSettings() {
        return (CoreFIBSettingsManager) getAppModel().getSettingsManagerLibrary().getManager("fibSettings");
    }

    public final void setBarcodeReaderActive(boolean active) {
        // Activating while a task already exists does nothing.
        if (active && !scanning && barcodeScanTask == null) {
            scanning = true;
            barcodeScanTask = new BarcodeScanTask();
            CoreThreadPool.addTask(barcodeScanTask);
        } else if (!active){
            Log.d("SCAN DEBUG", "SET TO FALSE");
            scanning = false;
            if (barcodeScanTask != null) {
                barcodeScanTask.cancel();
                barcodeScanTask = null;
            }
            sendBroadcast(new Intent("android.intent.action.FUNC_RELEASE_BUTTON"));
        }
    }

    public final boolean getBarcodeReaderActive() {
        return scanning;
    }



    /**
     * Simulates scan button presses. Each cycle broadcasts release, sleeps 100 ms, broadcasts
     * press and sleeps 1500 ms. With a scan timeout of 5 there are at most 5 presses over about 8
     * seconds. The timeout is re-read on each pass, and cancellation is only checked at the top of
     * the loop.
     */
    private class BarcodeScanTask extends CoreAsyncTask {

        @Override
        protected void executeTask() {

            int counter = 0;

            while(!isCanceled() && counter < getCustomerSettings().getScanTimeout()) {
                Intent upIntent = new Intent("android.intent.action.FUNC_RELEASE_BUTTON");
                sendBroadcast(upIntent);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }

                Intent downIntent = new Intent("android.intent.action.FUNC_BUTTON");
                sendBroadcast(downIntent);
                counter++;

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {

                }
            }
        }

        @Override
        protected String getTaskName() {
            return "BarcodeScan";
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public CoreAppModel getAppModel() {
        return appModel;
    }

    /**
     * The field is static, so this replaces the model for every activity. onCreate configures
     * directories only if the model was set before super.onCreate runs.
     */
    protected void setAppModel(CoreAppModel newModel) {
        appModel = newModel;
    }

    public void setSoundLibrary(CoreSoundLibrary newSoundLibrary) {
        soundLibrary = newSoundLibrary;
    }
}
