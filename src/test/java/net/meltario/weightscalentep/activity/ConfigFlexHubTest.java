/*
 * Checks that ConfigActivity's pair button follows the FlexHub connection. The button reads g_pair
 * before the hub advertises, shows the hub's address once it connects, and returns to g_pair after
 * the weighing pair button is clicked.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.belvolin.fiblibrary.FlexHubDevice;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.FlexHubApp;
import net.meltario.weightscalentep.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigFlexHubTest {

    @Test
    public void flexHubConnectionStateShowsOnConfig() throws Exception {
        FlexHubDevice hub = new FlexHubDevice();
        FlexHubApp.start();
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        Button pair = config.findViewById(R.id.buttonPair);
        String unpaired = config.getString(net.meltario.core.R.string.g_pair);
        assertEquals(unpaired, pair.getText().toString());

        hub.advertise();
        // Connecting is asynchronous, so the test waits up to 10 s for the label to change to the
        // hub address.
        AppHost.waitFor(() -> FlexHubDevice.ADDRESS.equals(pair.getText().toString()), 10000);
        // Pairing a weighing device drops the FlexHub connection.
        config.findViewById(R.id.buttonPairWeighing).performClick();
        AppHost.waitFor(() -> unpaired.equals(pair.getText().toString()), 5000);
    }
}
