package net.meltario.weightscalentep;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Static, process-wide registry keyed by tagID. LinkedHashMap keeps insertion order for iteration.
 */
public class AllEmployeeManager {

    private static Map<String, AllEmployee> employees = new LinkedHashMap<>();


    /**
     * Adds employees to the map
     * @param tagID employee's ID
     * @param firstName employee's first name
     * @param middleName employee's middle name
     * @param lastName employee's last name
     * @param employee_id employee's number
     * @param rfid_id employee's tag
     * @param crew_boss is employee a crew boss
     * @param crew employee's crew name
     */
    public static void addEmployee(String tagID, String firstName, String middleName, String lastName, String employee_id, String rfid_id, boolean crew_boss, String crew){
        AllEmployee employee = new AllEmployee(tagID, firstName, middleName, lastName, employee_id, rfid_id, crew_boss, crew);
        // Adding an existing tagID replaces the earlier record but keeps its original position in
        // iteration order.
        getEmployees().put(tagID, employee);
    }

    /**
     * Checks to see if employee is in the map
     * @param tagID employee's ID
     * @return true/false
     */
    public static boolean hasEmployee(String tagID){
        return getEmployees().containsKey(tagID);
    }

    /**
     * Gets first name of the employee with the specfied tagID
     * @param tagID employee's ID
     * @return First name of employee
     */
    public static String getFirstNameOfID(String tagID){
        // An unknown tagID gives an empty string rather than null. For entries added through
        // addEmployee, the lookup after hasEmployee is never null.
        return hasEmployee(tagID) ? Objects.requireNonNull(getEmployees().get(tagID)).getFirstName() : "";
    }
    /**
     * Gets middle name of the employee with the specfied tagID
     * @param tagID employee's ID
     * @return Middle name of employee
     */
    public static String getMiddleNameOfID(String tagID) {
        return hasEmployee(tagID) ? Objects.requireNonNull(getEmployees().get(tagID)).getMiddleName() : "";
    }
    /**
     * Gets last name of the employee with the specfied tagID
     * @param tagID employee's ID
     * @return Last name of employee
     */
    public static String getLastNameOfID(String tagID) {
        return hasEmployee(tagID) ? Objects.requireNonNull(getEmployees().get(tagID)).getLastName() : "";
    }

    /**
     * See if employee is a crew boss
     * @param tagID employee's ID
     * @return is employee a crew boss
     */
    public static boolean isCrewBoss(String tagID){
        // An unknown tagID counts as not a crew boss.
        return hasEmployee(tagID) ? Objects.requireNonNull(getEmployees().get(tagID)).isCrew_boss() : false;
    }


    /**
     * Get crew of the given tagID
     * @param tagID employee's ID
     * @return employee's crew name
     */
    public static String getCrewOfID(String tagID){
        return hasEmployee(tagID) ? Objects.requireNonNull(getEmployees().get(tagID)).getCrew() : "";
    }

    /**
     * The argument is compared with each employee's rfid_id, not the map key. The scan runs in
     * insertion order and returns the first match's crew, or "" when none match. A null rfid_id on
     * a scanned employee throws NullPointerException.
     */
    public static String getCrewByRfidId(String rfidId) {
        for (AllEmployee allemployee : getEmployees().values()) {
            if (allemployee.getRfid_id().equals(rfidId)) {
                return allemployee.getCrew();
            }
        }
        return "";
    }

    //DATA MANAGEMENT

    public static Map<String, AllEmployee> getEmployees() { return employees; }
}
