/*
 * Drives SplashActivity's Bluetooth check with the adapter turned off. The test waits for the
 * registration dialog, dismisses it, calls the private checkBluetooth through reflection, and
 * checks that the call returns false and asks the system to enable Bluetooth. Answering that
 * request with RESULT_OK must make the checks run again, which shows as a second registration
 * dialog.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import net.meltario.core.networkManagement.CoreRegisterDialog;
import net.meltario.weightscalentep.AppHost;

/**
 * The Bluetooth step of doChecks, entered behind the registration check.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashBluetoothTest {

    @Test
    public void bluetoothOffAsksToEnableAndTheChecksGoOnWithTheAnswer() throws Exception {
        AppHost.prepareDevice();
        // Switched off only after prepareDevice, so the check sees Bluetooth disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> AppHost.shownDialog() instanceof CoreRegisterDialog, 10000);
        // Dismissing the first dialog lets the later wait find a newly shown one; the final count
        // still sees both, because ShadowDialog keeps every dialog that was shown.
        AppHost.shownDialog().dismiss();

        Method checkBluetooth = SplashActivity.class.getDeclaredMethod("checkBluetooth");
        // checkBluetooth is private, so setAccessible is needed before invoke.
        checkBluetooth.setAccessible(true);
        assertFalse((Boolean) checkBluetooth.invoke(splash));
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        // Delivers the user's yes to the enable request as the activity result of that same
        // intent.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppHost.waitFor(() -> AppHost.shownDialog() instanceof CoreRegisterDialog, 5000);
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CoreRegisterDialog).count());
    }
}
