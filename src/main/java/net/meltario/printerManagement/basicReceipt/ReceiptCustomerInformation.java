/*
 * Printable block of three labelled lines: customer ID, this device's ID and sync information,
 * with labels read from string resources.
 */
package net.meltario.printerManagement.basicReceipt;

import android.content.Context;

import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.printerManagement.PrintableItem;

public class ReceiptCustomerInformation extends PrintableItem {
    private Object[] data;

    public ReceiptCustomerInformation(String customerID, String syncInfo, Context context) {
        super(getTemplate(context));
        this.data = new Object[] {customerID, CoreAppInformationManager.getDeviceID(context), syncInfo};
    }

    private static String getTemplate(Context context){
        // Formats in two stages. The labels go in now and each %%s becomes a literal %s, so a
        // label L yields "L: %s" and three placeholders remain, in the order of the data entries.
        return String.format("%s: %%s\n%s: %%s\n%s: %%s", context.getString(R.string.g_customer_id), context.getString(R.string.g_unit), context.getString(R.string.g_sync));
    }

    @Override
    protected Object[] getData() {
        return data;
    }
}
