/*
 * Drives AdminActivity's buttons and checks what each one changes: settings, stored events, sync
 * results, the error log and the activities it starts. Every test opens the screen through
 * openAdmin, which waits until the app model exists, since the buttons read their settings and
 * managers through it. Tests that need a network use a local PortalServer over a temporary copy of
 * its data or a GreenMail SMTP server. They stop that server in finally, so a failed assertion
 * does not leave it running. Confirm and picker dialogs are read with AppHost.shownDialog and
 * answered by clicking their buttons.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.coreUtils.CoreConfirmDialog;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.networkManagement.CoreRegisterDialog;
import net.meltario.core.networkManagement.CoreSyncManager;
import net.meltario.noteManagement.NoteDatabaseManager;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.PortalHost;
import net.meltario.weightscalentep.R;
import portal.PortalServer;

/**
 * AdminActivity, opened directly behind the registration check; it builds the app model as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

    /**
     * Gives each test a fresh folder. PortalHost.start copies the portal data into it, so changes
     * one test makes to the server's data cannot reach another test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void clearDataAsksThenWipesSettingsAndEvents() throws Exception {
        AdminActivity admin = openAdmin();
        admin.getPrinterSettings().setPrintingEnabled(true);
        NoteDatabaseManager notes = (NoteDatabaseManager) admin.getAppModel().getDatabaseManagerLibrary().getManager(NoteDatabaseManager.STORAGE_TAG);
        // The note gives the database an event, so the later hasNewEvents check shows that the
        // wipe removed something, not that the database was empty from the start.
        notes.writeNoteEntry("Gate", "Left open", 0, 0, AppHost.DEVICE_ID);

        admin.findViewById(R.id.buttonClearData).performClick();
        // Answering No first shows that opening the dialog changes nothing by itself: printing
        // must still be enabled afterwards.
        AppHost.shownDialog().findViewById(net.meltario.core.R.id.buttonNo).performClick();
        assertTrue(admin.getPrinterSettings().getPrintingEnabled());
        admin.findViewById(R.id.buttonClearData).performClick();
        AppHost.shownDialog().findViewById(net.meltario.core.R.id.buttonYes).performClick();

        assertFalse(admin.getPrinterSettings().getPrintingEnabled());
        // After Yes, the note written above must be gone along with the printing setting.
        assertFalse(CoreDatabase.getInstance().hasNewEvents(-1));
        // The Success notification can arrive after the click returns, so the test waits for it
        // instead of asserting it at once.
        AppHost.waitFor(() -> "Success".equals(AppHost.lastNotification()), 5000);
    }

    @Test
    public void registerIsRefusedByTheStandInAndCancelsAndDoneOpensConfig() throws Exception {
        AdminActivity admin = openAdmin();
        // The server is started after the screen opens, and its URL is set as the domain before
        // Register is clicked, so the dialog's request reaches it.
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            admin.getSyncSettings().setSelectedDomain(PortalHost.url(portal));
            admin.findViewById(R.id.buttonRegister).performClick();
            CoreRegisterDialog dialog = (CoreRegisterDialog) AppHost.shownDialog();
            ((EditText) dialog.findViewById(net.meltario.core.R.id.editCustomerId)).setText(PortalHost.CUSTOMER_ID);
            ((EditText) dialog.findViewById(net.meltario.core.R.id.editCustomerSecret)).setText(PortalHost.CUSTOMER_SECRET);
            dialog.findViewById(net.meltario.core.R.id.buttonOk).performClick();
            // The expected outcome of a refused registration: the dialog stays open so the user
            // can retry, and the customer is still not verified.
            AppHost.waitFor(() -> "Invalid ID or secret".equals(AppHost.lastNotification()), 10000);
            assertTrue(dialog.isShowing());
            assertFalse(admin.getCustomerSettings().isVerified());
            dialog.findViewById(net.meltario.core.R.id.buttonCancel).performClick();
            assertFalse(dialog.isShowing());
        } finally {
            // The server is stopped before Done is pressed, because the rest of the test makes no
            // network calls.
            portal.stop();
        }

        admin.findViewById(R.id.buttonDone).performClick();
        // Done leaves the admin screen by starting ConfigActivity. getNextStartedActivity reads
        // the intent Robolectric recorded rather than launching that screen.
        assertEquals(ConfigActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugSyncsOnceWithTheThreeUrlsGiven() throws Exception {
        // The settings below hold the registered customer, so the tasks that arrive after the sync
        // show which source was actually fetched.
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            AdminActivity admin = openAdmin();
            String url = PortalHost.url(portal);
            admin.getSyncSettings().setSelectedDomain(url);
            admin.getCustomerSettings().setCustomerID(PortalHost.CUSTOMER_ID);
            admin.getCustomerSettings().setCustomerSecret(PortalHost.CUSTOMER_SECRET);
            admin.findViewById(R.id.buttonDebugURL).performClick();
            Dialog dialog = AppHost.shownDialog();
            // Another customer's configuration and events than the settings name.
            ((EditText) dialog.findViewById(R.id.editFetchConfigURL)).setText(url + "/fetch_ft_config/1002/berry-4410");
            ((EditText) dialog.findViewById(R.id.editSendEventsURL)).setText(url + "/ftupload");
            ((EditText) dialog.findViewById(R.id.editFetchNewEventsURL)).setText(url + "/fetch_ft_events_new/1002/berry-4410/" + AppHost.DEVICE_ID + "/-1");
            View button = dialog.findViewById(R.id.buttonSaveURLs);
            button.performClick();
            // The save button disables itself while this sync runs and is enabled again when it
            // ends; the wait below relies on that.
            assertFalse(button.isEnabled());
            // A second sync by URLs while this one runs is refused and leaves this one's URLs alone.
            int[] second = {0};
            // The result code is stored through a one-element array, because a lambda cannot
            // assign a local variable. The refusal must be reported before startSyncAll returns,
            // since it is asserted on the next line.
            admin.getSyncManager().startSyncAll(admin, code -> second[0] = code);
            assertEquals(CoreSyncManager.CODE_SYNC_IN_PROGRESS, second[0]);
            AppHost.waitFor(() -> button.isEnabled() && "Success".equals(AppHost.lastNotification()), 20000);
            // One task present and one absent tell which configuration was loaded: the one at the
            // typed URL, not the one the settings' customer would give.
            assertTrue(admin.getTaskLibrary().hasTask("Berry Weigh"));
            assertFalse(admin.getTaskLibrary().hasTask("Harvest Weigh"));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void sendLogsMailsTheErrorLogOrCopiesItWhenNoServerAnswers() throws Exception {
        AdminActivity admin = openAdmin();
        admin.getCustomerSettings().setCustomerID(PortalHost.CUSTOMER_ID);
        CoreErrorLogger.getInstance().logError("Scale lost");
        // dynamicPort lets GreenMail pick a free port. pointMailAt therefore runs after start,
        // when getSmtp().getPort() returns the real port.
        GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.start();
        server.setUser("logs-inbox@mail.example", "MAIL_PASSWORD_PLACEHOLDER");
        try {
            pointMailAt(server.getSmtp().getPort());
            admin.findViewById(R.id.buttonCopyErrorLog).performClick();
            AppHost.waitFor(() -> server.getReceivedMessages().length == 1, 10000);
            // The subject is built from the device id and the customer id set at the start of the
            // test, and the body carries the logged message.
            assertEquals("Error logs from unit: " + AppHost.DEVICE_ID + " of customer: " + PortalHost.CUSTOMER_ID, server.getReceivedMessages()[0].getSubject());
            assertTrue(GreenMailUtil.getBody(server.getReceivedMessages()[0]).contains("Message: Scale lost"));
        } finally {
            server.stop();
        }

        // A socket opened on port 0 and then closed yields a port that nothing listens on. Sending
        // then fails, and the app falls back to copying the log to the clipboard.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointMailAt(closed.getLocalPort());
        }
        admin.findViewById(R.id.buttonCopyErrorLog).performClick();
        AppHost.waitFor(() -> "Failed to send logs. Logs copied to clipboard".equals(AppHost.lastNotification()), 10000);
        ClipboardManager clipboard = admin.getSystemService(ClipboardManager.class);
        // The clipboard receives the same log text that would otherwise have been mailed.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Message: Scale lost"));
    }

    @Test
    public void clearLogsEmptiesTheLogAndAnEmptyLogIsNotSent() throws Exception {
        AdminActivity admin = openAdmin();
        CoreErrorLogger.getInstance().logError("Printer jammed");
        GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.start();
        server.setUser("logs-inbox@mail.example", "MAIL_PASSWORD_PLACEHOLDER");
        try {
            pointMailAt(server.getSmtp().getPort());
            admin.findViewById(R.id.buttonClearErrorLog).performClick();
            // Clearing is synchronous: the log is already empty when the click returns.
            assertEquals("", CoreErrorLogger.getInstance().getErrorLogs());
            admin.findViewById(R.id.buttonCopyErrorLog).performClick();
            AppHost.waitFor(() -> "The error log is empty".equals(AppHost.lastNotification()), 10000);
            // No message at the server shows that an empty log only produces the notification and
            // is never sent.
            assertEquals(0, server.getReceivedMessages().length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void resendEventsOpensSyncForThePickedDay() throws Exception {
        AdminActivity admin = openAdmin();
        admin.findViewById(R.id.buttonResendEvents).performClick();
        DatePickerDialog picker = (DatePickerDialog) AppHost.shownDialog();
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work queued by the dialog button before the test checks
        // whether an activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(admin).getNextStartedActivity());

        admin.findViewById(R.id.buttonResendEvents).performClick();
        picker = (DatePickerDialog) AppHost.shownDialog();
        // DatePicker months count from zero, so month index 2 here arrives as month 03 in the date
        // extra.
        picker.getDatePicker().updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync = shadowOf(admin).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals("2026-03-05", sync.getStringExtra(SyncActivity.INTENT_SYNC_DATE));
    }

    @Test
    public void forceSyncAsksThenResetsTheFetchCodeAndOpensAFullSync() throws Exception {
        AdminActivity admin = openAdmin();
        // 42 is a nonzero code, so both outcomes are visible: it is unchanged after No and reset
        // to -1 after Yes.
        admin.getSyncSettings().setLastEventFetched(42);
        admin.findViewById(R.id.buttonForceSync).performClick();
        AppHost.shownDialog().findViewById(net.meltario.core.R.id.buttonNo).performClick();
        assertEquals(42, admin.getSyncSettings().getLastEventFetched());
        assertNull(shadowOf(admin).getNextStartedActivity());

        admin.findViewById(R.id.buttonForceSync).performClick();
        assertTrue(AppHost.shownDialog() instanceof CoreConfirmDialog);
        // Yes resets the last fetched event to -1 and starts SyncActivity with the full-sync flag.
        // The default false in getBooleanExtra makes a missing flag fail the test.
        AppHost.shownDialog().findViewById(net.meltario.core.R.id.buttonYes).performClick();
        assertEquals(-1, admin.getSyncSettings().getLastEventFetched());
        Intent sync = shadowOf(admin).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra(SyncActivity.INTENT_FULL_SYNC, false));
    }

    /**
     * Builds AdminActivity directly instead of going through the splash screen. The test waits up
     * to 10 seconds for the app model, since the buttons fail without it.
     */
    private static AdminActivity openAdmin() throws Exception {
        AppHost.prepareDevice();
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        AppHost.waitFor(() -> admin.getAppModel() != null, 10000);
        return admin;
    }

    /**
     * Sets the log mail's host, port and SSL flag as system properties. The tests change them
     * between clicks and expect different results, so they must be set before each Send Logs
     * click.
     */
    private static void pointMailAt(int port) {
        System.setProperty("gmail.smtp.host", "127.0.0.1");
        System.setProperty("gmail.smtp.port", String.valueOf(port));
        System.setProperty("gmail.smtp.ssl", "false");
    }
}
