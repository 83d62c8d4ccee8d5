/*
 * Shows a task picker and up to five list pickers whose choices are read from and written to the
 * list settings of the hosting activity. onCreateView finds the views, gives each spinner an empty
 * adapter and a SpinnerCallback, then calls updateListContents and updateListVisibility; each
 * spinner callback reruns both. updateListContents refills the adapters from the task library and
 * restores the saved task and list choices, and updateListVisibility shows one row per list of the
 * current task. saveSelections copies the spinners' current picks back into the settings.
 */
package net.meltario.weightscalentep.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.meltario.core.CoreActivity;
import net.meltario.core.coreUtils.CoreSearchableSpinner;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.settingsManagement.CoreListSettingsManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;

/**
 * This fragment contains the editable list selector screen
 */
public class EditListFragment extends Fragment {

    /**
     * The two id arrays are paired by index, so row i uses spinnerIds[i] with textIds[i]. Their
     * length of five is the number of list rows the screen can show.
     */
    private static final int[] spinnerIds = {R.id.spinList1, R.id.spinList2, R.id.spinList3, R.id.spinList4, R.id.spinList5};
    private static final int[] textIds = {R.id.textList1, R.id.textList2, R.id.textList3, R.id.textList4, R.id.textList5};
    private CoreActivity src;
    private List<ArrayAdapter<String>> dataAdapters;
    private ArrayAdapter<String> taskAdapter;
    private CoreSearchableSpinner taskSpinner;
    private CoreSearchableSpinner[] spinLists;
    private TextView[] textLists;
    private CoreTaskLibrary taskLibrary;
    private CoreListSettingsManager listSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_task, container, false);

        RelativeLayout emptyMessage = view.findViewById(R.id.listEmptyContainer);
        LinearLayout listView = view.findViewById(R.id.listView);

        taskSpinner = view.findViewById(R.id.taskSpinner);
        // The cast requires the host to be FairPickLiteActivity; when no activity is attached, src
        // stays null.
        src = (FairPickLiteActivity) getActivity();

        if (src != null) {

            taskLibrary = src.getTaskLibrary();
            listSettings = src.getListSettings();
        }

        // taskLibrary is assigned above only when src is non-null, so the fragment must be
        // attached when this runs.
        String[] tasks = taskLibrary.getTaskNames();

        // The empty message is decided from all task names, while the task spinner later holds
        // only the visible ones.
        if (tasks.length == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);

        } else {
            emptyMessage.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }

        taskAdapter = new ArrayAdapter<>(src, R.layout.list_item_text);

        taskSpinner.setAdapter(taskAdapter);
        // Index -1 marks the task spinner's callback, and list spinners get their row index 0 to
        // 4.
        taskSpinner.setCallback(new SpinnerCallback(-1));

        spinLists = new CoreSearchableSpinner[spinnerIds.length];
        textLists = new TextView[textIds.length];
        dataAdapters = new ArrayList<>();

        for (int i = 0; i < textIds.length; i++) {

            spinLists[i] = view.findViewById(spinnerIds[i]);
            textLists[i] = view.findViewById(textIds[i]);
            dataAdapters.add(new ArrayAdapter<String>(src, R.layout.list_item_text));
            spinLists[i].setAdapter(dataAdapters.get(i));
            spinLists[i].setCallback(new SpinnerCallback(i));
        }

        updateListContents();
        updateListVisibility();
        return view;
    }

    /**
     * Empties the task adapter and every list adapter, so updateListContents can refill them
     * without duplicating entries.
     */
    private void clearDataAdapters() {

        taskAdapter.clear();

        for (ArrayAdapter<String> adapter : dataAdapters) {

            adapter.clear();
        }
    }

    private void updateListContents() {

        clearDataAdapters();

        String currentTaskName = listSettings.getCurrentTaskName();
        String[] visibleTaskNames = taskLibrary.getVisibleTaskNames(listSettings);

        taskAdapter.addAll(taskLibrary.getVisibleTaskNames(listSettings));

        // An empty or hidden saved task is replaced by the first visible task, and that choice is
        // saved. With no visible tasks, the saved name is left unchanged.
        if ((currentTaskName.isEmpty() || !Arrays.asList(visibleTaskNames).contains(currentTaskName))
                && taskAdapter.getCount() != 0) {

            currentTaskName = taskAdapter.getItem(0);
            listSettings.setCurrentTaskName(currentTaskName);
        }

        // Only a known, visible task fills the list rows. Otherwise a sync-data failure is shown
        // when no task is visible, or the task spinner is reset to its first item.
        if (taskLibrary.hasTask(currentTaskName) &&
                listSettings.getTaskVisibility(currentTaskName)) {

            taskSpinner.setSelection(taskAdapter.getPosition(currentTaskName));

            String[] listNames = taskLibrary.getListNamesOfTask(currentTaskName);

            // A task can have at most five lists, since textLists and dataAdapters hold one entry
            // per row.
            for (int i = 0; i < listNames.length; i++) {

                textLists[i].setText(listNames[i]);
                dataAdapters.get(i).addAll(taskLibrary.getListValuesOfTaskList(currentTaskName, listNames[i]));

                String selectedListValue = listSettings.getSelectedListOfTaskList(currentTaskName, listNames[i]);

                if (selectedListValue != null && !selectedListValue.isEmpty()) {

                    // getPosition returns -1 when the saved value is no longer among this list's
                    // values.
                    spinLists[i].setSelection(dataAdapters.get(i).getPosition(selectedListValue));

                } else {

                    // With no saved choice, the row shows its first value.
                    spinLists[i].setSelection(0);
                }
            }

        } else if (taskAdapter.getCount() == 0) {

            src.showFailure(src.getResources().getString(R.string.g_sync_data));

        } else {
            taskSpinner.setSelection(0);
        }
    }

    /**
     * This function saves the user's spinner list selections to the list settings
     */
    public void saveSelections() {

        // An empty spinner yields null here, and the hasTask check below decides between saving
        // and showing the no-task failure.
        Object obj = taskSpinner.getSelectedItem();
        String task = obj != null ? obj.toString() : null;

        if (taskLibrary.hasTask(task)) {

            listSettings.setCurrentTaskName(task);

            String[] listNames = taskLibrary.getListNamesOfTask(task);

            for (int i = 0; i < listNames.length; i++) {

                // Rows without a selection are skipped. A value is stored only if the library
                // still lists it under that task and list, so values the library no longer has are
                // never written.
                Object listObj = spinLists[i].getSelectedItem();

                if (listObj == null) {

                    continue;
                }

                String listValue = listObj.toString();

                if (taskLibrary.hasTaskListValue(task, listNames[i], listValue)) {

                    listSettings.setSelectedListOfTask(task, listNames[i], listValue);
                }
            }
        } else {

            src.showFailure(src.getResources().getString(R.string.g_no_task));
        }
    }

    private void updateListVisibility() {

        String currentTaskName = listSettings.getCurrentTaskName();
        // Rows beyond the current task's list count are set to GONE so they take no space; for
        // example, a task with three lists shows rows 0 to 2.
        int numTaskLists = taskLibrary.getListNamesOfTask(currentTaskName).length;

        for (int i = 0; i < spinnerIds.length; i++) {

            int visibility;

            if (i < numTaskLists) {

                visibility = View.VISIBLE;

            } else {

                visibility = View.GONE;
            }

            spinLists[i].setVisibility(visibility);
            textLists[i].setVisibility(visibility);
        }
    }

    /**
     * Routes a selection from one spinner. Index -1 switches the current task; any other index
     * stores the chosen value for that list of the current task. The screen is then rebuilt, so
     * labels and list adapters follow the current task.
     */
    private class SpinnerCallback implements CoreSearchableSpinner.SpinnerSelectedCallback {

        private int listIndex;

        private SpinnerCallback(int listIndex) {

            this.listIndex = listIndex;
        }

        @Override
        public void onItemSelected(String selection, int position) {

            // An unknown task name is not stored, but the screen is still rebuilt from the saved
            // settings.
            if (listIndex == -1) {

                if (taskLibrary.hasTask(selection)) {

                    listSettings.setCurrentTaskName(selection);
                }

                updateListContents();
                updateListVisibility();

            } else if (listIndex > -1 && listIndex < spinLists.length) {

                String taskName = listSettings.getCurrentTaskName();

                if (taskLibrary.hasTask(taskName)) {

                    String[] listNames = taskLibrary.getListNamesOfTask(taskName);

                    // This check stops a callback from a row beyond this task's list count from
                    // reading past listNames.
                    if (listIndex < listNames.length) {

                        listSettings.setSelectedListOfTask(taskName, listNames[listIndex],
                                selection);
                    }

                    updateListContents();
                    updateListVisibility();
                }
            }
        }
    }
}
