/*
 * Shows every container from the library as a list row with its name, its tare in the current mass
 * unit or an individual label, a checkbox and a tracked icon. The constructor copies each
 * container's enabled flag into a local array. Checkbox changes edit only that array, and nothing
 * reaches the container settings until saveSelections writes every flag back, so a caller must
 * call saveSelections to keep the user's edits.
 */
package net.meltario.weightscalentep.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import net.meltario.employeeManagement.container.ContainerLibrary;
import net.meltario.employeeManagement.container.ContainerSettingsManager;
import net.meltario.unitManagement.MassUnit;
import net.meltario.unitManagement.UnitSettingsManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;

/**
 * Adapter to display information about containers in a ListView
 */

public class ContainerSelectAdapter extends BaseAdapter {
    private ContainerSettingsManager containerSettings;
    private ContainerLibrary containerLibrary;
    private UnitSettingsManager unitSettings;
    /**
     * containerNames and containerSelected are parallel arrays indexed by list position; both are
     * fixed at construction, so containers added to the library afterwards do not appear.
     */
    private String [] containerNames;
    private boolean [] containerSelected;
    private Resources resources;

    private LayoutInflater inflater;

    public ContainerSelectAdapter(FairPickLiteActivity context){
        this.containerSettings = context.getContainerSettings();
        this.containerLibrary = context.getContainerLibrary();
        this.unitSettings = context.getUnitSettings();
        this.resources = context.getResources();
        containerNames = containerLibrary.getContainers();
        containerSelected = new boolean[containerNames.length];
        for(int i = 0; i < containerNames.length; i++){
            containerSelected[i] = containerSettings.getContainerEnabled(containerNames[i]);
        }
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notifyDataSetChanged();
    }

    /**
     * Writes a flag for every name, unchanged ones included, pairing each name with the same index
     * in containerSelected.
     */
    public void saveSelections(){
        for(int i = 0; i < containerNames.length; i++){
            containerSettings.setContainerEnabled(containerNames[i], containerSelected[i]);
        }
    }

    @Override
    public int getCount() {
        return containerNames.length;
    }

    @Override
    public Object getItem(int i) {
        return containerNames[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = inflater.inflate(R.layout.list_item_container, null);
        }
        MassUnit unit = unitSettings.getCurrentMassUnits();
        TextView containerName = (TextView)view.findViewById(R.id.name);
        TextView tare = (TextView)view.findViewById(R.id.tare);
        CheckBox selected = (CheckBox)view.findViewById(R.id.selected);
        ImageView tracked = view.findViewById(R.id.tracked);
        final String currentContainerName = containerNames[i];
        containerName.setText(currentContainerName);
        // A standard-tare container shows its fixed tare converted to the current unit with two
        // decimals, so a tare of 1.5 reads "1.50" followed by the unit name; other containers show
        // the individual label instead of a number.
        if(containerLibrary.isStandardTare(currentContainerName)){
            double tareVal = containerLibrary.getTare(currentContainerName, unit);
            tare.setText(String.format(Locale.US, "%.2f %s", tareVal, unit.getName(resources)));
        } else {
            tare.setText(resources.getString(R.string.g_individual));
        }
        // A recycled row still carries the listener bound to its previous position, so it is
        // removed first; otherwise setChecked would fire it and write this row's state into the
        // old position's flag.
        selected.setOnCheckedChangeListener(null);
        selected.setChecked(containerSelected[i]);
        // The lambda captures this row's index i, so a toggle updates only that slot of
        // containerSelected.
        selected.setOnCheckedChangeListener((compoundButton, b) -> {
            containerSelected[i] = b;
            notifyDataSetChanged();
        });
        if(containerLibrary.isTracked(currentContainerName)){
            tracked.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's layout space in rows for untracked
            // containers.
            tracked.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
