/*
 * Keeps printer settings and the printers found by the last search. The default printer name and
 * the printing-enabled flag live in this manager's shared preferences. searchForPrinters queues a
 * task on CoreThreadPool that closes the previous printers, probes a FIBPrinter and then a
 * BTPrinter, and fills a map keyed by printer name. getFoundPrinters and getPrinterOfName read
 * only that map, so they see a printer only after a search has stored it.
 */
package net.meltario.printerManagement;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.core.settingsManagement.CoreSettingsManager;

public class PrinterSettingsManager extends CoreSettingsManager {
    public static final String STORAGE_TAG = "printerSettings";

    private static final String DEFAULT_PRINTER_TAG = "defaultPrinter";
    private static final String PRINTING_ENABLED_TAG = "printingEnabled";

    private CoreFIBConnectionManager fibManager;
    private Map<String, Printer> printers;

    public PrinterSettingsManager(CoreFIBConnectionManager fibManager, Context context) {
        super(context);
        this.fibManager = fibManager;
        this.printers = new HashMap<>();
    }

    public String getDefaultPrinterName() {
        return getSharedPreferences().getString(DEFAULT_PRINTER_TAG, "");
    }

    public void setDefaultPrinterName(String name) {
        // Uses apply, so later reads see the value at once but the disk write happens
        // asynchronously; the flag setter below uses commit, which writes synchronously.
        getSharedPreferences().edit().putString(DEFAULT_PRINTER_TAG, name).apply();
    }

    public boolean getPrintingEnabled() {
        return getSharedPreferences().getBoolean(PRINTING_ENABLED_TAG, false);
    }

    public void setPrintingEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(PRINTING_ENABLED_TAG, enabled).commit();
    }

    public void searchForPrinters(final PrinterFoundCallback callback) {
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected String getTaskName() {
                return "SearchForPrinters";
            }

            @Override
            public void executeTask() {
                // Each earlier printer is closed before the map is cleared, so a repeated search
                // releases the old printers before probing again.
                for(Printer p : printers.values()) {
                    p.close();
                }
                printers.clear();

                // First, search FIB
                if(fibManager.getCurrentState() == CoreFIBConnectionManager.STATE_CONNECTED) {
                    Printer fibPrinter = new FIBPrinter(fibManager);
                    if(fibPrinter.isInitialized()) {
                        // The callback fires before the printer is put in the map, so a lookup
                        // made from inside onPrinterFound does not find it yet.
                        if(callback != null) {
                            callback.onPrinterFound(fibPrinter);
                        }
                        printers.put(fibPrinter.getName(), fibPrinter);
                    }
                }

                // Then, search Bluetooth
                Printer btPrinter = new BTPrinter();
                if(btPrinter.isInitialized()) {
                    if(callback != null) {
                        callback.onPrinterFound(btPrinter);
                    }
                    // Keyed by getName(); if both printers report the same name, this BTPrinter
                    // entry replaces the FIBPrinter one.
                    printers.put(btPrinter.getName(), btPrinter);
                }
            }
        });
    }

    public String[] getFoundPrinters() {
        return printers.keySet().toArray(new String[printers.keySet().size()]);
    }

    public Printer getPrinterOfName(String printer) {
        if(printers.containsKey(printer)) {
            return printers.get(printer);
        }
        return null;
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    public interface PrinterFoundCallback {
        void onPrinterFound(Printer printer);
    }
}
