package net.meltario.core.coreUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Dialog that, when shown, stretches its window to the screen's width and/or height.
 */

public abstract class CoreCorrectedDialog extends Dialog{

    private boolean matchWidth;
    private boolean matchHeight;

    public CoreCorrectedDialog(Context context, int themeResId){
        // By default the dialog fills both the screen width and height.
        this(context,themeResId,true, true);
    }
    public CoreCorrectedDialog(Context context,int themeResId, boolean widthCorrect, boolean heightCorrect){
        super(context, themeResId);
        matchWidth = widthCorrect;
        matchHeight = heightCorrect;
    }

    @Override public void show() {
        // Sizing is done after the base show, so it is reapplied every time the dialog is shown.
        super.show();

        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Size comes from the default display, in pixels.
        windowManager.getDefaultDisplay().getSize(size); //obtains the current screen size
        int width = size.x; //stores the 'width' dimension
        int height = size.y; //stores the 'height' dimension

        //If this dialog has a window
        if (getWindow() != null) {

            //Create new LayoutParams object binded to a copy of the current window attributes
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying keeps every other window attribute. Only width and height are changed below.
            layoutParams.copyFrom(getWindow().getAttributes());

            //If we're matching the screen width
            if(matchWidth){
                //Sets the width parameter to the 'width' dimension obtained previously
                layoutParams.width = width;
            }

            //If we're matching the screen height
            if(matchHeight){
                //Sets the height parameter to the 'height' dimension obtained previously
                layoutParams.height = height;
            }

            //Sets the final parameters to the current windows attributes
            getWindow().setAttributes(layoutParams);
        }
    }
}
