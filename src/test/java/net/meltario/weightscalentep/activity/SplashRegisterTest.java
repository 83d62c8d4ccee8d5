/*
 * Submits the registration dialog twice and expects both tries to be refused with the invalid ID
 * or secret message, while the same dialog stays up and the customer settings stay unverified. The
 * first try fills only the customer ID and is sent to a portal that has been stopped. The second
 * try gives both the ID and the secret to a portal started on a new data folder.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.meltario.core.R;
import net.meltario.core.networkManagement.CoreRegisterDialog;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.PortalHost;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SplashRegisterTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void theStandInRefusesTheRegistrationAndAnEmptyFieldIsRefusedWithoutARequest() throws Exception {
        // The portal keeps its data in the rule's temporary folder, which is created anew for each
        // test.
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        AppHost.prepareDevice();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> AppHost.shownDialog() instanceof CoreRegisterDialog, 10000);
        Dialog dialog = AppHost.shownDialog();
        String refused = splash.getString(R.string.g_invalid_id_or_secret);

        // Nothing listens at the stopped server's port: a request would fail to connect.
        splash.getSyncSettings().setSelectedDomain(PortalHost.url(portal));
        portal.stop();
        ((EditText) dialog.findViewById(R.id.editCustomerId)).setText(PortalHost.CUSTOMER_ID);
        dialog.findViewById(R.id.buttonOk).performClick();
        AppHost.waitFor(() -> refused.equals(AppHost.lastNotification()), 10000);

        // newFolder gives the second portal its own directory under the same temporary root.
        portal = PortalHost.start(data.newFolder().toPath());
        splash.getSyncSettings().setSelectedDomain(PortalHost.url(portal));
        // Toasts are cleared first, so the refusal from the first try cannot satisfy the next
        // wait.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.editCustomerId)).setText(PortalHost.CUSTOMER_ID);
        ((EditText) dialog.findViewById(R.id.editCustomerSecret)).setText(PortalHost.CUSTOMER_SECRET);
        dialog.findViewById(R.id.buttonOk).performClick();
        AppHost.waitFor(() -> refused.equals(AppHost.lastNotification()), 10000);
        portal.stop();

        // The dialog must be the same object as before, so neither refusal closed it or replaced
        // it.
        assertSame(dialog, AppHost.shownDialog());
        assertFalse(splash.getCustomerSettings().isVerified());
    }
}
