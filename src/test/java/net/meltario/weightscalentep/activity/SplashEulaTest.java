/*
 * Checks both answers to the EULA dialog that SplashActivity's private checkEULA shows once the
 * registration dialog is up. Declining finishes the splash. Accepting records version 1.2 as
 * accepted in the customer settings and runs the checks again, which shows as one more
 * registration dialog, while the splash stays open. showEula builds a fresh splash for each answer
 * and returns only when the alert is showing.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import net.meltario.core.R;
import net.meltario.core.networkManagement.CoreRegisterDialog;
import net.meltario.weightscalentep.AppHost;

/**
 * The EULA step of doChecks, entered behind the registration check.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashEulaTest {

    @Test
    public void acceptStoresTheVersionAndRerunsTheChecksCancelCloses() throws Exception {
        AppHost.prepareDevice();
        SplashActivity declining = showEula();
        // The negative button is the decline; the splash must then start finishing within 5 s.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(declining::isFinishing, 5000);

        SplashActivity splash = showEula();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Weight Scale NTEP v1.2", shadowOf(eula).getTitle().toString());
        assertEquals(splash.getString(R.string.eula), ((TextView) eula.findViewById(R.id.message)).getText().toString());
        // The count is taken before accepting, so the wait below passes only on a registration
        // dialog shown by the rerun of the checks.
        int registerDialogs = countRegisterDialogs();

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> countRegisterDialogs() > registerDialogs, 5000);
        assertTrue(splash.getCustomerSettings().hasAcceptedEULA("1.2"));
        assertFalse(splash.isFinishing());
    }

    private static SplashActivity showEula() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> AppHost.shownDialog() instanceof CoreRegisterDialog, 10000);
        Method checkEULA = SplashActivity.class.getDeclaredMethod("checkEULA");
        checkEULA.setAccessible(true);
        // False means the EULA step has not passed yet, which is the case where the dialog is
        // shown.
        assertFalse((Boolean) checkEULA.invoke(splash));
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        return splash;
    }

    /**
     * ShadowDialog lists every dialog shown in the test, dismissed or not, so this count grows by
     * one each time the checks reach registration.
     */
    private static int countRegisterDialogs() {
        int count = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CoreRegisterDialog) {
                count++;
            }
        }
        return count;
    }
}
