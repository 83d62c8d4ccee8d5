package net.meltario.core.entityManagement.task;

import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meltario.core.CoreActivity;
import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreCorrectedDialog;
import net.meltario.core.coreUtils.CoreSearchableSpinner;
import net.meltario.core.settingsManagement.CoreListSettingsManager;

/**
 * Dialog which allows user to change List inputs of current task
 */
public class CoreEditListsDialog extends CoreCorrectedDialog{
    private CoreTaskLibrary taskLibrary;
    private CoreListsEditedCallback callback;
    private CoreListSettingsManager listSettings;
    /**
     * Selections as they stood when the dialog opened, keyed by list name. Used to revert on
     * cancel and to find changed lists on done.
     */
    private Map<String, String> startingListSelections = new HashMap<>();
    private String startingTaskName;
    private CoreActivity src;
    private CoreSearchableSpinner taskSpinner;
    private ArrayAdapter<String> taskAdapter;
    private CoreSearchableSpinner spinLists[];
    private TextView textLists[];
    private List<ArrayAdapter<String>> dataAdapters;

    public CoreEditListsDialog(CoreActivity src, CoreListsEditedCallback callback) {
        this(src, true, callback);
    }

    /**
     * Initialize CoreEditListsDialog
     *
     * @param src Current activity
     * @param editTask Whether the task field should be editable
     * @param callback Callback function to call when user clicks submit or back buttons
     */
    public CoreEditListsDialog(CoreActivity src, boolean editTask, CoreListsEditedCallback callback){
        super(src, R.style.style_static_dialog);

        // The no-title feature must be requested before setContentView, because requestFeature
        // throws once content has been added.
        Window dialogWindow = this.getWindow();
        if(dialogWindow != null) {
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        }

        //Add layout to dialog
        setContentView(R.layout.dialog_edit_lists);

        this.src = src;
        taskLibrary = src.getTaskLibrary();
        listSettings = src.getListSettings();
        this.callback = callback;

        int spinIDs[] = { R.id.spinList1, R.id.spinList2, R.id.spinList3, R.id.spinList4, R.id.spinList5 };
        int textIDs[] = {R.id.textList1, R.id.textList2, R.id.textList3, R.id.textList4, R.id.textList5};

        //Load current task names
        startingTaskName = listSettings.getCurrentTaskName();
        // The snapshot is taken before any spinner callback can run, since picking an item writes
        // straight into listSettings.
        String listNames[] = taskLibrary.getListNamesOfTask(startingTaskName);
        for(String listName : listNames){
            startingListSelections.put(listName, listSettings.getSelectedListOfTaskList(startingTaskName, listName, taskLibrary));
        }

        //Initialize task spinner
        taskSpinner = findViewById(R.id.taskSpinner);
        taskAdapter = new ArrayAdapter<>(src, R.layout.view_list_item_light_theme);
        taskSpinner.setAdapter(taskAdapter);

        if(editTask){
            // Index -1 marks the task spinner; indexes 0 to 4 are list slots.
            CoreSearchableSpinner.SpinnerSelectedCallback taskSpinnerCallback = new SpinnerCallback(-1);
            taskSpinner.setCallback(taskSpinnerCallback);
        }
        else{
            // Without task editing, the task spinner gets no callback and is hidden together with
            // its label.
            taskSpinner.setVisibility(View.GONE);
            findViewById(R.id.textTask).setVisibility(View.GONE);
        }

        //Connect all data containers to layout elements
        spinLists = new CoreSearchableSpinner[5];
        textLists = new TextView[5];
        dataAdapters = new ArrayList<>();

        //Assign views to array
        for (int i = 0; i < spinIDs.length; i++) {
            spinLists[i] = findViewById(spinIDs[i]);
            textLists[i] = findViewById(textIDs[i]);

            //Create and attach array adapter for spinner to view
            dataAdapters.add(new ArrayAdapter<>(src, R.layout.view_list_item_light_theme));
            spinLists[i].setAdapter(dataAdapters.get(i));

            CoreSearchableSpinner.SpinnerSelectedCallback spinnerCallback = new SpinnerCallback(i);
            spinLists[i].setCallback(spinnerCallback);
        }

        //Fill in current task and list data
        updateListContents();
        updateListVisibility();

        // Picks are written to listSettings as the user makes them, so cancelling has to restore
        // the starting task and every snapshotted list value.
        View.OnClickListener backListener = v -> {
            //Revert any temporary changes before returning to main activity
            listSettings.setCurrentTaskName(startingTaskName);
            for(String listName : startingListSelections.keySet()){
                listSettings.setSelectedListOfTask(startingTaskName, listName, startingListSelections.get(listName));
            }
            dismiss();

            if(callback != null)
                callback.onEditCanceled();
        };

        findViewById(R.id.buttonBack).setOnClickListener(backListener);

        View.OnClickListener listener = v -> {
            saveSelections();

            dismiss();
            if(callback != null) {
                if(!listSettings.getCurrentTaskName().equals(startingTaskName)){
                    callback.onListsEdited(true);
                }
                else {
                    //Check which lists were changed
                    List<String> changedListNames = new ArrayList<>(5);
                    for (String listName : startingListSelections.keySet()) {
                        String newSelection = listSettings.getSelectedListOfTaskList(startingTaskName, listName);
                        String oldSelection = startingListSelections.get(listName);
                        if (!newSelection.equals(oldSelection))
                            changedListNames.add(listName);
                    }

                    // Changed names arrive as a single string in List.toString form, e.g. "[X,
                    // Y]".
                    callback.onListsEdited(false, changedListNames.toString());
                }
            }
        };

        findViewById(R.id.buttonDone).setOnClickListener(listener);
    }

    /**
     * Same revert as the back button, so the system back key cannot keep temporary picks.
     */
    @Override
    public void onBackPressed(){
        //Revert any temporary changes
        listSettings.setCurrentTaskName(startingTaskName);
        for(String listName : startingListSelections.keySet()){
            listSettings.setSelectedListOfTask(startingTaskName, listName, startingListSelections.get(listName));
        }
        dismiss();

        if(callback != null)
            callback.onEditCanceled();
    }

    /**
     * Clear the data from all array adapters
     */
    private void clearDataAdapters(){
        taskAdapter.clear();

        for(ArrayAdapter<String> adapter : dataAdapters)
            adapter.clear();

    }

    /**
     * Update list and task name data labels to reflect new state of CoreListSettings
     */
    private void updateListContents(){
        clearDataAdapters();
        String taskName = listSettings.getCurrentTaskName();
        taskAdapter.addAll(taskLibrary.getVisibleTaskNames(listSettings));

        //If there are tasks visible and the current task is invalid, select the first available task instead
        if((taskName.isEmpty() || !taskLibrary.hasTask(taskName)) && taskAdapter.getCount() != 0) {
            taskName = taskAdapter.getItem(0);
            listSettings.setCurrentTaskName(taskName);
        }

        if(taskLibrary.hasTask(taskName)){
            //Valid task is selected: fill in layout with task data
            taskSpinner.setSelection(taskAdapter.getPosition(taskName));
            String[] listNames = taskLibrary.getListNamesOfTask(taskName);
            // A task may have at most five lists, one per slot. A longer list array would index
            // past textLists.
            for(int i = 0; i < listNames.length; i++){
                textLists[i].setText(listNames[i]);
                dataAdapters.get(i).addAll(taskLibrary.getListValuesOfTaskList(taskName, listNames[i]));

                String curSelection = listSettings.getSelectedListOfTaskList(taskName, listNames[i]);
                // With no stored selection, the first value of the list is shown.
                if(curSelection == null || curSelection.isEmpty())
                    spinLists[i].setSelection(0);
                else
                    spinLists[i].setSelection(dataAdapters.get(i).getPosition(curSelection));
            }
        }
        else if(taskAdapter.getCount() == 0){
            //There's no tasks available - we need to initiate sync
            src.showFailure(src.getResources().getString(R.string.g_sync_data));

        }else{
            //Fall back to the first entry
            taskSpinner.setSelection(0);
        }
    }

    /**
     * Updates visibility of text elements
     */
    private void updateListVisibility(){
        String taskName = listSettings.getCurrentTaskName();
        int numListsNeeded = taskLibrary.getListNamesOfTask(taskName).length;

        //Show only as many lists as the task has
        for(int i = 0; i < 5; i++){
            int visibility = View.VISIBLE;
            if(i >= numListsNeeded)
                visibility = View.GONE;

            spinLists[i].setVisibility(visibility);
            textLists[i].setVisibility(visibility);
        }
    }

    /**
     * Update current task and list settings to align with selected options.
     */
    private void saveSelections(){
        //Attempt to save all changes to list settings
        Object selectedTask = taskSpinner.getSelectedItem();
        String taskName = selectedTask == null ? "" : selectedTask.toString();
        // Only a known task is saved. A picked value that is not in the task's list is skipped,
        // leaving the previous selection in place.
        if(taskLibrary.hasTask(taskName)) {
            listSettings.setCurrentTaskName(taskName);

            String[] listNames = taskLibrary.getListNamesOfTask(taskName);
            for (int i = 0; i < listNames.length; i++) {
                Object selectedItem = spinLists[i].getSelectedItem();
                if(selectedItem == null)
                    continue;
                String selected = selectedItem.toString();
                if(taskLibrary.hasTaskListValue(taskName, listNames[i], selected))
                    listSettings.setSelectedListOfTask(taskName, listNames[i], selected);
            }
        }
        else{
            src.showFailure(src.getResources().getString(R.string.g_no_task));
        }
    }

    /**
     * One instance per spinner. listIndex -1 is the task spinner and 0 to 4 are list slots.
     */
    private class SpinnerCallback implements CoreSearchableSpinner.SpinnerSelectedCallback{
        private int listIndex;

        private SpinnerCallback(int index) {
            this.listIndex = index;
        }

        @Override
        public void onItemSelected(String item, int index) {
            // A new task brings different lists, so both contents and visibility are rebuilt.
            if(listIndex == -1){
                //Task spinner has been changed
                if(taskLibrary.hasTask(item))
                    listSettings.setCurrentTaskName(item);

                //Everything needs to be updated
                updateListContents();
                updateListVisibility();
            }
            else if(listIndex > -1 && listIndex < spinLists.length){
                String taskName = listSettings.getCurrentTaskName();
                if(taskLibrary.hasTask(taskName)) {
                    String[] listNames = taskLibrary.getListNamesOfTask(taskName);
                    // Hidden slots beyond the task's list count still carry a callback, so their
                    // index is checked before use.
                    if (listIndex < listNames.length) {
                        //Update list settings to reflect new change
                        listSettings.setSelectedListOfTask(taskName, listNames[listIndex], item);
                    }
                    updateListContents();
                    updateListVisibility();
                }
            }
        }
    }
}
