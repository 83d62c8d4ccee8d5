/*
 * Decorates a database event definition with two extra TEXT columns, the employee name and the
 * badge ID, whose key constants other classes use to read, match and update those columns.
 */
package net.meltario.employeeManagement;

import java.util.HashMap;
import java.util.Map;

import net.meltario.core.databaseManagment.CoreDatabaseEventDecorator;

public class EmployeeDatabaseEvent extends CoreDatabaseEventDecorator {
    //employee name and badge ID added to decorator.
    public static final String EMPLOYEE_NAME =  "employee";
    public static final String BADGE_ID =  "badge";
    public EmployeeDatabaseEvent(CoreDatabaseEventDecorator toDecorate) {
        super(toDecorate);
    }

    @Override
    protected Map<String, String> getSQLColumns() {
        Map<String, String> result = new HashMap<>();
        result.put(EmployeeDatabaseEvent.EMPLOYEE_NAME, "TEXT");
        result.put(EmployeeDatabaseEvent.BADGE_ID, "TEXT");

        return result;
    }
}
