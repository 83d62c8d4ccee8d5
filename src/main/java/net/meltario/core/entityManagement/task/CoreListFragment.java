package net.meltario.core.entityManagement.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import net.meltario.core.CoreActivity;
import net.meltario.core.R;
import net.meltario.core.settingsManagement.CoreListSettingsManager;

/**
 * Fragment that displays task name and list names; also pops up a dialog to edit list data
 * on click.
 *
 */
public class CoreListFragment extends Fragment {
    /**
     * List name that enables the Quick Select row. Its values are matched against "A", "B" and
     * "C".
     */
    private static final String QS_LIST_NAME = "ABC Quick Select";
    /**
     * Index i matches buttonsQS[i].
     */
    private static final String[] qsListValues = {"A", "B", "C"};
    private CoreListsEditedCallback activityCallback;

    private TextView textTask, textLists[];

    private LinearLayout rowQS;
    private ToggleButton[] buttonsQS;

    private boolean taskVisible = true, taskEditable = true;
    private boolean isClickable = true;
    /**
     * Once true, setListsEditedCallback throws. The custom listener replaces the edit dialog, so
     * no edit callback would ever fire.
     */
    private boolean runningCustomClickedListener = false;

    private CoreTaskLibrary taskLibrary;
    private CoreListSettingsManager listSettings;

    /**
     * When non-null, this text is shown in place of the current task and all list labels are
     * hidden.
     */
    private String hardDisplayTaskName = null;

    /**
     * Default constructor
     */
    public CoreListFragment() {
        // Required empty public constructor
    }

    /**
     * System-called method triggered on creation of view.
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container parent view that this fragment will be attached to if non-null
     * @param savedInstanceState stored data of previous <code>Bundle</code> used to initialize
     *                           fragment views (if any)
     * @return fragment root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lists, container, false);
        // The host must be a CoreActivity; any other activity fails this cast.
        CoreActivity activity = (CoreActivity)getActivity();
        if(activity == null)
            throw new IllegalStateException("View instantiated without an activity");

        taskLibrary = activity.getTaskLibrary();
        listSettings = activity.getListSettings();

        //Get TextView objects
        int textEnumerations[] = new int[] {
                R.id.textList1,
                R.id.textList2,
                R.id.textList3,
                R.id.textList4,
                R.id.textList5
        };

        //Construct Lists
        textTask = v.findViewById(R.id.textTask);
        // Task and list views must be assigned before refreshListeners, which attaches listClicked
        // to each of them.
        textLists = new TextView[5];

        //Assign views to arrays
        for(int i = 0; i < textEnumerations.length; i++){
            textLists[i] = v.findViewById(textEnumerations[i]);
        }

        //Set click listeners
        refreshListeners();

        //Assign Quick Select buttons
        rowQS = v.findViewById(R.id.rowQuickSelect);
        buttonsQS = new ToggleButton[3];
        buttonsQS[0] = v.findViewById(R.id.buttonQSA);
        buttonsQS[1] = v.findViewById(R.id.buttonQSB);
        buttonsQS[2] = v.findViewById(R.id.buttonQSC);
        for(ToggleButton button : buttonsQS){
            button.setOnClickListener(qsButtonClicked);
        }

        // rowQS and buttonsQS must exist before this call and refreshListNames, since both touch
        // them.
        updateQuickSelectVisibility();
        refreshListNames();

        return v;
    }

    /**
     * Acts as a radio group: the pressed button is checked and the others cleared. If
     * selectListItem rejects the value, the button is still checked and the callback still fires.
     */
    private View.OnClickListener qsButtonClicked = v -> {
        for(int i = 0; i < qsListValues.length; i++){
            ToggleButton button = buttonsQS[i];

            if(v == button) {
                //Pressed this button
                CoreListsEditedCallback callback = activityCallback;
                activityCallback = null;
                selectListItem(QS_LIST_NAME, qsListValues[i]);
                activityCallback = callback;
                buttonsQS[i].setChecked(true);
            }
            else
                button.setChecked(false);
        }

        if(activityCallback != null)
            activityCallback.onListsEdited(false, QS_LIST_NAME);
    };

    /**
     * Runnable which will refresh children text bubbles with new task and list names
     */
    private Runnable refreshListNames = () -> {
        // Posted runs can arrive after the fragment is detached, when getResources would throw.
        if(!isAdded())
            return;
        if(hardDisplayTaskName != null){
            textTask.setText(hardDisplayTaskName);
            setListsVisibility(0);
        }
        else {
            String taskName = listSettings.getCurrentTaskName();
            if (taskLibrary.hasTask(taskName)) {
                //Current task is valid: fill in list values
                textTask.setText(taskName);
                String[] listNames = taskLibrary.getListNamesOfTask(taskName);
                setListsVisibility(listNames.length);

                for (int i = 0; i < listNames.length; i++) {
                    String listValue = listSettings.getSelectedListOfTaskList(taskName, listNames[i]);

                    //Case: list name is provided, but there's no valid list value
                    if(listValue.isEmpty() || !taskLibrary.hasTaskListValue(taskName, listNames[i], listValue)) {
                        //Statically select first item on list for display and storage
                        String values[] = taskLibrary.getListValuesOfTaskList(taskName, listNames[i]);
                        if (values.length > 0) {
                            listValue = values[0];
                            listSettings.setSelectedListOfTask(taskName, listNames[i], listValue);
                        } else
                            listValue = "";
                    }

                    // Locale.US keeps the label format fixed, e.g. "X: Y".
                    textLists[i].setText(String.format(Locale.US, "%s: %s", listNames[i], listValue));
                }
                updateQuickSelectVisibility();

            } else {
                //Task has not yet been selected by user; default to generic labels
                textTask.setText(getResources().getString(R.string.g_choose_task));
                setListsVisibility(0);
            }
        }
        textTask.setVisibility(taskVisible ? View.VISIBLE : View.GONE);
    };

    /**
     * Listener which opens editor dialog and refreshes list on select
     */
    private View.OnClickListener listClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only this default listener checks isClickable. A fresh dialog is built for each
            // click.
            if(isClickable) {
                // The dialog reports here first, so labels refresh before the activity is told.
                // Cancel needs no work because the dialog restores the settings itself.
                CoreListsEditedCallback listsEdited = new CoreListsEditedCallback() {
                    @Override
                    public void onListsEdited(boolean taskChanged, String... changedLists) {
                        refreshListNames();
                        updateQuickSelectVisibility();

                        if(activityCallback != null)
                            activityCallback.onListsEdited(taskChanged, changedLists);
                    }

                    @Override
                    public void onEditCanceled() {
                        //Do nothing
                    }
                };

                CoreEditListsDialog dialog = new CoreEditListsDialog((CoreActivity) getActivity(),
                                                taskEditable, listsEdited);
                dialog.show();
            }
        }
    };

    /**
     * Sets onClick behaviour for entire list fragment, overriding dialog popup behaviour; once
     * invoked, setListsEditedCallback will not execute.
     *
     * @param onClickListener onClick behaviour to define
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        // The listener is replaced before refreshListeners so the child views pick up the new one.
        // The callback is cleared before the flag is set, since setListsEditedCallback throws once
        // the flag is true.
        this.listClicked = onClickListener;
        setListsEditedCallback(null);
        this.runningCustomClickedListener = true;

        refreshListeners();
    }

    /**
     * Refresh OnClickListeners for child controls
     */
    private void refreshListeners(){
        //Set click listeners
        textTask.setOnClickListener(listClicked);
        for(TextView list : textLists){
            list.setOnClickListener(listClicked);
        }
    }

    /**
     * Register callback for list fragment in order to notify the activity that changes to the
     * list data have occurred.
     *
     * @param callback Callback function to call on task/list data change
     */
    public void setListsEditedCallback(CoreListsEditedCallback callback){
        if(runningCustomClickedListener)
            throw new IllegalStateException("Cannot set a listEditedCallback after invalidating " +
                                            "it with a call to setOnClickListener!");

        activityCallback = callback;
    }

    /**
     * Refresh menu bar to reflect new list data
     */
    public void refreshListNames(){
        // Views may only be touched on the main thread, so calls from other threads are posted to
        // it.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            refreshListNames.run();
        }
        else {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(refreshListNames);
        }
    }

    /**
     * Sets visibility of elements on layout
     *
     * @param toShow number of lists to show, left-to-right
     */
    private void setListsVisibility(int toShow){
        for(int i = 0; i < textLists.length; i++){
            if(i < toShow)
                textLists[i].setVisibility(View.VISIBLE);
            else
                textLists[i].setVisibility(View.GONE);
        }
    }

    /**
     * Programmatically select a List label's value. This will refresh the labels.
     *
     * @param listName Name of List to be set
     * @param value New value of list to be used
     */
    public void selectListItem(String listName, String value){
        String taskName = listSettings.getCurrentTaskName();
        if(taskLibrary.hasTask(taskName)) {
            //Check if list name is valid
            for (String listNameChecked : taskLibrary.getListNamesOfTask(taskName)) {
                // Does nothing if the task is unknown, the list is not part of the task, or the
                // value is not in the list. The callback fires only after a successful change.
                if (listName.equals(listNameChecked)) {
                    //Check if value is valid
                    String[] values = taskLibrary.getListValuesOfTaskList(taskName, listName);
                    for (String listValue : values) {
                        if (value.equals(listValue)) {
                            listSettings.setSelectedListOfTask(taskName, listName, value);
                            refreshListNames();

                            if(activityCallback != null)
                                activityCallback.onListsEdited(false, listName);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Change displayed task name to provided value. To clear or revert this change, use
     * clearHardDisplayTaskName.
     *
     * @param taskName Task name to display
     */
    public void setHardDisplayTaskName(String taskName){
        this.hardDisplayTaskName = taskName;

        //Refresh on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // Always posted, even from the main thread, so the label updates on a later pass of the
        // loop.
        handler.post(this::refreshListNames);
    }

    /**
     * Undoes any command previously called by setHardDisplayTaskName.
     */
    public void clearHardDisplayTaskName(){
        setHardDisplayTaskName(null);
    }

    /**
     * Sets Quick Select visibility based on task preferences
     */
    private void updateQuickSelectVisibility(){
        String taskName = listSettings.getCurrentTaskName();
        boolean qsVisible = false;

        String[] listNames = taskLibrary.getListNamesOfTask(taskName);
        for(String listName : listNames){
            if(QS_LIST_NAME.equals(listName)) {
                qsVisible = true;
                break;
            }
        }

        // The row shows only when Quick Select is enabled and the current task has the Quick
        // Select list.
        if(listSettings.getQuickSelectEnabled() && qsVisible) {
            rowQS.setVisibility(View.VISIBLE);

            String selected = listSettings.getSelectedListOfTaskList(taskName, QS_LIST_NAME);

            //Check which QS button is compatible with current option and enable it; disable other
            for(int i = 0; i < buttonsQS.length; i++){
                // If the stored value matches none of "A", "B" or "C", all buttons end up
                // unchecked.
                boolean notSelected = !qsListValues[i].equals(selected);
                buttonsQS[i].setChecked(!notSelected);
            }
        }
        else
            rowQS.setVisibility(View.GONE);
    }

    /**
     * Sets the list to clickable or not. When not clickable, the default list editing dialog
     * is not shown on click.
     *
     * @param clickable Whether this list should be clickable
     */
    public void setClickable(boolean clickable){
        // Has no effect once a custom listener is set through setOnClickListener.
        this.isClickable = clickable;
    }

    /**
     * Whether the task field can be changed or not. This does not prevent the user from changing
     * list contents if they need to.
     *
     * @param taskEditable whether the user should be able to edit the task
     */
    public void setTaskEditable(boolean taskEditable){
        // Read when the dialog is created, so it applies from the next click.
        this.taskEditable = taskEditable;
    }

    /**
     * Whether the task field should be visible or not
     *
     * @param taskVisible whether the user should be able to view the task
     */
    public void setTaskVisible(boolean taskVisible) {
        // Applied on the next run of refreshListNames.
        this.taskVisible = taskVisible;
    }
}
