/*
 * Formats the receipt header as the employee's display name, followed by a badge line.
 */
package net.meltario.employeeManagement.receipt;

import android.content.Context;

import net.meltario.core.R;
import net.meltario.printerManagement.PrintableItem;

public class ReceiptEmployeeTitle extends PrintableItem {

    private Object[] data;

    private static String getTemplate(Context c){
                return "%s\n"
                + c.getString(R.string.g_badge) + ": %s";

    }

    public ReceiptEmployeeTitle(String displayName,
                                String badgeID,
                                Context c)
    {
        super(getTemplate(c));
        // The order of these values matches the template: the name, then the badge ID.
        this.data = new Object[] {displayName, badgeID};
    }


    @Override
    public Object[] getData() {
        return this.data;
    }

}
