/*
 * Caps a ScrollView's measured height at a maximum read from the maxHeight XML attribute. The two
 * attribute-taking constructors read it through init, except in the layout editor. onMeasure then
 * rewrites the height spec before delegating to ScrollView.
 */
package net.meltario.weightscalentep.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import net.meltario.weightscalentep.R;

/**
 * A ScrollView with modifiable maximum height built-in functionality
 */
public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;

    /**
     * Here, and in the layout editor, maxHeight keeps its default of 0, so onMeasure caps the
     * height at 0 pixels.
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);

        if (!this.isInEditMode()) {

            init(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        if (!this.isInEditMode()) {

            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);

            // Falls back to 200 pixels when the attribute is absent; recycle returns the
            // TypedArray for reuse.
            maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 200);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Limit the height to at most the max height and the parent's constraint
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example with maxHeight 600: a parent's AT_MOST 900 becomes AT_MOST 600, EXACTLY 400
        // stays EXACTLY 400, and UNSPECIFIED becomes AT_MOST 600.
        int limitedHeight = heightMode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(heightSize, maxHeight);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(limitedHeight,
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
