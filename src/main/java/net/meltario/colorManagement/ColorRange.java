package net.meltario.colorManagement;

import android.content.SharedPreferences;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.unitManagement.DistanceUnit;

/**
 * A color range which is managed by the color settings manager.
 *
 * A color range manages its own access to the shared preferences.
 */
public class ColorRange implements Comparable<ColorRange>{
    // Very small leniency when working with doubles
    private static final double ROUND_DEADZONE = 0.1;
    //Tags used to build the keys in the Shared Preferences
    private static final String TAG_NAME = "colorSelection",
                                TAG_COLOR = "color",
                                TAG_UPPER = "upper",
                                TAG_LOWER = "lower";
    //The selected color
    private Color selectedColor;
    //The ID which defines the range
    private String rangeID;
    //The upper bound of the range
    private double upperBound;
    //The lower bound of the range
    private double lowerBound;
    //flag used to check if the bounds were loaded or not
    private boolean boundsLoaded;

    /**
     * Initialise a new range from the saved shared preferences
     *
     * This must only be used by the ColorSettingManager.
     * @param rangeID the range ID
     * @param prefs the shared preferences
     */
    ColorRange(final String rangeID, final SharedPreferences prefs){
        this.rangeID = rangeID;

        if(prefs != null){
            // SharedPreferences has no double type, so bounds are stored as the long bits of the
            // double. A missing key reads as 0.
            this.lowerBound = Double.longBitsToDouble(prefs.getLong(getLowerTag(), Double.doubleToLongBits(0)));
            this.upperBound = Double.longBitsToDouble(prefs.getLong(getUpperTag(), Double.doubleToLongBits(0)));
            // A missing color defaults to Green. A stored name that matches no constant makes
            // valueOf throw.
            this.selectedColor = Color.valueOf(prefs.getString(getColorTag(), Color.Green.toString()));
            boundsLoaded = true;
        }else{
            // Without preferences the bounds stay unloaded, and saveColorSelection will throw.
            boundsLoaded = false;
        }
    }

    /**
     * Sets up a new range with the specified parameters
     *
     * Fresh ranges can be set up by this class and not only by the ColorSettingManager
     *
     * @param c the selected color
     * @param lowerBound the lower bound of the range
     * @param higherBound the higher bound of the range
     *
     */
    ColorRange(final Color c, final double lowerBound, final double higherBound, DistanceUnit unit){
        selectedColor = c;

        // The ID becomes part of every preference key of this range. It must be unique and must
        // not contain "%", the divider of the manager's ID list.
        rangeID = CoreAppInformationManager.getDateTime().getExtendedDateTime();
        // Bounds are always kept in millimetres internally.
        this.lowerBound = unit.convertTo(lowerBound, DistanceUnit.MM);
        this.upperBound = unit.convertTo(higherBound, DistanceUnit.MM);
        boundsLoaded = true;
    }

    /**
     * Saves this color range to the given preferences
     *
     * @param prefs preferences
     */
    void saveColorSelection(final SharedPreferences prefs){

        if(prefs == null) {
            throw new IllegalArgumentException("Passed null ref to shared preferences");
        }
        if(!boundsLoaded){
            throw new IllegalStateException("Cannot save when no bounds have been set");
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(getColorTag(), selectedColor.toString());
        edit.putLong(getUpperTag(), Double.doubleToLongBits(upperBound));
        edit.putLong(getLowerTag(), Double.doubleToLongBits(lowerBound));

        // apply writes asynchronously.
        edit.apply();
    }

    /**
     * Removes this range form the color settings
     * @param prefs the preferences reference where this range should be removed from
     */
    void removeFromSave(final SharedPreferences prefs){
        SharedPreferences.Editor edit = prefs.edit();

        // Only this range's own keys are removed. The manager rewrites the list of IDs itself.
        edit.remove(getColorTag());
        edit.remove(getUpperTag());
        edit.remove(getLowerTag());


        edit.apply();
    }

    /**
     * Returns the tag under which the color of this range is stored
     * @return the tag
     */
    private String getColorTag(){
        return getSharedSaveTag() + "-"+TAG_COLOR;
    }

    /**
     * Returns the tag under which the higher bound of this range is stored
     * @return the tag
     */
    private String getUpperTag(){
        return getSharedSaveTag() + "-"+TAG_UPPER;
    }

    /**
     * Returns the tag under which the lower bound of this range is stored
     * @return the tag
     */
    private String getLowerTag(){
        return getSharedSaveTag() + "-"+TAG_LOWER;
    }

    /**
     * Gets the shared save tag of this range
     * @return the tag
     */
    private String getSharedSaveTag(){
        // For example, an ID "x" gives the key "colorSelection-x-upper".
        return TAG_NAME + "-" +rangeID;
    }

    /**
     * Check whether given range is inside the range or not.
     *
     * @param value the value to check
     * @return true if this value is in the range of this span, false otherwise
     */
    public boolean contains(double value, DistanceUnit unit){
        value = unit.convertTo(value, DistanceUnit.MM);

        // Both ends are inclusive with 0.1 mm of slack. A 10–20 mm range contains 20.05 but not
        // 20.2. Ranges that share a bound both contain it.
        return value <= (upperBound + ROUND_DEADZONE) && value >= (lowerBound - ROUND_DEADZONE);
    }

    @Override
    public int compareTo(ColorRange colorRange) {
        // Orders by lower bound, then by upper bound. The manager sorts with this so that lookups
        // find ranges in ascending order.
        int compare = Double.compare(lowerBound, colorRange.lowerBound);
        if(compare == 0){
            // Equal lower bounds, compare by upper bound
            return Double.compare(upperBound, colorRange.upperBound);
        }
        return compare;
    }

    /**
     * @return gets the lower bound
     */
    public double getLowerBound(DistanceUnit unit){
        return DistanceUnit.MM.convertTo(lowerBound, unit);
    }

    /**
     * Returns the upper bound of this color range
     * @return the upper bound of this color range
     */
    public double getUpperBound(DistanceUnit unit){
        return DistanceUnit.MM.convertTo(upperBound, unit);
    }

    /**
     * Returns the color name of this color range
     * @return the name of the selected color
     */
    public String getColorName(){
        return selectedColor.getName();
    }

    /**
     * Gets the color resource of this color range
     * @return the color resource of this color range
     */
    public int getColorResource(){
        return selectedColor.getColor();
    }

    /**
     * Gets the color of this color range
     * @return the color of this range
     */
    public Color getColor(){
        return selectedColor;
    }
    /**
     * Returns the range ID
     * @return the range ID
     */
    public String getRangeID(){
        return rangeID;
    }
}
