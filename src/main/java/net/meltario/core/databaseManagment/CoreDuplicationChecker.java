package net.meltario.core.databaseManagment;

import android.content.ContentValues;

/**
 * Class which checks for duplication of data and returns a value other than
 * {@link CoreEntryValidator#CODE_VALID} if duplication detected
 *
 */
public class CoreDuplicationChecker extends CoreEntryValidator {
    /**
     * Kept outside the -1 to -6 range of CoreEntryValidator codes, so callers can tell a duplicate
     * apart from a validation failure.
     */
    public static final int CODE_HAS_DUPLICATE = -100; //Value which is never returned in CoreEntryValidator

    /**
     * Searches database for presence of duplicate data. If such data is present,
     * returns {@link CoreDuplicationChecker#CODE_HAS_DUPLICATE} and then stops validation.
     *
     * @param columns ContentValues of new data proposed to be added to database
     * @param databaseObj instantiated CoreDatabase
     * @return {@link CoreEntryValidator#CODE_VALID} if no duplication detected and
     *         {@link CoreDuplicationChecker#CODE_HAS_DUPLICATE} if duplication detected
     */
    @Override
    public int validateValues(ContentValues columns, CoreDatabase databaseObj) {
        // Any id other than -1 from getEntryID is taken to mean a matching entry is already
        // stored.
        if(databaseObj.getEntryID(columns) != -1)
            return CODE_HAS_DUPLICATE; //Data already present: don't add again
        else
            return CODE_VALID;
    }
}
