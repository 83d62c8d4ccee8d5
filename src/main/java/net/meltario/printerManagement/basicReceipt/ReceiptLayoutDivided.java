/*
 * Composite that prints its children one after another, with a divider between each pair.
 */
package net.meltario.printerManagement.basicReceipt;

import net.meltario.printerManagement.PrintableComponent;
import net.meltario.printerManagement.PrintableComposite;

public class ReceiptLayoutDivided extends PrintableComposite {
    private String divider;

    public ReceiptLayoutDivided(String divider) {
        this.divider = divider;
    }

    @Override
    public String getPrintable() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // The divider, with a blank line on each side, goes only between children: children A and
        // B with divider "---" give "A\n\n---\n\nB", and no children give an empty string.
        for(PrintableComponent pc : getChildren()) {
            if(first) {
                first = false;
            } else {
                sb.append("\n\n").append(divider).append("\n\n");
            }

            sb.append(pc.getPrintable());
        }

        return sb.toString();
    }

    public String getDivider() {
        return divider;
    }
}
