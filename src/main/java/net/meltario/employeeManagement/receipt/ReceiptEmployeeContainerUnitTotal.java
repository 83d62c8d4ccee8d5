/*
 * Turns a map of unit IDs to net values into one block of receipt text, with the identifier on
 * top, then each unit's ID and net value, then the summed net total. The whole string is built in
 * the constructor, and the lines follow the map's key iteration order.
 */
package net.meltario.employeeManagement.receipt;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

import net.meltario.core.R;
import net.meltario.printerManagement.PrintableComposite;

public class ReceiptEmployeeContainerUnitTotal extends PrintableComposite {

    private String text;

    public ReceiptEmployeeContainerUnitTotal(String identifier, Map<String,Double> unitData, String unit, Context context){
        StringBuilder builder = new StringBuilder(identifier + "\n");
        double sum = 0;

        // Iterate through every unit to put it on the printout
        for(String key : unitData.keySet()) {
            String modified = key.replace(":", "");
            if (modified.length() > 4)
                modified = modified.substring(modified.length() - 4);

            // Each unit takes two lines: its shortened ID, then the net label, the value to two
            // decimals and the unit.
            builder.append(String.format(Locale.US, "%s\n%s: %.2f %s\n",
                    modified,
                    context.getString(R.string.g_net),
                    unitData.get(key), unit));
            // Each value is rounded before it is added, so 2.346 and 1.004 add as 2.35 + 1.00 =
            // 3.35. The total then matches the sum of the printed figures.
            sum += (double) Math.round(unitData.get(key) * 100.0) / 100.0; //round to the 100th place (2 decimal places) to prevent error from being added
        }
        builder.append(context.getString(R.string.g_total_net)).append(": ").append(String.format(Locale.US, "%.2f %s", sum, unit));
        text = builder.toString();
    }


    @Override
    public String getPrintable() {
        return text;
    }
}
