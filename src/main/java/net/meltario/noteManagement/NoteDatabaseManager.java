/*
 * Stores, finds and removes notes as rows of the shared core database. Each row has task_type and
 * event both set to "Note" so it can be told apart from other entries. Writes build a
 * ContentValues row directly, with the title in task_name and the description in data. Reads look
 * rows up by those two markers, plus the title when fetching a single note, and turn each row back
 * into a Note.
 */
package net.meltario.noteManagement;

import android.content.ContentValues;

import java.util.LinkedList;
import java.util.List;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreContentValueUtils;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreDatabaseManager;

public class NoteDatabaseManager extends CoreDatabaseManager {

    public final static String NOTE = "Note";

    public final static String STORAGE_TAG = "noteDatabaseManager";

    public final static int CODE_WRONG_MANAGER = -1000;


    /**
     * Writes a new note to the database
     * with the current UTC date and attaches a location with this note
     *
     * @return the result of adding the entry to the database
     */
    public long writeNoteEntry(String title, String description, double latitude, double longitude, String ftid) {
        // Delegates with an empty badge, so notes written this way still fill the badge column.
        return writeNoteEntry(title, description, latitude, longitude, ftid, "");
    }

    /**
     * UTC and local date and time all come from one CoreDateTime instance. Coordinates are stored
     * as strings and are parsed back by getAsDouble when read.
     */
    public long writeNoteEntry(String title, String description, double latitude, double longitude, String ftid, String badge) {

        CoreDateTime dateTime = CoreAppInformationManager.getDateTime();

        ContentValues values = new ContentValues();
        values.put("date",dateTime.getCurrentUTCDate());
        values.put("time",dateTime.getCurrentUTCTime());
        values.put("localdate", dateTime.getCurrentDate());
        values.put("localtime", dateTime.getCurrentTime());
        values.put("ftid", ftid);
        values.put("lat",String.valueOf(latitude));
        values.put("lon",String.valueOf(longitude));
        values.put("task_name", title);
        values.put("task_type",NOTE);
        values.put("event",NOTE);
        values.put("data", description);
        values.put("badge", badge);

        CoreDatabase db = getCoreDatabaseInstance();

        return db.addEntry(values);
    }

    @Override
    public boolean canAddEvent(ContentValues rawData) {
        // Only rows whose event is exactly "Note" are claimed. Null input, or a missing or
        // different event, gives false, and task_type is not examined.
        if(rawData != null){
            if(rawData.containsKey("event")){
                if(NOTE.equals(rawData.getAsString("event"))){
                    return true;//can handle event
                }
            }
        }

        return false;
    }

    @Override
    public long addRawEvent(ContentValues rawData) {

        // The row is stored exactly as received; no markers or timestamps are added here.
        CoreDatabase db = getCoreDatabaseInstance();

        return db.addEntry(rawData);
    }

    /**
     * Deletes a note matching the given title
     *
     * @param title
     * @return true if an entry was removed
     */
    public boolean deleteNoteEntry(String title){
        ContentValues values = new ContentValues();
        values.put("task_name", title);
        values.put("task_type",NOTE);
        values.put("event",NOTE);

        CoreDatabase db = getCoreDatabaseInstance();

        // A negative ID means no row matched. When several notes share the title, only the one ID
        // that getEntryID returns is deleted.
        int id = db.getEntryID(values);

        if(id >= 0){
            return db.deleteEntry(id);
        } else {
            return false;
        }
    }

    /**
     * Returns a note based on the given title
     * @param title target note title
     * @return target note, or null if not found
     */
    public Note getNote(String title){
        ContentValues values  = new ContentValues();

        values.put("task_name", title);
        values.put("task_type", NOTE);
        values.put("event", NOTE);

        ContentValues newValues = getCoreDatabaseInstance().getEntryDetail(values);

        // An empty key set from getEntryDetail means no row matched, so null is returned. The
        // date-time is parsed from the row's stored time via
        // CoreContentValueUtils.getParsableTime.
        if(!newValues.keySet().isEmpty()){
            return new Note(newValues.getAsString("task_name"),
                    newValues.getAsString("data"),
                    newValues.getAsDouble("lat"),
                    newValues.getAsDouble("lon"),
                    CoreAppInformationManager.parseDateFromString(CoreContentValueUtils.getParsableTime(newValues)));

        }

        return null;
    }

    /**
     * Returns a list of all notes log entries
     */
    public List<Note> getAllNotes(){
        ContentValues values = new ContentValues();
        values.put("task_type", NOTE);
        values.put("event", NOTE);

        // Every row carrying both markers is returned, in the order the database gives them, with
        // no filtering by title.
        List<ContentValues> results = getCoreDatabaseInstance().getAllEntryDetails(values);

        List<Note> notes = new LinkedList<>();

        for(ContentValues entry : results){
            notes.add(parseNote(entry));
        }

        return notes;
    }

    private Note parseNote(ContentValues values){
        return new Note(values.getAsString("task_name"),
                values.getAsString("data"),
                values.getAsDouble("lat"),
                values.getAsDouble("lon"),
                CoreAppInformationManager.parseDateFromString(CoreContentValueUtils.getParsableTime(values)));
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
