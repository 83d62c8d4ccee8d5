package net.meltario.core.coreUtils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.meltario.core.R;

/**
 * Loading dialog that can display progress if the task can be quantified
 */
public class CoreLoadingDialog extends CoreCorrectedDialog {
    private ProgressBar progressBar;
    private TextView textTitle;

    /**
     * Instantiates a new {@link CoreLoadingDialog}
     */
    public CoreLoadingDialog(Context context){
        super(context, R.style.style_dialog);

        setContentView(R.layout.dialog_loading);

        //Set dialog background to transparent (prevents border)
        Window window = getWindow();

        if(window != null){
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Clearing the dim flag leaves the screen behind the dialog undimmed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        progressBar = findViewById(R.id.progressBar);
        // The bar starts indeterminate with a range of 0 to 100. The first positive setProgress
        // call switches it to determinate.
        progressBar.setIndeterminate(true);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        textTitle = findViewById(R.id.textTitle);
    }

    /**
     * Sets the progress bar's progress
     *
     * @param progress The progress (as an integer between 0 and 100)
     */
    public void setProgress(final int progress){
        // Values of 0 or below are ignored, so the bar stays indeterminate until real progress
        // arrives. Posting to the main looper lets background threads call this.
        if(progress > 0) {
            new Handler(Looper.getMainLooper()).post(() -> {
                //Ensures that it isn't marked as indeterminate
                if (progressBar.isIndeterminate()) {
                    progressBar.setIndeterminate(false);
                }

                progressBar.setProgress(progress);
            });
        }
    }

    /**
     * Sets the progress bar message
     *
     * @param message The message to use
     */
    public void setMessage(final String message) {
        // Posted to the main looper so that callers on any thread can update the text.
        new Handler(Looper.getMainLooper()).post(() ->
            textTitle.setText(message)
        );
    }

    @Override
    public void onBackPressed(){
        //Does nothing
    }
}
