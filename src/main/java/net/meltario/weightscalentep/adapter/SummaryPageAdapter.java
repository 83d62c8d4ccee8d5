/*
 * Supplies a pager with three page fragments: a task page at position 0, an employee page at 1 and
 * a data page at 2. The constructor builds all three once, feeding each the managers and libraries
 * the host activity exposes, and getItem hands back those same instances instead of creating new
 * ones. The employee fragment's list adapter and expand listener are also reached through this
 * class, so the activity can talk to that page directly.
 */
package net.meltario.weightscalentep.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.meltario.weightscalentep.activity.FairPickLiteActivity;
import net.meltario.weightscalentep.view.EmployeeFragment;
import net.meltario.weightscalentep.view.TaskFragment;
import net.meltario.weightscalentep.view.dataFragment.DataFragment;

public class SummaryPageAdapter extends FragmentStatePagerAdapter {

    private DataFragment dataFragment;
    private TaskFragment taskFragment;
    private EmployeeFragment employeeFragment;
    /**
     * Page count reported by getCount; because getItem maps any position other than 1 or 2 to the
     * task page, a count above three would repeat that page.
     */
    private int mNumOfTabs;
    private FairPickLiteActivity source;

    public SummaryPageAdapter(FragmentManager fragmentManager, int mNumOfTabs, FairPickLiteActivity source){
        // With this behavior only the visible page is moved to the resumed state, and the pages
        // beside it stay started.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = mNumOfTabs;
        this.source = source;
        taskFragment = new TaskFragment();
        taskFragment.beginTaskPopulation(source.getEmployeeManager(),
                source.getPieceManager(),
                source.getTaskLibrary());

        dataFragment = new DataFragment();
        dataFragment.beginDataPopulation(source.getHourlyManager(),
                source.getPieceManager(),
                source.getEmployeeLibrary(),
                source);

        //Instantiate the employeeFragment at start
        initEmployeeFragment();
    }

    /**
     * Runs the lazy initializer first so a fragment exists to ask; since the constructor already
     * built one, this normally returns the existing fragment's adapter.
     */
    public EmployeeSummaryAdapter getEmployeeSummaryAdapter(){
        initEmployeeFragment();
        return employeeFragment.getEmployeeAdapter();
    }

    /**
     * The listener is dropped without notice if no employee fragment exists, which after
     * construction does not happen.
     */
    public void setEmployeeExpandedListener(EmployeeFragment.EmployeeExpandedListener listener){
        if(employeeFragment != null){
            employeeFragment.setListener(listener);
        }
    }

    //Populates the employeeFragment if it is not yet created
    private void initEmployeeFragment(){
        // The null check makes repeated calls from the constructor and getEmployeeSummaryAdapter
        // reuse one fragment instead of replacing it.
        if(employeeFragment == null){
            employeeFragment = new EmployeeFragment();
            employeeFragment.setTaskLibrary(source.getTaskLibrary());
            employeeFragment.setUnitSettings(source.getUnitSettings());
            employeeFragment.initListeners(source);
            employeeFragment.beginEmployeePopulation(source.getEmployeeManager(),
                    source.getHourlyManager(),
                    source.getPieceManager(),
                    source.getEmployeeLibrary());
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
            // The default shares the task case, so a negative or out-of-range position returns the
            // task page.
            default:
                return taskFragment;
            case 1:
                return employeeFragment;
            case 2:
                return dataFragment;
        }
    }

}
