/*
 * Converts one row of an event export, already split into cells, into ContentValues
 * column-to-value pairs. Only rows of exactly 24 cells are parsed and any other count gives null.
 * Note rows and rows with an unreadable date cell give an empty ContentValues. Quotes are
 * stripped, each timestamp is split into date and time columns, and a weigh task's tare moves out
 * of the generic list slots into its own column.
 */
package net.meltario.weightscalentep;

import android.content.ContentValues;

import java.util.Locale;

import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.databaseManagment.CoreEventParser;
import net.meltario.core.entityManagement.task.CoreTaskType;

public class FPLEventParser implements CoreEventParser {

    @Override
    public ContentValues parse(String[] cells) {
        if(cells.length == 24) {
            for(int i=0; i< cells.length; i++){
                // Strips every double quote in place, so the caller's array is changed as well.
                cells[i] = cells[i].replace("\"","");
            }
            String rawDate = notNull(cells[0]);
            String rawLocalDate = notNull(cells[1]);
            String firstName = notNull(cells[2]);
            String middleName = notNull(cells[3]);
            String lastName = notNull(cells[4]);
            // Cell 6 is skipped and never read.
            String ftID = notNull(cells[5]);
            String badge = notNull(cells[7]);
            String subTaskName = notNull(cells[8]);
            String subTaskType = notNull(cells[9]);
            String subTaskData = notNull(cells[10]);
            String subTaskEvent = notNull(cells[11]);
            String rateID = notNull(cells[12]);
            String list1Name = notNull(cells[14]);
            String list1Value = notNull(cells[15]);
            String list2Name = notNull(cells[16]);
            String list2Value = notNull(cells[17]);
            String list3Name = notNull(cells[18]);
            String list3Value = notNull(cells[19]);
            String list4Name = notNull(cells[20]);
            String list4Value = notNull(cells[21]);
            String list5Name = notNull(cells[22]);
            String list5Value = notNull(cells[23]);
            String containerBarcodeID = notNull(cells[13]);


            if("Note".equals(subTaskEvent)){
                return new ContentValues();
            }

            // Each timestamp must be exactly one date and one time separated by a single space,
            // e.g. "A B" gives date A and time B; no space, or two spaces in a row, fails the
            // check below.
            String[] splitedDate = rawDate.split(" ");
            String[] splitedLocalDate = rawLocalDate.split(" ");

            if(splitedDate.length != 2 || splitedLocalDate.length != 2){
                CoreErrorLogger.getInstance().logError("Could not parse String into date/time " + "rawUTCDate(" + rawDate + ") rawLocalDate (" + rawLocalDate + ")");
                return new ContentValues();
            }

            ContentValues values = new ContentValues();
            values.put("date",splitedDate[0]);
            values.put("time",splitedDate[1]);
            values.put("localdate",splitedLocalDate[0]);
            values.put("localtime",splitedLocalDate[1]);
            values.put("ftid",ftID);
            values.put("rate_identifier",rateID);
            values.put("list_2_name",list2Name);
            values.put("list_2_val",list2Value);
            values.put("list_3_name",list3Name);
            values.put("list_3_val",list3Value);
            values.put("list_4_name",list4Name);
            values.put("list_4_val",list4Value);

            // A tare on a weigh task is stored in its own column; list 5 moves into list 1
            if(list1Name.equals("Tare") && subTaskType.equals(CoreTaskType.Weigh.toString())){
                // e.g. list 1 ("Tare","0.5") and list 5 ("Grade","A") become tare 0.5, list 1
                // ("Grade","A") and an empty list 5.
                values.put("list_1_name",list5Name);
                values.put("list_1_val",list5Value);
                values.put("tare",list1Value);
                values.put("list_5_name","");
                values.put("list_5_val","");
            } else {
                values.put("list_1_name",list1Name);
                values.put("list_1_val",list1Value);
                values.put("list_5_name",list5Name);
                values.put("list_5_val",list5Value);
            }

            values.put("task_name",subTaskName);
            values.put("task_type",subTaskType);
            values.put("data",subTaskData);
            values.put("event",subTaskEvent);
            // Rejoins the three name parts with commas in the same first,middle,last form that
            // AllEmployee.getDatabaseName produces.
            values.put("employee",String.format(Locale.US,"%s,%s,%s",firstName,middleName,lastName));
            values.put("badge",badge);
            // The barcode comes from cell 13, which is read out of cell order above.
            values.put("barcode_id",containerBarcodeID);

            return values;
        }

        // A wrong cell count yields null here, unlike the empty ContentValues returned for notes
        // and bad dates.
        return null;
    }

    /**
     * Replaces a null field with an empty string
     * @param value the field's contents
     * @return the field's contents, or an empty string if null
     */
    private String notNull(String value) {
        return value == null ? "" : value;
    }
}
