/*
 * Lists employees with piece and clock events in an expandable, searchable list, and lets a long
 * press write a clock entry. initListeners must run before onCreateView, which attaches the
 * listener fields it fills, and setTaskLibrary must run before any long press.
 * beginEmployeePopulation fills the shared EmployeeSummaryAdapter from the databases after a 100
 * ms delay, while updateVisibility switches between the list and an empty message as the adapter
 * fills. Search text filters the adapter, and expand or collapse events are recorded in the
 * adapter and passed to an optional EmployeeExpandedListener.
 */
package net.meltario.weightscalentep.view;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.List;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreContentValueUtils;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.entityManagement.task.CoreTaskType;
import net.meltario.employeeManagement.EmployeeDatabaseManager;
import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.employeeManagement.hourly.HourlyDatabaseManager;
import net.meltario.employeeManagement.piece.PieceDatabaseManager;
import net.meltario.unitManagement.UnitSettingsManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;
import net.meltario.weightscalentep.adapter.EmployeeSummaryAdapter;

/**
 * This fragment contains the employee list screen.
 */
public class EmployeeFragment extends Fragment implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {

    /**
     * True while the empty message is shown, so updateVisibility changes views only when the
     * adapter moves between empty and non-empty.
     */
    private boolean isEmpty = false;
    private EmployeeDatabaseManager employeeManager;
    private RelativeLayout emptyMessage;
    private SearchView search;
    private ExpandableListView employeeExpandableList;
    /**
     * Created with the fragment, so population and listeners can use it whether or not the view
     * exists yet.
     */
    private EmployeeSummaryAdapter employeeAdapter = new EmployeeSummaryAdapter();
    private HourlyDatabaseManager hourlyManager;
    private EmployeeExpandedListener listener;
    private ExpandableListView.OnGroupCollapseListener onGroupCollapseListener;
    private ExpandableListView.OnGroupExpandListener onGroupExpandListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private CoreTaskLibrary taskLibrary;

    public EmployeeFragment() {
    }

    public void setUnitSettings(UnitSettingsManager unitSettings) {

        employeeAdapter.setUnitSettings(unitSettings);
    }

    /**
     * This method populates the expandable list UI with data retrieved from the database.
     *
     * @param employeeManager The employee database
     * @param hourlyManager   The hourly database
     * @param pieceManager    The piece database
     * @param employeeLibrary The employee library
     */
    public void beginEmployeePopulation(EmployeeDatabaseManager employeeManager, HourlyDatabaseManager hourlyManager,
                                        PieceDatabaseManager pieceManager,
                                        EmployeeLibrary employeeLibrary) {

        this.hourlyManager = hourlyManager;
        this.employeeManager = employeeManager;

        /* The list is populated after a short delay */
        Handler handler = new Handler();
        // The Runnable runs on the Looper of the thread that created this Handler. Each employee
        // is queried for clock status, last clock time, piece entries and time clocks at
        // CoreAppInformationManager's current date-time.
        handler.postDelayed(() -> {

            for (String employeeID : employeeLibrary.getAllEmployeeIDs()) {

                String name = employeeLibrary.getDisplayNameOfID(employeeID);
                int clockStatus = hourlyManager.getClockStatus(employeeID, CoreAppInformationManager.getDateTime());
                CoreDateTime lastClockTime = hourlyManager.getLastClockEventTime(employeeID,
                        CoreAppInformationManager.getDateTime());
                List<ContentValues> piece = pieceManager.getRawPieceEntries(employeeID, CoreAppInformationManager.getDateTime());
                String[][] workEventData = hourlyManager.getAllTimeClocks(employeeID, CoreAppInformationManager.getDateTime());

                // Employees with neither piece entries nor clock rows are skipped entirely.
                if (!piece.isEmpty() || workEventData.length > 0) {

                    employeeAdapter.addEmployee(employeeID, name, clockStatus, lastClockTime);
                    updateVisibility();

                    /* Container events are offset by one millisecond each so their times stay distinct */
                    int containerCount = 0;
                    for (ContentValues row : piece) {

                        // Container rows always count as 1.0, and each one's index in milliseconds
                        // is added to its time. For example, an employee's third container entry
                        // at 10:00:00.000 is placed at 10:00:00.002, and the count restarts for
                        // each employee.
                        if (CoreTaskType.Container.name().equals(row.getAsString("task_type"))) {

                            employeeAdapter.addEmployeeEvent(employeeID, notNull(row.getAsString("task_name")),
                                    notNull(row.getAsString("task_type")), 1.0, CoreAppInformationManager.parseLocalDateFromString(
                                            CoreContentValueUtils.getParsableTime(row)).addTime(Calendar.MILLISECOND, containerCount++));

                        } else {

                            // Other piece rows use their data column parsed as a double, or 0.0
                            // when it is missing or unparsable.
                            employeeAdapter.addEmployeeEvent(employeeID, notNull(row.getAsString("task_name")),
                                    notNull(row.getAsString("task_type")), getDataDouble(row.getAsString("data")),
                                    CoreAppInformationManager.parseLocalDateFromString(CoreContentValueUtils.getParsableTime(row)));
                        }
                    }

                    updateVisibility();

                    /* Adds all clock events to the adapter instance */
                    for (String[] clockRow : workEventData) {

                        // Clock row columns 4, 1, 3 and 2 fill the adapter's name, type, data and
                        // time slots.
                        employeeAdapter.addEmployeeEvent(employeeID, notNull(clockRow[4]),
                                notNull(clockRow[1]), getDataDouble(clockRow[3]),
                                CoreAppInformationManager.parseLocalDateFromString(clockRow[2]));
                    }

                    updateVisibility();
                }
            }
        }, 100L);
    }

    /**
     * Example: "12.5" gives 12.5, while null, "" or "abc" give 0.0.
     */
    private double getDataDouble(String dataString) {

        double data = 0.0;

        if (dataString != null && !dataString.isEmpty()) {

            try {
                data = Double.parseDouble(dataString);
            } catch (NumberFormatException nfe) {

                //No action needed, data is already 0.0
            }
        }

        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_employee, container, false);

        emptyMessage = view.findViewById(R.id.listEmptyContainer);
        employeeExpandableList = view.findViewById(R.id.employeeExpandableList);
        SearchManager searchManager = null;

        if (getActivity() != null) {

            searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        }

        search = view.findViewById(R.id.search);

        if (searchManager != null) {

            search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        search.setIconifiedByDefault(false);
        search.setOnQueryTextListener(this);
        search.setOnCloseListener(this);

        employeeExpandableList.setAdapter(employeeAdapter);
        // These fields are null unless initListeners ran first, in which case the list gets no
        // such handler.
        employeeExpandableList.setOnItemLongClickListener(onItemLongClickListener);
        employeeExpandableList.setOnGroupCollapseListener(onGroupCollapseListener);
        employeeExpandableList.setOnGroupExpandListener(onGroupExpandListener);

        // isEmpty is set opposite to the adapter's state, so the updateVisibility call below
        // always sees a change and sets all three views.
        isEmpty = !employeeAdapter.isEmpty();
        updateVisibility();

        return view;
    }

    public void initListeners(final FairPickLiteActivity source) {

        // The expanded employee is recorded in the adapter by id, then the optional listener is
        // told.
        onGroupExpandListener = groupPosition -> {

            String employeeId = employeeAdapter.getEmployeeIdAt(groupPosition);

            employeeAdapter.addExpandedEmployee(employeeId);

            if (listener != null) {

                listener.onEmployeeExpanded(employeeId);
            }
        };

        onGroupCollapseListener = groupPosition -> {

            String employeeId = employeeAdapter.getEmployeeIdAt(groupPosition);

            employeeAdapter.removeExpandedEmployee(employeeId);

            if (listener != null) {

                listener.onEmployeeCollapsed(employeeId);
            }
        };

        onItemLongClickListener = (parent, view, position, id) -> {

            int groupPosition = ExpandableListView.getPackedPositionGroup(id);
            final String employeeID = employeeAdapter.getEmployeeIdAt(groupPosition);

            final CoreDateTime dateTime = CoreAppInformationManager.getDateTime();
            Pair<Double, Double> gpsCoordinates = CoreAppInformationManager.getGPS(getContext());

            // The clock status at this moment decides whether the new entry clocks in or out.
            int clockStatus = hourlyManager.getClockStatus(employeeID, dateTime);

            // The entry is read by position: index 4 is the task, 6 the employee id written with
            // the clock entry, and 7 to 16 five name/value list pairs. An empty array shows the
            // no-clock-in failure.
            String[] lastEmployeeEntry = employeeManager.getLastEmployeeEntry(employeeID, dateTime);

            if (lastEmployeeEntry.length > 0) {

                if (checkListValues(lastEmployeeEntry)) {

                    String clockEvent;

                    // A status of STATE_CLOCKED_IN writes a "Clock Out"; any other status writes a "Clock In".
                    if (clockStatus != HourlyDatabaseManager.STATE_CLOCKED_IN) {
                        clockEvent = "Clock In";
                    } else {
                        clockEvent = "Clock Out";
                    }

                    // Names come from indices 7 to 15 and values from 8 to 16, the same pairs
                    // checkListValues validated.
                    String[] currentListNames = {lastEmployeeEntry[7], lastEmployeeEntry[9], lastEmployeeEntry[11],
                            lastEmployeeEntry[13], lastEmployeeEntry[15]};
                    String[] currentListValues = {lastEmployeeEntry[8], lastEmployeeEntry[10], lastEmployeeEntry[12],
                            lastEmployeeEntry[14], lastEmployeeEntry[16]};

                    // A negative result counts as a failed write. Only a non-negative one adds the
                    // event on the UI thread, with data 0 and the time read before the write.
                    long writeResult = hourlyManager.writeClockEntry(lastEmployeeEntry[6], gpsCoordinates.first,
                            gpsCoordinates.second, CoreAppInformationManager.getDeviceID(getContext()),
                            lastEmployeeEntry[4], currentListNames, currentListValues, clockEvent);

                    if (writeResult >= 0) {

                        source.runOnUiThread(() -> employeeAdapter.addEmployeeEvent(lastEmployeeEntry[6], lastEmployeeEntry[4],
                                clockEvent, 0, dateTime));

                    } else {
                        source.showFailure();
                    }

                } else {
                    source.showFailure();
                }

            } else {
                source.showFailure(getString(R.string.g_no_clock_in));
            }
            // Returning true consumes the long press for every outcome, including failures.
            return true;
        };
    }

    /**
     * Checks to see if the contents of the last employee entry is valid.
     *
     * @param lastEmployeeEntry The last employee entry
     * @return True if the entry is valid, false otherwise
     */
    private boolean checkListValues(String[] lastEmployeeEntry) {

        String task = lastEmployeeEntry[4];

        if (taskLibrary.hasTask(task)) {

            String listName;
            String listValue;
            boolean isValid = true;

            // Pair i sits at 7+2i and 8+2i, so i = 2 checks indices 11 and 12. Pairs with a null
            // or empty name are ignored, and every other pair must exist in the task library for
            // the entry to be valid.
            for (int i = 0; i < 5; i++) {

                listName = lastEmployeeEntry[7 + (i * 2)];
                listValue = lastEmployeeEntry[8 + (i * 2)];

                if (listName != null && !listName.isEmpty()) {

                    if (!taskLibrary.hasTaskListName(task, listName) ||
                            !taskLibrary.hasTaskListValue(task, listName, listValue)) {

                        isValid = false;
                    }
                }
            }

            return isValid;

        } else {
            // An unknown task rejects the entry without checking its lists.
            return false;
        }
    }

    /**
     * Switches visibility between empty message and employee data
     */
    private void updateVisibility() {

        // Null checks let the delayed population call this before onCreateView has found the
        // views.
        if (employeeAdapter.isEmpty() && !isEmpty) {

            if (employeeExpandableList != null) {
                employeeExpandableList.setVisibility(View.GONE);
            }

            if (emptyMessage != null) {
                emptyMessage.setVisibility(View.VISIBLE);
            }

            if (search != null) {
                search.setVisibility(View.INVISIBLE);
            }

            isEmpty = true;

        } else if (isEmpty && !employeeAdapter.isEmpty()) {

            if (employeeExpandableList != null) {
                employeeExpandableList.setVisibility(View.VISIBLE);
            }

            if (emptyMessage != null) {
                emptyMessage.setVisibility(View.INVISIBLE);
            }

            if (search != null) {
                search.setVisibility(View.VISIBLE);
            }

            isEmpty = false;
        }
    }

    /**
     * Returning false keeps SearchView's default close behaviour.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Filtering runs on every text change; returning false leaves SearchView's default action
        // in place.
        employeeAdapter.filterData(newText);

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        employeeAdapter.filterData(query);

        return false;
    }

    private String notNull(String text) {

        return text == null ? "" : text;
    }

    public EmployeeSummaryAdapter getEmployeeAdapter() {

        return employeeAdapter;
    }

    public void setListener(EmployeeExpandedListener listener) {

        this.listener = listener;
    }

    /**
     * Lets the host follow expansion by employee id; the adapter records expansion and collapse
     * whether or not a listener is set.
     */
    public interface EmployeeExpandedListener {

        void onEmployeeExpanded(String employeeId);

        void onEmployeeCollapsed(String employeeId);
    }

    public void setTaskLibrary(CoreTaskLibrary library) {

        taskLibrary = library;
    }
}
