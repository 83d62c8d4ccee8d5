/*
 * Opens one event database with the note, measurement and inventory decorators and validators,
 * then checks each package's manager against it. openDatabase first builds a task library with one
 * InstaCaliper task, Trunk, that uses list Row with items 1 and 2. The measurement validator can
 * then reject unknown tasks and list items. Notes are checked for writing, rejection codes,
 * reading and deleting. Measurements are checked for conversion to millimetres, duplicate marking,
 * the query filters and removal. Settings are checked for offset and rounding that a fresh manager
 * reads back, and inventory for splitting a parent group into member rows.
 */
package net.meltario.core.databaseManagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.LibraryHost;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.inventoryManagement.InventoryDatabaseEvent;
import net.meltario.inventoryManagement.InventoryDatabaseManager;
import net.meltario.inventoryManagement.InventoryEntryBuilder;
import net.meltario.measurementManagement.MeasureDatabaseManager;
import net.meltario.measurementManagement.MeasurementDatabaseEvent;
import net.meltario.measurementManagement.MeasurementSettingsManager;
import net.meltario.measurementManagement.MeasurementValidator;
import net.meltario.noteManagement.Note;
import net.meltario.noteManagement.NoteDatabaseEvent;
import net.meltario.noteManagement.NoteDatabaseManager;
import net.meltario.noteManagement.NoteValidator;
import net.meltario.unitManagement.DistanceUnit;

/**
 * The event managers of the note, measurement and inventory packages over one event database.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryEventManagersTest {

    /**
     * Set by openDatabase and handed to the measurement validator.
     */
    private CoreTaskLibrary tasks;

    private CoreDatabase openDatabase() {
        Context context = LibraryHost.start();
        tasks = new CoreTaskLibrary(new String[]{"InstaCaliper"});
        tasks.construct("{\"lists\":[{\"name\":\"Row\",\"items\":[\"1\",\"2\"]}],"
                + "\"tasks\":[{\"name\":\"Trunk\",\"type\":\"InstaCaliper\",\"lists\":[\"Row\"]}]}", context);
        // LibraryHost.database appends the duplication checker after these two validators.
        return LibraryHost.database(Arrays.asList(new NoteDatabaseEvent(null), new MeasurementDatabaseEvent(null),
                new InventoryDatabaseEvent(null)), new NoteValidator(), new MeasurementValidator(tasks));
    }

    @Test
    public void notesAreWrittenReadAndDeleted() {
        openDatabase();
        NoteDatabaseManager notes = new NoteDatabaseManager();

        // A successful write returns 0 or more.
        assertTrue(notes.writeNoteEntry("Gate", "left open", 36.5, -119.25, "dev1") >= 0);
        assertTrue(notes.writeNoteEntry("Pump", "oil", 0, 0, "dev1") >= 0);
        // The same title is rejected with the already-exists code even with other coordinates, and
        // an empty title gets the empty-title code.
        assertEquals(NoteValidator.CODE_NOTE_ALREADY_EXISTS, notes.writeNoteEntry("Gate", "left open", 0, 0, "dev1"));
        assertEquals(NoteValidator.CODE_EMPTY_TITLE, notes.writeNoteEntry("", "no title", 0, 0, "dev1"));

        Note gate = notes.getNote("Gate");
        assertEquals("left open", gate.getDescription());
        // Coordinates come back as written; the zero delta demands an exact match.
        assertEquals(-119.25, gate.getLongitude(), 0);
        assertEquals(2, notes.getAllNotes().size());

        // Delete reports whether a note was removed, so a second delete of Gate returns false.
        assertTrue(notes.deleteNoteEntry("Gate"));
        assertNull(notes.getNote("Gate"));
        assertFalse(notes.deleteNoteEntry("Gate"));
    }

    @Test
    public void measurementsAreStoredInMillimetresQueriedAndRemoved() {
        openDatabase();
        MeasureDatabaseManager measures = new MeasureDatabaseManager();
        String[] row = {"Row"};
        String[] one = {"1"};

        // Writes 1 inch, the same inch again, then 3 cm; the repeat gets a larger id than the
        // first.
        long first = measures.writeMeasureEntry(1, DistanceUnit.INCH, 0, 0, "dev1", "Trunk", "InstaCaliper", row, one, "north");
        long repeat = measures.writeMeasureEntry(1, DistanceUnit.INCH, 0, 0, "dev1", "Trunk", "InstaCaliper", row, one, "north");
        measures.writeMeasureEntry(3, DistanceUnit.CM, 0, 0, "dev1", "Trunk", "InstaCaliper", row, one, "south");
        assertTrue(first >= 0 && repeat > first);

        List<ContentValues> all = measures.getNewMeasurements(0, -1);
        assertEquals(3, all.size());
        // Rows come back newest first, so index 0 is the 3 cm entry read as 30.0 mm.
        assertEquals(30.0, all.get(0).getAsDouble("data"), 1e-9);
        // The repeated identical entry carries duplicate identifier 1; the first of the pair has
        // none.
        assertEquals("1", all.get(1).getAsString(MeasurementDatabaseEvent.DUPLICATE_IDENTIFIER));
        assertNull(all.get(2).getAsString(MeasurementDatabaseEvent.DUPLICATE_IDENTIFIER));
        // Starting after first's id leaves the two later rows.
        assertEquals(2, measures.getNewMeasurements((int) first, -1).size());
        // Filtering by the text argument "north" gives 2 rows, and filtering by task Trunk gives
        // all 3.
        assertEquals(2, measures.getNewMeasurements(0, "north", -1).size());
        assertEquals(3, measures.getNewMeasurements("Trunk", 0, -1).size());
        // The range is in millimetres: 25.4 to 25.4 matches both inch entries, and 26 to 40
        // matches only the 30 mm one.
        assertEquals(2, measures.getNewMeasurements(25.4, 25.4, 0, -1).size());
        assertEquals(1, measures.getNewMeasurements(26, 40, 0, -1).size());

        // The last measurement is the newest one, 30 mm.
        assertEquals(30.0, measures.getLastMeasurement(), 1e-9);
        // Removing it leaves the two 25.4 mm rows.
        assertTrue(measures.removeLastMeasure());
        // Duplicating the newest row twice returns 2 and makes four Trunk/north rows.
        assertEquals(2, measures.duplicateLastMeasurement(2, "Trunk", "north", null));
        assertEquals(4, measures.countMeasurementEvents("Trunk", "north"));
        // Up to 3 rows at 25.4 mm are removed, and three of the four are, so one row is left.
        assertEquals(3, measures.removeNMeasurements(25.4, 25.4, 3, null));
        assertEquals(1, measures.countMeasurementEvents());

        // The validator's codes come back from the write.
        assertEquals(CoreEntryValidator.CODE_UNKNOWN_TASK_SELECTED,
                measures.writeMeasureEntry(5, DistanceUnit.MM, 0, 0, "dev1", "Branch", "InstaCaliper", row, one, ""));
        // 9 is not an item of Row, whose items are 1 and 2.
        assertEquals(CoreEntryValidator.CODE_UNKNOWN_LIST_ITEM_SELECTED,
                measures.writeMeasureEntry(5, DistanceUnit.MM, 0, 0, "dev1", "Trunk", "InstaCaliper", row, new String[]{"9"}, ""));
        // A negative value is rejected as malformed.
        assertEquals(MeasurementValidator.CODE_MALFORMED_MEASURE,
                measures.writeMeasureEntry(-5, DistanceUnit.MM, 0, 0, "dev1", "Trunk", "InstaCaliper", row, one, ""));
        ContentValues empty = new ContentValues();
        empty.put("event", "Log");
        // A raw event without a measurement value fails with the empty-measure code.
        assertEquals(MeasurementValidator.CODE_EMPTY_MEASURE, measures.addRawEvent(empty));
    }

    @Test
    public void measurementSettingsOffsetAndRounding() {
        Context context = LibraryHost.start();
        MeasurementSettingsManager settings = new MeasurementSettingsManager(context);

        // With no saved offset, 100 mm reads as 98.0.
        assertEquals(98.0, settings.getValueWithOffset(100, DistanceUnit.MM), 1e-9);
        // The offset and rounding settings are read back through a new manager on the same
        // context, so they must be stored and not only held in memory.
        settings.setOffset(0, 0.5, 1, DistanceUnit.CM);
        settings.setRoundingEnabled(true);

        MeasurementSettingsManager reloaded = new MeasurementSettingsManager(context);
        // 610 traces as 100, plus the 0.5 cm offset taken as 5 mm times 100, plus the 1 cm offset
        // taken as 10 mm.
        assertEquals(100 + 5 * 100 + 10, reloaded.getValueWithOffset(100, DistanceUnit.MM), 1e-9);
        // getOffsetC gives the third offset back in the requested unit, 1 cm.
        assertEquals(1.0, reloaded.getOffsetC(DistanceUnit.CM), 1e-9);
        assertTrue(reloaded.getRoundingEnabled());
    }

    @Test
    public void inventoryEntrySplitsParentGroupIntoMemberRows() {
        CoreDatabase database = openDatabase();
        InventoryDatabaseManager inventory = new InventoryDatabaseManager();

        // An OUT event for pallet-7 in pallet-group that also splits crate-group into two crates.
        InventoryEntryBuilder builder = new InventoryEntryBuilder()
                .setEventType(InventoryDatabaseManager.EventType.OUT)
                .setID("pallet-7")
                .setDeviceID("dev1")
                .setParentGroupID("pallet-group")
                .setLocation("Cooler 2")
                .setCount(2.0)
                .splitParentGroup("crate-group", new String[]{"crate-1", "crate-2"}, InventoryDatabaseManager.EventType.OUT);

        // Three rows are written: the pallet's OUT row and one IN row per crate, as the queries
        // below confirm.
        assertEquals(3, inventory.addEvent(builder.build()));

        ContentValues out = new ContentValues();
        out.put("event", "OUT");
        // Rows are selected by the given column values, and only the pallet's row is an OUT event.
        List<ContentValues> outRows = database.getAllEntryDetails(out);
        assertEquals(1, outRows.size());
        assertEquals("pallet-7", outRows.get(0).getAsString(InventoryDatabaseEvent.ITEM_ID));
        assertEquals("pallet-group", outRows.get(0).getAsString(InventoryDatabaseEvent.PARENT_GROUP_ID));
        assertEquals("Cooler 2", outRows.get(0).getAsString(InventoryDatabaseEvent.LOCATION));

        ContentValues in = new ContentValues();
        in.put("event", "IN");
        in.put(InventoryDatabaseEvent.GROUP_ID, "crate-group");
        List<ContentValues> inRows = database.getAllEntryDetails(in);
        assertEquals(2, inRows.size());
        assertEquals("crate-1", inRows.get(0).getAsString(InventoryDatabaseEvent.ITEM_ID));
        // Member rows carry no parent group and take the builder's device id in the ftid column.
        assertNull(inRows.get(1).getAsString(InventoryDatabaseEvent.PARENT_GROUP_ID));
        assertEquals("dev1", inRows.get(1).getAsString("ftid"));
        // A builder that yields no rows fails with CODE_FAILED.
        assertEquals(InventoryDatabaseManager.CODE_FAILED, inventory.addEvent(() -> java.util.Collections.emptyList()));
    }
}
