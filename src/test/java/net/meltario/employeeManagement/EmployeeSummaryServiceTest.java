/*
 * Registers a device with a local portal and fetches one employee's summary for a single day
 * through EmployeeSummaryService. It then checks the parsed active time and events.
 * PortalHost.registeredDevice supplies the CoreActivity the service is given. The portal is
 * stopped in finally.
 */
package net.meltario.employeeManagement;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.CoreActivity;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.weightscalentep.PortalHost;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeSummaryServiceTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void fetchesAndParsesTheEmployeesSummaryOfTheRange() throws Exception {
        PortalServer portal = PortalHost.start(data.getRoot().toPath());
        try {
            CoreActivity app = PortalHost.registeredDevice(portal);

            EmployeeSummaryService.EmployeeSummary summary = EmployeeSummaryService.getSummaryForEmployee("04A1B2C4",
                    CoreAppInformationManager.parseLocalDateFromString("2025-06-02 00:00:00"),
                    CoreAppInformationManager.parseLocalDateFromString("2025-06-02 23:59:59"), app);

            // Active time is reported in seconds, so four hours is 14400.
            assertEquals(4 * 3600L, summary.getActiveSeconds());
            List<EmployeeSummaryService.EmployeeEvent> events = summary.getEvents();
            // The second event is a clock-out, and its time is parsed back to the same text form.
            assertEquals("Clock Out", events.get(1).getEventType());
            assertEquals("2025-06-02 10:00:00", events.get(1).getDate().getCurrentDateParsable());
        } finally {
            portal.stop();
        }
    }
}
