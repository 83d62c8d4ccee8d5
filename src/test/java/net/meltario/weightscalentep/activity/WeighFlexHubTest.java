/*
 * Drives WeighActivity end to end against a simulated FlexHub, after setup through the splash
 * screen. A card carrying employee details is read while a weight is ready. A second card carrying
 * only an id must then be stored as the barcode on that employee's piece entry.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.belvolin.fiblibrary.FlexHubDevice;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.employeeManagement.piece.PieceDatabaseEvent;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.FlexHubApp;
import net.meltario.weightscalentep.R;

@RunWith(RobolectricTestRunner.class)
public class WeighFlexHubTest {

    @Test
    public void blankCardReadInContainerModeIsTheContainer() throws Exception {
        FlexHubDevice hub = new FlexHubDevice();
        SplashActivity splash = FlexHubApp.start();
        FlexHubApp.container(splash, "1.5", true, true);
        FlexHubApp.saveScale(splash);
        WeighActivity weigh = Robolectric.buildActivity(WeighActivity.class).setup().get();
        hub.advertise();
        // Waits up to 10 s for the activity's connection manager to reach STATE_CONNECTED with the
        // advertised hub before any weight or card is sent.
        AppHost.waitFor(() -> weigh.getFIBConnectionManager().getCurrentState() == CoreFIBConnectionManager.STATE_CONNECTED, 10000);
        FlexHubApp.weigh("Weight_Ready=1", "12.50");
        hub.readCard("04A1B2C3", "10", "Ana", "", "Lopez", "E-17");
        // The container-scan layout becoming visible shows the first card was taken, and the blank
        // card is read only after that.
        AppHost.waitFor(() -> weigh.findViewById(R.id.scanContainerLayout).getVisibility() == View.VISIBLE, 5000);

        hub.readCard("5A6B7C8D", "", "", "", "", "");
        // Entries are looked up under the first card's id and the current date-time, so the second
        // card's id is expected on the employee's entry rather than under its own id.
        AppHost.waitFor(() -> !weigh.getEmployeeManager().getRawPieceEntries("04A1B2C3", CoreAppInformationManager.getDateTime()).isEmpty(), 5000);
        ContentValues entry = weigh.getEmployeeManager().getRawPieceEntries("04A1B2C3", CoreAppInformationManager.getDateTime()).get(0);
        assertEquals("5A6B7C8D", entry.getAsString(PieceDatabaseEvent.BARCODE_ID));
    }
}
