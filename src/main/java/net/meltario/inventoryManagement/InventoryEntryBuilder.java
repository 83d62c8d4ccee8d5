package net.meltario.inventoryManagement;

import android.content.ContentValues;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.databaseManagment.CoreDatabaseEvent;
import net.meltario.core.entityManagement.task.CoreTaskType;

/**
 * Setters return this for chaining. eventType, id and deviceID are required. Every other field is
 * optional and is left out of the row when unset.
 */
public class InventoryEntryBuilder implements InventoryDatabaseManager.EntryBuilder {

    private InventoryDatabaseManager.EventType eventType = null;
    private Double data = null, count = null;
    private String id = null, groupID = null, parentGroupID = null, sourceLocation = null,
            location = null, taskName = "", taskType = CoreTaskType.Inventory.toString(),
            deviceID = null;
    private String[] listNames = {}, listValues = {};
    private Pair<Double, Double> gpsPosition = new Pair<>(null, null);
    private boolean fullyTraceableMode = false;
    private CoreDateTime date;
    private List<InventoryEntryBuilder> nestedBuilders = new ArrayList<>();

    public InventoryEntryBuilder() {}

    /**
     * Used by splitParentGroup. Copies data, count, group IDs, task name, the list arrays (as
     * fresh copies), date and fully traceable mode. Type, ids, locations and GPS start from the
     * defaults.
     */
    private InventoryEntryBuilder(InventoryEntryBuilder toCopy) {
        data = toCopy.data;
        count = toCopy.count;

        groupID = toCopy.groupID;
        parentGroupID = toCopy.parentGroupID;

        taskName = toCopy.taskName;
        listNames = Arrays.copyOf(toCopy.listNames, toCopy.listNames.length);
        listValues = Arrays.copyOf(toCopy.listValues, toCopy.listValues.length);

        date = toCopy.date;

        fullyTraceableMode = toCopy.fullyTraceableMode;
    }

    @Override
    public InventoryDatabaseManager.InventoryEntry build() {
        // An empty id or deviceID counts as unset.
        if (eventType == null || id == null || id.isEmpty() || deviceID == null || deviceID.isEmpty()) {
            throw new IllegalStateException("Cannot build without eventType, itemID, and deviceID being set");
        } else {

            List<ContentValues> builtValues = new ArrayList<>();

            /*
            Entries of the nested builders come first.
            At the end we add the main entry to the list;
             */
            for (InventoryEntryBuilder nestedBuilder : nestedBuilders) {
                // Throws here if a nested builder lacks eventType, id or deviceID.
                builtValues.addAll(nestedBuilder.build().getAsContent());
            }
            /*
            Optional values are only added if they're specified.
            List names and values are parallel, so a name is only added together with its value.
            */
            ContentValues builtValue = new ContentValues();
            builtValue.put(InventoryDatabaseEvent.ITEM_ID, id);
            builtValue.put("event", eventType.databaseFormat);
            builtValue.put("ftid", deviceID);
            builtValue.put("task_type", taskType);

            if (sourceLocation != null && !sourceLocation.isEmpty()) {
                builtValue.put(InventoryDatabaseEvent.SOURCE_LOCATION, sourceLocation);
            }
            if (location != null && !location.isEmpty()) {
                builtValue.put(InventoryDatabaseEvent.LOCATION, location);
            }
            if (data != null) {
                builtValue.put("data", data);
            }
            if (count != null) {
                builtValue.put(InventoryDatabaseEvent.COUNT, count);
            }
            // groupID is written even when empty, unlike the location and parent group fields.
            if (groupID != null) {
                builtValue.put(InventoryDatabaseEvent.GROUP_ID, groupID);
            }
            if (parentGroupID != null && !parentGroupID.isEmpty()) {
                builtValue.put(InventoryDatabaseEvent.PARENT_GROUP_ID, parentGroupID);
            }
            if (taskName != null && !taskName.isEmpty()) {
                builtValue.put("task_name", taskName);
            }
            // Example: names {"a","b","c"} with values {"x",""} writes only pair 0. Name 1 is
            // skipped because its value is empty, and name 2 has no value. Values beyond the
            // length of listNames are ignored.
            for (int i = 0; i < listNames.length; i++) {
                if (i < listValues.length && listValues[i] != null && !listValues[i].isEmpty()) {
                    builtValue.put(CoreDatabaseEvent.listNameIndexes[i], listNames[i]);
                    builtValue.put(CoreDatabaseEvent.listValueIndexes[i], listValues[i]);
                }
            }

            if (date != null) {
                // The UTC and local date and time all come from the same CoreDateTime.
                builtValue.put("date", date.getCurrentUTCDate());
                builtValue.put("time", date.getCurrentUTCTime());
                builtValue.put("localdate", date.getCurrentDate());
                builtValue.put("localtime", date.getCurrentTime());
            }
            // A null pair is allowed. Latitude and longitude are stored as strings, each only when
            // set.
            if (gpsPosition != null) {
                if (gpsPosition.first != null) {
                    builtValue.put("lat", String.valueOf(gpsPosition.first));
                }
                if (gpsPosition.second != null) {
                    builtValue.put("lon", String.valueOf(gpsPosition.second));
                }
            }

            // add parent to list and return
            builtValues.add(builtValue);

            // The returned entry hands back the same list on every getAsContent call.
            return () -> builtValues;
        }
    }

    public InventoryEntryBuilder setEventType(InventoryDatabaseManager.EventType eventType) {
        this.eventType = eventType;
        return this;
    }
    public InventoryEntryBuilder setID(String id) {
        this.id = id;
        return this;
    }
    public InventoryEntryBuilder setCount(Double count) {
        this.count = count;
        return this;
    }
    public InventoryEntryBuilder setData(Double data) {
        this.data = data;
        return this;
    }
    public InventoryEntryBuilder setGroupID(String groupID) {
        this.groupID = groupID;
        return this;
    }
    public InventoryEntryBuilder setParentGroupID(String parentGroupID) {
        this.parentGroupID = parentGroupID;
        return this;
    }
    public InventoryEntryBuilder setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }
    public InventoryEntryBuilder setTaskType(String taskType) {
        this.taskType = taskType;
        return this;
    }
    public InventoryEntryBuilder setTaskName(String taskName) {
        this.taskName = taskName;
        return this;
    }

    public InventoryEntryBuilder setListNames(String[] listNames) {
        this.listNames = listNames;
        return this;
    }
    public InventoryEntryBuilder setListValues(String[] listValues) {
        this.listValues = listValues;
        return this;
    }
    public InventoryEntryBuilder setSourceLocation(String sourceLocation) {
        this.sourceLocation = sourceLocation;
        return this;
    }
    public InventoryEntryBuilder setLocation(String location) {
        this.location = location;
        return this;
    }
    public InventoryEntryBuilder setDate(CoreDateTime date) {
        this.date = date;
        return this;
    }
    public InventoryEntryBuilder setGpsPosition(Pair<Double, Double> gpsPosition) {
        this.gpsPosition = gpsPosition;
        return this;
    }
    public InventoryEntryBuilder setFullyTraceableMode(boolean fullyTraceableMode) {
        this.fullyTraceableMode = fullyTraceableMode;
        return this;
    }

    /**
     * The split parent group event consists of splitting the parent of an item group into its individual
     * items. Upon calling build this will construct all entries and return them all as a list
     * @param newGroup The group ID set on each item entry
     * @param oldItems The old items of the group to be split
     * @param eventType The event type, which is then replaced by IN
     * @return this builder, prepared to be built
     */
    public InventoryEntryBuilder splitParentGroup(String newGroup, String[] oldItems, InventoryDatabaseManager.EventType eventType) {
        /*
        Loop through each item. Each builder will do the following:
        1) set the groupID to newGroup
        2) set the parentID to null
        3) set the eventType to IN
        4) clear the task type and set the itemID to the current item
         */
        for (String item : oldItems) {
            // Nested builders copy this builder's state now, so later setters on this builder do
            // not reach them.
            InventoryEntryBuilder newBuilder = new InventoryEntryBuilder(this);
            newBuilder.setEventType(eventType)
                    .setGroupID(newGroup)
                    .setParentGroupID(null)
                    .setEventType(InventoryDatabaseManager.EventType.IN)
                    .setTaskType("")
                    .setDeviceID(this.deviceID)
                    .setID(item);
            // Each call appends, so calling it twice adds the items twice.
            nestedBuilders.add(newBuilder);
        }
        return this;
    }
}
