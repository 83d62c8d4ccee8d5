/*
 * Runs the splash activity under Robolectric and sets the customer's last check-in a year ahead. A
 * pause and resume then sees today as earlier than that check-in. The test checks that a "Date or
 * Time Change" note is written, that a date confirmation dialog appears, and that confirming it
 * resets the check-in.
 */
package net.meltario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreConfirmDateDialog;
import net.meltario.noteManagement.NoteDatabaseManager;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityDateCheckTest {

    @Test
    public void aDateBeforeTheLastCheckInWritesANoteAndAsksToConfirm() throws Exception {
        AppHost.prepareDevice();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        // Setup finishes in the background, so the test polls up to 10 seconds for the app model
        // before it reads or writes settings through the activity.
        AppHost.waitFor(() -> activity.getAppModel() != null, 10000);
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        activity.getCustomerSettings().checkInDate(CoreAppInformationManager.getDateTime(nextYear));

        // The pause/resume cycle is what runs the date check against the stored check-in.
        controller.pause().resume();
        AppHost.waitFor(() -> AppHost.shownDialog() instanceof CoreConfirmDateDialog, 10000);
        NoteDatabaseManager notes = (NoteDatabaseManager) activity.getAppModel().getDatabaseManagerLibrary().getManager(NoteDatabaseManager.STORAGE_TAG);
        assertNotNull(notes.getNote("Date or Time Change"));

        AppHost.shownDialog().findViewById(R.id.buttonYes).performClick();
        // Confirming takes today as the new check-in, so its year is the current year rather than
        // next year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), activity.getCustomerSettings().getLastCheckIn().get(Calendar.YEAR));
    }
}
