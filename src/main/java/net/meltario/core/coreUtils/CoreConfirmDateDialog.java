/*
 * Shows a dialog that asks the user to check the device's date and time, with a prompt, today's
 * date and a live clock. Yes runs the caller's callback, and Settings opens the system date
 * settings; both then dismiss the dialog.
 */
package net.meltario.core.coreUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextClock;
import android.widget.TextView;

import net.meltario.core.R;

public class CoreConfirmDateDialog extends Dialog {

    public CoreConfirmDateDialog(final DateValidatedCallback callback, Context context){
        super(context, R.style.style_dialog);
        // requestFeature has to come before setContentView, or the framework throws.
        if(getWindow() != null) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.dialog_edit_time);

        TextView textView = (TextView) findViewById(R.id.textTime);
        textView.setText(getContext().getString(R.string.g_check_time));

        textView = (TextView) findViewById(R.id.textDate);
        textView.setText(CoreAppInformationManager.getDateTime().getCurrentDate());

        TextClock textClock = (TextClock) findViewById(R.id.textClock);
        textClock.setFormat12Hour("h:mm a");
        textClock.setFormat24Hour("HH:mm:ss");

        Button button = (Button) findViewById(R.id.buttonYes);
        button.setOnClickListener((View view)->{
            // A null callback is allowed; Yes then only closes the dialog.
            if(callback != null){
                callback.onDateValidated();
            }
            dismiss();
        });

        button = (Button) findViewById(R.id.buttonSettings);
        button.setOnClickListener((View view)->{

            // This path never calls the callback, so the caller is not told that the date was
            // confirmed.
            getContext().startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            dismiss();
        });
    }

    public interface DateValidatedCallback{
        void onDateValidated();
    }

}
