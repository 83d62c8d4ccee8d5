/*
 * Shows a fixed-style dialog with this device's unit ID and a back button that dismisses it. The
 * title feature is requested before setContentView because the platform rejects it afterwards.
 */
package net.meltario.weightscalentep.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreAppInformationManager;

public class NTEPDialog extends Dialog {

    public NTEPDialog(Context context) {
        super(context, R.style.style_static_dialog);

        // set up dialog window
        Window w = this.getWindow();
        if (w != null) {
            w.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // set up content view and view references
        setContentView(net.meltario.weightscalentep.R.layout.dialog_ntep);

        // unit ID text
        TextView unitID = findViewById(net.meltario.weightscalentep.R.id.textUnitID);
        // The text is the device ID that CoreAppInformationManager returns for this context.
        unitID.setText(CoreAppInformationManager.getDeviceID(context));

        View backButton = findViewById(net.meltario.weightscalentep.R.id.buttonBack);

        // close the dialog on back
        backButton.setOnClickListener(v -> dismiss());
    }
}
