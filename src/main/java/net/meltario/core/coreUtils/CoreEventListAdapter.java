/*
 * A RecyclerView adapter that lists event ContentValues, lets the user select rows by tapping
 * them, and removes the selected rows with animated updates. The constructor stamps each event
 * with a display number. onBindViewHolder fills a row from its event and picks its background from
 * the shared selectedIndexes map. A tap toggles that map for the row and rebinds it.
 * removeSelectedEvents collects the selection through getSelectedEvents, builds a shorter list,
 * dispatches the diff and adds the removed events to deletedEvents, which callers can read
 * alongside getEvents.
 */
package net.meltario.core.coreUtils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meltario.core.R;
import net.meltario.core.databaseManagment.CoreDatabaseEvent;

public class CoreEventListAdapter extends RecyclerView.Adapter<CoreEventListAdapter.ViewHolder> {
    /**
     * Key under which each event stores its zero-based display number; onBindViewHolder shows it
     * plus one.
     */
    private static final String TAG_TEMP_POSITION = "tempPosition";

    private List<ContentValues> events;
    /**
     * Collects events across every removeSelectedEvents call; nothing shown here clears it.
     */
    private List<ContentValues> deletedEvents = new ArrayList<>();
    /**
     * Maps adapter position to selection state; a missing key reads as false, so only toggled rows
     * are present.
     */
    private SparseBooleanArray selectedIndexes = new SparseBooleanArray();

    private Drawable selectedBackground;
    private Drawable unselectedBackground;

    private CoreSelectEventsDialog.DataDisplayer dataDisplayer;
    private Context context;

    @SuppressWarnings("unchecked")
    public CoreEventListAdapter(Drawable selectedBackground, Drawable unselectedBackground, List<ContentValues> events, CoreSelectEventsDialog.DataDisplayer dataDisplayer, boolean reverseNumbering, Context context) {
        this.selectedBackground = selectedBackground;
        this.unselectedBackground = unselectedBackground;
        this.events = events;

        // This loop writes TAG_TEMP_POSITION into the caller's own ContentValues objects. With
        // reverseNumbering and 3 events the values are 2, 1, 0; otherwise they are 0, 1, 2.
        int count = events.size();

        for(int index = 0; index < count; index++){
            if(reverseNumbering){
                events.get(index).put(TAG_TEMP_POSITION, count - index - 1);
            }else{
                events.get(index).put(TAG_TEMP_POSITION, index);
            }
        }

        this.dataDisplayer = dataDisplayer;
        this.context = context;
    }

    public List<ContentValues> getSelectedEvents(){
        int count = events.size();
        List<ContentValues> selected = new ArrayList<>();

        for(int index = 0; index < count; index ++){
            // Indexes are checked only up to events.size(), and the result keeps list order rather
            // than tap order.
            boolean isSelected = selectedIndexes.get(index);

            if(isSelected){
                selected.add(events.get(index));
            }
        }

        return selected;
    }

    public void removeSelectedEvents(){
        List<ContentValues> selected = getSelectedEvents();

        // Cleared because removal shifts positions, so any surviving entries would point at the
        // wrong rows.
        selectedIndexes.clear();

        List<ContentValues> dest = new ArrayList<>(events);

        for(ContentValues item : selected){
            // remove(Object) drops the first element equal to item, and each removed event is kept
            // in deletedEvents.
            dest.remove(item);
            deletedEvents.add(item);
        }

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new EventDiffUtilCallback(events, dest));

        // events still holds the old list while the updates are dispatched; it is replaced only on
        // the next line.
        diffResult.dispatchUpdatesTo(this);

        events = dest;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event, parent, false);
        TextView textCount = root.findViewById(R.id.textData);
        TextView textTime = root.findViewById(R.id.textTime);
        TextView textDate = root.findViewById(R.id.textDate);
        TextView textTaskName = root.findViewById(R.id.textTaskName);
        TextView textListValues = root.findViewById(R.id.textListValues);
        TextView textIndex = root.findViewById(R.id.textIndex);
        View backgroundView = root.findViewById(R.id.viewEvent);

        return new ViewHolder(root, textCount, textTime, textDate, textTaskName, textListValues, textIndex, backgroundView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContentValues event = events.get(position);
        CoreDateTime time = CoreAppInformationManager.parseDateFromString(CoreContentValueUtils.getParsableTime(event));
        String taskName = CoreContentValueUtils.getTaskName(event);
        boolean isFirst = true;
        StringBuilder listValues = new StringBuilder();

        View.OnClickListener onClickListener = view -> {
            // Read when the click happens rather than taken from the bound position, so the toggle
            // follows the row after earlier removals shift it.
            int clickedPosition = holder.getAdapterPosition();

            boolean toggledValue = !selectedIndexes.get(clickedPosition, false);
            selectedIndexes.put(clickedPosition, toggledValue);

            // Rebinding this one row is what applies the new background chosen in
            // onBindViewHolder.
            notifyItemChanged(clickedPosition);
        };

        holder.backgroundView.setOnClickListener(onClickListener);
        holder.textIndex.setOnClickListener(onClickListener);
        holder.textCount.setOnClickListener(onClickListener);
        holder.textDate.setOnClickListener(onClickListener);
        holder.textTime.setOnClickListener(onClickListener);
        holder.textTaskName.setOnClickListener(onClickListener);
        holder.textListValues.setOnClickListener(onClickListener);

        // Joins the non-empty values of these keys with newlines; for example, values "a", null
        // and "b" give "a\nb".
        for(String key : CoreDatabaseEvent.listValueIndexes) {
            String value = event.getAsString(key);

            if (value != null && !value.isEmpty()) {
                if(isFirst){
                    isFirst = false;
                }else{
                    listValues.append("\n");
                }

                listValues.append(value);
            }
        }

        // Both branches are needed because holders are recycled and may still show a previous
        // row's background.
        if(selectedIndexes.get(position)){
            holder.backgroundView.setBackground(selectedBackground);
        }else{
            holder.backgroundView.setBackground(unselectedBackground);
        }

        // With reverseNumbering and 3 events, the first row stores 2 and so shows 3, and the last
        // row shows 1.
        holder.textIndex.setText(String.valueOf(event.getAsInteger(TAG_TEMP_POSITION) + 1));
        holder.textCount.setText(dataDisplayer.getDataView(event));
        holder.textDate.setText(time.getCurrentDate());
        holder.textTime.setText(time.getCurrentTime());
        holder.textListValues.setText(listValues.toString());
        holder.textTaskName.setText(taskName);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public List<ContentValues> getDeletedEvents() {
        return deletedEvents;
    }

    public List<ContentValues> getEvents() {
        return events;
    }

    /**
     * Holds the views found once in onCreateViewHolder, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView textCount;
        TextView textTime;
        TextView textDate;
        TextView textTaskName;
        TextView textListValues;
        TextView textIndex;

        View backgroundView;

        ViewHolder(@NonNull View itemView, TextView textCount, TextView textTime, TextView textDate, TextView textTaskName, TextView textListValues, TextView textIndex, View backgroundView) {
            super(itemView);

            this.textCount = textCount;
            this.textTime = textTime;
            this.textDate = textDate;
            this.textTaskName = textTaskName;
            this.textListValues = textListValues;
            this.backgroundView = backgroundView;
            this.textIndex = textIndex;
        }
    }
}
