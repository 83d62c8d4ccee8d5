/*
 * Feeds an expandable list with one group per task and one child per employee recorded on that
 * task. Callers register tasks with addTask, which keeps the list sorted by name, then attach
 * per-employee totals with addEmployeeToTask, which finds the task by name alone. Group rows show
 * the task name, type, summed net weight and container count; child rows show the employee's
 * display name, container count and net weight, both in the current mass unit. getGroup, getChild
 * and the id methods return placeholders, so rows are known only by position.
 */
package net.meltario.weightscalentep.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.unitManagement.UnitSettingsManager;
import net.meltario.weightscalentep.R;

public class TaskSummaryAdapter extends BaseExpandableListAdapter {

    /**
     * Re-sorted by taskName after every addTask; group positions index straight into this list.
     */
    private List<TaskDetail> taskDetails = new ArrayList<>();
    private UnitSettingsManager unitSettings;
    private EmployeeLibrary employeeLibrary;

    public TaskSummaryAdapter(EmployeeLibrary employeeLibrary, UnitSettingsManager unitSettings){
        this.unitSettings = unitSettings;
        this.employeeLibrary = employeeLibrary;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        LayoutInflater infalInflater;

        if (convertView == null) {
            infalInflater = LayoutInflater.from(parent.getContext());
            convertView = infalInflater.inflate(R.layout.task_child_row, null);
        }

        TextView textViewEmployeeName = (TextView) convertView.findViewById(R.id.textEmployeeName);

        // The unit name is read on each bind, so a changed unit setting appears on the next
        // redraw.
        String displayUnit = unitSettings.getCurrentMassUnits().getName(parent.getResources());

        TaskDetail task = taskDetails.get(groupPosition);

        Map<String, Double> eUnits = task.employeeTotals;

        // Children follow the map's insertion order, because a LinkedHashMap key set iterates in
        // put order; childPosition picks the nth key, so with employees added A then B, child 0 is
        // A.
        Object[] eArray = eUnits.keySet().toArray();
        String eId = Objects.requireNonNull(eArray)[childPosition].toString();
        String eName = employeeLibrary.getDisplayNameOfID(eId);
        Integer eContainers = task.containerTotals.get(eId);

        String net;
        Double net2 = task.employeeTotals.get(eId);

        if(net2 != null){
            float f = (float) net2.doubleValue();
            // Whole values print without decimals and others with two, so 12.0 shows as "12" and
            // 12.5 as "12.50".
            if(net2 %1 == 0){
               net = String.format(Locale.US, "%.0f", f);
            }else{
               net = String.format(Locale.US, "%.2f", f);
            }
        }else{
            // An id with no stored total shows an empty net value.
            net = "";
        }

        String displayString = String.format(Locale.US, "%s (%d" + ")\n%s: %s %s",
                        eName,
                        eContainers,
                        parent.getContext().getString(R.string.g_net),
                        net,
                        displayUnit
                );

        textViewEmployeeName.setText(displayString);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions outside the list report no children instead of throwing.
        if(groupPosition < 0 || groupPosition >= taskDetails.size()){
            return 0;
        }
        return taskDetails.get(groupPosition).employeeTotals.keySet().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return taskDetails.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater;
        if (convertView == null) {
            infalInflater = LayoutInflater.from(parent.getContext());
            convertView = infalInflater.inflate(R.layout.task_group_row, null);
        }

        TextView textTaskName = (TextView) convertView.findViewById(R.id.textTaskName);
        TextView textTaskType = (TextView) convertView.findViewById(R.id.textTaskType);
        String displayUnit = unitSettings.getCurrentMassUnits().getName(parent.getResources());

        double groupTotal= taskDetails.get(groupPosition).getTotal();
        int taskTotalContainers = taskDetails.get(groupPosition).getTotalContainers();
        // Rounding to two decimals before the whole-number test means 9.999 becomes 10.0 and
        // prints as "10" rather than "10.00".
        groupTotal = (double) (Math.round(groupTotal * 100)) / 100;

        String totalString;
        if(groupTotal %1 == 0){
            totalString = String.format(Locale.US, "%.0f", groupTotal);
        }else{
            totalString = String.format(Locale.US, "%.2f", groupTotal);
        }

        TextView groupTotalView = (TextView) convertView.findViewById(R.id.textTotals);
        String totalsFormat = "%s: %s %s (%d)";
        groupTotalView.setText(String.format(Locale.US, totalsFormat,
                parent.getContext().getString(R.string.g_total_net),
                totalString,
                displayUnit,
                taskTotalContainers
        ));
        textTaskName.setText(taskDetails.get(groupPosition).taskName);
        textTaskType.setText(taskDetails.get(groupPosition).taskType);

        // The indicator points up while the group is open and down while it is closed.
        if(isExpanded) {
            ((ImageView) convertView.findViewById(R.id.imageCollapseIndicator)).setImageDrawable(ResourcesCompat.getDrawable(parent.getResources(), R.drawable.up, null));
        }else{
            ((ImageView) convertView.findViewById(R.id.imageCollapseIndicator)).setImageDrawable(ResourcesCompat.getDrawable(parent.getResources(), R.drawable.down, null));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Sorting after each insert keeps groups ordered by String.compareTo, which is case-sensitive
     * ("Zed" sorts before "apple"). A repeated name adds a second entry, and addEmployeeToTask
     * only ever reaches the first one, since indexOf returns the first match.
     */
    public void addTask(String taskName, String taskType){
        taskDetails.add(new TaskDetail(taskName, taskType));
        Collections.sort(taskDetails);
    }

    public void addEmployeeToTask(String taskName, String eID, double net, int containers){
        // The "stub" type plays no part in the lookup, because equals compares only taskName; an
        // unknown task name is ignored.
        int index = taskDetails.indexOf(new TaskDetail(taskName, "stub"));
        if(index != -1) {
            taskDetails.get(index).addEmployee(eID, net, containers);
        }
    }

    private static class TaskDetail implements Comparable<TaskDetail>{
        private String taskName;
        private String taskType;
        private LinkedHashMap<String, Double> employeeTotals = new LinkedHashMap<>();
        private LinkedHashMap<String, Integer> containerTotals = new LinkedHashMap<>();

        private TaskDetail(String name, String type){
            this.taskName = name;
            this.taskType = type;
        }

        /**
         * The first value for an employee wins: a later call for the same id leaves the stored
         * weight and count unchanged instead of adding to them.
         */
        private void addEmployee(String employeeID, double weight, int packages){
            if(!employeeTotals.containsKey(employeeID)){
                employeeTotals.put(employeeID, weight);
            }
            if(!containerTotals.containsKey(employeeID)){
                containerTotals.put(employeeID, packages);
            }
        }

        /**
         * Sums every employee's net; a task with no employees totals 0.0.
         */
        private double getTotal(){
            Double total = 0.0;
            for(String e : employeeTotals.keySet()){
                total += employeeTotals.get(e);
            }
            return total;
        }

        private int getTotalContainers(){
            Integer packages = 0;
            for(String e : containerTotals.keySet()){
                packages += containerTotals.get(e);
            }
            return packages;
        }

        @Override
        public boolean equals(Object o){
            if(o == null){
                return false;
            }
            if(this == o){
                return true;
            }
            boolean returnValue = false;
            if(o instanceof TaskDetail){
                TaskDetail temp = (TaskDetail) o;
                returnValue = this.taskName.equals(temp.taskName);
            }
            return returnValue;
        }

        @Override
        public int compareTo(TaskDetail o) {
            return this.taskName.compareTo(o.taskName);
        }
    }
}
