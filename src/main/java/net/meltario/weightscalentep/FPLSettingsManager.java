/*
 * Stores the app's own preferences under separate keys in the base manager's shared preferences.
 * These are three on/off switches, the container tag mode, and the name and MAC address of a
 * selected scale and printer. Setters write with commit(), so a following getter sees the value at
 * once. ContainerTagMode also converts container tags, either leaving them as text or turning a
 * decimal number into hexadecimal.
 */
package net.meltario.weightscalentep;

import android.content.Context;

import java.math.BigInteger;

import net.meltario.core.settingsManagement.CoreSettingsManager;

public class FPLSettingsManager extends CoreSettingsManager {

    /**
     * Names the preferences store for these settings; getStorageTag returns it.
     */
    public static final String STORAGE_TAG = "fplSettings";
    private static final String TAG_PIECE_PRINT_ENABLED = "autoPrintEnabled";
    private static final String TAG_EMPLOYEE_BARCODE_ENABLED = "employeeBarcodeEnabled";
    private static final String TAG_AUTO_TRIGGER_ENABLED = "autoTriggerEnabled";
    private static final String TAG_CONTAINER_TAG_MODE = "containerTagMode";
    private static final String TAG_SELECTED_SCALE_MAC = "selectedScaleMac";
    private static final String TAG_SELECTED_SCALE_NAME = "selectedScaleName";
    private static final String TAG_SELECTED_PRINTER_MAC = "selectedPrinterMac";
    private static final String TAG_SELECTED_PRINTER_NAME = "selectedPrinterName";

    public FPLSettingsManager(Context context) {
        super(context);
    }

    public boolean getAutoPrintOnSaveEnabled(){
        // All three switches read as false until they are set.
        return getSharedPreferences().getBoolean(TAG_PIECE_PRINT_ENABLED,false);
    }

    public void setAutoPrintOnSaveEnabled(boolean enabled){
        getSharedPreferences().edit().putBoolean(TAG_PIECE_PRINT_ENABLED,enabled).commit();
    }

    public boolean getEmployeeBarcodeEnabled(){
        return getSharedPreferences().getBoolean(TAG_EMPLOYEE_BARCODE_ENABLED,false);
    }

    public void setEmployeeBarcodeEnabled(boolean enabled){
        getSharedPreferences().edit().putBoolean(TAG_EMPLOYEE_BARCODE_ENABLED,enabled).commit();
    }

    public boolean getAutoTriggerEnabled(){
        return getSharedPreferences().getBoolean(TAG_AUTO_TRIGGER_ENABLED,false);
    }

    public void setAutoTriggerEnabled(boolean enabled){
        getSharedPreferences().edit().putBoolean(TAG_AUTO_TRIGGER_ENABLED,enabled).commit();
    }

    public ContainerTagMode getContainerTagMode() {
        // The mode is stored by name(), so a renamed or removed constant makes valueOf throw.
        String prevStoredVal = getSharedPreferences().getString(TAG_CONTAINER_TAG_MODE, ContainerTagMode.text.name());
        try {
            return ContainerTagMode.valueOf(prevStoredVal);
        } catch (Exception e) {
            // An unreadable stored value is overwritten with text, so later reads take the normal
            // path.
            setContainerTagMode(ContainerTagMode.text);
            return ContainerTagMode.text;
        }

    }

    public void setContainerTagMode(ContainerTagMode tagMode) {
        getSharedPreferences().edit().putString(TAG_CONTAINER_TAG_MODE, tagMode.name()).commit();
    }

    public String getSelectedScaleName(){
        // The scale and printer names and MACs read as null until first set.
        return getSharedPreferences().getString(TAG_SELECTED_SCALE_NAME,null);
    }

    public void setSelectedScaleName(String scaleName){
        getSharedPreferences().edit().putString(TAG_SELECTED_SCALE_NAME,scaleName).commit();
    }

    public String getSelectedScaleMac(){
        return getSharedPreferences().getString(TAG_SELECTED_SCALE_MAC,null);
    }

    public void setSelectedScaleMac(String scaleMac){
        getSharedPreferences().edit().putString(TAG_SELECTED_SCALE_MAC,scaleMac).commit();
    }

    public String getSelectedPrinterName(){
        return getSharedPreferences().getString(TAG_SELECTED_PRINTER_NAME,null);
    }

    public void setSelectedPrinterName(String printerName){
        getSharedPreferences().edit().putString(TAG_SELECTED_PRINTER_NAME,printerName).commit();
    }

    public String getSelectedPrinterMac(){
        return getSharedPreferences().getString(TAG_SELECTED_PRINTER_MAC,null);
    }

    public void setSelectedPrinterMac(String printerMac){
        getSharedPreferences().edit().putString(TAG_SELECTED_PRINTER_MAC,printerMac).commit();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    public enum ContainerTagMode {
        text {
            @Override
            public String getConvertedTag(String tag) {
                return tag;
            }
        },

        hexidecimal {
            @Override
            public String getConvertedTag(String tag) {
                try {
                    // Parses the tag as a base-10 BigInteger, so a tag of any length fits without
                    // overflow; abs drops the sign before the value is printed in lowercase base
                    // 16. E.g. "255" gives "ff" and "-26" gives "1a".
                    BigInteger decimalValue = new BigInteger(tag,10);
                    tag = decimalValue.abs().toString(16);
                } catch (NumberFormatException e) {
                    // Not a decimal number; keep the tag as it is
                }

                // A tag that is not a decimal number, such as "12AB", is returned as given.
                return tag;
            }
        };

        /**
         * Each constant supplies its own conversion; text is the default that getContainerTagMode
         * falls back to.
         */
        public abstract String getConvertedTag(String tag);
    }
}
