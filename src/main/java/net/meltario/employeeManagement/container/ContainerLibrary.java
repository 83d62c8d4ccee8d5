/*
 * Keeps the known containers in a map keyed by name and answers lookups about them for the
 * employee code. construct parses a JSON array of container records, replaces the map and saves
 * the JSON, so that construct(Context) can rebuild from it later. Two maps are held: containers is
 * the one being filled and cachedContainers the last completed one. While building is set, every
 * lookup reads the cached map. Names not in the map count as standard tare and as neither active
 * nor tracked.
 */
package net.meltario.employeeManagement.container;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.entityManagement.CoreEntityManager;
import net.meltario.core.entityManagement.CoreJSONPersister;
import net.meltario.unitManagement.MassUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerLibrary extends CoreEntityManager {
    public static final String STORAGE_TAG = "ContainerLibrary";
    private static final String FILE_NAME = "containers.json";

    /**
     * Both fields start out as the same empty map, set by the instance initializer.
     */
    private Map<String, Container> cachedContainers, containers;
    private boolean building = false;

    {
        this.cachedContainers = this.containers = new HashMap<String, Container>();
    }

    public boolean hasContainer(final String containerName) {
        return this.getCurrentContainers().containsKey(containerName);
    }

    /**
     * Unknown names count as standard tare, so this returns only names that are present with
     * isStandardTare false, sorted by name.
     */
    public String[] getIndividualContainers() {
        final List<String> list = new ArrayList<String>();
        for (final String containerName : this.getContainers()) {
            if (!this.isStandardTare(containerName)) {
                list.add(containerName);
            }
        }

        Collections.sort(list);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Only names that the library knows and that settings mark enabled are returned; enabled names
     * unknown here are dropped.
     */
    public String[] getEnabledContainers(final ContainerSettingsManager settings) {
        List<String> enabledContainers = new ArrayList<String>();
        for (final String container : this.getContainers()) {
            if (settings.getContainerEnabled(container)) {
                enabledContainers.add(container);
            }
        }

        Collections.sort(enabledContainers);
        return enabledContainers.toArray(new String[enabledContainers.size()]);
    }

    public String[] getContainers() {
        final int length = this.getCurrentContainers().keySet().size();
        final String[] containerNames =
                this.getCurrentContainers().keySet().toArray(new String[length]);

        Arrays.sort(containerNames);
        return containerNames;
    }

    public boolean isActive(final String containerName) {
        final Map<String, Container> containers = this.getCurrentContainers();
        return containers.containsKey(containerName) &&
                containers.get(containerName).isActive();
    }

    public boolean isTracked(final String containerName) {
        final Map<String, Container> containers = this.getCurrentContainers();
        return containers.containsKey(containerName) &&
                containers.get(containerName).isTracked();
    }

    public boolean isStandardTare(final String containerName) {
        final Map<String, Container> containers = this.getCurrentContainers();
        // Returns true for a name not in the map, so an unknown container never needs an
        // individual tare.
        return !containers.containsKey(containerName) ||
                containers.get(containerName).isStandardTare();
    }

    public double getTare(final String containerName, final MassUnit desiredUnit) {
        final Map<String, Container> containers = this.getCurrentContainers();
        // A name not in the map gives a tare of 0.0.
        if (containers.containsKey(containerName)) {
            return containers.get(containerName).getTareWeight();
        }
        return 0.0d;
    }

    /**
     * True when every enabled, active, individually tared container has a tare for this badge.
     * NO_TARE is the default that getIndivTare returns when none is stored.
     */
    public boolean allContainersTared(final String badge,
                                      final ContainerSettingsManager settings) {
        // Iterates the enabled names from settings, not the library's own; an unknown enabled name
        // counts as standard tare and is skipped. Example: enabled containers A (individual,
        // active, no tare stored) and B (standard) make this return false because of A.
        for (final String container : settings.getEnabledContainers()) {
            if (!this.isStandardTare(container) &&
                    this.isActive(container) &&
                    settings.getIndivTare(badge, container) == ContainerSettingsManager.NO_TARE) {
                return false;
            }
        }

        return true;
    }

    public boolean construct(final Context context) {
        final String containerJSON = CoreJSONPersister.getJson(FILE_NAME, context);
        return this.construct(containerJSON, context);
    }

    public boolean construct(final String JSON, final Context context) {
        this.building = true;
        // A fresh map is filled here while lookups keep reading cachedContainers through the
        // building flag.
        this.containers = new HashMap<String, Container>();

        // "!none!" stands for missing container data; nothing is parsed then
        if ("!none!".equals(JSON)) {
        } else {
            final JSONArray containersObject;
            final int numContainers;

            try {
                // Text that is not a JSON array is logged and makes construct return false.
                containersObject = new JSONArray(JSON);
                numContainers = containersObject.length();
            } catch (final Exception exception) {
                CoreErrorLogger.getInstance().logError(
                        "Unable to parse container information as json array. JSON as follows\n" +
                                JSON,
                        exception);
                return false;
            }

            // An empty array is reported as success at once.
            if (numContainers == 0) {
                return true;
            }

            JSONObject json;
            String name, tareWeight, tracked, standardTare, displayNet, active;

            for (int index = 0; index < containersObject.length(); index += 1) {
                final Container container;

                try {
                    json = containersObject.getJSONObject(index);
                    // Each value has non-printable characters removed and is trimmed, so "Bin"
                    // followed by a tab and a space becomes "Bin".
                    name = sanitizeNonPrintables(json.getString("name"));
                    tareWeight = sanitizeNonPrintables(json.getString("tare_weight"));
                    tracked = sanitizeNonPrintables(json.getString("tracked"));
                    standardTare = sanitizeNonPrintables(json.getString("standard_tare"));
                    displayNet = sanitizeNonPrintables(json.getString("display_net"));
                    active = sanitizeNonPrintables(json.getString("active"));

                    // Boolean.parseBoolean yields true only for "true" in any letter case, so any
                    // other text gives false; Double.parseDouble throws on text such as "abc",
                    // which lands in the catch below.
                    container = new Container(
                            name,
                            Double.parseDouble(tareWeight),
                            Boolean.parseBoolean(tracked),
                            Boolean.parseBoolean(active),
                            Boolean.parseBoolean(displayNet),
                            Boolean.parseBoolean(standardTare));

                } catch (final Exception exception) {
                    CoreErrorLogger.getInstance().logError("Failed to parse container", exception);
                    // One bad record drops every record parsed so far and puts the last completed
                    // map back.
                    this.containers = this.cachedContainers;
                    return false;
                }
                // A later record with the same name replaces an earlier one.
                this.containers.put(container.getName(), container);
            }
        }

        // Reached after a successful parse or after the "!none!" marker; in the latter case the
        // saved map is empty.
        CoreJSONPersister.saveJson(JSON, FILE_NAME, context);
        this.cachedContainers = this.containers;
        this.building = false;

        return true;
    }

    private static String sanitizeNonPrintables(final String input) {
        // \p{C} matches control, format, private-use, surrogate and unassigned characters.
        return input.replaceAll("\\p{C}", "").trim();
    }

    private Map<String, Container> getCurrentContainers() {
        // During a rebuild, lookups see the previous complete set instead of the partly filled
        // map.
        return this.building ? this.cachedContainers : this.containers;
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
