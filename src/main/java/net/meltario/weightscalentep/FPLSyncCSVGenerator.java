package net.meltario.weightscalentep;

import android.content.ContentValues;

import java.util.List;

import net.meltario.core.coreUtils.CoreContentValueUtils;
import net.meltario.core.databaseManagment.CoreEventCSVGenerator;
import net.meltario.core.entityManagement.task.CoreTaskType;

/**
 * Class handles generation of all events in database as CSV text.  Weigh log events use the full
 * parameter order, all other events use the list parameter order
 */

public class FPLSyncCSVGenerator implements CoreEventCSVGenerator
{
    //the order that weigh log event params are printed in
    static private final String[] fullCSVParams = {
            "date",
            "time",

            "localdate",
            "localtime",

            "ftid",
            "lat",
            "lon",
            "badge",
            "!Tare",
            "tare",
            "list_1_name",
            "list_1_val",
            "list_2_name",
            "list_2_val",
            "list_3_name",
            "list_3_val",
            "list_4_name",
            "list_4_val",

            "event",
            "task_name",
            "task_type",
            "data",
            "barcode_id",
            "rate_identifier"
    };

    //the order that list event params are printed in
    static private final String[] listCSVParams = {
            "date",
            "time",

            "localdate",
            "localtime",

            "ftid",
            "lat",
            "lon",
            "badge",
            "list_1_name",
            "list_1_val",
            "list_2_name",
            "list_2_val",
            "list_3_name",
            "list_3_val",
            "list_4_name",
            "list_4_val",
            "list_5_name",
            "list_5_val",
            "event",
            "task_name",
            "task_type",
            "data",
            "barcode_id",
            "rate_identifier"
    };

    /**
     * Formats the output of the database's created entries as necessary
     * @param entries The database entries to be formatted
     * @return A String representing all of the database entries in the correct format
     */
    @Override
    public String generateCSV(List<ContentValues> entries)
    {
        StringBuilder stringBuilder = new StringBuilder();

        // Each event picks its own column order, so one output can mix both layouts. Both orders
        // have 24 entries, so every row has the same column count: the weigh layout swaps the
        // list_5 pair for a literal "Tare" label and the tare value.
        printEvents(stringBuilder, entries, fullCSVParams, listCSVParams);

        return stringBuilder.toString();
    }

    /**
     * Function generates CSV from the events passed to it, putting all data in a consistent order,
     * one quoted line per event.  Parameters starting with "!" are printed literally (without the
     * "!") instead of being looked up in the event; missing values are printed as empty strings
     * @param stringBuilder  StringBuilder to append strings to
     * @param events  The events to render
     * @param fullCSVParams Parameters to print for weigh log events
     * @param listCSVParams Parameters to print for all other events
     */
    private void printEvents(StringBuilder stringBuilder, List<ContentValues> events,
            String[] fullCSVParams, String[] listCSVParams)
    {
        String[] paramsToPrint;
        boolean first;
        String value;

        for(ContentValues currentEvent : events)
        {
            String taskType = CoreContentValueUtils.getNotNullValue(currentEvent, "task_type");
            String eventType = CoreContentValueUtils.getNotNullValue(currentEvent, "event");

            // Only an event whose task type is Weigh and whose event is exactly "Log"
            // (case-sensitive) gets the full order. Every other combination uses the list order.
            if(taskType.equals(CoreTaskType.Weigh.toString()) && eventType.equals("Log"))
            {
                paramsToPrint = fullCSVParams;
            }
            else
                paramsToPrint = listCSVParams;



            first = true;
            for(String csvParam : paramsToPrint)
            {
                // substring(0, 1) needs a non-empty name, which every entry in both arrays is. A
                // "!" entry prints its own text as a fixed column, e.g. "!Tare" prints "Tare".
                if(csvParam.substring(0, 1).equals("!"))
                {
                    value = csvParam.substring(1);
                }
                else
                {
                    value = currentEvent.getAsString(csvParam);
                }
                // An absent key prints as an empty quoted field "", so the columns of later fields
                // do not shift.
                if(value == null)
                {
                    value = "";
                }


                // A comma goes before every field but the first, so no row ends with a comma. For
                // example, values a and b give "a","b".
                if(first)
                {
                    stringBuilder.append(String.format("\"%s\"", value));
                    first = false;
                }
                else
                {
                    stringBuilder.append(String.format(",\"%s\"", value));
                }
            }

            // Every row ends with a newline, the last one included. An empty event list produces
            // an empty string.
            stringBuilder.append("\n");
        }
    }

}
