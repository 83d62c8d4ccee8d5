/*
 * Launch screen that runs a fixed series of start-up checks before handing off to the main screen.
 * doChecks walks the checks in order and stops at the first one not yet satisfied. That check
 * shows a dialog, permission request or system settings screen, and its result callback calls
 * doChecks again from the top. Flags on the instance keep prompts from being repeated and the
 * sequence from starting twice. When every check passes, it sets the BLE connection mode,
 * initializes the FIB connection manager, starts scanning, marks the first run complete and hands
 * off; refusing the EULA, permissions or Bluetooth closes the app.
 */
package net.meltario.weightscalentep.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreConfirmDialog;
import net.meltario.core.coreUtils.CoreEula;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.core.networkManagement.CoreRegisterDialog;
import net.meltario.core.networkManagement.CoreRegistrationManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.dialog.USBPermissionDialog;

/**
 * Manages the launch process.
 */
public class SplashActivity extends FairPickLiteActivity implements CoreEula.EULACallback {

    private static final String TAG = "SplashDebug";

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult to tell which
     * prompt has returned.
     */
    private static final int REQUEST_AUTO_TIME_DISABLED = 4;
    private static final int REQUEST_BLUETOOTH_ENABLED = 5;
    private static final int REQUEST_LOCATION_PERMS = 6;

    /**
     * Bundle key under which dateSettingsOff survives activity recreation.
     */
    private String SETTINGS_OFF_BOOL = "settings off boolean";

    /**
     * Set once the automatic date prompt has been shown, so the date check passes on every later
     * pass even if automatic time was left on.
     */
    private boolean dateSettingsOff = false;
    /**
     * Limits the EULA dialog to one showing per activity instance.
     */
    private boolean shownEULA = false;
    /**
     * Set by killApp; once true, permission results no longer restart the checks.
     */
    private boolean appKillScheduled = false;
    /**
     * Guards onInitialized so the check sequence starts only once per instance.
     */
    private boolean initialCheckComplete = false;
    private boolean askedFlexHubMode = false;
    private boolean askedPermissionDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView tv1 = (TextView) findViewById(R.id.ftversion);
        String v = CoreAppInformationManager.getVersionName(this);
        tv1.setText(v);
    } //onCreate

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to this screen, but initialCheckComplete keeps
        // onInitialized from restarting the checks; later passes come from the prompt callbacks
        // instead.
        if (getAppModel()!=null) {
            onInitialized();
        } //if
    } //onResume

    @Override
    protected void onInitialized() {

        if (!initialCheckComplete) {
            initialCheckComplete = true;

            // On first run the piece rescan time is reset to 0.
            if (getCustomerSettings().getIsFirstRun()) {
                getPieceSettings().setRescanTime(0);
            } //if

            doChecks();
        } //if
    } //onInitialized

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean(SETTINGS_OFF_BOOL, dateSettingsOff);
        super.onSaveInstanceState(bundle);
    } //onSaveInstanceState

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            dateSettingsOff = savedInstanceState.getBoolean(SETTINGS_OFF_BOOL);
        } //if
    } //onRestoreInstanceState

    //attempt all prerequisite checks in order
    private void doChecks() {

        Log.d(TAG, "doChecks() started");

        // 1. Permissions
        if (!checkPermissions()) {
            // Each check returns false after starting its own prompt. Returning here ends this
            // pass, and the prompt's result handler calls doChecks again, so the earlier checks
            // are re-run on every pass.
            Log.d(TAG, "Permissions NOT granted");
            return;
        }

        Log.d(TAG, "Permissions OK");

        // 2. Registration first
        if (!checkRegistration()) {
            // Registration is checked before the EULA, so the EULA dialog appears only once the
            // customer is verified.
            Log.d(TAG, "Registration NOT complete");
            return;
        }

        Log.d(TAG, "Registration OK");

        // 3. EULA
        if (!checkEULA()) {
            Log.d(TAG, "EULA NOT accepted");
            return;
        }

        Log.d(TAG, "EULA OK");

        // 4. Force BLE mode
        getFIBSettings().setDefaultConnectionMode(CoreFIBConnectionManager.MODE_BLE);

        Log.d(TAG, "Mode OK");

        // 5. Bluetooth
        if (CoreFIBConnectionManager.MODE_BLE.equals(getFIBSettings().getDefaultConnectionMode())) {
            // With BLE mode set just above, Bluetooth must be on before continuing; a prompt
            // started here ends this pass.
            if (!checkBluetooth()) {
                Log.d(TAG, "Bluetooth NOT enabled");
                return;
            }

            Log.d(TAG, "Bluetooth OK");
        }

        // 6. USB Permission
        if (!checkUSBFlexPermission()) {
            Log.d(TAG, "USB Permission pending");
            return;
        }

        Log.d(TAG, "USB Permission OK");

        // 7. Date and time
        if (!checkDateTimeSettings()) {
            Log.d(TAG, "DateTime NOT checked");
            return;
        }

        Log.d(TAG, "DateTime OK");

        // ALL CHECKS PASSED
        Log.d(TAG, "ALL CHECKS PASSED → initializing");

        // Initialization happens only after every check above has passed in the same pass.
        getFIBConnectionManager().initialize(this, null);

        if (CoreFIBConnectionManager.MODE_ADK.equals(getFIBSettings().getDefaultConnectionMode())) {
            Log.d(TAG, "Starting ADK mode");
            getFIBConnectionManager().start();
        }

        if (CoreFIBConnectionManager.MODE_BLE.equals(getFIBSettings().getDefaultConnectionMode())) {
            Log.d(TAG, "Starting BLE scan");
            getFIBConnectionManager().setAutoConnect(true);
            getFIBConnectionManager().startScanning();
        }

        // Clearing the first-run flag after start-up means the first-run-only branches, such as
        // the rescan reset and the USB prompt, do not apply on later launches.
        getCustomerSettings().setFirstRunComplete();

        Log.d(TAG, "Exiting Splash → MainActivity");
        exit();
    }

    //on first run in ADK mode, asks for the USB permission
    private boolean checkUSBFlexPermission() {
        // Shown only on a first run in ADK mode, and until the dialog returns a positive result. A
        // negative result leaves the flag unset and does not rerun the checks, so start-up stops
        // there.
        if (getCustomerSettings().getIsFirstRun() && !askedPermissionDialog && getFIBSettings().getDefaultConnectionMode().equals(CoreFIBConnectionManager.MODE_ADK)) {
            runOnUiThread(() -> new USBPermissionDialog(result -> {
                if (result) {
                    askedPermissionDialog = true;
                    doChecks();
                } //if
            }, SplashActivity.this).show());

            return false;
        } //if

        return true;
    } //checkUSBFlexPermission

    private boolean checkSelectedMode() {

        if (getCustomerSettings().getIsFirstRun() && !askedFlexHubMode) {
            runOnUiThread(() -> new CoreConfirmDialog.Builder(SplashActivity.this)
                    .setConfirmText(getString(R.string.g_usb))
                    .setDenyText(getString(R.string.g_bluetooth))
                    .setPrompt(getString(R.string.g_select_flexhub_mode))
                    .setConfirmation("")
                    .setImageResourceID(net.meltario.core.R.drawable.information)
                    .setCallback(yes -> {

                        if (yes) {
                            getFIBSettings().setDefaultConnectionMode(CoreFIBConnectionManager.MODE_ADK);
                        } //if
                        else {
                            getFIBSettings().setDefaultConnectionMode(CoreFIBConnectionManager.MODE_BLE);
                        } //else

                        askedFlexHubMode = true;
                        doChecks();
                    })
                    .build()
                    .show());

            return false;
        } //if

        return true;
    } //checkSelectedMode

    private boolean checkRegistration() {
        // An unverified customer gets the registration dialog; its outcome arrives in
        // onRegistrationMessage, which reruns the checks only on success.
        if (!getCustomerSettings().isVerified()) {
            runOnUiThread(()->new CoreRegisterDialog(SplashActivity.this, onRegistrationMessage, false).show());
            return false;
        } //if

        return true;
    } //checkRegistration

    private boolean checkDateTimeSettings() {
        // Once the prompt has been shown, this check passes whatever the user changed in settings.
        if (dateSettingsOff) {
            return true;
        } //if
        // Reads the global automatic time and time zone switches, treating a missing value as off.
        int autoTime = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
        int autoTimeZone = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);

        // Either switch being on triggers the prompt, e.g. automatic time on and automatic zone
        // off. The dialog cannot be dismissed without opening date settings, whose return reaches
        // onActivityResult and reruns the checks.
        if (autoTime!=0 || autoTimeZone!=0) {
            runOnUiThread(() -> {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplashActivity.this);
                dialogBuilder.setMessage(R.string.g_automatic_time);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(R.string.g_disable);
                dialogBuilder.setPositiveButton(R.string.g_settings, (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), REQUEST_AUTO_TIME_DISABLED));
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            });

            // Set before the user acts, so the next pass goes through even if automatic time is
            // still on.
            dateSettingsOff = true;
            return false;
        } //if

        return true;
    } //checkDateTimeSettings

    //checks if the location, bluetooth and storage permissions are given
    private boolean checkPermissions() {


        // Android 12 and later need the Bluetooth scan and connect runtime permissions plus fine
        // location; the Android 13 branch asks for the same three.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            //BLUETOOTH_CONNECT, BLUETOOTH_SCAN, FINE_LOCATION
            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.BLUETOOTH_SCAN)!= PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.BLUETOOTH_CONNECT)!= PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMS);
                return false;
            }
        } //if
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.BLUETOOTH_SCAN)!= PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.BLUETOOTH_CONNECT)!= PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMS);
                return false;
            }
        }
        else {
            // FINE_LOCATION, WRITE_EXTERNAL_STORAGE
            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
                //this device model also requests the phone state permission
                if(Build.MODEL.equals("RS51_HS")) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_LOCATION_PERMS);
                } //if
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_LOCATION_PERMS);
                } //else

                // Any missing permission requests the whole set for this version and stops the
                // pass until onRequestPermissionsResult answers.
                return false;
            } //if
        } //else

        return true;
    } //checkPermissions

    private boolean checkBluetooth() {
        // A device with no Bluetooth adapter gets null here and passes this check.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter!=null) {
            if(bluetoothAdapter.isEnabled()) {
                return true;
            }

            // A disabled adapter prompts the user to turn it on; the answer arrives in
            // onActivityResult.
            Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(bleIntent, REQUEST_BLUETOOTH_ENABLED);
            return false;
        } //if

        return true;
    } //checkBluetooth

    //has the eula been accepted, if not throw up dialog
    private boolean checkEULA() {
        boolean result = true;

        // Returns false until the EULA is accepted, but the dialog is shown only on the first
        // attempt; its answer arrives in onResponse.
        if (!getCustomerSettings().hasAcceptedEULA()) {
            if (!shownEULA) {
                shownEULA = true;
                runOnUiThread(() -> new CoreEula(this, SplashActivity.this).show(getString(R.string.app_name), getString(R.string.eula)));

                // A rescan time of exactly 60 is reset to 0 when the EULA is first shown; other
                // values are kept.
                if (getPieceSettings().getRescanTime()==60) {
                    getPieceSettings().setRescanTime(0);
                } //if
            } //if

            result = false;
        } //if

        return result;
    } //checkEULA

    /**
     * Registration result codes: -1 means success and reruns the checks, -2 to -4 show failure
     * messages and stop, and any other code is ignored.
     */
    private final CoreRegistrationManager.NetworkCallback onRegistrationMessage = (i) -> {
        switch (i) {
            case -1:
                showSuccess();
                doChecks();
                break;

            case -2:
                showFailure();
                break;

            case -3:
                showFailure(getString(R.string.g_invalid_id_or_secret));
                break;

            case -4:
                showFailure(getString(R.string.g_failed_to_connect));
                break;

        } //switch
    }; //onRegistrationMessage

    //hand off to final launch
    private void exit() {
        // A verified customer goes to MainActivity; CLEAR_TASK together with NEW_TASK clears the
        // existing task, taking this screen off the back stack. Otherwise ConfigActivity opens and
        // this activity finishes.
        runOnUiThread(() -> {
            if (getCustomerSettings().isVerified()) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } //if
            else {
                Intent intent = new Intent(SplashActivity.this, ConfigActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } //else
        });
    } //exit

    @Override
    public void onResponse(boolean confirmed) {
        if (confirmed) {
            // Accepting stores the current app version with the acceptance, then reruns the
            // checks; refusing closes the app.
            getCustomerSettings().acceptEULA(CoreAppInformationManager.getVersionName(this));
            doChecks();
        } //if
        else {
            killApp();
        } //else
    } //onResponse

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQUEST_LOCATION_PERMS) {

            boolean granted = true;

            // A single denial fails the request, and an empty result array, which occurs when the
            // request is interrupted, also counts as failure.
            for (int x : grantResults) {
                if (x!= PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                } //if
            } //for

            // After killApp has been scheduled, results are ignored, so neither the checks nor a
            // second close run.
            if ((grantResults.length!=0 && granted) || appKillScheduled) {
                if (!appKillScheduled) {
                    doChecks();
                } //if

            } //if
            else {
                showFailure(getString(R.string.g_missing_permissions));
                killApp();
            } //else
        } //if
    } //onRequestPermissionsResult

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The date-settings and Bluetooth-enable requests restart the checks. A declined
        // Bluetooth-enable request closes the app instead.
        if (requestCode==REQUEST_BLUETOOTH_ENABLED && resultCode!=RESULT_OK) {
            killApp();
        } //if
        else if (requestCode==REQUEST_AUTO_TIME_DISABLED || requestCode==REQUEST_BLUETOOTH_ENABLED) {
            doChecks();
        } //else if
    } //onActivityResult

    //close the app, add a little error safety
    private void killApp() {
        // finish is called at most once even when several failure paths lead here.
        if (!appKillScheduled) {
            appKillScheduled = true;
            finish();
        } //if
    } //killApp

    @Override
    protected boolean usesFlexhub() {
        return false;
    }
}
