/*
 * Builds one receipt entry's text once, in the constructor, from the task type, the identifier,
 * the shortened unit ID and the total. getPrintable then returns that same string on every call.
 */
package net.meltario.employeeManagement.receipt;

import android.content.res.Resources;

import java.util.Locale;

import net.meltario.core.R;
import net.meltario.core.entityManagement.task.CoreTaskType;
import net.meltario.employeeManagement.EmployeeContentValueUtils;
import net.meltario.printerManagement.PrintableComponent;

public class ReceiptCombinedPieceEvent implements PrintableComponent {
    private String printable;

    public ReceiptCombinedPieceEvent(String devID,
                                     String identifier,
                                     String taskType,
                                     String unit,
                                     double data,
                                     Resources r)
    {
        // Colons are removed and the last four characters kept, so "AA:BB:CC:DD" prints as "CCDD".
        // An ID with fewer than four characters left makes substring throw.
        String devIDtrim = devID.replace(":","");
        String savedID = devIDtrim.substring(devIDtrim.length() - 4);
        // Only weigh tasks label the total as net and add the unit after the number. Every other
        // task type prints a plain total with no unit.
        if (taskType.equals(CoreTaskType.Weigh.name())) {
            printable = String.format(Locale.US, "%s\n%s\n%s %s\n%s: %s %s",
                    taskType,
                    identifier,
                    r.getString(R.string.g_unit),
                    savedID,
                    r.getString(R.string.g_total_net),
                    EmployeeContentValueUtils.getStringFormatTemplateForDecimal(data),
                    unit
            );
        } else {
            printable = String.format(Locale.US, "%s\n%s\n%s %s\n%s: %s",
                    taskType,
                    identifier,
                    r.getString(R.string.g_unit),
                    savedID,
                    r.getString(R.string.g_total),
                    EmployeeContentValueUtils.getStringFormatTemplateForDecimal(data)
            );
        }
    }

    @Override
    public String getPrintable() {
        return printable;
    }
}
