/*
 * Enumerates mass units with a name resource, their weight in pounds and a formatting precision;
 * conversions go through pounds as the base.
 */
package net.meltario.unitManagement;

import android.content.res.Resources;

import java.util.Locale;

import net.meltario.core.R;

public enum MassUnit {
    LB(R.string.g_lb,1.0f,2),
    KG(R.string.g_kg,2.20462f,2);

    private float inLbs;
    private int name;
    private int decimalPrecision;


    MassUnit(int name, float in_lb, int decimalPrecision){
        this.name = name;
        this.inLbs = in_lb;
        this.decimalPrecision = decimalPrecision;
    }

    public String getName(Resources r){
        return r.getString(this.name);
    }

    public float convertTo(float sourceMeasurement, MassUnit destinationUnit){
        // e.g. 10 KG to LB is (10 × 2.20462f) / 1.0f ≈ 22.0462, which roundValue shows as "22.05".
        return ( sourceMeasurement * this.inLbs ) / destinationUnit.inLbs;
    }

    public String roundValue(float value) {
        return String.format(Locale.US, "%."+ this.decimalPrecision +"f", value);
    }

}
