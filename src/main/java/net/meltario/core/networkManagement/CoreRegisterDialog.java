/*
 * Dialog that collects a customer ID and secret, pre-filled from the saved settings, and checks
 * them with the registration manager. Pressing OK disables the button and writes both values to
 * settings. It then runs the check on the thread pool and handles the result through the
 * activity's handler. On success the pair is also stored as the correct ID and secret, and the
 * dialog closes. On any other code the settings fields are cleared and OK is re-enabled. canCancel
 * decides whether the cancel button and the back key can dismiss the dialog.
 */
package net.meltario.core.networkManagement;

import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import net.meltario.core.CoreActivity;
import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreCorrectedDialog;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;

public class CoreRegisterDialog extends CoreCorrectedDialog {
    private EditText editCustomerId;
    private EditText editCustomerSecret;

    View buttonOk;

    private boolean canCancel;

    CoreActivity context;
    CoreRegistrationManager.NetworkCallback callback;

    public CoreRegisterDialog(CoreActivity context, CoreRegistrationManager.NetworkCallback callback, boolean canCancel) {
        super(context, R.style.style_static_dialog);
        Window window = getWindow();
        // Must run before setContentView, because Android rejects requestFeature once content has
        // been set.
        if (window != null)
            window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_register);

        this.canCancel = canCancel;

        editCustomerId = findViewById(R.id.editCustomerId);
        editCustomerSecret = findViewById(R.id.editCustomerSecret);

        this.callback = callback;
        this.context = context;

        editCustomerId.setText(context.getCustomerSettings().getCustomerID());
        editCustomerSecret.setText(context.getCustomerSettings().getCustomerSecret());

        ((TextView) findViewById(R.id.textUnitID)).setText(String.format(Locale.US, "%s: %s", context.getString(R.string.g_unit), CoreAppInformationManager.getDeviceID(context)));

        buttonOk = findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(view -> {
            // Disabling the button blocks repeat submissions while a check is running; only a
            // failed result enables it again.
            buttonOk.setEnabled(false);
            register();
        });
        if (canCancel) {
            findViewById(R.id.buttonCancel).setOnClickListener(view -> dismiss());
        } else {
            // INVISIBLE hides the button but keeps its layout space.
            findViewById(R.id.buttonCancel).setVisibility(View.INVISIBLE);
        }
    }

    private void register() {
        String id = editCustomerId.getText().toString();
        String secret = editCustomerSecret.getText().toString();
        CoreCustomerSettingsManager custSettings = context.getCustomerSettings();

        CoreRegistrationManager registrationManager = context.getRegistrationManager();
        // Saved before the check because checkRegistration reads the ID and secret from settings,
        // not from these fields.
        custSettings.setCustomerID(id);
        custSettings.setCustomerSecret(secret);

        CoreThreadPool.addTask(() -> {
            registrationManager.checkRegistration(status -> {
                // The status arrives on the pool thread, so all view and dialog changes are posted
                // to the activity's handler.
                context.getHandler().post(() -> {
                    if (status == CoreRegistrationManager.CODE_SUCCESS) {
                        custSettings.setCorrectID(id);
                        custSettings.setCorrectSecret(secret);
                        callback.onMessage(CoreRegistrationManager.CODE_SUCCESS);
                        dismiss();
                    } else {
                        buttonOk.setEnabled(true);
                        custSettings.setCustomerSecret("");
                        custSettings.setCustomerID("");
                        callback.onMessage(status);
                    }
                });
            });
        });
    }

    @Override
    public void onBackPressed() {
        // When canCancel is false the back key does nothing, so only a successful registration
        // closes the dialog.
        if (canCancel) {
            super.onBackPressed();
        }
    }
}
