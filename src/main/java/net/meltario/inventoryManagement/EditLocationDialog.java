/*
 * Dialog that adds a new location or edits an existing one. Fields are prefilled from editLocation
 * when given. Save builds a Location from the current text and runs the remote change on
 * CoreThreadPool while a loading dialog is shown. An unchanged name edits in place, a changed name
 * deletes then re-adds, and a null editLocation adds. A remote success starts a sync, and only a
 * successful sync closes the dialog; any failure shows its code and leaves the dialog open so the
 * user can retry.
 */
package net.meltario.inventoryManagement;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import net.meltario.core.CoreActivity;
import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreCorrectedDialog;
import net.meltario.core.coreUtils.CoreLoadingDialog;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.networkManagement.CoreSyncManager;

public class EditLocationDialog extends CoreCorrectedDialog {

    /**
     * Reported in the failure message when deleting the old location fails; in that case the
     * renamed location is never added.
     */
    private static final int CODE_DELETE_FAILED = -201;

    private EditText textLocationName;
    private EditText textLocationDescription;

    private Button buttonSave;

    /**
     * Replaced on every Save click and read by the background task started by that click.
     */
    private Location newLocation;

    public EditLocationDialog(Location editLocation, InventoryNetworkManager networkManager, CoreActivity coreActivity) {
        super(coreActivity, R.style.style_static_dialog);
        setContentView(R.layout.dialog_edit_location);

        textLocationName = findViewById(R.id.textLocationName);
        textLocationDescription = findViewById(R.id.textLocationDescription);

        if (editLocation != null) {
            textLocationName.setText(editLocation.getName());
            // A description made of a single space is shown as an empty field.
            textLocationDescription.setText(!editLocation.getDescription().equals(" ") ? editLocation.getDescription() : "");
        }

        buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(view -> {

            newLocation = new Location(textLocationName.getText().toString(), textLocationDescription.getText().toString());

            CoreLoadingDialog loadingDialog = new CoreLoadingDialog(coreActivity);
            loadingDialog.show();

            CoreThreadPool.addTask(new CoreAsyncTask() {
                @Override
                protected void executeTask() {
                    int code;
                    // Chooses the path by comparing names: editing "Shelf A" and keeping "Shelf A"
                    // edits it, while changing it to "Shelf B" deletes "Shelf A" and then adds
                    // "Shelf B".
                    if (editLocation != null && editLocation.getName().equals(newLocation.getName())) {
                        code = networkManager.editLocationToRemote(newLocation, coreActivity);
                    } else if (editLocation != null && !editLocation.getName().equals(newLocation.getName())) {
                        // Delete runs before add; if the add fails, the old location is added
                        // back, the result of that re-add is ignored, and the failed add's code is
                        // reported.
                        int deleteCode = networkManager.deleteLocationFromRemote(editLocation, coreActivity);
                        if (deleteCode == InventoryNetworkManager.CODE_SUCCESS) {
                            code = networkManager.addLocationToRemote(newLocation, coreActivity);
                            if (code != InventoryNetworkManager.CODE_SUCCESS) {
                                // Add the old location back when the add of the renamed one fails.
                                networkManager.addLocationToRemote(editLocation, coreActivity);
                            }
                        } else {
                            code = CODE_DELETE_FAILED;
                        }
                    } else {
                        code = networkManager.addLocationToRemote(newLocation, coreActivity);
                    }

                    // The loading dialog is dismissed on every path, but the edit dialog itself
                    // closes only when both the remote call and the sync succeed.
                    if (code == InventoryNetworkManager.CODE_SUCCESS) {
                        coreActivity.getSyncManager().startSync(coreActivity, syncCode -> {
                            if (syncCode == CoreSyncManager.CODE_SUCCESS) {
                                coreActivity.showSuccess();
                                loadingDialog.dismiss();
                                EditLocationDialog.this.dismiss();
                            } else {
                                coreActivity.showFailure(coreActivity.getString(R.string.g_failed) + "\n" + syncCode);
                                loadingDialog.dismiss();
                            }
                        });
                    } else {
                        // The numeric code goes on its own line under the message, for example
                        // -201 after a failed delete.
                        coreActivity.showFailure(coreActivity.getString(R.string.g_failed_to_connect) + "\n" + code);
                        loadingDialog.dismiss();
                    }
                }

                @Override
                protected String getTaskName() {
                    return "UpdateLocations";
                }
            });
        });
        findViewById(R.id.buttonCancel).setOnClickListener(view -> dismiss());

        TextWatcher textWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { checkEnableStatus(); }
            @Override public void afterTextChanged(Editable editable) { checkEnableStatus(); }
        };
        textLocationName.addTextChangedListener(textWatcher);
        textLocationDescription.addTextChangedListener(textWatcher);
    }

    /**
     * Posts to the main looper so the button state is always changed on the UI thread; it runs
     * twice per keystroke, which is harmless because it only sets a value.
     */
    private void checkEnableStatus() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only the name is required; the description may be empty.
            buttonSave.setEnabled(!textLocationName.getText().toString().isEmpty());
        });
    }

}
