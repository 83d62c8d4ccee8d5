package net.meltario.zebraPrinterManagement;

import android.content.Context;

import net.meltario.core.settingsManagement.CoreSettingsManager;

public class ZebraPrinterSettingsManager extends CoreSettingsManager {
    public static final String STORAGE_TAG = "zebraPrinterSettings";
    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    public ZebraPrinterSettingsManager(Context context) {
        super(context);
    }

    private static final String TAG_PREFERRED_PRINTER = "preferredPrinter";

    /**
     * Returns the preferred print ID which is the format specified by {@link ZebraPrinterConnection#getIDString()}
     * @return The preferred print ID which is the format specified by {@link ZebraPrinterConnection#getIDString()}
     */
    public String getPreferredPrinterID() {
        // Returns an empty string when no preference has been stored.
        return getSharedPreferences().getString(TAG_PREFERRED_PRINTER, "");
    }

    /**
     * Sets the preferred printer ID (using {@link ZebraPrinterConnection#getIDString()} format
     * @param preferredPrinterID String to set
     */
    public void setPreferredPrinter(String preferredPrinterID) {
        // commit() writes synchronously and blocks the caller until the value is stored.
        getSharedPreferences().edit().putString(TAG_PREFERRED_PRINTER, preferredPrinterID).commit();
    }

    /**
     * Sets the preferred printer ID using {@link ZebraPrinterConnection#getIDString()} format
     * @param preferredPrinter Printer whose ID will be set as the preferred printer
     */
    public void setPreferredPrinter(ZebraPrinterConnection preferredPrinter) {
        // Only the ID string is stored. Resolve it back with
        // ZebraPrinterManager.getPrinterByIDString, which returns null if the printer is no longer
        // listed.
        setPreferredPrinter(preferredPrinter.getIDString());
    }
}
