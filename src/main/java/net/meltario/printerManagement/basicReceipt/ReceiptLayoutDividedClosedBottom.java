package net.meltario.printerManagement.basicReceipt;

public class ReceiptLayoutDividedClosedBottom extends ReceiptLayoutDivided { //This just adds a divider to the bottom
    public ReceiptLayoutDividedClosedBottom(String divider) {
        super(divider);
    }

    @Override
    public String getPrintable() {
        // The divider is appended even with no children, giving "\n\n--\n\n".
        return super.getPrintable() + "\n\n" + getDivider() + "\n\n";
    }
}
