package net.meltario.core.coreUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import net.meltario.core.R;

/**
 * Class used to create a scroll view that has a maximum height
 */
public class CoreMaxHeightScrollView extends ScrollView {
    /**
     * Stays 0 when the view is built without attributes or in edit mode, until setMaxHeight is
     * called.
     */
    private int maxHeight;
    private static final int DEFAULT_HEIGHT = 200;

    public CoreMaxHeightScrollView(Context context) {
        super(context);
    }

    public CoreMaxHeightScrollView(Context context, AttributeSet attrs){
        super(context, attrs);

        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public CoreMaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public CoreMaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);

        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    /*
      Initializes the scroll view
     */
    private void init(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoreMaxHeightScrollView);

            //Attempt to read the max height (or use the default if it's not available)
            maxHeight = a.getDimensionPixelSize(R.styleable.CoreMaxHeightScrollView_maxHeight, DEFAULT_HEIGHT);

            // The TypedArray is recycled once the value has been read.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Limit the height to at most the max height and the parent's constraint
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int limitedHeight = heightMode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(heightSize, maxHeight);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(limitedHeight,
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the maximum height (this also is reflected if the view is refreshed)
     * @param maxHeight The maximum height
     */
    public void setMaxHeight(int maxHeight) {
        // Does not request a layout itself, so the new height applies at the next measure pass.
        this.maxHeight = maxHeight;
    }
}
