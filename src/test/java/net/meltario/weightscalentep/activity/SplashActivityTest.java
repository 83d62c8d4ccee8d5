/*
 * Starts the splash screen on a freshly prepared device and checks that a first run stops at the
 * registration dialog, which shows the unit's ID and fields for the customer ID and secret.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.R;
import net.meltario.core.networkManagement.CoreRegisterDialog;
import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsTheRegistrationDialog() throws Exception {
        AppHost.prepareDevice();
        // The screen that settle hands back after 1500 ms must still be the splash, so a first run
        // has not moved on to any other screen.
        Activity top = AppHost.settle(Robolectric.buildActivity(SplashActivity.class).setup().get(), 1500, null);

        assertTrue(top instanceof SplashActivity);
        Dialog dialog = AppHost.shownDialog();
        assertTrue(dialog instanceof CoreRegisterDialog);
        // The unit label joins "Unit: " with the device ID that AppHost prepares the device with.
        assertEquals("Unit: " + AppHost.DEVICE_ID, ((TextView) dialog.findViewById(R.id.textUnitID)).getText().toString());
        assertTrue(dialog.findViewById(R.id.editCustomerId).isShown());
        assertTrue(dialog.findViewById(R.id.editCustomerSecret).isShown());
    }
}
