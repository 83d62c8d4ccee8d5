/*
 * Checks log entries before they are stored. Entries whose event is not "Log" pass untouched. A
 * log's data must be present, must parse as a double, and must be neither negative nor NaN; after
 * that the task library check decides.
 */
package net.meltario.measurementManagement;

import android.content.ContentValues;

import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreEntryValidator;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;

public class MeasurementValidator extends CoreEntryValidator {

    private CoreTaskLibrary taskLibrary;

    public static final int CODE_EMPTY_MEASURE = -300;

    public static final int CODE_MALFORMED_MEASURE = -301;

    public MeasurementValidator(CoreTaskLibrary taskLibrary){
        this.taskLibrary = taskLibrary;
    }

    @Override
    public int validateValues(ContentValues contentValues, CoreDatabase database) {
        //Screen for non log events
        String event = contentValues.getAsString("event");
        // Comparing against the constant first keeps a missing event from throwing, and such
        // entries count as valid here.
        if(!"Log".equals(event)){
            return CODE_VALID;
        }

        String data = contentValues.getAsString("data");

        //Check the data for validity
        if(data == null || data.isEmpty()){
            return CODE_EMPTY_MEASURE;
        }

        double measure;
        try{
            // Double.parseDouble trims surrounding whitespace and also accepts "NaN" and
            // "Infinity", so " 2.5 " parses, "NaN" is caught below and "Infinity" goes on to the
            // task check.
            measure = Double.parseDouble(data);
        } catch (NumberFormatException e){
            return CODE_MALFORMED_MEASURE;
        }

        // Zero is allowed. Only negative and not-a-number readings are rejected here.
        if(measure < 0 || Double.isNaN(measure)){
            return CODE_MALFORMED_MEASURE;
        }

        //Validate using the task library
        return validateTasks(contentValues, taskLibrary);
    }
}
