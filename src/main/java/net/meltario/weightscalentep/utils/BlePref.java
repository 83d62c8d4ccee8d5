/*
 * Persists one Bluetooth device address in the app-private "ble_pref" preferences. saveDevice
 * writes asynchronously through apply, and getDevice returns null until an address has been saved.
 */
package net.meltario.weightscalentep.utils;

import android.content.Context;

public class BlePref {

    private static final String PREF = "ble_pref";
    private static final String KEY_DEVICE = "device_address";

    public static void saveDevice(Context ctx, String mac) {
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_DEVICE, mac)
                .apply();
    }

    public static String getDevice(Context ctx) {
        return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(KEY_DEVICE, null);
    }
}
