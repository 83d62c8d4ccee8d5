package net.meltario.measurementManagement;

import java.util.LinkedHashMap;
import java.util.Map;

import net.meltario.core.databaseManagment.CoreDatabaseEventDecorator;

/**
 * Adds the measurement columns on top of the parent event decorator.
 */
public class MeasurementDatabaseEvent extends CoreDatabaseEventDecorator {

    /**
     * Column marking repeated entries of the same measurement.
     */
    public static final String DUPLICATE_IDENTIFIER = "badge";

    /**
     * Column for the user tag of a measurement.
     */
    public static final String TAG = "tag";


    public MeasurementDatabaseEvent(CoreDatabaseEventDecorator parent) {
        super(parent);
    }

    @Override
    protected Map<String, String> getSQLColumns() {
        // LinkedHashMap keeps the columns in the order they are put.
        Map<String, String> columns = new LinkedHashMap<>();

        columns.put(DUPLICATE_IDENTIFIER, "TEXT");
        columns.put(TAG, "TEXT");

        return columns;
    }
}
