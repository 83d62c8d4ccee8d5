package net.meltario.employeeManagement.hourly;

import android.content.ContentValues;

import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreEntryValidator;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;

/**
 * The validator that can ensure that a data entry is a valid entry for the Hourly Employee Manager.
 */
public class HourlyValidator extends CoreEntryValidator {

    private CoreTaskLibrary taskLibrary;

    /**
     * Creates a new validator for the HourlyEmployeeManager.
     *
     * @param taskLibrary The library of tasks associated with the manager.
     */
    public HourlyValidator(CoreTaskLibrary taskLibrary) {
        this.taskLibrary = taskLibrary;
    }

    /**
     * Checks if the entry is a clock event and contains valid task values.
     *
     * @param entry    The entry to verify.
     * @param database The database to check the information.
     * @return -1 if the entry is not a clock event, otherwise the result of the task validation.
     */
    @Override
    public int validateValues(ContentValues entry, CoreDatabase database) {
        // Anything other than a clock-in or clock-out event, including a missing event, returns -1
        // before any task checks run. Only clock events reach validateTasks.
        String eventType = entry.getAsString("event");
        if (eventType == null || !(eventType.equals(HourlyDatabaseManager.CLOCK_IN) || eventType.equals(HourlyDatabaseManager.CLOCK_OUT)))
            return CODE_VALID;
        return validateTasks(entry, taskLibrary);
    }

}
