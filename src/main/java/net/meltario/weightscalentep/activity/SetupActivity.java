/*
 * Setup screen with a container tab and a task tab, each paired with a page from SetupPageAdapter
 * in a ViewPager. The mode_choice extra picks the starting tab and defaults to the task tab; Done
 * saves the adapter's selections and closes the screen, while Cancel closes it without saving.
 */
package net.meltario.weightscalentep.activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.adapter.SetupPageAdapter;

public class SetupActivity extends FairPickLiteActivity {

    /**
     * Values for INTENT_MODE_CHOICE: MODE_CONTAINER opens the first tab and MODE_TASK the second.
     */
    public static final int MODE_CONTAINER = -1;
    public static final int MODE_TASK = -2;

    public static final String INTENT_MODE_CHOICE = "mode_choice";

    private SetupPageAdapter adapter;

    @Override
    protected boolean usesFlexhub() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        Bundle extras = getIntent().getExtras();
        // With no extras, or no mode_choice key, the task tab is chosen.
        int mode = MODE_TASK;

        if (extras!=null) {
            mode = extras.getInt(INTENT_MODE_CHOICE, MODE_TASK);
        } //if

        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // Order matters: the container tab is index 0 and the task tab index 1, matching the
        // selections below and the page index handed to the ViewPager.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.g_container)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.g_task)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        adapter = new SetupPageAdapter(getSupportFragmentManager(),
                tabLayout.getTabCount());

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        // Swiping pages updates the selected tab, and the tab listener below moves the pager when
        // a tab is tapped, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            } //onTabSelected

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //disabled
            } //onTabUnselected

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //disabled
            } //onTabReselected
        });

        if (tabLayout.getTabCount()==2) {

            // Any other mode value leaves the first tab selected.
            if (mode==MODE_CONTAINER) {
                Objects.requireNonNull(tabLayout.getTabAt(0)).select(); //container tab
            } //if
            else if (mode==MODE_TASK) {
                Objects.requireNonNull(tabLayout.getTabAt(1)).select(); //task tab
            } //else if
        } //if
    } //onCreate

    public void onClickCancel(View view) {
        onBackPressed();
    } //onClickCancel

    public void onClickDone(View view) {
        // Selections are saved before onBackPressed closes the screen.
        adapter.saveSelections();
        showSuccess();
        onBackPressed();
    } //onClickDone
}
