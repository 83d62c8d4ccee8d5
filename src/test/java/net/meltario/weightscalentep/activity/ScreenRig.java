package net.meltario.weightscalentep.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PipedOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import net.meltario.core.CoreActivity;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreDatabaseEventDecorator;
import net.meltario.weightscalentep.AllEmployeeManager;
import net.meltario.weightscalentep.AppHost;

/**
 * The device and data the Weigh and Clock screens meet: the caches the last sync left (tasks,
 * containers, employees), the app model built by SplashActivity, the badge roster filled by
 * MainActivity's employee fetch from a server on this machine, a GPS fix, a BLE scale reached
 * through the GATT shadow and a paired printer whose socket bytes are kept.
 */
final class ScreenRig {
    static final String SCALE_MAC = "C4:4F:33:10:8D:01";
    static final String OTHER_SCALE_MAC = "C4:4F:33:10:8D:02";
    static final String PRINTER_MAC = "AC:3F:A4:00:00:07";
    static final UUID DATA_SERVICE = UUID.fromString("0000108d-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final String CONFIG = "{\"lists\":[{\"name\":\"Field\",\"items\":[\"North\",\"South\"]},"
            + "{\"name\":\"ABC Quick Select\",\"items\":[\"A\",\"B\",\"C\"]}],"
            + "\"tasks\":[{\"name\":\"Harvest\",\"type\":\"Weigh\",\"lists\":[\"Field\",\"ABC Quick Select\"]},"
            + "{\"name\":\"Sorting\",\"type\":\"Weigh\",\"lists\":[\"Field\"]}]}";
    static final String CONTAINERS = "[" + container("Bucket", "1.5", false) + "," + container("Crate", "2.25", false)
            + "," + container("Bin", "4", true) + "]";
    static final String EMPLOYEES = "[" + employee("1001", "Ana", "Lopez", false) + ","
            + employee("1002", "Ben", "Ortiz", false) + "," + employee("1003", "Dana", "Ruiz", false) + ","
            + employee("1004", "Eli", "Sosa", false) + "," + employee("1005", "Fay", "Vega", false) + ","
            + employee("1006", "Gus", "Mora", false) + "," + employee("1007", "Hal", "Pena", false) + ","
            + employee("1008", "Ida", "Cano", false) + "," + employee("1009", "Jon", "Rios", false) + ","
            + employee("2001", "Cruz", "Diaz", true) + "]";

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    /** The adapter the app's scale classes took when the model was built; they keep it. */
    private static BluetoothAdapter scaleAdapter;

    private ScreenRig() {
    }

    private static String container(String name, String tare, boolean tracked) {
        return "{\"name\":\"" + name + "\",\"tare_weight\":\"" + tare + "\",\"tracked\":\"" + tracked
                + "\",\"standard_tare\":\"true\",\"display_net\":\"true\",\"active\":\"true\"}";
    }

    private static String employee(String badge, String first, String last, boolean boss) {
        return "{\"rfid_id\":\"" + badge + "\",\"first_name\":\"" + first + "\",\"middle_name\":\"\",\"last_name\":\""
                + last + "\",\"employee_id\":\"E" + badge + "\",\"crew_boss\":\"" + boss + "\",\"crew\":\"North\"}";
    }

    /**
     * Builds the app model the way the app does (SplashActivity, behind the registration check)
     * and fills the badge roster through MainActivity; later calls in the same JVM only refresh
     * the device. Returns an activity that reaches the model.
     */
    static CoreActivity openApp() throws Exception {
        Application app = AppHost.prepareDevice();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.6777);
        fix.setLongitude(-121.6555);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        if (!AllEmployeeManager.hasEmployee("1001")) {
            scaleAdapter = BluetoothAdapter.getDefaultAdapter();
            save(app, "config.json", CONFIG);
            save(app, "containers.json", CONTAINERS);
            save(app, "employees.json", EMPLOYEES);
        }
        CoreActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> splash.getAppModel() != null
                && ((FairPickLiteActivity) splash).getContainerLibrary().getContainers().length == 3, 30000);
        if (!AllEmployeeManager.hasEmployee("1001")) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = EMPLOYEES.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            splash.getSyncSettings().setSelectedDomain("http://127.0.0.1:" + server.getAddress().getPort());
            Robolectric.buildActivity(MainActivity.class).setup();
            AppHost.waitFor(() -> AllEmployeeManager.hasEmployee("2001"), 30000);
            server.stop(0);
        }
        return splash;
    }

    private static void save(Application app, String name, String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The stored events of this badge, newest first, read from the database itself: the managers'
     * caches are left alone while the app writes from its pool threads.
     */
    static List<ContentValues> stored(String badge, String event) {
        return CoreDatabase.getInstance().getQueryContentAsContentValues("WHERE (badge=? AND event=?)",
                new String[] {badge, event}, "ORDER BY " + CoreDatabaseEventDecorator._ID + " DESC");
    }

    /** The scanner's broadcast, as a barcode reader delivers a read. */
    static void scanBarcode(String content) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.intent.action.CONTENT_NOTIFY").putExtra("CONTENT", content));
    }

    static BluetoothAdapter scaleAdapter() {
        return scaleAdapter;
    }

    /** The GATT the app opened last to the scale. */
    static BluetoothGatt scaleGatt() {
        return gattOf(SCALE_MAC);
    }

    private static BluetoothGatt gattOf(String mac) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** The scale answers the app's connect: link up, services 0x108D and battery discovered. */
    static BluetoothGatt linkScale() {
        BluetoothGatt gatt = scaleGatt();
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service(shadow, DATA_SERVICE, DATA));
        shadow.addDiscoverableService(service(shadow, BATTERY_SERVICE, BATTERY));
        shadow.notifyConnection(SCALE_MAC);
        return gatt;
    }

    private static BluetoothGattService service(ShadowBluetoothGatt shadow, UUID serviceId, UUID characteristicId) {
        BluetoothGattService service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicId,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.allowCharacteristicNotification(characteristic);
        return service;
    }

    /** One notification from the scale on the data (or battery) characteristic. */
    static void notifyScale(BluetoothGatt gatt, UUID serviceId, UUID characteristicId, byte[] value) {
        BluetoothGattCharacteristic characteristic = gatt.getService(serviceId).getCharacteristic(characteristicId);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
    }

    static void sendWeight(BluetoothGatt gatt, String packet) {
        notifyScale(gatt, DATA_SERVICE, DATA, packet.getBytes(StandardCharsets.US_ASCII));
    }

    /** Pairs a printer and keeps every byte the app writes to its socket. */
    static ByteArrayOutputStream pairPrinter(String name) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER_MAC);
        shadowOf(printer).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>(Collections.singleton(printer));
        shadowOf(adapter).setBondedDevices(bonded);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                bytes.write(b, off, len);
            }

            @Override
            public void write(int b) {
                bytes.write(b);
            }
        });
        return bytes;
    }

    /** Waits for the next second: the app keeps one entry per badge, device and second. */
    static void nextSecond() throws InterruptedException {
        String now = CoreAppInformationManager.getDateTime().getCurrentTime();
        AppHost.waitFor(() -> !now.equals(CoreAppInformationManager.getDateTime().getCurrentTime()), 2000);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the app's latest notification (a toast), or "". */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(net.meltario.core.R.id.textNotification)).getText().toString();
    }

    /** The view under root whose text is this, for a tap on a list or grid item. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return root instanceof AdapterView ? ((ViewGroup) root).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    static void close(Activity screen) {
        for (ActivityController<?> controller : OPENED) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Leaves the screens a test opened and drops the scale link, so the next test connects anew. */
    static void closeScreens() {
        for (ActivityController<?> controller : OPENED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPENED.clear();
        for (String mac : new String[] {SCALE_MAC, OTHER_SCALE_MAC}) {
            BluetoothGatt gatt = gattOf(mac);
            if (gatt != null && shadowOf(gatt).isConnected()) {
                shadowOf(gatt).notifyDisconnection(mac);
            } else if (gatt != null && !shadowOf(gatt).isClosed()) {
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE,
                        BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }
}
