package net.meltario.measurementManagement;

import android.content.Context;
import android.content.SharedPreferences;

import net.meltario.core.settingsManagement.CoreSettingsManager;
import net.meltario.unitManagement.DistanceUnit;

/**
 * Persists measurement options. The offset coefficients are always stored in MM and are converted
 * to the caller's unit on each read.
 */
public class MeasurementSettingsManager extends CoreSettingsManager {


    private static final String TAG_OFFSET_A = "offset_a_term";
    private static final String TAG_OFFSET_B = "offset_b_term";
    /**
     * The key "offset" breaks the naming pattern of the other two, but renaming it would orphan
     * values that are already saved.
     */
    private static final String TAG_OFFSET_C = "offset";
    private static final double DEFAULT_OFFSET_A = 0;
    private static final double DEFAULT_OFFSET_B = 0;
    /**
     * The defaults give value - 2 mm, so a device with no saved offset still lowers every reading
     * by 2 mm.
     */
    private static final double DEFAULT_OFFSET_C = -2;
    private static final String TAG_ROUNDING_MODE = "roundingMode";
    private static final String TAG_AUDIO = "enableAudioNotifications";
    private static final String TAG_MEASURE_RANGES = "measureRanges";
    private static final String TAG_CIRCUMFERENCE_MODE = "circumferenceMode";
    public static final String STORAGE_TAG = "measurementSettings";

    public MeasurementSettingsManager(Context context){
        super(context);
    }

    /**
     * Returns a value offset according to the offset settings in
     * this object.
     */
    public double getValueWithOffset(double value, DistanceUnit unit){
        // Computes value + a*value^2 + b*value + c. With the defaults and unit MM, 100 becomes 98.
        double val = value;

        // Every term uses the original value, not val, so the terms do not compound on each other.
        val += getOffsetA(unit) * value * value; //First add square term
        val += getOffsetB(unit) * value; //then primary term
        val += getOffsetC(unit); //then add the offset

        return val; //return the modified value
    }

    /**
     * Returns the saved a value for the offset
     */
    public double getOffsetA(DistanceUnit unit){
        // Reads the stored MM figure and converts it to the requested unit. A missing key falls
        // back to the default.
        return DistanceUnit.MM.convertTo(getDouble(TAG_OFFSET_A, DEFAULT_OFFSET_A), unit);
    }

    /**
     * Returns the saved b value for the offset
     */
    public double getOffsetB(DistanceUnit unit){
        return DistanceUnit.MM.convertTo(getDouble(TAG_OFFSET_B, DEFAULT_OFFSET_B), unit);
    }

    /**
     * Returns the saved c value for the offset
     */
    public double getOffsetC(DistanceUnit unit){
        return DistanceUnit.MM.convertTo(getDouble(TAG_OFFSET_C, DEFAULT_OFFSET_C), unit);
    }

    /**
     * Sets the value of the quadratic term in the
     * offset function (value = value + a*value^2 + b*value + c)
     * units are the unit of the input value that the a value represents
     *
     * i.e. if Meters are given and a = 0.5 then (per meter) 0.5 additional mm are assumed
     * everytime a value of 1 meter is entered
     */
    public void setOffsetA(double a, DistanceUnit unit){
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        // commit() writes synchronously, so the next getter sees the new value.
        setDouble(edit, TAG_OFFSET_A, unit.convertTo(a, DistanceUnit.MM)).commit();
    }

    /**
     * Sets the value of the linear term in the
     * offset function (value = value + a*value^2 + b*value + c)
     * units are the unit of the input value that the b value represents
     *
     * i.e. if Meters are given and b = 0.5 then (per meter) 0.5 additional mm are assumed
     * everytime a value of 1 meter is entered
     */
    public void setOffsetB(double b, DistanceUnit unit){
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        setDouble(edit, TAG_OFFSET_B, unit.convertTo(b, DistanceUnit.MM)).commit();
    }

    /**
     * sets the value of the constant offset of the function
     *
     * (value = value + a*value^2 + b*value + c)
     * units are the unit of the input value that the c value represents
     */
    public void setOffsetC(double c, DistanceUnit unit){
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        setDouble(edit, TAG_OFFSET_C, unit.convertTo(c, DistanceUnit.MM)).commit();
    }

    /**
     * Sets the offset function to
     * (value = value + a*value^2 + b*value + c)
     *
     * Values are stored as given, i.e. in MM
     */
    public void setOffset(double a, double b, double c){
        // No conversion happens here, so the caller must pass MM. All three are written through
        // one editor and one commit, so they are saved together.
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        setDouble(edit, TAG_OFFSET_C, c);
        setDouble(edit, TAG_OFFSET_B, b);
        setDouble(edit, TAG_OFFSET_A, a);
        edit.commit();
    }

    /**
     * Sets the offset function to
     * (value = value + a*value^2 + b*value + c)
     *
     * unit is the unit of the given a, b and c values; they are stored in MM.
     */
    public void setOffset(double a, double b, double c, DistanceUnit unit){
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        // Each coefficient is converted to MM before storing, and all three are committed
        // together.
        setDouble(edit, TAG_OFFSET_C, unit.convertTo(c, DistanceUnit.MM));
        setDouble(edit, TAG_OFFSET_B, unit.convertTo(b, DistanceUnit.MM));
        setDouble(edit, TAG_OFFSET_A, unit.convertTo(a, DistanceUnit.MM));
        edit.commit();
    }

    /**
     * Returns whether or not rounding is enabled
     */
    public boolean getRoundingEnabled(){
        // A key that was never set reads as false. The same holds for every boolean option below.
        return getSharedPreferences().getBoolean(TAG_ROUNDING_MODE, false);
    }

    /**
     * Sets the state of rounding
     */
    public void setRoundingEnabled(boolean enabled){
        getSharedPreferences().edit().putBoolean(TAG_ROUNDING_MODE,enabled).commit();
    }

    /**
     * Returns whether or not audio notifications are enabled
     */
    public boolean getAudioEnabled(){
        return getSharedPreferences().getBoolean(TAG_AUDIO, false);
    }

    /**
     * Sets the state of audio enabled
     */
    public void setAudioEnabled(boolean enabled){
        getSharedPreferences().edit().putBoolean(TAG_AUDIO, enabled).commit();
    }

    public boolean getCircumferenceModeEnabled(){
        return getSharedPreferences().getBoolean(TAG_CIRCUMFERENCE_MODE, false);
    }

    public void setCircumferenceModeEnabled(boolean enabled){
        getSharedPreferences().edit().putBoolean(TAG_CIRCUMFERENCE_MODE, enabled).commit();
    }

    public boolean getMeasureRangesEnabled(){
        return getSharedPreferences().getBoolean(TAG_MEASURE_RANGES, false);
    }

    public void setMeasureRangesEnabled(boolean enabled){
        getSharedPreferences().edit().putBoolean(TAG_MEASURE_RANGES, enabled).commit();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

}
