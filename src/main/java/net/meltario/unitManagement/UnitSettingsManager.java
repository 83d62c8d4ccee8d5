/*
 * Persists the chosen distance and mass units in the shared preferences supplied by the base
 * settings manager. Each enum constant is stored by name and rebuilt with valueOf when read.
 */
package net.meltario.unitManagement;

import android.content.Context;

import net.meltario.core.settingsManagement.CoreSettingsManager;

public class UnitSettingsManager extends CoreSettingsManager {

    public static final String STORAGE_TAG = "units";
    private static final String CURRENT_DIST_UNITS_TAG = "currentDistUnits";
    private static final String CURRENT_MASS_UNITS_TAG = "currentMassUnits";

    public UnitSettingsManager(Context context) {
        super(context);
    }

    public DistanceUnit getCurrentDistanceUnits(){
        // Falls back to MM when nothing is stored; valueOf throws IllegalArgumentException if the
        // stored text matches no constant.
        String distanceUnits = getSharedPreferences().getString(CURRENT_DIST_UNITS_TAG,DistanceUnit.MM.toString());
        return DistanceUnit.valueOf(distanceUnits);
    }

    public void setCurrentDistanceUnits(DistanceUnit units){
        // commit() writes synchronously, so the next getter call already sees the new unit.
        getSharedPreferences().edit().putString(CURRENT_DIST_UNITS_TAG,units.toString()).commit();
    }

    public MassUnit getCurrentMassUnits(){
        // Falls back to LB when nothing is stored.
        String massUnits = getSharedPreferences().getString(CURRENT_MASS_UNITS_TAG,MassUnit.LB.toString());
        return  MassUnit.valueOf(massUnits);
    }

    public void setCurrentMassUnits(MassUnit units){
        getSharedPreferences().edit().putString(CURRENT_MASS_UNITS_TAG,units.toString()).commit();
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }

}
