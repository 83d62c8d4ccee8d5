package net.meltario.core.coreUtils;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import net.meltario.core.R;

/**
 * Class used to create a password input dialog
 */
public class CorePasswordDialog extends CoreCorrectedDialog {
    /**
     * Instantiates a new {@link CorePasswordDialog}
     *
     * @param context The context used by the dialog
     * @param adminName The admin username to display
     * @param password The password that is needed to confirm the password request
     * @param callback The {@link PasswordConfirmationCallback} that receives whether the entered password was correct
     */
    public CorePasswordDialog(Context context, String adminName, String password, PasswordConfirmationCallback callback) {
        // The dialog stays open until the entered text matches the expected password exactly or
        // the user cancels.
        super(context, R.style.style_dialog, true, false);

        setContentView(R.layout.dialog_password);

        TextView textAdmin = findViewById(R.id.textAdmin);
        TextView textPassword = findViewById(R.id.textPassword);
        Button buttonOk = findViewById(R.id.buttonOk);
        Button buttonCancel = findViewById(R.id.buttonCancel);

        textAdmin.setText(adminName);

        buttonOk.setOnClickListener(view -> {
            // Plain String equality, which is case-sensitive. A mismatch reports false and keeps
            // the dialog open for another try. The callback must not be null.
            if(textPassword.getText().toString().equals(password)){
                callback.onConfirmationResult(true);

                dismiss();
            }else{
                callback.onConfirmationResult(false);
            }
        });

        //Close the dialog
        buttonCancel.setOnClickListener(view -> dismiss());
    }

    /**
     * Class used to define a password confirmation result callback
     */
    public interface PasswordConfirmationCallback{
        /**
         * The method used to send back whether the operation was successful or not
         *
         * @param success If {@code true} then the operation was successful
         */
        void onConfirmationResult(boolean success);
    }
}
