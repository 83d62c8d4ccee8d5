package net.meltario.employeeManagement.container;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import net.meltario.core.settingsManagement.CoreSettingsManager;

/**
 * This class handles persisting employee-specific container settings. This should be treated as a
 * convenient wrapper around its super class CoreSettingsManager, and generally should only be used
 * for managing container settings.
 */
public class ContainerSettingsManager extends CoreSettingsManager {
    /**
     * Returned by getIndivTare when no tare is stored. -9999 is exact as a float, so equality
     * checks against it still hold after the float round trip.
     */
    public static final double NO_TARE = -9999;
    public static final String STORAGE_TAG = "containerSettings";
    private static final String ENABLED_CONTAINERS_TAG = "enabledContainers";
    /**
     * Joins enabled names in one preference string and joins badge and container in tare keys. A
     * container name containing "<!>" would split into several names.
     */
    private static final String DIVIDER = "<!>";

    public ContainerSettingsManager(Context context) {
        super(context);
    }

    /**
     * Returns an array of all names of all containers that have been enabled.
     *
     * @return returns an array of all names of enabled containers
     */
    public String[] getEnabledContainers() {
        final String enabledString =
                this.getSharedPreferences().getString(ENABLED_CONTAINERS_TAG, "");

        // "".split would give one empty name, so the empty string is mapped to an empty array.
        // "<!>" has no regex metacharacters, so split matches it literally.
        return enabledString.isEmpty() ? new String[0] : enabledString.split(DIVIDER);
    }

    /**
     * Enables or disables a container with the given name.
     *
     * @param name    of the container to be enabled/disabled
     * @param enabled state to enable/disable the container
     */
    public void setContainerEnabled(final String name, boolean enabled) {
        // Order is kept and a name is added only once, so remove() deletes the single copy.
        final String[] enabledArray = this.getEnabledContainers();
        final ArrayList<String> enabledContainers =
                new ArrayList<String>(Arrays.asList(enabledArray));

        if (enabled) {
            if (!enabledContainers.contains(name)) {
                enabledContainers.add(name);
            }
        } else {
            enabledContainers.remove(name);
        }

        final String[] containers = enabledContainers.toArray(new String[enabledContainers.size()]);
        this.packEnabledContainers(containers);
    }

    /**
     * Returns enable status of given container
     *
     * @param name of the container to be checked
     * @return returns true if that container is enabled
     */
    public boolean getContainerEnabled(final String name) {
        final String[] enabledArray = this.getEnabledContainers();
        final ArrayList<String> enabledContainers =
                new ArrayList<String>(Arrays.asList(enabledArray));

        return enabledContainers.contains(name);
    }

    /**
     * When a container is enabled/disabled, this method is called internally to handle shared
     * preference settings.
     *
     * @param containers to pack into enabled containers list
     */
    private void packEnabledContainers(final String[] containers) {
        // Names are joined with DIVIDER between them and none at the ends, which
        // getEnabledContainers splits back apart.
        StringBuilder packedBuilder = new StringBuilder();
        boolean first = true;
        for (final String container : containers) {
            if (first) {
                packedBuilder.append(container);
                first = false;
            } else {
                packedBuilder.append(DIVIDER).append(container);
            }
        }

        final String packedList = packedBuilder.toString();
        this.getSharedPreferences().edit().putString(ENABLED_CONTAINERS_TAG, packedList).commit();
    }

    /**
     * Sets weight of given container for given employee
     *
     * @param badge         of employee to set tare for
     * @param containerName of container to set tare for
     * @param weight        of given tare
     */
    public void setIndivTare(final String badge, final String containerName, final double weight) {
        // The tare is stored as a float, so doubles lose precision beyond float range. Each badge
        // and container pair has its own key.
        this.getSharedPreferences()
                .edit()
                .putFloat(this.getIndivTareTag(badge, containerName), (float) weight)
                .commit();
    }

    /**
     * Gets individual tare of given container for given employee.
     *
     * @param badge         of employee to get tare for
     * @param containerName of container to get tare for
     */
    public double getIndivTare(final String badge, final String containerName) {
        return this.getSharedPreferences()
                .getFloat(this.getIndivTareTag(badge, containerName), (float) NO_TARE);
    }

    private String getIndivTareTag(final String badge, final String containerName) {
        return badge + DIVIDER + containerName;
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
