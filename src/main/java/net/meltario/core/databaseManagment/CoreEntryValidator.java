package net.meltario.core.databaseManagment;

import android.content.ContentValues;

import net.meltario.core.entityManagement.task.CoreTaskLibrary;

/**
 * Chain of validators. Each runs its own check and passes the entry on only when that check
 * returns CODE_VALID, so the first failure code found is the one returned.
 */
public abstract class CoreEntryValidator {
    private CoreEntryValidator nextValidator = null;

    /**
     * All codes are negative. CODE_VALID is -1 and failure codes count down from -2, so subclasses
     * need values outside -1 to -6.
     */
    public static final int CODE_VALID = -1;
    public static final int CODE_NO_TASK_SELECTED = -2;
    public static final int CODE_UNKNOWN_TASK_SELECTED = -3;
    public static final int CODE_UNKNOWN_LIST_NAME = -4;
    public static final int CODE_NO_LIST_VALUE_SELECTED = -5;
    public static final int CODE_UNKNOWN_LIST_ITEM_SELECTED = -6;

    /**
     * Validates a proposed entry to the database at the desired level, and calls
     * any subsequently added validators for additional validations.
     *
     * @param columns   The data to be validated for entry into the database
     * @param database  The CoreDatabase that the entry will be saved to
     * @return validation error code; see constants in {@link CoreEntryValidator}
     */
    final int validate(ContentValues columns, CoreDatabase database) {
        // This validator always runs before any added after it. Once a check fails, later
        // validators never see the entry.
        int validationData = validateValues(columns, database);
        if(validationData != CODE_VALID)
            return validationData;
        else if (nextValidator != null)
            return nextValidator.validate(columns, database); //Return output of next validator in chain
        else
            return CODE_VALID; //Don't throw error if nothing goes wrong
    }


    /**
     * Validates the values provided according to arbitrary rules
     *
     * @param columns   The data to be validated for entry into the database
     * @param database  The CoreDatabase that the entry will be saved to
     * @return validation error code; see constants in {@link CoreEntryValidator}
     */
    public abstract int validateValues(ContentValues columns, CoreDatabase database);

    /**
     * Adds the provided CoreEntryValidator as the last validator to be run on the entry.
     *
     * @param next subsequent validator to be added
     */
    final void addValidator(CoreEntryValidator next) {
        // Appends at the tail, one link per call. A validator should appear only once in the
        // chain, because validate follows nextValidator until it reaches null.
        if(nextValidator != null)
            nextValidator.addValidator(next); //Recursively keep going
        else
            nextValidator = next; //Slot in at the end
    }

    /**
     * Validates Task/List data contained in provided {@link ContentValues} object
     *
     * @param columns ContentValues containing data to be validated
     * @param taskLibrary Instantiated {@link CoreTaskLibrary} containing data for validation
     * @return {@link CoreEntryValidator#CODE_NO_TASK_SELECTED} - task is null or empty
     *         {@link CoreEntryValidator#CODE_UNKNOWN_TASK_SELECTED} - task is not in list of provided tasks
     *         {@link CoreEntryValidator#CODE_UNKNOWN_LIST_NAME} - List with name that had data provided by user
     *                                                         was not associated with this task
     *         {@link CoreEntryValidator#CODE_NO_LIST_VALUE_SELECTED} - List with name was associated with task, but
     *                                                               value provided was null or empty
     *         {@link CoreEntryValidator#CODE_UNKNOWN_LIST_ITEM_SELECTED} - List value provided associated with list named,
     *                                                                   but was not proper value of this list
     *         {@link CoreEntryValidator#CODE_VALID} - Task data contained in {@link ContentValues} is valid
     */
    protected final int validateTasks(ContentValues columns, CoreTaskLibrary taskLibrary) {
        // Exactly five list slots are read, one for each entry in
        // CoreDatabaseEvent.listNameIndexes and listValueIndexes.
        String[] listNames = new String[5];
        String[] listValues = new String[5];
        String taskName = columns.getAsString("task_name");
        for(int i = 0; i < 5; i++){
            // Values are cast to String, so a non-String value under these keys throws
            // ClassCastException.
            listNames[i] = (String)columns.get(CoreDatabaseEvent.listNameIndexes[i]);
            listValues[i] = (String)columns.get(CoreDatabaseEvent.listValueIndexes[i]);
        }

        // The task is checked first. No list is examined when the task is missing or unknown.
        if(taskName == null || taskName.isEmpty())
            return CODE_NO_TASK_SELECTED;
        else if(!taskLibrary.hasTask(taskName))
            return CODE_UNKNOWN_TASK_SELECTED;
        else { //Task is valid
            // Slots with a null or empty list name are skipped, whatever value they hold. A named
            // slot is checked in order: name belongs to the task, value present, value belongs to
            // that list. The first slot that fails decides the code.
            for(int i = 0; i < 5; i++) {
                if(listNames[i] != null && !listNames[i].isEmpty() &&
                   !taskLibrary.hasTaskListName(taskName, listNames[i])) //List name not part of task
                    return CODE_UNKNOWN_LIST_NAME;

                else if((listValues[i] == null || listValues[i].isEmpty()) &&
                        (listNames[i] != null && !listNames[i].isEmpty()))  //List name but no value
                    return CODE_NO_LIST_VALUE_SELECTED;

                else if((listNames[i] != null && !listNames[i].isEmpty()) &&
                         !taskLibrary.hasTaskListValue(taskName, listNames[i], listValues[i])) //List value not part of name
                    return CODE_UNKNOWN_LIST_ITEM_SELECTED;
            }
        }
        // Reached only when the task is known and every named slot passed.
        return CODE_VALID;
    }
}
