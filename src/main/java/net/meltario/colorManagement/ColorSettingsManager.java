package net.meltario.colorManagement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.meltario.core.R;
import net.meltario.core.settingsManagement.CoreSettingsManager;
import net.meltario.unitManagement.DistanceUnit;

/**
 * Class to manage the color settings
 */
public class ColorSettingsManager extends CoreSettingsManager {
    public static final String STORAGE_TAG = "colorSettings";
    /**
     * Tags, used to store data in the Shared Preferences
     */
    private static final String TAG_COLOR_MODE_ENABLED = "colorModeEnabled";
    /**
     * Tags to save the selected colors in the shared preferences
     */
    private static final String TAG_ENABLED_COLORS = "enabledColors";
    /**
     * Divider used to separate the range IDs in the saving string
     */
    private static final String COLOR_DIVIDER = "%";
    /**
     * The color, which is used when no other color can be assigned to the font
     */
    private static final int OUT_OF_RANGE_COLOR = R.color.colorGreen;

    /**
     * List of the ranges
     */
    private ArrayList<ColorRange> ranges;


    /**
     * Constructor of the ColorSettingsManager
     *
     * @param ctx context
     */
    public ColorSettingsManager(Context ctx) {
        super(ctx);

        // Load the saved ranges
        ranges = loadRanges();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

    /**
     * Gets the color resource which matches the given value
     *
     * @param val the value of the point
     * @return the color result of the point to refer to
     */
    public int getColorOfValue(float val, DistanceUnit vUnit) {
        // Just try all the values until a good match is found
        for (ColorRange range : ranges) {
            // The first match wins. Because the list is kept sorted by lower bound, a value on a
            // shared boundary takes the color of the lower range.
            if (range.contains(val, vUnit)) {
                return range.getColorResource();
            }
        }
        // The fallback is a color resource, the same kind of value as getColorResource returns.
        return OUT_OF_RANGE_COLOR;
    }

    /**
     * Adds a new range to the program
     *
     * @param color  the color which defines the range
     * @param lower  the lower bound of the color
     * @param higher the higher bound of the color
     */
    public boolean addRange(final Color color, final double lower, final double higher, DistanceUnit unit){
        // Throws before anything changes. The method never returns false.
        if (lower > higher) {
            throw new IllegalArgumentException("Illegal lowerbound-upperbound combination");
        }
        // Create new range and save the selection
        ranges.add(new ColorRange(color, lower, higher, unit));

        //save the color selection in the shared preferances to make it permanent
        saveContent();
        return true;
    }

    /**
     * Get the color range which intersects with the specified limits/boundaries
     * @param newLower bound to be checked
     * @param newUpper bound to be checked
     * @param ignoredRangeID ID of a range left out of the check (the one being edited), or null
     * @return the colorrange which overlaps with this range
     */
    public ColorRange getOverlappedRange(double newLower, double newUpper, String ignoredRangeID) {
        // All bounds here are in millimetres, so callers must convert first. With an existing
        // range of 10–20: 15–25 and 5–25 match the first test, 5–15 the second, and 12–18 the
        // third. 5–10 and 20–30 only touch and pass.
        for (ColorRange cr : ranges) {
            if (cr.getRangeID().equals(ignoredRangeID)) continue;
            double lower = cr.getLowerBound(DistanceUnit.MM);
            double upper = cr.getUpperBound(DistanceUnit.MM);

            if (newUpper > upper && newLower < upper) {
                // New lower bound would be contained in another, forbid it
                return cr;
            }
            if (newLower < lower && newUpper > lower) {
                // New upper bound would be contained in another, forbid it
                return cr;
            }
            if (newUpper <= upper && newLower >= lower) {
                // New standard would be contained in another, forbid it
                return cr;
            }
            // These two tests only matter for a zero-width range, for example an existing 10–10
            // against a new 10–15.
            if (newLower == lower && newLower == upper) {
                // New bounds would equal with one color
                return cr;
            }
            if (newUpper == lower && newUpper == upper) {
                // New bounds would equal with one color
                return cr;
            }
        }
        return null;
    }

    /**
     * Edits a range of this color manager
     *
     * @param rangeID ID of the range, which is edited
     * @param newColor new color of this range
     * @param newLower new lower bound of this range
     * @param newUpper new upper bound of this range
     */
    public boolean editRange(final String rangeID, final Color newColor, final double newLower, final double newUpper, DistanceUnit unit) {
        if (newLower > newUpper) {
            throw new IllegalArgumentException("Illegal lowerbound-upperbound combination");
        }

        // Shorthand way to edit a range: Remove the old one and add the modified value
        removeRange(rangeID);

        // The replacement gets a fresh ID from the ColorRange constructor. If rangeID was not
        // found, the new range is still added.
        return addRange(newColor, newLower, newUpper, unit);
    }

    /**
     * Removes the specified color range
     * @param rangeID ID of the range which should be removed
     */
    public boolean removeRange(final String rangeID){
        ColorRange range = getRangeOfId(rangeID);
        if (range != null) {
            // Delete a range, to make sure we didn't forget anything, just update the whole set
            ranges.remove(range);
            // Removing from the list before saveContent keeps that method from rewriting this
            // range's keys.
            range.removeFromSave(getSharedPreferences());
            saveContent();
            return true;
        }
        return false;
    }

    /**
     * Restores the saved ranges in the shared preferences
     *
     * @return ArrayList of the color ranges found in the shared preferences
     */
    private ArrayList<ColorRange> loadRanges(){
        // An empty default means no saved ranges.
        String storedRangeIds = getSharedPreferences().getString(TAG_ENABLED_COLORS, "");

        return parseColorRanges(storedRangeIds);
    }

    /**
     * Save the current color selection in the shared preferences
     */
    private void saveContent() {
        // Force sort of range sequentially
        Collections.sort(ranges);
        // Save all ranges
        for (ColorRange range : ranges) {
            // Every range is rewritten, not only the changed one. The ID list is then committed
            // synchronously after these apply calls.
            range.saveColorSelection(
                    getSharedPreferences());
        }
        // Save a copy of the ranges
        getSharedPreferences().edit().putString(TAG_ENABLED_COLORS, getSavableContent()).commit();
    }

    /**
     * Will restore the color range selection from a stored content
     *
     * The color range sequence will be acquired from the stored content and at the same time
     * sorted.
     *
     * @param ranges selections of saveColorSelection from shared pref
     * @return list of restored color ranges
     */
    private ArrayList<ColorRange> parseColorRanges(String ranges) {
        ArrayList<ColorRange> rangeList = new ArrayList<>();

        if (!ranges.isEmpty()) {
            // Each ID rebuilds its range from its own keys. An ID whose keys are missing loads as
            // a Green 0–0 range.
            String[] ids = ranges.split(COLOR_DIVIDER);
            for (String id : ids) {
                // load the specified range
                rangeList.add(new ColorRange(id, getSharedPreferences()));
            }

        }
        // Sorting here keeps the first-match lookups in ascending order right after loading.
        Collections.sort(rangeList);

        return rangeList;
    }

    /**
     * Converts the savable color selection into a string. If the color selection is empty,
     * this method will return an empty string
     *
     * @return the content that could be saved in the shared preferences
     */
    private String getSavableContent() {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (ColorRange cr : ranges) {
            if (first) {
                first = false;
            } else {
                result.append(COLOR_DIVIDER);
            }

            // Two ranges give "idA%idB". No ranges give an empty string, which loadRanges reads as
            // none.
            result.append(cr.getRangeID());
        }
        return result.toString();
    }

    /**
     * Returns the range with the specified ID
     * @param rangeID ID of the range to search for
     * @return the specified ColorRange if found
     */
    private ColorRange getRangeOfId(String rangeID) {
        for (ColorRange cr : ranges) {
            if (cr.getRangeID().equals(rangeID)) {
                return cr;
            }
        }
        return null;
    }

    /**
     * Will find and return the maximum upper bound of all saved ranges
     * @return the maximum upperbound as a double
     */
    public double getMaxUpperBound(DistanceUnit unit){
        // Returns -1 when there are no ranges. The picker dialog checks for this value.
        double max = -1;
        for(ColorRange cr: ranges){
            if((cr.getUpperBound(unit)) > max){
                max = cr.getUpperBound(unit);
            }
        }
        return max;
    }

    /**
     * Will find and return the minium lower bound of all saved ranges
     * @return the minimum lowerbound as a double
     */
    public double getMinLowerBound(DistanceUnit unit){
        // Returns Float.MAX_VALUE when there are no ranges.
        double min = Float.MAX_VALUE;
        for(ColorRange cr: ranges){
            if(cr.getLowerBound(unit) < min){
                min = cr.getLowerBound(unit);
            }
        }
        return min;
    }

    /**
     * Will find and return the color which represents the given value
     * @param value the value for which the name of the color should be returned
     * @return the name of the corresponding color, or an empty string if no range contains the value
     */
    public String getNameOfColorFromValue(float value, DistanceUnit unit){
    //Check in which range the value is and return the corresponding color name
        for(ColorRange cr : ranges) {

            if (cr.contains(value, unit)) {
                return cr.getColorName();
            }
        }
        // Unlike getColorOfValue, a value outside every range yields an empty string instead of a
        // fallback color.
        return "";
    }


    /**
     * Returns if color mode is enabled or not
     *
     * @return true if enabled, false otherwise
     */
    public boolean getColorModeEnabled() {
        // Color mode is off until it is explicitly enabled.
        return getSharedPreferences().getBoolean(TAG_COLOR_MODE_ENABLED, false);
    }

    /**
     * Enables or disables the color mode
     *
     * @param enabled true, if the color mode should be enabled, otherwise false
     */
    public void setColorModeEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(TAG_COLOR_MODE_ENABLED, enabled).commit();
    }

    /**
     * Get all active color ranges
     * @return the list of color ranges
     */
    public List<ColorRange> getRanges() {
        // This is the live list. Changes made through it are neither saved nor re-sorted.
        return ranges;
    }
}
