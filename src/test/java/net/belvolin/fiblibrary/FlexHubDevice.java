package net.belvolin.fiblibrary;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;

/**
 * The FlexHub at the far end of the BLE link. Robolectric's GATT shadow hands it the app's
 * characteristic writes; it answers each complete command frame with an 'x' frame (the version
 * command with its version text) unless told to stay silent, and sends its own frames as
 * notifications of the notify characteristic, the way BLEManager receives them from a device.
 */
public final class FlexHubDevice {
    public static final String ADDRESS = "F1:E2:D3:C4:B5:A6";

    /** The command frames the hub received, in order. */
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();
    public volatile boolean answering = true;

    private final ExecutorService link = Executors.newSingleThreadExecutor();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public FlexHubDevice() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** Answers each scan the app runs with this hub's advertisement. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, -40, new byte[0]);
        }
    }

    /** Sends one frame of the hub's own. */
    public void send(int command, byte... payload) {
        byte[] frame = frame(command, payload);
        link.execute(() -> {
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify);
        });
    }

    /** The same, with the payload given as ISO-8859-1 text. */
    public static byte[] frame(int command, String payload) {
        return frame(command, payload.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A frame as both ends write it: command, length, payload, checksum, CR LF. */
    public static byte[] frame(int command, byte... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) command;
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        int sum = 0;
        for (int i = 0; i < payload.length + 2; i++) {
            sum += frame[i];
        }
        frame[payload.length + 2] = (byte) sum;
        frame[payload.length + 3] = '\r';
        frame[payload.length + 4] = '\n';
        return frame;
    }

    /** Card info, blocks 1 (type), 4, 5, 6 (names) and 8 (ID number), then read done, from NFC reader 1. */
    public void readCard(String uid, String type, String first, String middle, String last, String idNumber) {
        send(34, ("\u0001" + uid).getBytes());
        String[] texts = {type, first, middle, last, idNumber};
        int[] numbers = {1, 4, 5, 6, 8};
        for (int i = 0; i < texts.length; i++) {
            byte[] block = new byte[18];
            block[0] = 1;
            block[1] = (byte) numbers[i];
            System.arraycopy(texts[i].getBytes(), 0, block, 2, texts[i].length());
            send(35, block);
        }
        send(37, (byte) 1);
    }

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        // A real stack reports a write later, on its own thread; BLEManager waits for that order.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] chunk = c.getValue().clone();
                link.execute(() -> {
                    app.onCharacteristicWrite(g, c, status);
                    receive(chunk);
                });
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
    }

    private void receive(byte[] chunk) {
        incoming.write(chunk, 0, chunk.length);
        byte[] all = incoming.toByteArray();
        if (all.length < 5 || all.length < (all[1] & 0xFF) + 5) {
            return;
        }
        incoming.reset();
        frames.add(all);
        if (answering) {
            send('x', all[0] == 0 ? "FIB 2.1".getBytes() : new byte[0]);
        }
    }
}
