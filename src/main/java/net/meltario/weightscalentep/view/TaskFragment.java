/*
 * Builds a per-day summary of weigh tasks for an expandable list, with one child row for each
 * employee who logged entries. onCreateView must run first, because it creates the
 * TaskSummaryAdapter that beginTaskPopulation later fills and binds that adapter to the list.
 * beginTaskPopulation posts its work to the calling thread's looper. It merges the library's task
 * names with every task that has log entries for the current date, keeps the Weigh tasks, and adds
 * employee totals through parsePieceTask. updateVisibility swaps between the list and the
 * empty-message container depending on whether the adapter holds anything.
 */
package net.meltario.weightscalentep.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.entityManagement.task.CoreTaskType;
import net.meltario.employeeManagement.EmployeeDatabaseManager;
import net.meltario.employeeManagement.piece.PieceDatabaseManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;
import net.meltario.weightscalentep.adapter.TaskSummaryAdapter;

//Fragment used to hold the TaskSummaryAdapter which populates the expandable
//task information list on the FairPickLiteActivity
public class TaskFragment extends Fragment {

    /**
     * Created in onCreateView, and only when the hosting activity is present; beginTaskPopulation
     * and updateVisibility use it without a null check.
     */
    private TaskSummaryAdapter taskSummaryAdapter;
    private ExpandableListView taskExpandableList;
    private RelativeLayout emptyMessage;

    //Used to populate the adapter with task information and notify it of the new data
    public void beginTaskPopulation(final EmployeeDatabaseManager databaseManager,
                                    final PieceDatabaseManager pieceManager,
                                    final CoreTaskLibrary taskLibrary) {
        // The no-argument Handler binds to the calling thread's looper, so the body runs on that
        // thread 75 ms after this call returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CoreDateTime date = CoreAppInformationManager.getDateTime();
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list, which
                // would reject the add calls below.
                List<String> tasks = new ArrayList<String>
                        (Arrays.asList(taskLibrary.getTaskNames()));
                String[] logTaskNames = databaseManager.getTasksWithLoggedEntries(date);
                // Appends tasks logged today that the library lacks, skipping duplicates, so
                // library order comes first and log order after it.
                for(String item : logTaskNames) {
                    if(!tasks.contains(item)){
                        tasks.add(item);
                    }
                }
                for(String item : tasks) {
                    CoreTaskType taskType;
                    try{
                        //Look up the task in the TaskLibrary
                        taskType = CoreTaskType.valueOf(taskLibrary.getTaskTypeOfTask(item));
                    }
                    //If it's not present in that list, check the employee database
                    catch(IllegalArgumentException e) {
                        // valueOf throws IllegalArgumentException when the library's type string
                        // matches no CoreTaskType constant, and the type then comes from the
                        // employee database.
                        taskType = databaseManager.findTaskTypeOfTaskName(item);
                    }
                    if(taskType == CoreTaskType.Weigh){
                        boolean hasEntries = false;
                        String[][] entries = databaseManager.getAllEntriesOfTask(
                                item, date);
                        // A Weigh task with no entries for the date is never added as a group;
                        // parsePieceTask then gets an empty array and adds nothing.
                        if(entries.length > 0){
                            taskSummaryAdapter.addTask(item, taskType.toString());
                            hasEntries = true;
                        }
                        parsePieceTask(entries, item, pieceManager, date);
                        updateVisibility();
                        if(hasEntries) {
                            updateVisibility();
                        }
                    }
                }
                // Called once after all tasks and employees are added, so the list refreshes a
                // single time per population.
                taskSummaryAdapter.notifyDataSetChanged();
            }
        }, 75);
    }

    //If a task is a piece task, populate the subgroups with information about the
    //employees who logged entries towards it
    private void parsePieceTask(String[][] entries, String item,
                                PieceDatabaseManager pieceManager, CoreDateTime date) {
        // The set records each employee once, so an employee with five entries yields one child
        // row, with totals taken from the piece manager rather than summed here.
        Set<String> employees = new TreeSet<>();
        for(String[] entry : entries) {
            // Column 6 of an entry row is the employee key passed to both the piece manager and
            // the adapter.
            if(!employees.contains(entry[6])) {
                employees.add(entry[6]);
                double pieceTotal = pieceManager.getEmployeeTotalOnDay(entry[6],
                        date, item);
                int bucketTotal = pieceManager.getEmployeeContainerTotalOnDay(
                        entry[6], date, item);
                taskSummaryAdapter.addEmployeeToTask(item, entry[6], pieceTotal,
                        bucketTotal);
            }
        }
    }

    //Initializes the adapter, and sets it as the data source of the list
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_expandable_task, container,false);
        emptyMessage = (RelativeLayout) view.findViewById(R.id.listEmptyContainer);
        FairPickLiteActivity activity = (FairPickLiteActivity) getActivity();
        taskExpandableList = (ExpandableListView) view.findViewById(R.id.taskExpandableList);
        if(activity != null){
            // Without an activity no adapter is created, and setAdapter receives null.
            taskSummaryAdapter = new TaskSummaryAdapter(
                    activity.getEmployeeLibrary(), activity.getUnitSettings());
        }
        taskExpandableList.setAdapter(taskSummaryAdapter);
        updateVisibility();
        return view;
    }

    //Toggles between the empty text message and the list based on whether the list is empty
    private void updateVisibility() {
        // The else-if test is the negation of this one, so exactly one branch runs; each view is
        // null-checked on its own because findViewById returns null when the id is absent.
        if(taskSummaryAdapter.isEmpty()){
            if(taskExpandableList != null){
                taskExpandableList.setVisibility(View.GONE);
            }
            if(emptyMessage != null){
                emptyMessage.setVisibility(View.VISIBLE);
            }
        }
        else if (!taskSummaryAdapter.isEmpty()){
            if(taskExpandableList != null){
                taskExpandableList.setVisibility(View.VISIBLE);
            }
            if(emptyMessage != null){
                // The empty message becomes INVISIBLE rather than GONE, so it keeps its space in
                // the layout.
                emptyMessage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
