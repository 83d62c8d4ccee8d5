/*
 * Pairs an employee display name with a crew name; toString renders them as "name (crew)", e.g.
 * "D" and "C" give "D (C)".
 */
package net.meltario.weightscalentep;

public class EmployeeInfo {

    private String displayName;

    private String crewName;

    public EmployeeInfo(String displayName, String crewName) {
        this.displayName = displayName;
        this.crewName = crewName;
    }

    @Override
    public String toString() {
        return this.displayName + " (" + this.crewName + ")";
    }

    public String getCrewName() {
        return this.crewName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

}
