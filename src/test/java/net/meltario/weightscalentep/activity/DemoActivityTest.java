/*
 * Drives DemoActivity from scan to live weight. A scale is advertised on the shadow adapter,
 * scanned, listed, selected and connected. The GATT the activity opens is then given the scale's
 * service, connected and sent one notification. The test checks that the status reads Connected
 * and that the weight field shows the number from the notification.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.R;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    private static final String ADDRESS = "C4:7F:51:0A:12:34";

    @Test
    public void foundScaleIsListedConnectedAndShowsItsWeight() throws Exception {
        BluetoothAdapter adapter = AppHost.prepareDevice().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice scale = adapter.getRemoteDevice(ADDRESS);
        // Advertises flags, the 16-bit data service 0x108D and the name "Scale 7".
        byte[] advert = {2, 0x01, 0x06, 3, 0x03, (byte) 0x8D, 0x10, 8, 0x09, 'S', 'c', 'a', 'l', 'e', ' ', '7'};
        // The scan result is registered before the activity is built, so the first scan returns
        // it.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(scale, ScanRecord.parseFromBytes(advert), -50, 0));
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();

        activity.findViewById(R.id.btnScan).performClick();
        // Idling the main looper delivers the scan result to the RecyclerView before its first row
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rvDevices);
        assertEquals("Scale 7", ((TextView) list.getChildAt(0).findViewById(R.id.tvDeviceName)).getText().toString());
        // Tapping the row selects the scale; the idle that follows lets the selection settle
        // before Connect is pressed.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnConnect).performClick();

        // The scale's GATT as NRF52Device looks it up: data service 0x108D, characteristic 0001 with its CCCD.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000108d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(
                UUID.fromString("00000001-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        // Connect opened a GATT on the shadow device; it is the first entry in the shadow's list
        // of GATTs.
        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        // Notification must be allowed on the shadow characteristic, or enabling it through the
        // CCCD would not succeed.
        shadowGatt.allowCharacteristicNotification(data);
        shadowGatt.notifyConnection(ADDRESS);
        // The notification is sent straight to the activity's GATT callback as the UTF-8 bytes of
        // "12.34 kg".
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, data, "12.34 kg".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Connected", ((TextView) activity.findViewById(R.id.tvConnectionStatus)).getText().toString());
        // Only the number is shown; the " kg" suffix from the notification is not in the weight
        // field.
        assertEquals("12.34", ((TextView) activity.findViewById(R.id.tvLiveWeight)).getText().toString());
    }
}
