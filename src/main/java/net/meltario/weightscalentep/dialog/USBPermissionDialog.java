/*
 * Shows a dialog that asks the user to connect the FIB. It stops the activity's FIB connection
 * manager and initializes FIBManager in ADK mode. On Connect, it runs a delayed task that connects
 * and reports the result.
 */
package net.meltario.weightscalentep.dialog;

import android.view.View;

import net.meltario.core.CoreActivity;
import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreCorrectedDialog;
import net.meltario.core.coreUtils.CoreLoadingDialog;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.belvolin.fiblibrary.FIBManager;
import net.belvolin.flexlib.FIB;

public class USBPermissionDialog extends CoreCorrectedDialog {

	public interface ConnectionResultCallback {
		void onConnectionResult(boolean isSuccess);
	}

	public USBPermissionDialog(ConnectionResultCallback callback, final CoreActivity context) {
		super(context, R.style.style_static_dialog);
		setContentView(net.meltario.weightscalentep.R.layout.dialog_usb_permission);

		context.getFIBConnectionManager().stop();
		FIBManager.getInstance().initialize(FIBManager.MODE_ADK, context, context);

		findViewById(net.meltario.weightscalentep.R.id.buttonConnect).setOnClickListener(v -> {
			final CoreLoadingDialog connectDialog = new CoreLoadingDialog(context);
			connectDialog.show();
			CoreThreadPool.addDelayedTask(new CoreAsyncTask() {
				@Override
				protected void executeTask() {
					FIB fib = FIB.getInstance();
					fib.connect();
					connectDialog.dismiss();
					// A connection counts only when the FIB reports connected and returns a
					// non-empty version. On failure the dialog stays open for another attempt.
					boolean success = (fib.isConnected() && !fib.getVersion().isEmpty());
					if (success) {
						USBPermissionDialog.this.dismiss();
					} else {
						context.showFailure();
					}
					// callback is invoked after every attempt, whether it succeeds or not, so it
					// must not be null.
					callback.onConnectionResult(success);
				}

				@Override
				protected String getTaskName() {
					return "ConnectFIB";
				}
			}, 1000);
		});

		findViewById(net.meltario.weightscalentep.R.id.buttonCancel).setVisibility(View.GONE);
	}
}
