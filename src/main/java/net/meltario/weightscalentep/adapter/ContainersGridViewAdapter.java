/*
 * Presents the enabled containers in a grid, keeps one selected position, and reports selection
 * changes to an optional callback. The constructor builds a name list with duplicates removed,
 * optionally drops standard-tare containers, and may preselect the first entry. The selection
 * moves by tapping a cell, selectNext, trySelect or deselect. setSelectedEmployee decides whose
 * individual tares the cells show, and setSelectedWeight stores a weight as the selected
 * container's individual tare for a given employee. Refreshes go through the overridden
 * notifyDataSetChanged, which posts the real refresh to the activity's UI thread.
 */
package net.meltario.weightscalentep.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.meltario.employeeManagement.container.ContainerLibrary;
import net.meltario.employeeManagement.container.ContainerSettingsManager;
import net.meltario.unitManagement.MassUnit;
import net.meltario.unitManagement.UnitSettingsManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;

/*
 * This adapter is for display the containers in a GridView with information about each container (
 * name, tare, recorded tares, etc.)
 */
public class ContainersGridViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ContainerSettingsManager containerSettings;
    private ContainerLibrary containerLibrary;
    private Resources resources;
    private String[] containerNames;
    private ContainerSelectedCallback callback;

    /**
     * -1 means no selection; getView, selectNext and setSelectedWeight all treat it as outside the
     * valid range.
     */
    private int selectedContainerIndex = -1;
    /**
     * Empty means no employee is chosen, and getView then shows the individual label for every
     * non-standard container.
     */
    private String selectedEmployeeID = "";
    private UnitSettingsManager unitSettings;
    private FairPickLiteActivity activity;

    public ContainersGridViewAdapter(boolean selectFirst, boolean excludeStandard, FairPickLiteActivity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.containerLibrary = activity.getContainerLibrary();
        this.containerSettings = activity.getContainerSettings();
        ArrayList<String> list = new ArrayList<>();
        String[] allContainers = containerLibrary.getEnabledContainers(containerSettings);
        for(String s : allContainers){
            // The contains check keeps only the first occurrence of a name, so enabled names A, B,
            // A become A, B; names are unique after this loop.
            if(!list.contains(s)){
                if(excludeStandard && containerLibrary.isStandardTare(s)){
                    continue;
                }
                list.add(s);
            }
        }
        containerNames = list.toArray(new String[0]);
        resources = activity.getResources();
        this.unitSettings = activity.getUnitSettings();
        // With no containers the index stays -1 even when selectFirst is set.
        if(selectFirst && containerNames.length > 0){
            selectedContainerIndex = 0;
        }
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return containerNames.length;
    }

    @Override
    public String getItem(int i) {
        return containerNames[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.container_grid_item, null);
        }
        TextView contName = (TextView) view.findViewById(R.id.container_name);
        TextView tare = (TextView) view.findViewById(R.id.container_tare);
        TextView unit = (TextView)view.findViewById(R.id.container_tare_label);
        ImageView tracked = view.findViewById(R.id.tracked);
        RelativeLayout layout = (RelativeLayout) view;

        String containerName = containerNames[i];
        MassUnit u = unitSettings.getCurrentMassUnits();
        contName.setText(containerName);
        if(containerLibrary.isStandardTare(containerName)){
            double tareVal = containerLibrary.getTare(containerName, u);
            tare.setText(String.format(Locale.US, "%.2f %s", tareVal, u.getName(resources)));
            unit.setVisibility(View.VISIBLE);
        } else {
            // The tare is looked up for the currently chosen employee, so changing the employee
            // changes what every non-standard cell shows.
            double indTare = containerSettings.getIndivTare(selectedEmployeeID, containerName);
            // -9999.0 means no tare has been recorded
            if(indTare == ContainerSettingsManager.NO_TARE || selectedEmployeeID.isEmpty()) {
                tare.setText(resources.getString(R.string.g_individual));
                unit.setVisibility(View.INVISIBLE);
            } else {
                tare.setText(String.format(Locale.US, "%.2f %s", indTare, u.getName(resources)));
                unit.setVisibility(View.VISIBLE);
            }
        }
        // Only the cell at selectedContainerIndex gets the highlighted background; every other
        // cell gets the normal one, which also resets recycled views.
        if(i == selectedContainerIndex){
            layout.setBackground(resources.getDrawable(net.meltario.core.R.drawable.shape_green_rect_white_border));
        } else {
            layout.setBackground(resources.getDrawable(net.meltario.core.R.drawable.shape_black_rect_green_border));
        }
        if(containerLibrary.isTracked(containerName)){
            tracked.setVisibility(View.VISIBLE);
        } else {
            tracked.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on each bind so it captures this cell's position i. It calls
        // the superclass refresh directly because click handlers already run on the UI thread.
        view.setOnClickListener(view1 -> {
            selectedContainerIndex = i;
            if(callback != null){
                callback.onContainerSelected(containerNames[i]);
            }
            super.notifyDataSetChanged();
        });
        return view;
    }

    public void setSelectedEmployee(String employeeId){
        selectedEmployeeID = employeeId;
        notifyDataSetChanged();
    }

    /**
     * The tare is stored under the employeeID argument, not selectedEmployeeID. Nothing is stored
     * when no container is selected.
     */
    public void setSelectedWeight(String employeeID, double weight){
        //assume we are trying to tare a container right now
        if(selectedContainerIndex >= 0 && selectedContainerIndex < containerNames.length) {
            String containerName = containerNames[selectedContainerIndex];
            containerSettings.setIndivTare(employeeID, containerName, weight);
            notifyDataSetChanged();
        }
    }

    //select the next container, wrapping around to the first one after the last
    public void selectNext(){
        if(containerNames.length == 0){
            return;
        }
        // From -1 this gives 0. With three containers, index 2 becomes 3 and wraps to 0.
        selectedContainerIndex = selectedContainerIndex + 1;
        if(selectedContainerIndex >= containerNames.length){
            selectedContainerIndex = 0;
        }
        if(callback != null){
            callback.onContainerSelected(containerNames[selectedContainerIndex]);
        }
        notifyDataSetChanged();
    }

    //select the container (if possible) whose name matches the given code
    public boolean trySelect(String code){
        int index = -1;
        // Names were made unique in the constructor, so at most one index can match.
        for(int i = 0; i < containerNames.length; i++){
            if(containerNames[i].equals(code)) {
                index = i;
            }
        }
        if(index != -1){
            selectedContainerIndex = index;
            // The refresh is posted to the UI thread, but the callback below runs on the caller's
            // thread.
            activity.runOnUiThread(this::notifyDataSetChanged);
            if(callback != null){
                callback.onContainerSelected(containerNames[selectedContainerIndex]);
            }
            return true;
        }
        return false;
    }

    public void deselect(){
        selectedContainerIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh except the click handler's goes through here, so adapter state can be
        // changed from any thread while the view update runs on the UI thread.
        activity.runOnUiThread(() -> super.notifyDataSetChanged());
    }

    public void setCallback(ContainerSelectedCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the name of the newly selected container after a tap, selectNext or a successful
     * trySelect; deselect does not call it.
     */
    public interface ContainerSelectedCallback {
        void onContainerSelected(String containerName);
    }
}
