/*
 * Enumerates length units. Each one holds string resource IDs for its full and short names, its
 * size in millimetres, and the number of decimal places used when it formats a value. Any two
 * units convert through millimetres as a shared base.
 */
package net.meltario.unitManagement;

import android.content.res.Resources;

import java.util.Locale;

import net.meltario.core.R;

public enum DistanceUnit {
    MILE(R.string.g_mile,R.string.g_mi,1609344,2),
    YARD(R.string.g_yard,R.string.g_yd,914.4,2),
    FOOT(R.string.g_foot,R.string.g_ft,304.8,2),
    INCH(R.string.g_inch,R.string.g_in,25.4,2),
    MM(R.string.g_millimeter,R.string.g_mm,1,0),
    CM(R.string.g_centimeter,R.string.g_cm,10,0),
    M(R.string.g_meter,R.string.g_m,1000,2),
    KM(R.string.g_kilometer,R.string.g_km,1000000,2);

    /**
     * Millimetres in one of this unit; because every unit is measured against this same base, any
     * pair can be converted.
     */
    private double inMM;
    private int fullName;
    private int abbreviation;
    private int decimalPrecision;


    DistanceUnit(int full, int abbr, double inMM, int decimalPrecision){
        this.fullName = full;
        this.abbreviation = abbr;
        this.inMM = inMM;
        this.decimalPrecision = decimalPrecision;
    }

    public String getFullName(Resources r){
        return r.getString(this.fullName);
    }

    public String getAbbreviatedName(Resources r){
        return r.getString(this.abbreviation);
    }

    public double convertTo(double sourceMeasurement, DistanceUnit destinationUnit){
        // Scales up to millimetres, then down to the target unit, e.g. 1 FOOT to INCH is (1 ×
        // 304.8) / 25.4 = 12.
        return ( sourceMeasurement * this.inMM ) / destinationUnit.inMM;
    }

    public String roundValue(double value) {
        // Uses this unit's precision with Locale.US so the decimal mark is always '.', e.g.
        // 3.14159 shows as "3.14" for M and "3" for MM or CM.
        return String.format(Locale.US, "%."+ this.decimalPrecision +"f", value);
    }


}
