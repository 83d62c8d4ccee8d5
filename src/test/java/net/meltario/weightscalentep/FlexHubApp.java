package net.meltario.weightscalentep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import net.belvolin.fiblibrary.FlexHubDevice;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;
import net.meltario.weightscalentep.activity.SplashActivity;

/**
 * Starts the app behind its registration check on a device with Bluetooth and NFC switched on:
 * Splash builds the app model, a task "Harvest" is chosen, and the FlexHub connection is set up as
 * Splash sets it up once its checks pass, so the app scans for the saved hub and connects to it
 * when it advertises. Also holds the saved NTEP scale that the Weigh screen weighs with.
 */
public final class FlexHubApp {
    public static final String SCALE = "C0:FF:EE:00:00:01";
    private static BluetoothGatt scaleGatt;

    private FlexHubApp() {
    }

    public static SplashActivity start() throws Exception {
        Application app = AppHost.prepareDevice();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> splash.getAppModel() != null, 20000);
        splash.getTaskLibrary().construct("{\"lists\":[],\"tasks\":[{\"name\":\"Harvest\",\"type\":\"Weigh\",\"lists\":[]}]}", splash);
        splash.getListSettings().setCurrentTaskName("Harvest");
        CoreFIBConnectionManager fib = splash.getFIBConnectionManager();
        splash.getFIBSettings().setDefaultDevice(FlexHubDevice.ADDRESS);
        fib.initialize(splash, null);
        fib.setAutoConnect(true);
        fib.startScanning();
        AppHost.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(), 5000);
        return splash;
    }

    /** The texts of the app's notifications (success, warning, failure toasts) shown so far. */
    public static String notifications() {
        StringBuilder out = new StringBuilder();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.append(((TextView) toast.getView().findViewById(net.meltario.core.R.id.textNotification)).getText()).append('\n');
        }
        return out.toString();
    }

    /** Enables the one container "Bin"; with standardTare false each employee has their own tare. */
    public static void container(FairPickLiteActivity app, String tare, boolean tracked, boolean standardTare) {
        app.getContainerLibrary().construct("[{\"name\":\"Bin\",\"tare_weight\":\"" + tare + "\",\"tracked\":\"" + tracked
                + "\",\"standard_tare\":\"" + standardTare + "\",\"display_net\":\"true\",\"active\":\"true\"}]", app);
        app.getContainerSettings().setContainerEnabled("Bin", true);
    }

    /** Saves the NTEP scale that Weigh connects to: service 0x108D with its data characteristic 1. */
    public static void saveScale(FairPickLiteActivity app) {
        app.getFPLSettings().setSelectedScaleMac(SCALE);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE)).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000108d-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00000001-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
            shadowOf(gatt).addDiscoverableService(service);
            scaleGatt = gatt;
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(SCALE));
        });
    }

    /** The scale's text packets as data notifications, e.g. "Weight_Ready=1" then "12.50". */
    public static void weigh(String... packets) throws Exception {
        AppHost.waitFor(() -> scaleGatt != null && !scaleGatt.getServices().isEmpty(), 5000);
        BluetoothGattCharacteristic data = scaleGatt.getServices().get(0).getCharacteristics().get(0);
        for (String packet : packets) {
            shadowOf(scaleGatt).getGattCallback().onCharacteristicChanged(scaleGatt, data, packet.getBytes());
        }
    }
}
