package net.meltario.employeeManagement;

/**
 * An employee known by badge (tag) ID, as EmployeeLibrary and the receipts hold it.
 */
public class Employee implements Comparable<Employee> {

    private final String tagID;
    private final String firstName;
    private final String middleName;
    private final String lastName;

    public Employee(String tagID, String firstName, String middleName, String lastName) {
        this.tagID = tagID;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
    }

    /**
     * Determines the string to display in the UI
     * @return {String} The employee's first and last name
     */
    public String getDisplayName() {
        String fullName = this.firstName + " " + this.lastName;
        return fullName.replaceAll("\\s+", " ");
    }

    /**
     * Determines what to store in the database
     * @return {String} first, middle and last name joined by commas
     */
    public String getDatabaseName() {
        return this.firstName + "," + this.middleName + "," + this.lastName;
    }

    @Override
    public int compareTo(Employee o) {
        return this.getDisplayName().compareTo(o.getDisplayName());
    }

    public String getTagID() {
        return tagID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }
}
