/*
 * Receipt heading: item description and receipt type on one line, then a blank line, then the date
 * and time.
 */
package net.meltario.printerManagement.basicReceipt;

import android.content.Context;

import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.printerManagement.PrintableItem;

public class ReceiptTitle extends PrintableItem {

    private static final String template = "%s %s\n\n%s";
    private Object[] data;

    public ReceiptTitle(String itemDescription, String receiptType, CoreDateTime dateTime, Context context) {
        super(template);
        // The date string is fixed here at construction, not when the item is printed.
        this.data = new Object[]{itemDescription, receiptType, dateTime.getCurrentDateTimeContextFormatted(context)};
    }

    @Override
    protected Object[] getData() {
        return data;
    }
}
