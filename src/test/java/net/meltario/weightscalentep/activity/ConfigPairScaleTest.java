/*
 * Checks the weighing-scale pairing flow. A scan result is placed on the shadow adapter, and
 * ConfigActivity is opened with a default FIB device already stored. Pressing pair weighing clears
 * that device and opens the scan dialog. Scanning lists the one scale, and picking it stores its
 * name and MAC and relabels the button.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.dialog.BLEScanDialog;

/**
 * Pair weighing scale: a class of its own, as the scale's scanner keeps the first test's Bluetooth adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigPairScaleTest {

    @Test
    public void pairScaleScansForScalesAndStoresThePick() throws Exception {
        BluetoothAdapter adapter = AppHost.prepareDevice().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Advertises flags, the scale's data service 0x108D and the name "Scale 7".
        byte[] advert = {2, 0x01, 0x06, 3, 0x03, (byte) 0x8D, 0x10, 8, 0x09, 'S', 'c', 'a', 'l', 'e', ' ', '7'};
        // The scan result is added before the screen opens, so the dialog's scan finds it.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice("C4:7F:51:0A:12:34"), ScanRecord.parseFromBytes(advert), -50, 0));
        ConfigActivity config = ConfigActivityTest.openConfig(app -> app.getFIBSettings().setDefaultDevice("00:11:22:33:44:55"));

        config.findViewById(R.id.buttonPairWeighing).performClick();
        BLEScanDialog dialog = (BLEScanDialog) AppHost.shownDialog();
        // Opening the weighing pair dialog has already emptied the stored default FIB device.
        assertEquals("", config.getFIBSettings().getDefaultDevice());
        dialog.findViewById(R.id.buttonScan).performClick();
        ListView list = dialog.findViewById(R.id.listDevices);
        AppHost.waitFor(() -> list.getCount() == 1, 5000);
        shadowOf(list).performItemClick(0);

        assertFalse(dialog.isShowing());
        assertEquals("Scale 7", config.getFPLSettings().getSelectedScaleName());
        assertEquals("C4:7F:51:0A:12:34", config.getFPLSettings().getSelectedScaleMac());
        // The button label is updated asynchronously, so the test waits for it rather than
        // asserting at once.
        AppHost.waitFor(() -> "Scale 7".equals(ConfigActivityTest.text(config, R.id.buttonPairWeighing)), 5000);
    }
}
