package net.meltario.noteManagement;

import java.util.HashMap;
import java.util.Map;

import net.meltario.core.databaseManagment.CoreDatabaseEventDecorator;

/**
 * Adds the badge column used by notes to the database.
 */
public class NoteDatabaseEvent extends CoreDatabaseEventDecorator {

    /**
     * The stored column is "badge". NoteDatabaseManager writes that literal key, so both must
     * change together.
     */
    static final String EMAIL_ACCOUNT_ID = "badge";

    public NoteDatabaseEvent(CoreDatabaseEventDecorator coreDatabaseEventDecorator) {
        super(coreDatabaseEventDecorator);
    }

    @Override
    protected Map<String, String> getSQLColumns() {
        // Maps each extra column name to its SQL type.
        HashMap<String,String> map = new HashMap<>();

        //Adds email badge to SQL
        map.put(EMAIL_ACCOUNT_ID,"TEXT");

        return map;
    }
}
