/*
 * Holds one inventory record, created either directly or from JSON. For JSON, Gson fills a private
 * GsonMemento and the private constructor maps it onto the fields. Equality and hash use only id,
 * so two records with the same id count as equal whatever their other fields. parentGroupIDs
 * starts empty and changes only through setParentGroupIDs.
 */
package net.meltario.inventoryManagement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Objects;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;

public class InventoryItem {

    /**
     * Gson needs this Type to deserialize into the private GsonMemento class.
     */
    private static Type TYPE_MEMENTO = new TypeToken<GsonMemento>(){}.getType();

    // Basic field information
    private String id;
    private String parentGroup;
    private String group;
    private CoreDateTime dateTime;
    private String taskName;
    private String[] listNames;
    private String[] listValues;
    private String locationID;

    // Data types
    private Double count;
    private Double data;

    /**
     * Starts as an empty array rather than null; neither constructor sets it.
     */
    private String[] parentGroupIDs = {};

    public InventoryItem(String id, String parentGroup, String group, CoreDateTime dateTime, String taskName, String[] listNames, String[] listValues, String locationID, Double count, Double data) {
        this.id = id;
        this.parentGroup = parentGroup;
        this.group = group;
        this.dateTime = dateTime;
        this.taskName = taskName;
        this.listNames = listNames;
        this.listValues = listValues;
        this.locationID = locationID;
        this.count = count;
        this.data = data;
    }
    /**
     * Empty group and parent group strings become null, so callers only need to check for null.
     */
    private InventoryItem(GsonMemento memento) throws NumberFormatException {
        id = memento.item_id;
        parentGroup = memento.parent_group_id;
        if (parentGroup != null && parentGroup.isEmpty()) {
            parentGroup = null;
        }
        group = memento.group_id;
        if (group != null && group.isEmpty()) {
            group = null;
        }
        // Reads the date string from the localdate holder; the memento's other date holder is not
        // used.
        dateTime = CoreAppInformationManager.parseLocalDateFromString(memento.localdate.date);
        taskName = memento.task;
        // Both arrays always have five slots in list order, with null where the JSON lacked a
        // value.
        listNames = new String[] {memento.list1Name, memento.list2Name, memento.list3Name, memento.list4Name, memento.list5Name};
        listValues = new String[] {memento.list1Val, memento.list2Val, memento.list3Val, memento.list4Val, memento.list5Val};
        locationID = memento.location;

        count = memento.count;
        //parsing weight
        if (memento.weight != null && !memento.weight.isEmpty()) {
            // Weight "12.5" gives data 12.5, while "abc" fails to parse and gives null instead of
            // throwing; count needs no parsing because Gson reads it as a Double.
            try {
                data = Double.parseDouble(memento.weight);
            } catch (Exception exception) {
                data = null;
            }
        } else {
            data = null;
        }
    }

    /**
     * Parses a single JSON object string into an item.
     */
    static InventoryItem fromJson(String jsonObject) {
        Gson parser = new Gson();

        GsonMemento memento = parser.fromJson(jsonObject, TYPE_MEMENTO);

        return new InventoryItem(memento);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        InventoryItem that = (InventoryItem) obj;

        // Only id is compared, matching hashCode.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Field names must match the JSON keys exactly, because Gson maps them by name; renaming a
     * field stops that key from being read.
     */
    private static class GsonMemento {
        // Fields missing from the JSON keep these defaults.
        private Double count = null;
        private String weight = null;
        private String item_id = null, list1Name = null, list1Val = null, list2Name = null, list2Val = null,
                list3Name = null, list3Val = null, list4Name = null, list4Val = null, list5Name = null,
                list5Val = null;
        private String group_id = null, parent_group_id = null;
        private DateHolder date = null, localdate = null;
        private String location = null, task = null;

        /**
         * Nested JSON date object; only its date string is read by the constructor.
         */
        private static class DateHolder {
            private String date, timezone;
            private int timezone_type;
        }
    }

    public String getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }

    public String getParentGroup() {
        return parentGroup;
    }

    public CoreDateTime getDateTime() {
        return dateTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public String[] getListNames() {
        return listNames;
    }

    public String[] getListValues() {
        return listValues;
    }

    public String getLocationID() {
        return locationID;
    }

    public Double getCount() {
        return count;
    }

    public Double getData() {
        return data;
    }

    /**
     * Returns the array itself, so changes the caller makes to it show in this item.
     */
    public String[] getParentGroupIDs() {
        return parentGroupIDs;
    }

    public void setParentGroupIDs(String[] parentGroupIDs) {
        this.parentGroupIDs = parentGroupIDs;
    }
}
