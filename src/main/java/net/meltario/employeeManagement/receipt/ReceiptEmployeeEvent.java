/*
 * Describes one employee event as a format template plus a matching data array. The static
 * getTemplate builds the template and hands it to the superclass, and each constructor then fills
 * data in placeholder order. Dropping a placeholder from the template without dropping the
 * matching data entry, or the other way round, shifts every later value onto the wrong label.
 */
package net.meltario.employeeManagement.receipt;

import android.content.Context;

import net.meltario.core.R;
import net.meltario.core.entityManagement.task.CoreTaskType;
import net.meltario.printerManagement.PrintableItem;

public class ReceiptEmployeeEvent extends PrintableItem {

    private Object[] data;

    /**
     * Placeholder order must match the data arrays built in the constructors. With identifying
     * info, event label and time come first, then unit ID, task name, and optionally task type and
     * item count.
     */
    private static String getTemplate(Context c, boolean includeText, boolean prependIdentifyingInfo){
        // With both flags set, the template is "%s %s\n" + unit label + ": %s\n%s\n%s: %s", which
        // takes six values. With neither flag set, it takes only the unit ID and the task name.
        String template = "";

        if (prependIdentifyingInfo)
            template += "%s %s\n";

        template += c.getString(R.string.g_unit) + ": %s\n"
                + "%s";

        if (includeText) {
            template += "\n";
            template += "%s: %s";
        }

        return template;
    }

    public ReceiptEmployeeEvent(String eventLabel,
                                String time,
                                String devID,
                                String taskName,
                                boolean prependIdentifyingInfo,
                                Context c)
    {
        // This constructor never adds the type/count line, so its data holds either two or four
        // values.
        super(getTemplate(c, false, prependIdentifyingInfo));

        String devIDtrim = devID.replace(":","");
        String savedID = devIDtrim.substring(devIDtrim.length() - 4);

        if (!prependIdentifyingInfo)
            this.data = new Object[] {savedID, taskName};
        else
            this.data = new Object[] {eventLabel, time, savedID, taskName};

    }

    public ReceiptEmployeeEvent(String eventLabel,
                                String time,
                                String devID,
                                String taskName,
                                String taskType,
                                String totalItems,
                                boolean prependIdentifyingInfo,
                                Context c)
    {

        // Tasks that canTreatAsHourly leave out the type and item-count line. The same test is
        // repeated below, so the template and the data always agree.
        super(getTemplate(c, !CoreTaskType.canTreatAsHourly(taskType), prependIdentifyingInfo));

        String devIDtrim = devID.replace(":","");
        String savedID = devIDtrim.substring(devIDtrim.length() - 4);

        // For a non-hourly task without identifying info, the data is {ID, name, type, count},
        // which prints as "Unit: CCDD\nname\ntype: count".
        if (prependIdentifyingInfo) {
            if (!CoreTaskType.canTreatAsHourly(taskType)) {
                this.data = new Object[]{eventLabel, time, savedID, taskName, taskType, totalItems};
            } else {
                this.data = new Object[]{eventLabel, time, savedID, taskName};
            }
        }else{
            if (!CoreTaskType.canTreatAsHourly(taskType)) {
                this.data = new Object[]{savedID, taskName, taskType, totalItems};
            } else {
                this.data = new Object[]{savedID, taskName};
            }
        }
    }


    @Override
    public Object[] getData() {
        return this.data;
    }

}
