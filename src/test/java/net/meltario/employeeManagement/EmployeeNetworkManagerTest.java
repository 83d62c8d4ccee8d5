/*
 * Checks against a local portal that reading employees for a date range fills an EmployeeLibrary
 * with the roster of those who worked in it. The server address and credentials come from the sync
 * and customer settings, so both are set before each manager is built. With the right secret the
 * read succeeds and the library holds two IDs, one mapped to a comma-separated name. With a wrong
 * secret the portal refuses and the manager reports the sync-denied code.
 */
package net.meltario.employeeManagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;
import net.meltario.weightscalentep.PortalHost;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeNetworkManagerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void readsTheRosterNamesOfTheEmployeesWhoWorkedInTheRange() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            Context context = RuntimeEnvironment.getApplication();
            CoreSyncSettingsManager sync = new CoreSyncSettingsManager(context);
            sync.setSelectedDomain(PortalHost.url(portal));
            CoreCustomerSettingsManager customer = new CoreCustomerSettingsManager(context);
            customer.setCustomerID(PortalHost.CUSTOMER_ID);
            customer.setCustomerSecret(PortalHost.CUSTOMER_SECRET);
            EmployeeLibrary library = new EmployeeLibrary();

            // The range runs one day, from midnight to the next midnight.
            assertEquals(EmployeeNetworkManager.CODE_SUCCESS, new EmployeeNetworkManager(library, customer, sync, context)
                    .readEmployeesOfDateRange(CoreAppInformationManager.parseLocalDateFromString("2025-06-01 00:00:00"),
                            CoreAppInformationManager.parseLocalDateFromString("2025-06-02 00:00:00")));
            // The IDs come back in this order, one for each employee who worked in the range.
            assertArrayEquals(new String[]{"04A1B2C3", "04A1B2C4"}, library.getAllEmployeeIDs());
            // A roster name is stored as comma-separated parts.
            assertEquals("Luis,M,Garcia", library.getDatabaseNameOfID("04A1B2C4"));

            // A wrong secret is answered "denied", which is reported as such.
            customer.setCustomerSecret("wrong");
            // A new manager picks up the changed secret, and the library from the first read is
            // reused.
            assertEquals(EmployeeNetworkManager.CODE_SYNC_DENIED, new EmployeeNetworkManager(library, customer, sync, context)
                    .readEmployeesOfDateRange(CoreAppInformationManager.parseLocalDateFromString("2025-06-01 00:00:00"),
                            CoreAppInformationManager.parseLocalDateFromString("2025-06-02 00:00:00")));
        } finally {
            portal.stop();
        }
    }
}
