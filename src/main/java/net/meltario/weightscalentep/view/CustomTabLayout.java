/*
 * Sets the minimum width of scrollable tabs to about a quarter of the screen width. Every
 * constructor calls initTabMinWidth, which converts the screen width from dp to pixels, divides it
 * by four and adds a fixed offset. It then writes the sum into TabLayout's private scrollable-tab
 * minimum-width field by reflection.
 */
package net.meltario.weightscalentep.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayout {

    private static final int DIVIDER_FACTOR = 4;
    private static final int CUSTOM_OFFSET = 19;
    private static final String SCROLLABLE_TAB_MIN_WIDTH = "mScrollableTabMinWidth";
    private double screenWidth;

    public CustomTabLayout(Context context) {

        super(context);
        initTabMinWidth();

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        screenWidth = configuration.screenWidthDp * (double) metrics.density;
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        initTabMinWidth();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initTabMinWidth();
    }

    private void initTabMinWidth() {

        Resources res = getResources();
        screenWidth = res.getConfiguration().screenWidthDp * (double) res.getDisplayMetrics().density;

        // The cast applies to screenWidth before the integer division. For example, 1080.0 px
        // becomes 1080, divided by 4 gives 270, and the field below receives 289.
        int minTabWidth = (int) screenWidth / DIVIDER_FACTOR;

        try {
            // getDeclaredField looks only at TabLayout itself, so this depends on the Material
            // library declaring a field of exactly this name. If it doesn't, the exception is
            // caught, the stack trace is printed and the library's own minimum stays in effect.
            Field field = TabLayout.class.getDeclaredField(SCROLLABLE_TAB_MIN_WIDTH);
            field.setAccessible(true);
            field.set(this, minTabWidth + CUSTOM_OFFSET);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
