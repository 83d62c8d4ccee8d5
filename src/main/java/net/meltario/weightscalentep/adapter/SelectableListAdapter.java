/*
 * Shows a caller-supplied list of strings and tracks a set of selected row positions, drawing
 * selected rows with a highlighted background. Selection is stored by position, so remove shifts
 * the stored positions to follow their rows and setData clears them. The same list object backs
 * the ArrayAdapter superclass and is also edited directly here, so changes are visible to the
 * caller that owns it.
 */
package net.meltario.weightscalentep.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.meltario.weightscalentep.R;

public class SelectableListAdapter extends ArrayAdapter<String> {

    /**
     * The same instance given to super, so editing it here changes what the ArrayAdapter counts
     * and returns.
     */
    private List<String> values;
    private Context context;
    private LayoutInflater inflater;
    private Set<Integer> selectedIndexes;

    public SelectableListAdapter(Context context, int resource, List<String> values) {
        super(context, resource, values);
        this.context = context;
        this.values = values;
        this.selectedIndexes = new HashSet<>();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_text, null);
        }
        TextView rowView = convertView.findViewById(R.id.text1);
        Resources resources = context.getResources();
        // Both branches set white text; only the background shows the selection.
        if(selectedIndexes.contains(position)){
            rowView.setBackground(resources.getDrawable(net.meltario.core.R.drawable.shape_green_rect_white_border));
            rowView.setTextColor(resources.getColor(R.color.colorWhite));
        } else {
            rowView.setTextColor(resources.getColor(R.color.colorWhite));
            rowView.setBackground(resources.getDrawable(net.meltario.core.R.drawable.shape_black_rect_green_border));
        }
        rowView.setText(values.get(position));
        return convertView;
    }

    /**
     * Removes by value from the shared list. Selected positions are moved to follow their rows.
     */
    @Override
    public void remove(String object) {
        // indexOf and remove both act on the first equal string. With selection {1, 3, 4} and
        // index 3 removed, the result is {1, 3}: 1 stays, 3 is dropped and 4 moves to 3. If the
        // string is absent, the selection is unchanged.
        int index = values.indexOf(object);
        values.remove(object);
        if (index >= 0) {
            Set<Integer> shifted = new HashSet<>();
            for (int i : selectedIndexes) {
                if (i < index) {
                    shifted.add(i);
                } else if (i > index) {
                    shifted.add(i - 1);
                }
            }
            selectedIndexes = shifted;
        }
        notifyDataSetChanged();
    }

    public Set<Integer> getSelectedIndexes(){
        // Returns a copy, so callers cannot change the selection except through the methods below.
        return new HashSet<>(selectedIndexes);
    }

    /**
     * Positions are not checked against the list size.
     */
    public void toggleSelection(int i){
        selectView(i, !selectedIndexes.contains(i));
    }

    public void selectView(int i, boolean value){
        if(value){
            selectedIndexes.add(i);
        } else {
            selectedIndexes.remove(i);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount(){
        return selectedIndexes.size();
    }

    public void setData(List<String> data){
        // Selection is cleared first because the old positions do not refer to the new rows.
        selectedIndexes.clear();
        values.clear();
        values.addAll(data);
        notifyDataSetChanged();
    }
}
