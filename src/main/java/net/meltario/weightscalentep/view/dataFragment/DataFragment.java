/*
 * Shows a sortable table of the day's time-clock and piece events, limited to the last
 * NUM_DATA_ROWS by time. The table and its data can be ready in either order. onCreateView
 * inflates the layout and calls setupTable, which does nothing until beginDataPopulation has
 * created the TaskTableAdapter. beginDataPopulation calls setupTable again if the table already
 * exists. setupTable sets header titles, per-column comparators and a header click listener that
 * changes the adapter's sort column, then starts sorted on time. The inflated view is cached for
 * reuse only when it was built with an adapter present.
 */
package net.meltario.weightscalentep.view.dataFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.listeners.TableHeaderClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.employeeManagement.hourly.HourlyDatabaseManager;
import net.meltario.employeeManagement.piece.PieceDatabaseManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;
import net.meltario.weightscalentep.adapter.TaskTableAdapter;

/*
 * The DataFragment is responsible for showing the user an overview of the events
 * that occured during the day.
 * This includes when the employee clocked in, when they weighed in, and when they clocked out
 */
 
public class DataFragment extends Fragment {

    /**
     * Example: 65 events for the day leave 50 rows, after the 15 that sort first by time are
     * removed.
     */
    private static final int NUM_DATA_ROWS = 50; //Maximum amount of rows to display on the table

    private SortableTableView<DataTableEvent> table;
    /**
     * Records which table already has the header listener, since setupTable can run more than once
     * for the same table.
     */
    private SortableTableView<DataTableEvent> listenedTable;
    private RelativeLayout listEmptyContainer;
    private TaskTableAdapter tableAdapter;
    /**
     * Set only when an adapter existed at inflation time, so a view built without data is inflated
     * again on the next call.
     */
    private View completedView;

    //Initializes the table with the columns that will be used
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //Avoid redrawing the view if it has already been drawn and memory wasn't freed
        if(completedView != null) {
            // Returns the earlier view with its populated table instead of inflating a new one.
            return completedView;
        }
        View result = inflater.inflate(R.layout.fragment_data, container, false);
        listEmptyContainer = result.findViewById(R.id.listEmptyContainer);
        table = result.findViewById(R.id.tableView);
        setupTable();
        // The empty message is only shown when an adapter exists and is empty. Without an
        // adapter both views keep their layout visibility.
        if(tableAdapter != null){
            if(tableAdapter.isEmpty()){
                table.setVisibility(View.GONE);
                listEmptyContainer.setVisibility(View.VISIBLE);
            }
            completedView = result;
        }
        return result;
    }

    //Generates the table rows
    private void setupTable() {
        if(tableAdapter != null){
            // Four weight units, one for each header column defined below.
            TableColumnWeightModel columnModel = new TableColumnWeightModel(4);
            table.setColumnModel(columnModel);
            //These strings are the titles of the first four columns. Internationalized.
            SimpleTableHeaderAdapter simpleHeaderAdapter = new SimpleTableHeaderAdapter(
                    getActivity(),
                    new String[]{getString(R.string.g_event),
                            getString(R.string.g_name),
                            getString(R.string.g_task),
                            getString(R.string.g_time)});
            if (getActivity() != null) {
                simpleHeaderAdapter.setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.colorWhite));
            }
            table.setHeaderAdapter(simpleHeaderAdapter);
            // setupTable runs from both onCreateView and beginDataPopulation; without this check
            // the same table would receive a second listener on the second call.
            if(listenedTable != table) {
                listenedTable = table;
                table.addHeaderClickListener(new TableHeaderClickListener() {
                @Override
                public void onHeaderClicked(int columnIndex) {
                    if(tableAdapter != null){
                        // Column indexes follow the header order: 0 event, 1 name, 2 task, 3 time.
                        tableAdapter.setSortComparatorIndex(columnIndex);
                    }
                    table.refreshDrawableState();
                }
                });
            }
            table.setDataAdapter(tableAdapter);
            if(listEmptyContainer != null) {
                // Unlike onCreateView, this sets both views in each case, so the right one shows
                // whichever way the data arrives.
                table.setVisibility(tableAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                listEmptyContainer.setVisibility(tableAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
            List<Comparator<DataTableEvent>> comparatorList = tableAdapter.getComparators();
            // Comparator i from the adapter is assigned to column i, so the adapter's list order
            // must match the header order.
            for(int i = 0; i < comparatorList.size(); i++){
                table.setColumnComparator(i, comparatorList.get(i));
            }
            // Index 3 is the time column, so the table starts sorted by time.
            tableAdapter.setSortComparatorIndex(3);
        }
    }

    //Populate the table with rows.
    public void beginDataPopulation(final HourlyDatabaseManager databaseManager,
                                            final PieceDatabaseManager pieceManager,
                                            final EmployeeLibrary library,
                                            final FairPickLiteActivity activity) {
        // Runs 50 ms later on the calling thread's looper; the table may not exist yet, which is
        // why setupTable is called only when it does.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<DataTableEvent> events = new ArrayList<>();
                String [][] timeClocks = databaseManager.getAllTimeClocks(
                        CoreAppInformationManager.getDateTime());
                String [][] pieceEntries = pieceManager.getAllPieceEntries(
                        CoreAppInformationManager.getDateTime());
                addEvents(timeClocks, events, library);
                addEvents(pieceEntries, events, library);
                // A fresh EventComparatorLibrary has sortAscending false, so this compares
                // dateTime values unchanged and orders events by CoreDateTime's natural order.
                Collections.sort(events, new EventComparatorLibrary().timeComparator);
                // Removing at index 0 drops the events that sort first, which keeps the last
                // NUM_DATA_ROWS.
                while(events.size() > NUM_DATA_ROWS){
                    events.remove(0);
                }
                // Replaces any previous adapter; each population builds a new list from the
                // current date's records.
                tableAdapter = new TaskTableAdapter(activity, events);
                if(table != null) {
                    setupTable();
                }
            }
        }, 50);
    }

    //Adds the given entry to the table
    private void addEvents(String[][] entries, ArrayList<DataTableEvent> events,
                   EmployeeLibrary library) {
        for(String[] event : entries){
            // Time-clock and piece rows share one column layout: 1 event name, 6 employee id
            // resolved to a display name, 4 task, and 2 date-time text.
            events.add(new DataTableEvent(
                    event[1], library.getDisplayNameOfID(event[6]),
                    event[4],
                    CoreAppInformationManager.parseLocalDateFromString(event[2])));
        }
    }
}
