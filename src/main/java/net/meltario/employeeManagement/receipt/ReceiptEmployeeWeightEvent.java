/*
 * Formats one weigh event. A template built before the superclass call sets how many lines appear
 * and their precision, and the data array is then built to fill it in order. In single-range mode
 * only the net line is shown. Otherwise tare and gross lines follow it.
 */
package net.meltario.employeeManagement.receipt;

import android.content.Context;

import java.util.Arrays;

import net.meltario.core.R;
import net.meltario.printerManagement.PrintableItem;

public class ReceiptEmployeeWeightEvent extends PrintableItem {

    private Object[] data;

    private static String getTemplate(boolean prependIdentifyingInfo, boolean singleRangeMode,
                                      double decimalPlacesLimit, double grossWeight){
        String formatter;
        // Gross weights at or above the limit print net and gross with one decimal place, and
        // lighter ones with two. With a limit of 100, a gross weight of 120.0 uses "%.1f" and 99.5
        // uses "%.2f". Tare always uses "%.2f".
        if (decimalPlacesLimit <= grossWeight) {
                formatter = "%.1f";
        }else{
            formatter = "%.2f";
        }

        // Identifying info adds a first line with the weigh label and time, and a line for the
        // unit ID after the range name.
        if (prependIdentifyingInfo) {
            if (singleRangeMode)
                return "%s %s\n" +
                        "%s\n" + //Task Name
                        "%s\n" + //Unit ID
                        "%s: " + formatter + " %s"; //Net Weight
            else
                return "%s %s\n"
                        + "%s\n"
                        + "%s\n"
                        + "%s: " + formatter + " %s\n"  //Net Weight
                        + "%s: %.2f %s\n"
                        + "%s: " + formatter + " %s";
        }
        else {
                if (singleRangeMode)
                    return "%s\n" + //Task Name
                            "%s: " + formatter + " %s";
                else
                    return "%s\n" + //Task Name
                            "%s: " + formatter + " %s\n"
                            + "%s: %.2f %s\n"
                            + "%s: " + formatter + " %s";
        }

    }

    /**
     * Constructor
     * @param time The time of the entry.
     * @param rateIdentifier The range name
     * @param netNum The net weight.
     * @param decimalPlacesLimit Gross weights at or above this value are printed with one decimal place.
     */
    public ReceiptEmployeeWeightEvent(String time,
                                      String devID,
                                      String rateIdentifier,
                                      double netNum,
                                      double tareNum,
                                      String unit,
                                      boolean prependIdentifyingInfo,
                                      boolean singleRangeMode,
                                      double decimalPlacesLimit,
                                      Context c)
    {
        super(getTemplate(prependIdentifyingInfo,
                singleRangeMode,
                decimalPlacesLimit,
                netNum + tareNum)
        );
        // The gross weight is computed again here because the superclass call must come first and
        // cannot store a local value for later use.
        double grossNum = netNum + tareNum;

        String devIDtrim = devID.replace(":","");
        String savedID = devIDtrim.substring(devIDtrim.length() - 4);
        // With identifying info the array holds 13 values, and without it 10. Both end with the
        // same tare and gross triples.
        if (prependIdentifyingInfo)
            this.data = new Object[] {
                    c.getString(R.string.g_weigh),
                    time,
                    rateIdentifier,
                    savedID,
                    c.getString(R.string.g_net),
                    netNum,
                    unit,
                    c.getString(R.string.g_tare),
                    tareNum,
                    unit,
                    c.getString(R.string.g_gross),
                    grossNum,
                    unit
            };
        else
            this.data = new Object[] {
                    rateIdentifier,
                    c.getString(R.string.g_net),
                    netNum,
                    unit,
                    c.getString(R.string.g_tare),
                    tareNum,
                    unit,
                    c.getString(R.string.g_gross),
                    grossNum,
                    unit
            };
        // Cutting the last six values drops the tare and gross label/value/unit triples. That
        // leaves 7 or 4 values, matching the single-range templates.
        if (singleRangeMode)
            this.data = Arrays.copyOf(this.data, this.data.length - 6);
    }


    @Override
    public Object[] getData() {
        return this.data;
    }

}
