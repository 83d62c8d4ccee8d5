/*
 * Builds a receipt block from an identifier and a map of unit IDs to values. Each unit is listed
 * with its value, followed by a total line. When the no-total code appears, the block switches to
 * listing bare unit IDs. The text is fixed once the constructor has run.
 */
package net.meltario.employeeManagement.receipt;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

import net.meltario.core.R;
import net.meltario.employeeManagement.EmployeeContentValueUtils;
import net.meltario.printerManagement.PrintableComposite;
import net.meltario.employeeManagement.EmployeeReceiptFactory;

public class ReceiptEmployeeTaskUnitTotal extends PrintableComposite {

    private String text;

    public ReceiptEmployeeTaskUnitTotal(String identifier, Map<String,Double> unitData, Context context){

        StringBuilder builder = new StringBuilder(identifier + "\n");
        double sum = 0;
        boolean firstDone = false;
        boolean includeSum = true;

        // Iterate through every unit to put it on the printout
        for(String key : unitData.keySet())
        {
            // If value == -1, values and the total are no longer printed, only the units
            if(unitData.get(key).equals(EmployeeReceiptFactory.CODE_NO_TOTAL)){
                // includeSum is never reset to true. Keys reached before the code value keep their
                // value lines, while that key and every later one print only their ID, and the
                // total line is dropped.
                includeSum = false;
            }

            // IDs are shortened as in the other receipts: colons are removed and anything longer
            // than four characters is cut to its last four.
            String modified = key.replace(":", "");
            if (modified.length() > 4)
                modified = modified.substring(modified.length() - 4);

            if(includeSum) {
                // The decimal template returned for the value becomes part of the format string
                // itself, and only the shortened ID is passed as an argument.
                builder.append(String.format(Locale.US, "%s: " +
                                EmployeeContentValueUtils.getStringFormatTemplateForDecimal(unitData.get(key)) +
                                "\n",
                        modified));
            }else{
                // firstDone puts a newline between bare IDs but none before the first one or after
                // the last one.
                if(!firstDone) {
                    firstDone = true;
                }else{
                    builder.append("\n");
                }
                builder.append(modified);
            }
            // The rounded sum is still added up in no-total mode, even though it is not printed.
            sum += (double) Math.round(unitData.get(key) * 100.0) / 100.0; //round to the 100th place (2 decimal places) to prevent error from being added
        }

        if(includeSum) {
            builder.append(context.getString(R.string.g_total)).append(": ").append(EmployeeContentValueUtils.getStringFormatTemplateForDecimal(sum));
        }
        text = builder.toString();
    }
    @Override
    public String getPrintable() {
        return text;
    }
}
