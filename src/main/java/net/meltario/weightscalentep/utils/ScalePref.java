/*
 * Holds the selected scale's name and MAC in the private "scale_pref" preferences.
 * savePrinter-style pairing applies: one apply writes both keys. The getters return null until a
 * value exists.
 */
package net.meltario.weightscalentep.utils;

import android.content.Context;

/**
 * Stores the name and MAC address of the selected scale.
 */
public final class ScalePref {

    private static final String PREF = "scale_pref";
    private static final String KEY_SCALE_NAME = "scale_name";
    private static final String KEY_SCALE_MAC = "scale_mac";

    private ScalePref() {
    }

    public static void saveScale(Context ctx, String name, String mac) {
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_SCALE_NAME, name)
                .putString(KEY_SCALE_MAC, mac)
                .apply();
    }

    public static String getScaleName(Context ctx) {
        return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(KEY_SCALE_NAME, null);
    }

    public static String getScaleMac(Context ctx) {
        return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(KEY_SCALE_MAC, null);
    }

    /**
     * A scale counts as configured only by a non-empty MAC; the name alone is not enough.
     */
    public static boolean hasConfiguredScale(Context ctx) {
        String mac = getScaleMac(ctx);
        return mac != null && !mac.isEmpty();
    }
}
