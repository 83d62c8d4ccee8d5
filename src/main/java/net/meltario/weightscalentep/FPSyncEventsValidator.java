package net.meltario.weightscalentep;

import android.content.ContentValues;

import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreEntryValidator;

/**
 * Class determines if a potential database value is valid.  Current validation will fail value
 * if a value already exists with an identical ftid, local date, local time and badge
 */

public class FPSyncEventsValidator extends CoreEntryValidator
{
    /**
     * Kept distinct from -1, which this validator returns for a new entry.
     */
    final static int CODE_ALREADY_EXISTS = -1100;

    /**
     * Used to determine if an entry with matching ftid, local date, local time and badge
     * already exists, and if not, returns success response
     * @param potentialEntry The new entry to be inserted into the database
     * @return Returns CODE_ALREADY_EXISTS if entry already exists, otherwise returns -1
     */
    @Override
    public int validateValues(ContentValues potentialEntry, CoreDatabase databaseManager)
    {
        //making new container values object so we don't edit parameters of the original object
        ContentValues whereVals = new ContentValues();

        // These four fields form the duplicate key. A field missing from the entry is stored as
        // null in the match values.
        whereVals.put("ftid", potentialEntry.getAsString("ftid"));
        whereVals.put("localdate", potentialEntry.getAsString("localdate"));
        whereVals.put("localtime", potentialEntry.getAsString("localtime"));
        whereVals.put("badge", potentialEntry.getAsString("badge"));

        // Only a count of zero accepts the entry. Any count above zero rejects it.
        if (databaseManager.getCount(whereVals) == 0)
        {
            return CODE_VALID;
        }

        return CODE_ALREADY_EXISTS;

    }
}
