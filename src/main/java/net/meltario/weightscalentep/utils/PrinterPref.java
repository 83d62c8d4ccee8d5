/*
 * Keeps the chosen printer's name and MAC together in the private "printer_pref" preferences. Both
 * are written in a single apply so they change as a pair. The getters return null for anything
 * never saved.
 */
package net.meltario.weightscalentep.utils;

import android.content.Context;

/**
 * Stores the name and MAC address of the selected printer.
 */
public final class PrinterPref {

    private static final String PREF = "printer_pref";
    private static final String KEY_PRINTER_NAME = "printer_name";
    private static final String KEY_PRINTER_MAC = "printer_mac";

    private PrinterPref() {
    }

    public static void savePrinter(Context ctx, String name, String mac) {
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PRINTER_NAME, name)
                .putString(KEY_PRINTER_MAC, mac)
                .apply();
    }

    public static String getPrinterName(Context ctx) {
        return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(KEY_PRINTER_NAME, null);
    }

    public static String getPrinterMac(Context ctx) {
        return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(KEY_PRINTER_MAC, null);
    }

    /**
     * Only the MAC counts here: a saved name with a null or empty MAC still reports no printer.
     */
    public static boolean hasConfiguredPrinter(Context ctx) {
        String mac = getPrinterMac(ctx);
        return mac != null && !mac.isEmpty();
    }
}
