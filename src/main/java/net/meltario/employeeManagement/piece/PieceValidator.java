/*
 * Checks entries by their "event" value: a piece log entry goes through the inherited task check
 * against the task library given at construction, and any other entry, even one with no event,
 * counts as valid.
 */
package net.meltario.employeeManagement.piece;

import android.content.ContentValues;

import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreEntryValidator;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;

public class PieceValidator extends CoreEntryValidator {

    private CoreTaskLibrary taskLibrary;

    public PieceValidator(CoreTaskLibrary taskLibrary) {
        this.taskLibrary = taskLibrary;
    }

    @Override
    public int validateValues(ContentValues contentValues, CoreDatabase database) {
        String event = contentValues.getAsString("event");

        if(event != null) {
            if(event.equals(PieceDatabaseManager.LOG)) {
                // The code from validateTasks is returned unchanged, so it alone decides the
                // outcome for piece entries.
                return validateTasks(contentValues, taskLibrary);
            }
        }
        return CODE_VALID;
    }

}
