package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.belvolin.fiblibrary.FlexHubDevice;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.employeeManagement.hourly.HourlyDatabaseManager;
import net.meltario.employeeManagement.piece.PieceDatabaseEvent;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.FlexHubApp;
import net.meltario.weightscalentep.R;

@RunWith(RobolectricTestRunner.class)
public class IndividualTareFlexHubTest {

    @Test
    public void hubScaleWeightAtClockInIsTheTareThatWeighUses() throws Exception {
        FlexHubDevice hub = new FlexHubDevice();
        SplashActivity splash = FlexHubApp.start();
        FlexHubApp.container(splash, "0", false, false);
        FlexHubApp.saveScale(splash);
        ActivityController<ClockActivity> clockScreen = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity clock = clockScreen.get();
        hub.advertise();
        AppHost.waitFor(() -> clock.getFIBConnectionManager().getCurrentState() == CoreFIBConnectionManager.STATE_CONNECTED, 10000);
        hub.readCard("04A1B2C3", "10", "Ana", "", "Lopez", "E-17");
        AppHost.waitFor(() -> clock.findViewById(R.id.container_grid).isShown(), 5000);
        // The empty container settles on the hub's scale 3.
        hub.send(73, "\u0003 2.50".getBytes());
        AppHost.waitFor(() -> clock.getContainerSettings().getIndivTare("04A1B2C3", "Bin") == 2.5, 5000);
        clock.findViewById(R.id.buttonSave).performClick();
        assertEquals(HourlyDatabaseManager.STATE_CLOCKED_IN,
                clock.getHourlyManager().getClockStatus("04A1B2C3", CoreAppInformationManager.getDateTime()));
        clockScreen.pause().stop();
        // The app keeps one entry per badge and second, so the weighing follows in a later second.
        ScreenRig.nextSecond();

        WeighActivity weigh = Robolectric.buildActivity(WeighActivity.class).setup().get();
        FlexHubApp.weigh("Weight_Ready=1", "12.50");
        hub.readCard("04A1B2C3", "10", "Ana", "", "Lopez", "E-17");
        // The day's entries hold the clock-in and, once saved, the weighed entry with its tare.
        List<ContentValues> weighed = new ArrayList<>();
        AppHost.waitFor(() -> {
            for (ContentValues entry : weigh.getEmployeeManager().getRawPieceEntries("04A1B2C3", CoreAppInformationManager.getDateTime())) {
                if (entry.getAsString(PieceDatabaseEvent.TARE) != null) {
                    weighed.add(entry);
                }
            }
            return !weighed.isEmpty();
        }, 5000);
        ContentValues entry = weighed.get(0);
        assertEquals("2.5", entry.getAsString(PieceDatabaseEvent.TARE));
        assertEquals("10.0", entry.getAsString("data"));
    }
}
