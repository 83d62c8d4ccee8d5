package net.meltario.employeeManagement;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.entityManagement.CoreEntityManager;

//builds a list of employees (objects/names/etc)
public class EmployeeLibrary extends CoreEntityManager {
    //database map of employees
    public static final  String STORAGE_TAG = "employeeLibrary";
    private Map<String, Employee> employees;
    private boolean building;
    private boolean clearOnRebuildMode;
    /**
     * After a build, employeeCache and employees are the same map object; in clear mode each rebuild
     * first gives the cache its own copy, so clearing employees leaves the cache intact.
     */
    private Map<String, Employee> employeeCache;

    /**
     * test the employee ID
     *
     * @param employeeID the badge ID to validate
     * @return true if the employee already exists
     */
    public boolean hasEmployee(String employeeID) {

        Map<String, Employee> employees = getEmployees();
        return employees.containsKey(employeeID);
    }


    //logged employee information from a badge.
    Employee getEmployeeOfID(String employeeID) {
        Map<String, Employee> employees = getEmployees();
        // Returns null for an unknown ID.
        if (employees.containsKey(employeeID)) {
            return employees.get(employeeID);
        }
        return null;
    }

    public String[] getAllEmployeeIDs() {
        // After a build both fields hold the same LinkedHashMap, so IDs come back in insertion
        // order.
        return getEmployees().keySet().toArray(new String[0]);
    }

    public void addEmployee(String badgeID, String firstName, String middleName, String lastName) {
        // Adding an existing badge replaces its employee.
        getEmployees().put(badgeID, new Employee(badgeID, firstName, middleName, lastName));
    }
    public String[] getAllDisplayableNames(){
        List<String> result = new LinkedList<>();
        Map<String, Employee> employees = getEmployees();
        for (String employeeID :
                employees.keySet()) {
            result.add(Objects.requireNonNull(employees.get(employeeID)).getDisplayName());
        }
        return result.toArray(new String[0]);
    }

    public String getFirstNameOfID(String id) {
        if (hasEmployee(id))
            return Objects.requireNonNull(getEmployees().get(id)).getFirstName();
        // An unknown ID gives an empty string rather than null; the other name getters work the
        // same way.
        return "";
    }

    public String getMiddleNameOfID(String id) {
        if (hasEmployee(id))
            return Objects.requireNonNull(getEmployees().get(id)).getMiddleName();
        return "";
    }

    public String getLastNameOfID(String id) {
        if (hasEmployee(id))
            return Objects.requireNonNull(getEmployees().get(id)).getLastName();
        return "";
    }

    public String getDisplayNameOfID(String id) {
        if (hasEmployee(id))
            return Objects.requireNonNull(getEmployees().get(id)).getDisplayName();
        return "";
    }
    public String getDatabaseNameOfID(String id) {
        if (hasEmployee(id))
            return Objects.requireNonNull(getEmployees().get(id)).getDatabaseName();
        return "";
    }

    public EmployeeLibrary() {
        this.employees = new LinkedHashMap<>();
        this.clearOnRebuildMode= true;
    }

    //default is true: the employees are cleared before each rebuild.
    public boolean isClearOnRebuildMode() {
        return clearOnRebuildMode;
    }

    public void setClearOnRebuildMode(boolean clearOnRebuildMode) {
        this.clearOnRebuildMode = clearOnRebuildMode;
    }

    //updates the employee library from events in the current period.
    public boolean readEmployeesOfDate(CoreDateTime date, EmployeeSettingsManager settings, CoreDatabase source){
        //readers use the cache while the library is being rebuilt.
        employeeCache = clearOnRebuildMode ? new LinkedHashMap<>(employees) : employees;
        building = true;
        // With clear mode off, employees from earlier reads stay, and new entries only add to them
        // or replace them.
        if (this.clearOnRebuildMode)
            employees.clear();

        List<ContentValues> existingEntries = new ArrayList<>();
        // Modes other than -1 and -2 read no entries.
        if (settings.getTimeMode() == EmployeeSettingsManager.MODE_DAILY){
            //daily mode.
            ContentValues entry = new ContentValues();
            entry.put("localdate", date.getCurrentDate());
            existingEntries = source.getAllEntryDetails(entry);
        }
        else if (settings.getTimeMode() == EmployeeSettingsManager.MODE_TIME){
            //start of the search time interval.
            CoreDateTime lastDate = date.addTime(Calendar.HOUR, settings.getTimeIntervalHours() * -1);
            String[] args = new String[2];
            args[0] = date.getCurrentDate();
            args[1] = lastDate.getCurrentDate();
            String query = "WHERE (localdate=? OR localdate=?)";
            String orderBy = "ORDER BY localdate, localtime";
            //pull the entries of the current date and of the search limit date.
            existingEntries = source.getQueryContentAsContentValues(query, args, orderBy);
            // The query matches two whole dates; filterCurrent narrows those rows to the search
            // window.
            existingEntries = EmployeeContentValueUtils.filterCurrent(existingEntries, settings);
        }

        //add each employee found in the entries to the library.
        for (ContentValues entry :
                existingEntries) {
            // Rows lacking a badge or a name are skipped.
            if (entry.getAsString(EmployeeDatabaseEvent.BADGE_ID) == null || entry.getAsString(EmployeeDatabaseEvent.EMPLOYEE_NAME) == null)
                continue;
            String employeeID = entry.getAsString(EmployeeDatabaseEvent.BADGE_ID);
            String[] databaseFormattedName = entry.getAsString(EmployeeDatabaseEvent.EMPLOYEE_NAME).split(",");
            String firstName = "";
            String middleName = "";
            String lastName = "";
            // Names are comma-separated: "A,B,C" gives first, middle and last, and "A,C" gives
            // first and last. Any other count leaves all three empty but still records the badge.
            if (databaseFormattedName.length == 3 || databaseFormattedName.length == 2) {
                //standard name, pull name data from the string.
                firstName = databaseFormattedName[0];
                if (databaseFormattedName.length == 2){
                    lastName = databaseFormattedName[1];
                }
                else{
                    middleName = databaseFormattedName[1];
                    lastName = databaseFormattedName[2];
                }
            }
            // A later entry for the same badge overwrites an earlier one. In time mode the rows
            // are read oldest first, so the newest name wins.
            employees.put(employeeID, new Employee(employeeID, firstName, middleName, lastName));
        }

        employeeCache = employees;
        building = false;

        // Always returns true.
        return true;
    }

    private Map<String, Employee> getEmployees() {
        if (building)
            return employeeCache;

        return employees;
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
