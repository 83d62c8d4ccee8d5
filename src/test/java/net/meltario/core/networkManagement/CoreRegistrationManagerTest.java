/*
 * Starts a local portal server in a temporary folder and points the sync settings at it. It checks
 * that registering with the portal's own customer ID and secret is answered with the denied code.
 * The code arrives through a callback and is held in an AtomicInteger. The server is stopped in
 * finally, so a failed assertion does not leave it running.
 */
package net.meltario.core.networkManagement;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;
import net.meltario.weightscalentep.PortalHost;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class CoreRegistrationManagerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void thePortalRefusesTheRegistrationOfItsOwnCustomer() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            Context context = RuntimeEnvironment.getApplication();
            CoreSyncSettingsManager sync = new CoreSyncSettingsManager(context);
            sync.setSelectedDomain(PortalHost.url(portal));
            CoreCustomerSettingsManager customer = new CoreCustomerSettingsManager(context);
            customer.setCustomerID(PortalHost.CUSTOMER_ID);
            customer.setCustomerSecret(PortalHost.CUSTOMER_SECRET);
            AtomicInteger code = new AtomicInteger();

            // The assertion right after this call expects the callback to have run by the time
            // checkRegistration returns.
            new CoreRegistrationManager(sync, customer).checkRegistration(code::set);
            assertEquals(CoreRegistrationManager.CODE_DENIED, code.get());
        } finally {
            portal.stop();
        }
    }
}
