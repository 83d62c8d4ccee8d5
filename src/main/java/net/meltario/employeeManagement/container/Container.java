/*
 * Immutable description of a container type: its name, tare weight and flags for tracking,
 * activity, net display and standard tare, all fixed at construction and read through getters.
 */
package net.meltario.employeeManagement.container;

public class Container {

    private final String name;
    private final double tareWeight;
    private final boolean displayNet, isActive, isTracked, isStandardTare;

    public Container(final String name, final double tareWeight, final boolean isTracked, final boolean isActive,
                     final boolean displayNet, final boolean isStandardTare) {
        this.name = name;
        this.tareWeight = tareWeight;
        this.isTracked = isTracked;
        this.isActive = isActive;
        this.displayNet = displayNet;
        this.isStandardTare = isStandardTare;
    }

    /**
     * Equality depends only on name and tare weight, so two containers that differ only in their
     * flags are equal; instances of subclasses also pass the type check.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        } else if (!Container.class.isAssignableFrom(obj.getClass())) {
            return false;
        }

        final Container container = (Container) obj;
        return (this.name == null ? container.name == null : this.name.equals(container.name)) &&
                (this.tareWeight == container.tareWeight);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal containers always give equal
        // hashes.
        int hash = 3;
        hash = 53 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 53 * hash + Double.valueOf(tareWeight).hashCode();
        return hash;
    }

    public String getName() {
        return name;
    }

    public double getTareWeight() {
        return tareWeight;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public boolean isDisplayNet() {
        return displayNet;
    }

    public boolean isStandardTare() {
        return this.isStandardTare;
    }

    public boolean isTracked() {
        return this.isTracked;
    }
}
