/*
 * Builds an expandable list with one group per employee, showing name and clock state, and that
 * employee's events as children ordered newest first. All employees are kept by ID in
 * employeeCollection. filterData rebuilds visibleEmployeeList from it as the case-insensitively
 * name-filtered, name-sorted list that every group position refers to. addEmployee reruns the
 * filter with the last search string, so a new employee appears only if it matches.
 * addEmployeeEvent adds to a known employee and may change its clock state. setUnitSettings must
 * be called before any event row is drawn, because getChildView reads the current mass unit for
 * each non-null event.
 */
package net.meltario.weightscalentep.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.entityManagement.task.CoreTaskType;
import net.meltario.unitManagement.MassUnit;
import net.meltario.unitManagement.UnitSettingsManager;
import net.meltario.weightscalentep.R;
import net.meltario.employeeManagement.hourly.HourlyDatabaseManager;

public class EmployeeSummaryAdapter extends BaseExpandableListAdapter {

    private UnitSettingsManager unitSettings;

    /**
     * Stored lower-cased; the empty default matches every name, since contains("") is always true.
     */
    private String searchString = "";

    /**
     * Holds all employees, including those hidden by the current filter, so clearing the search
     * brings them back.
     */
    private Map<String, EmployeeDetails> employeeCollection = new HashMap<>();
    private List<EmployeeDetails> visibleEmployeeList = new ArrayList<>();

    /**
     * Keyed by ID rather than position, so entries stay valid when filtering reorders or hides
     * groups.
     */
    private Map<String, EmployeeDetails> expandedEmployeeCollection = new HashMap<>();

    /**
     * Only IDs already in employeeCollection are recorded, and a repeat call leaves the existing
     * entry alone.
     */
    public void addExpandedEmployee(String employeeID){
        if(employeeCollection.containsKey(employeeID) && !expandedEmployeeCollection.containsKey(employeeID)){
            expandedEmployeeCollection.put(employeeID, Objects.requireNonNull(employeeCollection.get(employeeID)));
        }
    }

    public void removeExpandedEmployee(String employeeID){
        expandedEmployeeCollection.remove(employeeID);
    }

    /**
     * A duplicate ID keeps the existing entry with its original name and status, but the filter
     * still reruns and refreshes the list.
     */
    public void addEmployee(String employeeID, String displayName, int clockStatus, CoreDateTime lastClockTime){
        if(!employeeCollection.containsKey(employeeID)) {
            employeeCollection.put(employeeID, new EmployeeDetails(displayName, employeeID, clockStatus, lastClockTime));
        }
        filterData(searchString);
    }

    /**
     * Events for an ID that has not been added are ignored.
     */
    public void addEmployeeEvent(String employeeID, String taskName, String taskType, double data, CoreDateTime time){
        if(employeeCollection.containsKey(employeeID)){
            Objects.requireNonNull(employeeCollection.get(employeeID)).addEvent(taskName, taskType, data, time);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_child_row, null);
        }

        TextView textView = convertView.findViewById(R.id.textTaskName);

        // get walks the sorted event set to the childPosition-th entry, so each child lookup is
        // linear in the employee's event count.
        final EmployeeDetails.EventDetails childText = visibleEmployeeList.get(groupPosition).get(childPosition);

        if(childText != null) {
            String currentTime = childText.time.getCurrent12HrTime();
            MassUnit currUnits = unitSettings.getCurrentMassUnits();
            String event;
            String taskData;
            // Clock events are recognised by the same fixed English strings that addEvent checks,
            // and they show a translated label with no amount.
            if("Clock In".equals(childText.event)){
                event = parent.getContext().getString(R.string.g_clock_in);
                taskData = "";
            } else if("Clock Out".equals(childText.event)){
                event = parent.getContext().getString(net.meltario.core.R.string.g_clock_out);
                taskData = "";
            } else if(CoreTaskType.canTreatAsHourly(childText.event)) {
                event = parent.getContext().getString(net.meltario.core.R.string.g_log);
                taskData = "";
            } else {
                event = CoreTaskLibrary.translateTaskType(childText.event, parent.getContext());
                // An empty translation leaves only the time and task name on the row.
                if (event.isEmpty()) {
                    event = "";
                    taskData = "";
                } else {
                    double unitData = childText.data;
                    // Whole amounts print without decimals and others with two, so 12.0 shows "12"
                    // and 12.5 shows "12.50", each followed by the current unit's name.
                    if(unitData%1.0 == 0){
                        taskData = String.format(Locale.US, "%.0f %s", unitData, currUnits.getName(parent.getResources()));
                    } else {
                        taskData = String.format(Locale.US, "%.2f %s", unitData, currUnits.getName(parent.getResources()));
                    }
                }
            }
            // Two lines: "time: event amount" on the first, the task name on the second.
            textView.setText(String.format(Locale.US, "%s: %s %s\n%s", currentTime, event, taskData, childText.taskName));
        }
        return convertView;
    }

    /**
     * Order follows the HashMap's keys, not the visible group order.
     */
    public String[] getExpandedEmployees(){
        String [] ret = expandedEmployeeCollection.keySet().toArray(new String[0]);
        return ret;
    }


    /**
     * Returns an empty string for any position outside the visible list.
     */
    public String getEmployeeIdAt(int groupPosition){
        if(groupPosition >= 0 && groupPosition < getGroupCount()){
            return visibleEmployeeList.get(groupPosition).id;
        } else {
            return "";
        }
    }

    @Override
    public boolean isEmpty(){
        return visibleEmployeeList.isEmpty();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts only events for the visible employee at this position; an out-of-range position
        // throws.
        return visibleEmployeeList.get(groupPosition).events.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child and group objects are not exposed; the row views read visibleEmployeeList
        // directly.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return visibleEmployeeList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * IDs are plain positions, which change whenever filterData reorders or hides employees.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_group_row, null);
        }
        EmployeeDetails employee = visibleEmployeeList.get(groupPosition);

        TextView displayName = convertView.findViewById(R.id.textEmployeeName);
        displayName.setText(employee.displayName);

        if(isExpanded){
            ((ImageView)convertView.findViewById(R.id.imageCollapseIndicator)).setImageDrawable(ResourcesCompat.getDrawable(parent.getResources(), R.drawable.up, null));
        } else {
            ((ImageView)convertView.findViewById(R.id.imageCollapseIndicator)).setImageDrawable(ResourcesCompat.getDrawable(parent.getResources(), R.drawable.down, null));

        }
        // An employee with no events gets no expand indicator; INVISIBLE keeps its space in the
        // row.
        if (getChildrenCount(groupPosition) == 0) {
            convertView.findViewById(R.id.imageCollapseIndicator).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.imageCollapseIndicator).setVisibility(View.VISIBLE);
        }
        String time;
        Drawable img;
        // STATE_CLOCKED_IN and STATE_CLOCKED_OUT are the values addEvent sets for Clock In and Clock Out; any other status
        // shows the empty indicator and text.
        if(employee.clockStatus == HourlyDatabaseManager.STATE_CLOCKED_IN){
            img = ResourcesCompat.getDrawable(parent.getResources(), R.drawable.clockedin, null);
            time = convertView.getResources().getString(R.string.g_clock_in) + ": " + employee.lastClockTime.getCurrent12HrTime();
        } else if(employee.clockStatus == HourlyDatabaseManager.STATE_CLOCKED_OUT){
            img = ResourcesCompat.getDrawable(parent.getResources(), R.drawable.clockedout, null);
            time = convertView.getResources().getString(R.string.g_clock_out) + ": " + employee.lastClockTime.getCurrent12HrTime();
        } else {
            img = ResourcesCompat.getDrawable(parent.getResources(), R.drawable.clockednone, null);
            time = convertView.getResources().getString(R.string.g_empty);
        }
        ((ImageView)convertView.findViewById(R.id.imageClockIndicator)).setImageDrawable(img);
        ((TextView)convertView.findViewById(R.id.textTime)).setText(time);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Always rebuilds from all employees, not from the current visible list, and searchString must
     * not be null. "an" matches both "Dan" and "ANNA", and the sort then puts "ANNA" before "Dan"
     * because compareTo is case-sensitive.
     */
    public void filterData(String searchString){
        this.searchString = searchString.toLowerCase();
        List<EmployeeDetails> filtered = new ArrayList<>();
        for(EmployeeDetails employeeDetails : employeeCollection.values()){
            if(employeeDetails.displayName.toLowerCase().contains(this.searchString)){
                filtered.add(employeeDetails);
            }
        }
        Collections.sort(filtered);
        this.visibleEmployeeList = filtered;
        notifyDataSetChanged();
    }

    public void setUnitSettings(UnitSettingsManager unitSettings) {
        this.unitSettings = unitSettings;
    }

    private static class EmployeeDetails implements Comparable<EmployeeDetails>{
        private String displayName;
        private int clockStatus;
        private CoreDateTime lastClockTime;
        private String id;
        /**
         * Sorted newest first by EventDetails.compareTo. Two events with equal times compare as 0,
         * so the second is not added to the set.
         */
        private TreeSet<EventDetails> events;

        private EmployeeDetails(String displayName, String id, int clockStatus, CoreDateTime clock){
            this.displayName = displayName;
            this.lastClockTime = clock;
            this.clockStatus = clockStatus;
            this.id = id;
            events = new TreeSet<>();
        }

        /**
         * If an event with the same time already exists, add is rejected and first() is the older
         * object. The identity check below then fails, so the clock status is not updated either.
         */
        private void addEvent(String taskName, String event, double data, CoreDateTime time){
            EventDetails eventDetails = new EventDetails();
            eventDetails.taskName = taskName;
            eventDetails.data = data;
            eventDetails.time = time;
            eventDetails.event = event;
            events.add(eventDetails);
            // Clock status and time change only when the new event is now the newest. The clock
            // time is updated only for clock events.
            if(events.size() > 0 && events.first() == eventDetails) {
                if (eventDetails.event.equals("Clock In")) {
                    this.clockStatus = HourlyDatabaseManager.STATE_CLOCKED_IN;
                    this.lastClockTime = time;
                } else if(eventDetails.event.equals("Clock Out")){
                    this.clockStatus = HourlyDatabaseManager.STATE_CLOCKED_OUT;
                    this.lastClockTime = time;
                }
            }
        }

        /**
         * Positional lookup by iterating the sorted set; returns null past the end.
         */
        private EventDetails get(int i){
            int count = 0;
            for(EventDetails eventDetails : events){
                if(i == count){
                    return eventDetails;
                }
                count++;
            }
            return null;
        }

        @Override
        public int compareTo(EmployeeDetails employeeDetails) {
            return this.displayName.compareTo(employeeDetails.displayName);
        }

        /**
         * Holds one timeline entry; the raw event string decides both its label in getChildView
         * and any clock change in addEvent.
         */
        private class EventDetails implements Comparable<EventDetails>{
            private String taskName;
            private double data;
            private String event;
            private CoreDateTime time;

            @Override
            public int compareTo(EventDetails eventDetails) {
                // Arguments are reversed so a later time sorts first; for example, 10:00 comes
                // before 09:00.
                return eventDetails.time.compareTo(this.time);
            }
        }
    }
}
