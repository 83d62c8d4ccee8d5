package net.meltario.weightscalentep;

import net.meltario.employeeManagement.Employee;

/**
 * Employee record held in memory by AllEmployeeManager, keyed by tagID.
 */
public class AllEmployee {

    private String tagID;
    private String firstName;
    private String middleName;
    private String lastName;
    private String employee_id;
    private String rfid_id;
    private boolean crew_boss;
    private String crew;

    public AllEmployee(String tagID, String firstName, String middleName, String lastName, String employee_id, String rfid_id, boolean crew_boss, String crew){
        this.tagID = tagID;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.employee_id = employee_id;
        this.rfid_id = rfid_id;
        this.crew_boss = crew_boss;
        this.crew = crew;
    }

    /**
     * Determines the string to display in the UI
     * @return {String} The employee's full name
     */
    public String getDisplayName() {
        // The middle name is left out. Runs of whitespace, including those inside a name, collapse
        // to one space. A leading or trailing space left by an empty name stays, and a null name
        // prints as "null".
        String fullName = this.firstName + " " + this.lastName;
        return fullName.replaceAll("\\s+"," ");
    }

    /**
     * Determines what to store in the database
     * @return {String} The employee's first, middle, and last name to store in the database
     */
    public String getDatabaseName() {
        // Comma-joined in the same first, middle, last order as the "employee" column written by
        // FPLEventParser. Commas inside a name are not escaped.
        return this.firstName + "," + this.middleName + "," + this.lastName;
    }

    /**
     * Compares the employee values provided to the employee
     * @param obj employee
     * @return true/false
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } if(obj == null) {
            return false;
        } else if (obj instanceof AllEmployee) {
            // Matches on tag ID against AllEmployee objects only; every other type is unequal.
            return this.getTagID().equals(((AllEmployee) obj).getTagID());
        } else {
            return false;
        }
    }

    /**
     * Compares the display names of the two employees
     * @param o the employee being compared with
     * @return the compare value
     */
    public int compareTo(Employee o) {
        // Orders by display name, so two employees with the same first and last name compare as 0.
        return this.getDisplayName().compareTo(o.getDisplayName());
    }

    //DATA MANAGEMENT

    public String getCrew() {
        return crew;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getRfid_id() {
        return rfid_id;
    }

    public String getTagID() {
        return tagID;
    }

    public boolean isCrew_boss() {
        return crew_boss;
    }

    public void setCrew(String crew) {
        this.crew = crew;
    }

}
