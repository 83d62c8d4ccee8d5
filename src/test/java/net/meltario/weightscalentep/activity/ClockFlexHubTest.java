package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.belvolin.fiblibrary.FlexHubDevice;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.employeeManagement.hourly.HourlyDatabaseManager;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.FlexHubApp;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.dialog.SelectEmployeeDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockFlexHubTest {

    @Test
    public void idCardReadOnTheFlexHubClocksTheEmployeeIn() throws Exception {
        FlexHubDevice hub = new FlexHubDevice();
        SplashActivity splash = FlexHubApp.start();
        splash.getEmployeeSettings().setMultiLogEnabled(true);
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
        hub.advertise();
        // Once connected, onFIBConnected has the hub scan for cards again (NFC light 1 on, scan).
        AppHost.waitFor(() -> hub.frames.size() == 3 && hub.frames.get(2)[0] == 36, 10000);

        hub.readCard("04A1B2C3", "10", "Ana", "Maria", "Lopez", "E-17");
        AppHost.waitFor(() -> clock.getHourlyManager().getClockStatus("04A1B2C3", CoreAppInformationManager.getDateTime())
                == HourlyDatabaseManager.STATE_CLOCKED_IN, 5000);
        assertEquals("Ana Lopez", ((TextView) clock.findViewById(R.id.textEmployee)).getText().toString());
        // The read's card info is not taken as a (refused) container card once the ID card is read.
        long read = System.currentTimeMillis();
        AppHost.waitFor(() -> System.currentTimeMillis() > read + 1500, 3000);
        assertFalse(FlexHubApp.notifications().contains(clock.getString(R.string.g_not_badge)));

        // A crew boss card, with multi-log on, opens the employee selection.
        hub.readCard("04D5E6F7", "11", "Luis", "", "Vega", "E-3");
        AppHost.waitFor(() -> AppHost.shownDialog() instanceof SelectEmployeeDialog, 5000);
    }
}
