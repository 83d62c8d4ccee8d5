package net.belvolin.fiblibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.belvolin.flexlib.FIB;
import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FIBManagerTest {

    @Test
    public void hubFramesBecomeCardAndScaleBroadcasts() throws Exception {
        AppHost.prepareDevice();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FlexHubDevice hub = new FlexHubDevice();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, FIBManager.getInstance().initialize(FIBManager.MODE_BLE, activity, activity));
        FIB.getInstance().setDeviceName(FlexHubDevice.ADDRESS);
        FIB.getInstance().connect();
        AppHost.waitFor(FIB.getInstance()::isConnected, 5000);
        List<Intent> heard = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter(FIBManager.INTENT_NFC_ID_SCANNED);
        filter.addAction(FIBManager.INTENT_NFC_CONTAINER_SCANNED);
        filter.addAction(FIBManager.INTENT_NFC_BLANK_SCANNED);
        filter.addAction(FIBManager.INTENT_SCALE_SETTLED);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);

        hub.readCard("04A1B2C3", "11", "Ana", "Maria", "Lopez", "E-17");
        hub.readCard("7E7E7E7E", "42.50", "Bin", "", "", "");
        hub.readCard("5A6B7C8D", "", "", "", "", "");
        hub.send(73, "\u0003 12.34".getBytes());
        AppHost.waitFor(() -> heard.size() == 4, 5000);

        Intent id = heard.get(0);
        assertEquals(FIBManager.INTENT_NFC_ID_SCANNED, id.getAction());
        assertEquals(1, id.getIntExtra(FIBManager.EXTRA_NFC_NUM, 0));
        assertEquals("04A1B2C3", id.getStringExtra(FIBManager.EXTRA_NFC_ID));
        assertEquals("Ana Maria Lopez E-17", id.getStringExtra(FIBManager.EXTRA_NFC_NAME_FIRST) + " "
                + id.getStringExtra(FIBManager.EXTRA_NFC_NAME_MIDDLE) + " " + id.getStringExtra(FIBManager.EXTRA_NFC_NAME_LAST)
                + " " + id.getStringExtra(FIBManager.EXTRA_NFC_ID_NUMBER));
        assertTrue(id.getBooleanExtra(FIBManager.EXTRA_NFC_CREW_BOSS, false));
        Intent container = heard.get(1);
        assertEquals(FIBManager.INTENT_NFC_CONTAINER_SCANNED, container.getAction());
        assertEquals("7E7E7E7E", container.getStringExtra(FIBManager.EXTRA_NFC_ID));
        assertEquals("Bin", container.getStringExtra(FIBManager.EXTRA_NFC_CONTAINER_NAME));
        assertEquals(2.5f, container.getFloatExtra(FIBManager.EXTRA_NFC_TARE_WEIGHT, 0), 0);
        Intent blank = heard.get(2);
        assertEquals(FIBManager.INTENT_NFC_BLANK_SCANNED, blank.getAction());
        assertEquals("5A6B7C8D", blank.getStringExtra(FIBManager.EXTRA_NFC_ID));
        Intent settled = heard.get(3);
        assertEquals(FIBManager.INTENT_SCALE_SETTLED, settled.getAction());
        assertEquals(3, settled.getIntExtra(FIBManager.EXTRA_SCALE_NUM, 0));
        assertEquals("12.34", settled.getStringExtra(FIBManager.EXTRA_SCALE_WEIGHT));

        // A command that times out, then its answer late: the next command gets its own answer.
        hub.answering = false;
        assertEquals("", FIB.getInstance().getVersion());
        hub.send('x', "late".getBytes());
        Thread.sleep(300);
        hub.answering = true;
        assertEquals("FIB 2.1", FIB.getInstance().getVersion());
    }
}
