package net.meltario.employeeManagement.piece;

import android.content.Context;

import net.meltario.core.settingsManagement.CoreSettingsManager;

/**
 * Handles all pieces settings.
 * <p/>
 * This class should be used when handling interacting with saved settings in storage.
 */
public class PieceSettingsManager extends CoreSettingsManager {

    //Allows others to identify where the pieces data is stored on storage.
    public static final String STORAGE_TAG = "pieceSettings";

    /**
     * These strings are the stored preference keys. Renaming one makes previously saved values
     * unreachable.
     */
    private static final String FAST_SCALE_TAG = "fastScaleEnabled";
    private static final String NET_ONLY_TAG = "netOnlyModeEnabled";
    private static final String COLLAPSE_PIECE_TAG = "collapsePieceEntries";

    //The tag used for piece scan time (i.e. rescan time) in storage indicating to the user
    //they have scanned the same piece.
    private static final String RESCAN_TIME_TAG = "rescanTime";
    private static final String TAG_DEFAULT_PIECES = "defaultPieces";
    private static final String SCAN_UNITS_TAG = "scanUnits";
    private static final int DEFAULT_TIME = 60;
    private static final int DEFAULT_UNITS = 1;

    /**
     * Creates a new instance of this class using the context.
     *
     * @param applicationContext the current application context
     */

    public PieceSettingsManager(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Recovers the rescan time from database storage.
     * <p/>
     * When a scan occurs and there is one holding, this time is used to indicate that the user has
     * scanned the same container again.
     *
     * @return the rescan time, the default is 60 seconds
     */
    public int getRescanTime() {
        // Falls back to 60 seconds when nothing is stored.
        return getSharedPreferences().getInt(RESCAN_TIME_TAG, DEFAULT_TIME);
    }

    /**
     * Sets the rescan time for barcode scans.
     *
     * @param rescanTimeSeconds the time to delay between rescans
     */
    public void setRescanTime(int rescanTimeSeconds) {
        // Negative values are ignored and the old setting stays. Zero is accepted.
        if (rescanTimeSeconds >= 0) {
            getSharedPreferences()
                    .edit()
                    .putInt(RESCAN_TIME_TAG, rescanTimeSeconds)
                    .commit();
        }
    }

    /**
     * Retrieve the default container count to add upon a scan from the user for a barcode.
     *
     * @return container count for a scanned barcode, default is 1
     */
    public int getScanUnits(String barcodeJSON) {
        // Units are stored per barcode, so each barcode falls back to 1 independently.
        return getSharedPreferences().getInt(getScanUnitsTag(barcodeJSON), DEFAULT_UNITS);
    }

    /**
     * Sets the default container count for barcode scans.
     *
     * @param barcodeJSON the barcodeJSON to set units for
     * @param units the new default units for a new scan
     */
    public void setScanUnits(String barcodeJSON, int units) {
        // Zero or negative units are ignored.
        if (units > 0) {
            getSharedPreferences().edit().putInt(getScanUnitsTag(barcodeJSON), units).commit();
        }
    }

    /**
     * Returns whether barcode scanning is in fast scan mode.
     *
     * @return true if fast scan mode is enabled
     */
    public boolean getFastScaleEnabled() {
        return getSharedPreferences().getBoolean(FAST_SCALE_TAG, false);
    }

    /**
     * Sets whether barcode scanning is in fast scan mode.
     *
     * @param fastModeEnabled true if fast scan mode is enabled
     */
    public void setFastScaleEnabled(boolean fastModeEnabled) {
        getSharedPreferences().edit().putBoolean(FAST_SCALE_TAG, fastModeEnabled).commit();
    }

    /**
     * Sets whether barcode scanning is in net only mode.
     *
     * @param value the value for net only enabled
     */
    public void setNetOnlyEnabled(boolean value) {
        getSharedPreferences().edit()
                .putBoolean(NET_ONLY_TAG, value)
                .commit();
    }

    /**
     * Returns whether barcode scanning is in net only scale mode.
     *
     * @return true if net only mode is enabled
     */
    public boolean getNetOnlyEnabled() {
        return getSharedPreferences().getBoolean(NET_ONLY_TAG, false);
    }

    /**
     * Setting to define to collapse certain values of a piece entry.
     *
     * @param value value for the collapsed preference
     */
    public void setCollapsePieceEntriesEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean(COLLAPSE_PIECE_TAG, value).commit();
    }

    public boolean getCollapsePieceEntriesEnabled() {
        // This defaults to true, unlike the other boolean settings, which default to false.
        return getSharedPreferences().getBoolean(COLLAPSE_PIECE_TAG, true);
    }

    /**
     * Sets the current number of pieces to store as default if a scaled is not connected.
     *
     * @param defaultCount the default count for pieces if scale is not connected.
     */
    public void setDefaultPieces(int defaultCount) {
        // There is no range check here, unlike the rescan time and scan units setters.
        getSharedPreferences().edit().putInt(TAG_DEFAULT_PIECES, defaultCount).commit();
    }

    /**
     * Returns the current number of default pieces to log during as scan.
     *
     * @return by default the number of pieces to log if scale is not connected; 0 by default
     */
    public int getDefaultPieces() {
        return getSharedPreferences().getInt(TAG_DEFAULT_PIECES, 0);
    }

    private String getScanUnitsTag(String forJSON) {
        // The barcode string is appended to a fixed prefix. For barcode "abc", the key is
        // "scanUnits<::>abc".
        return SCAN_UNITS_TAG + "<::>" + forJSON;
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

}
