/*
 * Renders a four-column table of data events: event name, employee name, task name and 12-hour
 * time, each cell as a newly built padded TextView. setSortComparatorIndex picks one of four
 * comparators from an EventComparatorLibrary, stored in column order, and flips the library's
 * sortAscending flag when the same index is chosen twice. getCellView sorts the event list in
 * place before reading each row, so rows appear in the chosen order.
 */
package net.meltario.weightscalentep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableDataAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.meltario.weightscalentep.view.dataFragment.DataTableEvent;
import net.meltario.weightscalentep.view.dataFragment.EventComparatorLibrary;

public class TaskTableAdapter extends TableDataAdapter<DataTableEvent> {

    private ArrayList<DataTableEvent> events;
    /**
     * -1 means no sort has been chosen; until then rows keep the order they were given.
     */
    private int sortComparatorIndex = -1;
    private EventComparatorLibrary comparatorLibrary = new EventComparatorLibrary();
    /**
     * Indices 0 to 3 line up with columns 0 to 3 in getCellView, so index n sorts by the column
     * drawn at n.
     */
    private List<Comparator<DataTableEvent>> eventComparators = new ArrayList<>();


    public TaskTableAdapter(Context context, ArrayList<DataTableEvent> data){
        super(context, data);
        eventComparators.add(comparatorLibrary.eventComparator);
        eventComparators.add(comparatorLibrary.nameComparator);
        eventComparators.add(comparatorLibrary.taskComparator);
        eventComparators.add(comparatorLibrary.timeComparator);

        // events refers to the caller's list itself, so the in-place sort here also reorders that
        // list.
        this.events = data;
    }

    /**
     * Choosing the same index again flips direction, and a new index resets to ascending: picking
     * 1, 1, then 2 gives ascending, descending, ascending. The index is not range-checked; a value
     * other than -1 outside 0 to 3 makes the lookup in getCellView throw.
     */
    public void setSortComparatorIndex(int sortComparatorIndex) {
        if(this.sortComparatorIndex == sortComparatorIndex){
            comparatorLibrary.sortAscending = !comparatorLibrary.sortAscending;
        } else{
            this.sortComparatorIndex = sortComparatorIndex;
            comparatorLibrary.sortAscending = true;
        }
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parent){

        // The sort runs on every cell request before the row is read, so rowIndex always refers to
        // the current order, at the cost of one full sort per cell.
        if(sortComparatorIndex != -1) {
            if(eventComparators != null){
                Collections.sort(events, eventComparators.get(sortComparatorIndex));
            }
        }

        DataTableEvent event = events.get(rowIndex);
        if(event != null) {
            if(columnIndex == 0) {
                return renderEvent(event);
            }
            if(columnIndex == 1){
                return renderName(event);
            }
            if(columnIndex == 2){
                return renderTask(event);
            }
            if(columnIndex == 3){
                return renderTime(event);
            }
        }
        // Columns past 3, or a null event, yield no view.
        return null;
    }

    private View renderTask(DataTableEvent event){
        TextView textView = getFormattedTextView();
        textView.setText(event.taskName);
        return textView;
    }

    private View renderName(DataTableEvent event){
        TextView textView = getFormattedTextView();
        textView.setText(event.employeeName);
        return textView;
    }

    private View renderTime(DataTableEvent event){
        TextView textView = getFormattedTextView();
        textView.setText(event.dateTime.getCurrent12HrTime());
        return textView;
    }

    private View renderEvent(DataTableEvent event){
        TextView textView = getFormattedTextView();

        textView.setText(event.eventName);

        return textView;
    }

    /**
     * A new view is made for each cell with no reuse; padding is in pixels and the text size in
     * scaled pixels.
     */
    private TextView getFormattedTextView(){
        TextView textView = new TextView(getContext());
        textView.setPadding(20, 10, 20, 10);
        textView.setTextSize(14);
        return textView;
    }

    /**
     * Hands out the live list, so changes made by the caller affect which comparator each index
     * selects.
     */
    public List<Comparator<DataTableEvent>> getComparators(){
        return eventComparators;
    }
}
