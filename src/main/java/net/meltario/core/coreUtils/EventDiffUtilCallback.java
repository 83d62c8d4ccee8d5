/*
 * Tells RecyclerView's DiffUtil how two lists of event rows differ, using the list sizes and a
 * comparison at each pair of positions. An item counts as the same only when its ContentValues
 * equals the new one in every key and value, so an edited event shows as a removal plus an
 * insertion.
 */
package net.meltario.core.coreUtils;

import android.content.ContentValues;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Diffs two event lists for CoreEventListAdapter. Events are matched by their stored values.
 */
public class EventDiffUtilCallback extends DiffUtil.Callback {
    private final List<ContentValues> oldEvents;
    private final List<ContentValues> newEvents;

    public EventDiffUtilCallback(List<ContentValues> oldEvents, List<ContentValues> newEvents) {
        this.oldEvents = oldEvents;
        this.newEvents = newEvents;
    }

    @Override
    public int getOldListSize() {
        return oldEvents.size();
    }

    @Override
    public int getNewListSize() {
        return newEvents.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldEvents.get(oldItemPosition).equals(newEvents.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity already demands full equality, so contents are equal whenever items are, and
        // DiffUtil never reports an in-place change.
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
