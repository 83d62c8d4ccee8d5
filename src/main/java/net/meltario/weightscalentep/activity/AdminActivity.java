/*
 * Admin screen with separate actions for maintaining the device. It wipes settings and stored
 * events after a confirmation, registers the unit, and emails error logs on a worker thread,
 * copying them to the clipboard if sending fails. It can also clear those logs, and it resends
 * events for a chosen date by starting SyncActivity with a "syncDate" extra. A forced full sync,
 * after confirmation, resets the last fetched event to -1 and starts SyncActivity with "fullSync".
 * A debug dialog runs a sync against three URLs that the user types in. For the resend feature,
 * the field cal carries the picked date between the picker's change listener and the Done button
 * handler.
 */
package net.meltario.weightscalentep.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreConfirmDialog;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.networkManagement.CoreRegisterDialog;
import net.meltario.core.networkManagement.CoreRegistrationManager;
import net.meltario.core.networkManagement.CoreSyncManager;
import net.meltario.weightscalentep.R;

/**
 * Adds debugging functionality. Implements a <code>DatePickerDialog.OnDateSetListener</code> for
 * the resend functionality
 */

public class AdminActivity extends FairPickLiteActivity implements DatePickerDialog.OnDateSetListener
{
    //determines if sync begins after date is selected for the resend events functionality
    private boolean syncDataOnDate = false;

    /**
     * Replaced with a fresh Calendar each time the resend dialog opens, then changed in place by
     * listener and onDateSet, so it always holds the last date shown in the picker.
     */
    Calendar cal = Calendar.getInstance();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
    }

    public void onClickClearData(View view)
    {
        // Nothing is deleted here; the wipe happens only in onConfirmDelete, and only if the user
        // confirms.
        new CoreConfirmDialog(this, getString(R.string.g_you_cant_undo_this_action),
                getString(R.string.g_are_you_sure),
                onConfirmDelete).show();
    }

    public void onClickRegister(View view)
    {
        new CoreRegisterDialog(this, onRegistrationMessage, true).show();
    }

    public void onClickDone(View view)
    {
        Intent nextActivityIntent = new Intent(this, ConfigActivity.class);
        startActivity(nextActivityIntent);
    }

    @Override
    protected boolean usesFlexhub()
    {
        return false;
    }

    /**
     * Method gathers the current error logs, and sends them by e-mail.
     * If sending fails, the logs are copied to the clipboard instead.
     * <p>
     * If no logs are found, a message will be displayed to inform the user, and no message will be sent
     *
     * @param view The button being clicked.
     */
    public void onClickSendLogs(View view)
    {
        // The log read and the send run on a new thread so the UI thread is not blocked while the
        // mail goes out.
        new Thread(() ->
        {
            String errorLogs = CoreErrorLogger.getInstance().getErrorLogs();

            if (!errorLogs.isEmpty())
            {
                // The subject carries the device ID and the customer ID so each report can be
                // traced to its unit.
                String subject = "Error logs from unit: " + CoreAppInformationManager.getDeviceID(this)
                        + " of customer: " + getCustomerSettings().getCustomerID();

                boolean success = getGmailManager().sendMessage(errorLogs, subject,
                        "logs-inbox@mail.example", "logs-sender@mail.example", "MAIL_PASSWORD_PLACEHOLDER");

                if (success)
                {
                    showSuccess();
                }
                else
                {
                    // Gives this new worker thread a Looper; Looper.prepare throws only if the
                    // thread already has one, which a freshly started thread does not.
                    Looper.prepare();
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, errorLogs);

                    // getSystemService can return null when the clipboard service is unavailable,
                    // so this falls back to a failure message instead of copying.
                    if (clipboard != null)
                    {
                        clipboard.setPrimaryClip(clip);
                        showWarning("Failed to send logs. Logs copied to clipboard");
                    }
                    else
                    {
                        showFailure("Failed to send message. Device does not support copy/paste functionality");
                    }
                }
            }

            else
            {
                // Empty logs are reported with a success message and no mail is sent.
                showSuccess(getString(R.string.g_error_log_empty));
            }
        }).start();
    }

    public void onClickClearLogs(View view)
    {
        CoreErrorLogger.getInstance().clearLogs();
        showSuccess();
    }

    public void onClickResendEvents(View view)
    {
        DatePicker datePicker;

        // A new Calendar starts at the current date, so the dialog opens on today.
        final Calendar calendar = Calendar.getInstance();

        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        // From here on, cal and calendar are the same object, so later changes made through cal
        // also affect the date read in this method.
        cal = calendar;

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, yy, mm, dd);

        datePicker = datePickerDialog.getDatePicker();

        // init attaches listener, which writes each change of the picker wheels into cal at once,
        // so the Done handler can read the chosen date from cal.
        datePicker.init(yy, mm, dd, listener);

        DialogInterface.OnClickListener dateCancelListener = (dialogInterface, which) ->
        {
            // Clearing the flag on cancel means a later onDateSet only records the date and does
            // not start a resend.
            if (which == DialogInterface.BUTTON_NEGATIVE)
            {
                syncDataOnDate = false;
            }
        };

        // Sets the flag and consumes it in the same call, so each press of Done starts exactly one
        // SyncActivity for the date currently held in cal.
        DialogInterface.OnClickListener dateSetListener = (dialog, which) ->
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {

                syncDataOnDate = true;
                // For example, if the user scrolls to a different day, listener has already copied
                // that day into cal, so its date string becomes the "syncDate" extra.
                CoreDateTime dateTime = CoreAppInformationManager.getDateTime(cal);
                String date = dateTime.getCurrentDate();

                if(syncDataOnDate)
                {
                    // The flag is reset before SyncActivity starts, so if onDateSet also runs, it
                    // sees false and does not launch a second resend.
                    syncDataOnDate = false;
                    Intent resendEventsIntent = new Intent(this, SyncActivity.class);
                    resendEventsIntent.putExtra("syncDate", date);
                    startActivity(resendEventsIntent);
                }

            }
        };

        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.g_cancel), dateCancelListener);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.g_done), dateSetListener);
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day)
    {
        // onDateSet starts a resend only while syncDataOnDate is true; otherwise it just copies
        // the picked date into cal.
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);

        CoreDateTime dateTime = CoreAppInformationManager.getDateTime(cal);
        String date = dateTime.getCurrentDate();

        if(syncDataOnDate)
        {
            syncDataOnDate = false;
            Intent resendEventsIntent = new Intent(this, SyncActivity.class);
            resendEventsIntent.putExtra("syncDate", date);
            startActivity(resendEventsIntent);
        }
    }

    /**
     * Fires on every change in the picker, keeping cal in step with the date the user sees before
     * any button is pressed.
     */
    private DatePicker.OnDateChangedListener listener = (datePicker, year, month, day) ->
    {
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
    };

    public void onForceSync(View view)
    {
        new CoreConfirmDialog(this, getString(R.string.g_this_may_take_some_time), getString(R.string.g_are_you_sure),
                onConfirmSync).show();
    }

    /**
     * Method to implement debug URL override.
     * Allows users to set 3 custom URLs in order to perform a sync and check the functionality of each URL at a time.
     */
    public void onClickDebug(View view)
    {
        // The dialog is shown first, and its views are looked up from the dialog, not from the
        // activity layout.
        Dialog debugDialog = new Dialog(this, net.meltario.core.R.style.style_dialog);
        debugDialog.setContentView(R.layout.dialog_debug_urls);
        debugDialog.show();
        Button button = (Button) debugDialog.findViewById(R.id.buttonSaveURLs);
        button.setOnClickListener(v ->
        {
            TextView editFetchConfigURL = (TextView) debugDialog.findViewById(R.id.editFetchConfigURL);
            TextView editSendEventsURL = (TextView) debugDialog.findViewById(R.id.editSendEventsURL);
            TextView editFetchNewEventsURL = (TextView) debugDialog.findViewById(R.id.editFetchNewEventsURL);
            // The button stays disabled while the sync runs, so only one debug sync is started per
            // press; the callback enables it again.
            button.setEnabled(false);
            CoreSyncManager.NetworkCallback callback = resultCode ->
            {
                // The result callback may arrive on a background thread, so re-enabling the button
                // is posted to the UI thread, which runOnUiThread runs at once if already there.
                runOnUiThread(() ->
                {
                    button.setEnabled(true);
                });
                if (resultCode == CoreSyncManager.CODE_SUCCESS)
                {
                    showSuccess();
                }
                else
                {
                    showFailure("Failed with code " + resultCode);
                }

            };

            // The three URLs are read when Save is pressed and passed in this order: send events,
            // fetch config, then fetch new events, which differs from the order of the text
            // fields.
            getSyncManager().startSync(AdminActivity.this, callback, editSendEventsURL.getText().toString(),
                    editFetchConfigURL.getText().toString(), editFetchNewEventsURL.getText().toString());
        });
    }

    /**
     * Message handler for registration dialog.  Uses <code>showSuccess</code>
     * and <code>showFailure</code> to display suitable messages to the user.
     */
    private final CoreRegistrationManager.NetworkCallback onRegistrationMessage = (code) ->
    {
        // -1 shows success, -4 a connection failure, -3 an invalid ID or secret, and -2 a generic
        // failure; any other code shows nothing.
        switch(code)
        {
            case -1:
                showSuccess();
                break;
            case -4:
                showFailure(getString(R.string.g_failed_to_connect));
                break;
            case -3:
                showFailure(getString(R.string.g_invalid_id_or_secret));
                break;
            case -2:
                showFailure();
                break;
        }
    };

    private CoreConfirmDialog.ConfirmationCallback onConfirmDelete = isConfirmed ->
    {
        if (isConfirmed)
        {
            // Settings are cleared first, then every database entry is deleted, and only then is
            // success shown.
            getAppModel().clearSettings();
            CoreDatabase.getInstance().deleteAllEntries();
            showSuccess();
        }

    };

    private CoreConfirmDialog.ConfirmationCallback onConfirmSync = isConfirmed ->
    {
        if (isConfirmed)
        {
            // The reset value is stored before SyncActivity starts, so the sync it runs with
            // "fullSync" set reads -1 as the last fetched event.
            getSyncSettings().setLastEventFetched(-1);
            Intent syncIntent = new Intent(this, SyncActivity.class);
            syncIntent.putExtra("fullSync", true);
            startActivity(syncIntent);
        }
    };

}
