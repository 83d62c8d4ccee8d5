/*
 * Rejects note rows that have an empty title or that repeat an existing note, and lets every other
 * row through.
 */
package net.meltario.noteManagement;

import android.content.ContentValues;

import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreEntryValidator;

public class NoteValidator extends CoreEntryValidator{

    public static final int CODE_NOTE_ALREADY_EXISTS = -200;
    public static final int CODE_EMPTY_TITLE = -201;

    @Override
    public int validateValues(ContentValues values, CoreDatabase db) {

        //Screen for invalid events
        if(!NoteDatabaseManager.NOTE.equals(values.getAsString("task_type")) || !NoteDatabaseManager.NOTE.equals(values.getAsString("event"))){
            return CODE_VALID;
        }

        String task = (String) values.get("task_name");
        String data = (String) values.get("data");

        if(task == null || task.isEmpty()){
            return CODE_EMPTY_TITLE;
        }

        //verify entry does not already exist in database
        ContentValues entryCheck = new ContentValues();
        entryCheck.put("task_name", task);
        entryCheck.put("data",data);
        entryCheck.put("task_type",NoteDatabaseManager.NOTE);
        entryCheck.put("event",NoteDatabaseManager.NOTE);

        // Duplicates are matched on title and description together. If "A"/"x" is stored, "A"/"x"
        // gives -200 but "A"/"y" is accepted.
        if(db.getEntryID(entryCheck) < 0) {
            return CODE_VALID;
        } else {
            return CODE_NOTE_ALREADY_EXISTS;
        }
    }
}
