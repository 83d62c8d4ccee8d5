package net.meltario.core.coreUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.meltario.core.R;

/**
 * Yes/No confirmation dialog stretched to the screen by CoreCorrectedDialog. Both buttons report
 * through the callback and then dismiss.
 */
public class CoreConfirmDialog extends CoreCorrectedDialog {

    /**
     * All public constructors and Builder.build funnel into this constructor.
     */
    private CoreConfirmDialog(Context context, String prompt, String confirmation, int imageResourceID, final ConfirmationCallback callback, String confirmationText, String denyText){
        super(context, R.style.style_static_dialog);
        setContentView(R.layout.dialog_confirm);

        TextView textView = (TextView)findViewById(R.id.textConfirm);
        TextView textPrompt = (TextView)findViewById(R.id.textPrompt);
        ImageView imageView = (ImageView)findViewById(R.id.statusImage);
        try{
            // getDrawable throws NotFoundException for an unknown ID, and the warning icon is then
            // shown instead.
            Drawable drawable = context.getResources().getDrawable(imageResourceID);
            imageView.setImageDrawable(drawable);
        }catch(Resources.NotFoundException notFoundException){
            Drawable drawable = context.getResources().getDrawable(R.drawable.warning);
            imageView.setImageDrawable(drawable);
        }

        textView.setText(confirmation);
        textPrompt.setText(prompt);

        Button button = (Button)findViewById(R.id.buttonYes);
        button.setText(confirmationText);

        button = (Button) findViewById(R.id.buttonNo);
        button.setText(denyText);

        button = (Button)findViewById(R.id.buttonYes);
        // A null callback is allowed. Either button still dismisses the dialog.
        button.setOnClickListener((View view)->{
            if(callback != null)
                callback.onConfirmationResult(true);

            CoreConfirmDialog.this.dismiss();
        });
        button = (Button) findViewById(R.id.buttonNo);
        button.setOnClickListener((View view)->{
            if(callback != null)
                callback.onConfirmationResult(false);

            CoreConfirmDialog.this.dismiss();
        });
    }

    public CoreConfirmDialog(Context context, String prompt, String confirmation, final ConfirmationCallback callback){
        // Uses the warning icon with the default yes/no button texts.
        this(context, prompt, confirmation, R.drawable.warning, callback);
    }
    public CoreConfirmDialog(Context context, String prompt, String confirmation, int imageResourceID, final ConfirmationCallback callback){
        // Button labels come from the g_yes and g_no string resources.
        this(context, prompt, confirmation, imageResourceID, callback, context.getString(R.string.g_yes), context.getString(R.string.g_no));
    }

    public static class Builder{
        private Context context;
        private String prompt;
        private String confirmation;
        private int imageResourceID;
        private ConfirmationCallback callback;
        private String confirmText;
        private String denyText;

        /**
         * All defaults are read from resources here. Each setter overrides only its own field.
         */
        public Builder(Context context){
            this.context = context;
            callback = null;
            prompt = context.getString(R.string.g_you_cant_undo_this_action);
            confirmation = context.getString(R.string.g_are_you_sure);
            imageResourceID = R.drawable.warning;
            confirmText = context.getString(R.string.g_yes);
            denyText = context.getString(R.string.g_no);
        }

        /**
         * Each call creates a new dialog, so one Builder can produce several identical dialogs.
         */
        public CoreConfirmDialog build(){
            return new CoreConfirmDialog(context, prompt, confirmation, imageResourceID,callback, confirmText, denyText);
        }

        /**
         * Callback to trigger when the dialog has been answered
         * @param callback confirmation callback to trigger upon answering
         * @return builder object for reference
         */
        public Builder setCallback(ConfirmationCallback callback){
            // Null is allowed and keeps the dialog working without reporting the answer.
            this.callback = callback;
            return this;
        }
        /**
         * confirmText that's different from the default 'yes'
         * @param confirmText text to represent confirmation option
         * @return builder object for reference
         */
        public Builder setConfirmText(String confirmText){
            this.confirmText = confirmText;
            return this;
        }
        /**
         * Confirmation to verify the editor is trying to confirm something with
         * @param confirmation text that the user is confirming against
         * @return builder object for reference
         */
        public Builder setConfirmation(String confirmation){
            this.confirmation = confirmation;
            return this;
        }
        /**
         * Deny text that's different from the default 'no'
         * @param denyText text to represent denial option
         * @return builder object for reference
         */
        public Builder setDenyText(String denyText){
            this.denyText = denyText;
            return this;
        }
        /**
         * Override the resource id that you want to utilize as a confirmation image
         * @param imageResourceID resource id to grab the drawable image you want
         * @return builder object for reference
         */
        public Builder setImageResourceID(int imageResourceID){
            // An ID that is not found falls back to the warning drawable when the dialog is built.
            this.imageResourceID = imageResourceID;
            return this;
        }
        /**
         * Prompt to ask the user. This is most commonly is 'are you sure?' and '{this} can't be
         * undone.
         * @param prompt text to represent prompt to the user
         * @return builder object for reference
         */
        public Builder setPrompt(String prompt){
            this.prompt = prompt;
            return this;
        }
    }

    public interface ConfirmationCallback{
        void onConfirmationResult(boolean confirmed);
    }

}
