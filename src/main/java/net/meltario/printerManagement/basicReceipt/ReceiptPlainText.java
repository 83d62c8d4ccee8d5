/*
 * Printable item for one piece of free text: the template is a single %s and the data array holds
 * only that text.
 */
package net.meltario.printerManagement.basicReceipt;

import net.meltario.printerManagement.PrintableItem;

public class ReceiptPlainText extends PrintableItem {

    private static final String template = "%s";
    private Object[] data;

    public ReceiptPlainText(String text) {
        super(template);
        this.data = new Object[]{text};
    }

    @Override
    protected Object[] getData() {
        return data;
    }
}
