/*
 * Supplies the two setup tabs, containers at position 0 and the task list at 1. Both fragments are
 * created once in the constructor and handed out again for their positions. saveSelections asks
 * each fragment to save, and any position past 1 also gets the task-list fragment.
 */
package net.meltario.weightscalentep.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.meltario.weightscalentep.view.ContainerSelectFragment;
import net.meltario.weightscalentep.view.EditListFragment;

public class SetupPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Set by the caller and returned by getCount as is, even though only two distinct fragments
     * exist.
     */
    private int mNumOfTabs;

    private ContainerSelectFragment editContainerTab;
    private EditListFragment editTaskTab;

    public SetupPageAdapter(FragmentManager fm, int NumOfTabs){
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
        this.editContainerTab = new ContainerSelectFragment();
        this.editTaskTab = new EditListFragment();
    }

    /**
     * Calls both fragments in turn, whether or not the user has opened the second tab.
     */
    public void saveSelections(){
        editContainerTab.saveSelections();
        editTaskTab.saveSelections();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0:
                return editContainerTab;
            case 1:
               return editTaskTab;
            default:
                return editTaskTab;
        }
    }
}
