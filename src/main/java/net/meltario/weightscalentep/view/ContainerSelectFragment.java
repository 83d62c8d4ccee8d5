package net.meltario.weightscalentep.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;
import net.meltario.weightscalentep.adapter.ContainerSelectAdapter;

/**
 * This fragment contains the container selector screen.
 */
public class ContainerSelectFragment extends Fragment {

    /**
     * Created in onCreateView only while attached to an activity; saveSelections needs it set
     * first.
     */
    private ContainerSelectAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_edit_container, container, false);

        // The host activity must be a FairPickLiteActivity, or this cast throws
        // ClassCastException.
        if (getActivity() != null) {
            adapter = new ContainerSelectAdapter((FairPickLiteActivity) getActivity());
        }

        ListView containerList = view.findViewById(R.id.container_list);
        containerList.setAdapter(adapter);

        return view;
    }

    /**
     * This function saves the user's checkbox settings contained in the adapter
     */
    public void saveSelections() {

        // Call only after onCreateView has created the adapter, since the user's choices live
        // there.
        adapter.saveSelections();
    }
}
