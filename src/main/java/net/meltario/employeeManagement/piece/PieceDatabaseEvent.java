/*
 * Declares the piece-specific column names and supplies them to the database schema through
 * getSQLColumns, while wrapping the event decorator passed to the constructor.
 */
package net.meltario.employeeManagement.piece;

import java.util.HashMap;
import java.util.Map;

import net.meltario.core.databaseManagment.CoreDatabaseEventDecorator;

public class PieceDatabaseEvent extends CoreDatabaseEventDecorator
{
    //Database columns used for employee piece entries.

    public static final String LOG = "Log";
    public static final String BARCODE_ID = "barcode_id";
    public static final String RATE_IDENTIFIER = "rate_identifier";
    public static final String TARE = "tare";

    public PieceDatabaseEvent(CoreDatabaseEventDecorator coreDatabaseEvent) {
        super(coreDatabaseEvent);
    }

    @Override
    protected Map<String, String> getSQLColumns() {
        // A new map is built on each call with only the three piece columns, each typed TEXT; LOG
        // is left out because PieceDatabaseManager writes it as the value of the "event" field,
        // not as a column.
        Map<String, String> pieceDatabaseColumns = new HashMap<>();
        pieceDatabaseColumns.put(BARCODE_ID, "TEXT");
        pieceDatabaseColumns.put(RATE_IDENTIFIER, "TEXT");
        pieceDatabaseColumns.put(TARE, "TEXT");
        return pieceDatabaseColumns;
    }

}
