/*
 * Runs a scale weighing screen that turns Bluetooth scale readings into saved weight entries for
 * an employee and a container. Scale packets reach scaleListener, are handed to handleBleData on
 * the UI thread, and move the screen through the weigh, choose-tare, scan-badge, scan-container
 * and finish modes by way of changeMode. In each mode, badge and container scans arrive through
 * handleScan, and writeEntry saves the rounded net weight. Receipts print through an RFCOMM socket
 * on bleExecutor, and results come back to the UI guarded by printJobId. gross, tare, net, mode
 * and the current employee and container fields are shared by every path, and changeMode is the
 * only place mode is assigned, so NFC scanning, speech and updateUI stay in step with it. An empty
 * scale confirmed after one second, or the reset runnable, clears the weighing back to a fresh
 * start.
 */
package net.meltario.weightscalentep.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.entityManagement.task.CoreListFragment;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.entityManagement.task.CoreTaskType;
import net.meltario.core.settingsManagement.CoreListSettingsManager;
import net.meltario.employeeManagement.EmployeeReceiptFactory;
import net.meltario.employeeManagement.container.ContainerLibrary;
import net.meltario.printerManagement.PrintableComponent;
import net.meltario.unitManagement.MassUnit;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.adapter.ContainersGridViewAdapter;
import net.meltario.weightscalentep.device.NRF52Device;
import net.meltario.weightscalentep.device.ScaleBluetoothManager;
import net.meltario.weightscalentep.dialog.BLEScanDialog;
import net.meltario.weightscalentep.nfc.FPLTag;
import net.meltario.weightscalentep.utils.BlePref;
import net.meltario.weightscalentep.utils.ZebraCpclPrinter;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.employeeManagement.container.ContainerSettingsManager;

/**
 * Most state here is read and written on the UI thread. Scale callbacks and the print worker hop
 * back to it through runOnUiThread before they touch any field or view.
 */
public class WeighActivity extends FairPickLiteActivity {

    /// Initialization
    private static final int MODE_WEIGH=0;
    /**
     * Mode values are compared with ==. changeMode ties each one to its NFC start or stop, its
     * spoken prompt and its beep, and updateUI ties each one to a visible layout.
     */
    private static final int MODE_CHOOSE_TARE=1;
    private static final int MODE_SCAN_CONTAINER=2;
    private static final int MODE_SCAN_BADGE=3;
    private static final int MODE_FINISH=4;
    /**
     * handleScaleSettle needs the scale to read under MINIMUM_WEIGH more than this many
     * milliseconds after entering MODE_FINISH before it clears the entry.
     */
    private static final int SCALE_EMPTY_TIME =1000;
    /**
     * Assign this only through changeMode, so scanning, speech and the layout follow the new
     * value.
     */
    private int mode =MODE_WEIGH;
    private boolean initialEmptyComplete = false;
    /**
     * Makes the first settled weight after a reset prompt for a container at most once.
     * confirmBleEmptyRunnable, reset and the container-selected callback clear it again.
     */
    private boolean initialContainerSelectionPrompted = false;
    /**
     * Set when Print is pressed while the container tag is still awaited. onContainerScanned
     * prints once the entry is written and then clears it, and while it is true the print button
     * stays disabled.
     */
    private boolean printOnContainerScan = false;
    /**
     * True while the container grid waits for a choice. updateWeights then shows "---" for tare
     * and net rather than a value based on tare 0.
     */
    private boolean containerSelectionPending = false;

    //----------------------------------timing------------------------------------------------//
    private long lastScaleCheckIn = 0;

    //----------------------------------Important Flags-------------------------------------//
    private boolean isWeightReady = false;

    //----------------------------------Scale Values------------------------------------------//
    private double lastGross = 0;
    private double scaleCountToSettle=2;
    /**
     * Width of the band used by grossWithinTolerances in badge mode. The fast scale setting in
     * onCreate widens it to 0.11.
     */
    private double grossTolerance=0.01;
    private int settleCount=0;
    /**
     * net is always recomputed as gross - tare by setTare and updateWeights. For example, gross
     * 12.40 with tare 1.15 gives net 11.25.
     */
    private double tare =0,net =0,gross =0;

    //----------------------------------User Profile Information------------------------------------------//
    private String currentEmployeeID="";
    /**
     * An empty string means no container has been chosen. handleBleData uses that to decide
     * whether the first settled weight should prompt for one.
     */
    private String currentContainerName="";
    /**
     * Filled only by onContainerScanned and passed as the barcode of the saved entry.
     */
    private String currentBarcodeID = "";
    /**
     * Copied from currentEmployeeID in writeEntry. reset does not clear it, so printing can still
     * look up the receipt after the current employee has been wiped.
     */
    private String lastEmployeeID = "";
    /**
     * Created in onCreate. The init callback sets the default locale's language unless setup
     * returned ERROR.
     */
    private TextToSpeech tts;

    //----------------------------------timing variables------------------------------------------//
    private Map<String,Long> timestamps = new HashMap<>();
    /**
     * Stamped by changeMode on entering MODE_FINISH. handleScaleSettle measures the empty-scale
     * delay from it.
     */
    private long hitFinishTimestamp=-1;

    // ==================== Views ====================

    private View scanBadgeView;

    private View buttonView;
    private View doneView;
    private View errorView;
    private View totalView;
    private View listScroll;
    private View successView;

    private Button printButton;
    private ImageView buttonZero;
    private Button buttonDone;

    private LinearLayout scanBarcodeLayout;
    /**
     * Gets an adapter only in onResume, and only when the current task is valid and not hourly.
     * showTareSelection checks for null before using it.
     */
    private GridView containerGrid ;
    private ContainersGridViewAdapter containerAdapter;

    private TextView tareUnitIndicator;
    private TextView weightUnitIndicator;
    private TextView grossUnitIndicator;
    private TextView totalUnitIndicator;

    private TextView employeeNameView;
    private TextView textPrinterName;
    private TextView textDeviceName;
    private TextView netTextView;
    private TextView grossTextView;
    private TextView tareTextView;
    private TextView totalTextView;
    private  View weighView;
    private  View valueView;
    /**
     * Tapping this fragment's view opens setup on the task page. updateUI hides it in choose-tare
     * and finish modes.
     */
    private CoreListFragment listFragment;

    /**
     * How long a print job may run before printTimeoutRunnable gives up on it and resets the
     * printing state.
     */
    private static final long PRINT_TIMEOUT_MS = 20000L;
    /**
     * True from the start of onClickPrint until the worker's result, the empty-entries path or the
     * watchdog clears it. While it is set, a second print request only shows a failure.
     */
    private boolean printing = false;
    /**
     * Incremented for each job. A background result whose captured id no longer matches is dropped
     * on the UI thread.
     */
    private int printJobId = 0;
    /**
     * Created during construction, so its callbacks run on the thread that built the activity,
     * which is the main thread.
     */
    private final Handler printTimeoutHandler = new Handler();
    /**
     * Watchdog for a stuck print. It clears both print flags, resumes the FIB connection manager,
     * refreshes the UI and reports a printing failure.
     */
    private final Runnable printTimeoutRunnable = () -> runOnUiThread(() -> {
        // If the job already finished, printing is false and the watchdog does nothing.
        if (!printing) return;
        Log.e("PRINT", "Print timeout hit; resetting printing state");
        printing = false;
        printOnContainerScan = false;
        // Errors from resume are swallowed, so the UI reset below still runs.
        try {
            getFIBConnectionManager().resume();
        } catch (Exception ignored) {
        }
        updateUI();
        showFailure(getString(R.string.g_printing));
    });

    /**
     * Binds the views and creates the scale manager, the permission launcher, the BLE device
     * handles and the speech engine. Then it fills in the first weight and printer labels.
     */
    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_weight);
        // The manager is taken from the application context, so it does not hold this activity.
        scaleBluetoothManager = ScaleBluetoothManager.getInstance(getApplicationContext());
        // Activity result launchers must be registered before the activity is started, which is
        // why this happens in onCreate rather than in checkBlePermissionsAndScan.
        blePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                grants -> {
                    // Starts at true, so any single denied permission makes the AND false. An
                    // empty result map counts as granted.
                    boolean granted = true;
                    for (Boolean result : grants.values()) {
                        granted &= Boolean.TRUE.equals(result);
                    }
                    if (granted) {
                        if (scaleBluetoothManager != null) {
                            // Once every permission is granted, the manager retries its
                            // connection. No scan is started directly here.
                            scaleBluetoothManager.refreshConnection("permissions-granted");
                        }
                    } else {
                        // A denial shows "Permission Missing" through the same path as a state
                        // reported by the manager.
                        applyScaleState(ScaleBluetoothManager.ScaleConnectionState.PERMISSION_MISSING, null, null, "Missing Bluetooth permissions");
                    }
                });
        // Reuses the existing NRF52Device instance, or creates one bound to this activity.
        deviceManager = NRF52Device.getInstance();
        if (deviceManager == null) {
            deviceManager = NRF52Device.init(this);
        }
        initNFC();
        // Must come after scaleBluetoothManager is set, because it reads the last known battery
        // level from it.
        initBleWeightControls();

        textPrinterName = findViewById(R.id.textPrinterName);


        employeeNameView = findViewById(R.id.textEmployee);
        listScroll=findViewById(R.id.listScroll);
        scanContainerView=findViewById(R.id.scanContainerLayout);
        weighView =findViewById(R.id.weighView);
        valueView = findViewById(R.id.valueLayout);
        scanBadgeView=findViewById(R.id.scanBadgeLayout);
        buttonView =findViewById(R.id.buttonLayout);
        totalView=findViewById(R.id.totalLayout);
        containerGrid=findViewById(R.id.containerGrid);
        successView=findViewById(R.id.successHolder);
        doneView=findViewById(R.id.buttonDone);
        printButton =findViewById(R.id.buttonPrint);
        errorView=findViewById(R.id.textScaleError);
        buttonZero=findViewById(R.id.buttonZero);
        buttonDone =findViewById(R.id.buttonDone);
        tareUnitIndicator =findViewById(R.id.textTareUnitsWeight);
        weightUnitIndicator =findViewById(R.id.textNetUnitsWeight);
        grossUnitIndicator =findViewById(R.id.textGrossUnitsWeight);
        totalUnitIndicator =findViewById(R.id.textTotalNet);
        textDeviceName =findViewById(R.id.textDeviceName);
        scanBarcodeLayout = findViewById(R.id.scanBarcodeLayout);
        textConnectionStatus = findViewById(R.id.textConnectionStatus);


        netTextView=findViewById(R.id.netValueText);
        grossTextView=findViewById(R.id.grossValueText);
        tareTextView=findViewById(R.id.tareValueText);
        totalTextView=findViewById(R.id.text_total);
        // The reader starts off. updateUI turns it on only in the scan modes that allow auto
        // trigger.
        setBarcodeReaderActive(false);


        // Whether the print button can be pressed at all follows the printing setting. updateUI
        // refines this per mode.
        findViewById(R.id.buttonPrint).setEnabled(getPrinterSettings().getPrintingEnabled());

        View extended = findViewById(R.id.extendedWeightView);
        // With net-only enabled, the tare and gross area is removed from the layout.
        if (getPieceSettings().getNetOnlyEnabled()) {
            extended.setVisibility(View.GONE);
        } else {
            extended.setVisibility(View.VISIBLE);
        }

        netHolderView = findViewById(R.id.netView);
        tareHolderView = findViewById(R.id.tareHolder);
        grossHolderView = findViewById(R.id.grossView);

        // Assumes the layout contains this fragment and that its view already exists. Otherwise
        // the cast or getView would fail here.
        listFragment = (CoreListFragment) getSupportFragmentManager().findFragmentById(R.id.listFragment);
        // Tapping the task list opens setup in MODE_TASK.
        listFragment.getView().setOnClickListener(view -> {
            goToSetup(SetupActivity.MODE_TASK);
        });

        // The fast scale setting widens the change band from 0.01 to 0.11, so small drift does not
        // abort a badge scan.
        if(getPieceSettings().getFastScaleEnabled()){
            grossTolerance=0.11;
            scaleCountToSettle = 0;
        }
// =============
        startBlinkingAnimation();
        // Speech is used for the scan-container and remove-container prompts.
        tts = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR)
                tts.setLanguage(Locale.getDefault());
        });
        ImageView tick = findViewById(R.id.imageSuccess);
        // Tints the success tick white.
        tick.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);


       // Tapping the connection status opens the BLE scan dialog.
       textConnectionStatus.setOnClickListener(v -> {                 // Click to scan
            new BLEScanDialog(this).show();
    });

        // Zero resets the scale only while bleDevice reports a connection. Otherwise the user is
        // told to connect first.
        buttonZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleWeightChangedMode=false;
                if (bleDevice != null && bleDevice.isConnected()) {
                    // The zero command is sent as a plain text message without waiting for a write
                    // response.
                    bleDevice.sendMessageWithoutResponse("Zero=1#");
                    Toast.makeText(WeighActivity.this, "Zero command sent", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WeighActivity.this, "Connect to the scale first", Toast.LENGTH_SHORT).show();
                }
            }
        });


     // Fills the weight fields with 0.00 before any packet arrives.
     updateWeights();
        updatePrinterName();



    }
    //-------------------------------------------------------------------------------------------------
    private void updatePrinterName() {

        // Shows only the last four characters of the selected printer MAC. If there is no MAC, the
        // label is cleared.
        if (textPrinterName == null) return;

        String mac = getFPLSettings().getSelectedPrinterMac();
        String shortMac = getLastFourMacDigits(mac);

        if (shortMac != null) {
            textPrinterName.setText("Printer: " + shortMac);
        } else {
            textPrinterName.setText("");
        }
    }
    //-------------------------------------------------------------------------------------------------
    private void handleConnectionState(NRF52Device.ReturnCode status) {

        // OK maps to the green "Connected" text and both disconnect codes to orange
        // "Disconnected". Every other code clears the status, since colour 0 is transparent.
        switch (status) {

            case NRF52DEVICE_OK:
                setConnectionStatus(getConnectedStatusText(), getResources().getColor(R.color.bg_green));
                break;

            case NRF52DEVICE_DEVICE_DISCONNECTED:
            case NRF52DEVICE_DEVICE_ALREADY_DISCONNECTED:
                setConnectionStatus("Disconnected", getResources().getColor(R.color.colorOrange));
                break;

            default:
                setConnectionStatus("", 0);
                break;
        }
    }
    /**
     * Removes the colons, then keeps the last four characters. A 12-character MAC keeps characters
     * 9 to 12. Input that is null or shorter than four characters gives null.
     */
    private String getLastFourMacDigits(String mac) {

        if (mac == null) return null;

        String digits = mac.replace(":", "");

        if (digits.length() < 4) return null;

        return digits.substring(digits.length() - 4);
    }

    /**
     * The scale MAC from settings wins. BlePref is consulted only when that is null or empty, and
     * its result is returned unchanged.
     */
    private String getConfiguredScaleMac() {
        String mac = getFPLSettings().getSelectedScaleMac();
        if (mac == null || mac.isEmpty()) {
            mac = BlePref.getDevice(this);
        }
        return mac;
    }

    private static final long BLE_PACKET_THROTTLE_MS = 1500L;
    /**
     * How long the scale must keep reporting empty before confirmBleEmptyRunnable clears the
     * weighing.
     */
    private static final long BLE_EMPTY_CONFIRMATION_DELAY_MS = 1000L;
    /**
     * Readings below this count as an empty scale in handleScaleSettle's finish check.
     * handleBleData uses its own 0.5 threshold.
     */
    private static final double MINIMUM_WEIGH = 0.2;
    private static final String CONNECTION_DEBUG_TAG = "ConnectionDebug";
    /**
     * Finds the first signed decimal in a packet, optionally followed by a unit. In "W=12.35 kg",
     * group 1 is "12.35". Only group 1 is read.
     */
    private static final Pattern BLE_WEIGHT_PATTERN = Pattern.compile(
            "(-?\\d+(?:\\.\\d+)?)\\s*(kg|kgs|lb|lbs)?", Pattern.CASE_INSENSITIVE);
    private TextView bleBatteryView;
    private TextView textConnectionStatus;
    private View netHolderView;
    private View grossHolderView;
    private View tareHolderView;
    /**
     * Both handles come from NRF52Device.getInstance or init. The connection helpers prefer
     * bleDevice and fall back to deviceManager.
     */
    NRF52Device bleDevice;
    NRF52Device deviceManager;
    /**
     * timeoutHandler and uiHandler carry reset and pollScaleStatus, bleStateHandler the empty
     * confirmation, and connectionStatusHandler the delayed status changes. onPause removes them
     * so nothing fires while paused.
     */
    private Handler timeoutHandler=new Handler();
    private Handler uiHandler=new Handler();
    private Handler bleStateHandler = new Handler();
    private Handler connectionStatusHandler = new Handler();

    /**
     * Stamped at every incoming packet and used only to time the badge-mode log lines.
     */
    private long weightDetectedTime = 0;
    /**
     * True from the first empty reading until the confirmation runs or a valid weight cancels it.
     * scheduleBleEmptyReset reads it so the timer is never restarted.
     */
    private boolean bleEmptyPending =false;
    private ScaleBluetoothManager scaleBluetoothManager;
    private ActivityResultLauncher<String[]> blePermissionLauncher;
    private long lastBlePacketProcessedTime = 0L;
    private double lastProcessedDisplayWeight = 0;

    // ---------- BLE READ + SCALE STATE ----------
    private final ExecutorService bleExecutor = Executors.newSingleThreadExecutor();
    private final Runnable hideConnectedStatusRunnable = () -> clearConnectionStatus(0);
    /**
     * Posted five seconds after a "Disconnected" status. Any later status cancels it, so a quick
     * reconnect never shows the orange label or the "---" net.
     */
    private final Runnable showDisconnectedStatusRunnable = () -> {
        showConnectionStatus("Disconnected", getResources().getColor(R.color.colorOrange));
        showDisconnectedWeightValue();
    };
    /**
     * Every callback arrives off the UI thread. Each one forwards to runOnUiThread before it
     * touches state or views.
     */
    private final ScaleBluetoothManager.ScaleBluetoothListener scaleListener =
            new ScaleBluetoothManager.ScaleBluetoothListener() {
                @Override
                public void onScaleStateChanged(
                        ScaleBluetoothManager.ScaleConnectionState state,
                        String deviceName,
                        String macAddress,
                        String message) {
                    runOnUiThread(() -> applyScaleState(state, deviceName, macAddress, message));
                }

                @Override
                public void onScaleWeightReceived(String message, double weightKg) {

                    // Counts as a scale check-in for updateScaleErrorStatus. The packet text, not
                    // the weightKg argument, is what handleBleData parses.
                    runOnUiThread(() -> {
                        lastScaleCheckIn = System.currentTimeMillis();
                        handleBleData(message);
                    });
                }

                @Override
                public void onScaleBatteryChanged(Integer battery) {

                    Log.e("","batteryLevel ==> "+battery);

                    runOnUiThread(() -> {
                        if (bleBatteryView != null) {
                            // A null battery level shows "--%".
                            bleBatteryView.setText(battery == null ? "Battery: --%" : "Battery: " + battery + "%");
                        }
                    });
                }

                @Override
                public void onScaleDisconnected(String reason) {
                    // Only clears the scan flag. The status text changes through
                    // onScaleStateChanged.
                    runOnUiThread(() -> {
                        logBle("Scale disconnected: " + reason);
                        bleScanInProgress = false;
                    });
                }
            };
    /**
     * Runs BLE_EMPTY_CONFIRMATION_DELAY_MS after the first empty reading. It clears the weight,
     * the container choice and the ready flag, so the next load starts fresh and prompts for a
     * container again.
     */
    private final Runnable confirmBleEmptyRunnable = () -> {

        // A valid weight in the meantime clears bleEmptyPending, so a confirmation that still
        // fires does nothing.
        if (!bleEmptyPending) {
            return;
        }
        bleEmptyPending = false;
        isWeightReady = false;
        gross = 0;
        totalView.setVisibility(View.GONE); //view totals
        bleWeightChangedMode = false;
        initialContainerSelectionPrompted = false;
        containerSelectionPending = false;
        currentContainerName = "";
        // Only finish and badge modes return to weighing. A pending container scan or tare choice
        // keeps its screen.
        if (mode == MODE_FINISH || mode == MODE_SCAN_BADGE) {
            changeMode(MODE_WEIGH);
        } else {
            Log.d("WEIGH_DEBUG", "No mode change needed. Current mode=" + mode);
        }

        updateWeights();

    };

    /**
     * From API level S, the runtime needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT plus fine location.
     * Older levels need fine and coarse location. If any one is missing, all of them are requested
     * together.
     */
    private void checkBlePermissionsAndScan() {
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION
        }
                : new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        boolean allGranted = true;
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // The launcher's result handler, not this method, refreshes the connection after a grant.
        if (!allGranted) {

            blePermissionLauncher.launch(permissions);
        } else {
            startBleScan();
        }
    }

    /**
     * Connecting is left to ScaleBluetoothManager. Here only the local scan flag is cleared and a
     * refresh is requested with a reason tag.
     */
    private void startBleScan() {
        // This handles manual scanning and permission-based scanning.

        bleScanInProgress = false;

        // Trigger the manager to attempt connection
        if (scaleBluetoothManager != null) {
            scaleBluetoothManager.refreshConnection("weigh-activity-scan");
        }
    }

    /**
     * NFC starts in onStart and stops in onStop, while resume and pause are handled in onResume
     * and onPause.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startNFC();
    }

    /**
     * Registers for scale events, gives the scale a five-second grace period, and checks that the
     * current task can use the container grid. Otherwise it sends the user to setup. It also
     * auto-selects the container when only one is enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();


        resumeNFC();

        if (scaleBluetoothManager != null) {
            // Paired with unregisterListener in onPause, so scale events reach only a resumed
            // screen.
            scaleBluetoothManager.registerListener(scaleListener);
            // With permissions missing, a refresh cannot succeed, so the permission check runs
            // instead.
            if (scaleBluetoothManager.getCurrentState() == ScaleBluetoothManager.ScaleConnectionState.PERMISSION_MISSING) {
                checkBlePermissionsAndScan();
            } else {
                scaleBluetoothManager.refreshConnection("weight-activity-resume");
            }
        }

        // Setting the check-in five seconds ahead means updateScaleErrorStatus cannot show the
        // scale error for the first ten seconds. Its test is now - 5000 > lastScaleCheckIn.
        lastScaleCheckIn = System.currentTimeMillis() + 5000;
        // Runs the check once, synchronously. The runnable does not repost itself.
        pollScaleStatus.run();


        String task = getListSettings().getCurrentTaskName();


        // Only a known, non-hourly task uses the container grid. Otherwise setup opens in MODE_TASK.
        if (!task.isEmpty() && getTaskLibrary().hasTask(task) &&
                !CoreTaskType.canTreatAsHourly(getTaskLibrary().getTaskTypeOfTask(task))) {


            listFragment.refreshListNames();


            // A fresh adapter is built on every resume, so container changes made in setup are
            // picked up.
            containerAdapter = new ContainersGridViewAdapter(false, false, this);


            // If the grid has no containers, setup opens in MODE_CONTAINER.
            if (containerAdapter.getCount() == 0) {

                // No containers to choose from, so the setup container page opens with a warning.
                goToSetup(SetupActivity.MODE_CONTAINER);

                showWarning(getString(R.string.g_pick_container));

            } else {

                containerGrid.setAdapter(containerAdapter);
                containerAdapter.setCallback(containerSelectedCallback);
            }

        } else {

            goToSetup(SetupActivity.MODE_TASK);
            showWarning(getString(R.string.g_confirm_task));
        }

        // Only the zero and one container cases are handled here. With several enabled containers,
        // the current choice is kept until the grid is used.
        ContainerLibrary cl = getContainerLibrary();
        String[] containers = cl.getEnabledContainers(getContainerSettings());
        if (containers.length == 0) {
            currentContainerName = "";
            tare = 0;
            containerSelectionPending = false;
        }
        // With one enabled container, no choice is needed. Its standard tare is loaded in pounds
        // and a pending choose-tare screen is left.
        if (containers.length == 1) {
            currentContainerName = containers[0];
            tare = cl.getTare(currentContainerName, MassUnit.LB);
            containerSelectionPending = false;
            if (mode == MODE_CHOOSE_TARE) {
                changeMode(MODE_WEIGH);
            }
        }

        // Refreshes the screen after the container and task checks above.
        updateUI();


    }

    /**
     * Called once for the first settled weight without a container. Zero enabled containers leave
     * tare at 0, one is chosen automatically, and several open the grid through showTareSelection.
     */
    private void promptForInitialContainerSelection() {
        ContainerLibrary cl = getContainerLibrary();
        String[] containers = cl.getEnabledContainers(getContainerSettings());
        if (containers.length == 0) {
            currentContainerName = "";
            tare = 0;
            containerSelectionPending = false;
            return;
        }
        if (containers.length == 1) {
            currentContainerName = containers[0];
            tare = cl.getTare(currentContainerName, MassUnit.LB);
            containerSelectionPending = false;
            if (mode == MODE_CHOOSE_TARE) {
                changeMode(MODE_WEIGH);
            }
            return;
        }
        currentContainerName = "";
        tare = 0;
        containerSelectionPending = false;
        // If the grid adapter is missing or empty, showTareSelection does nothing. The weight then
        // goes on with no container and tare 0.
        showTareSelection();
    }

    /**
     * Clears any earlier choice and marks the selection pending before entering choose-tare.
     * updateWeights then shows "---" for tare and net until a container is picked.
     */
    private void showTareSelection() {
        if (containerAdapter == null || containerAdapter.getCount() == 0) {
            return;
        }
        currentContainerName = "";
        tare = 0;
        containerSelectionPending = true;
        changeMode(MODE_CHOOSE_TARE);
    }

    /**
     * Clears the pending flag and leaves choose-tare. In any other mode it only refreshes the
     * screen.
     */
    private void dismissTareSelection() {
        containerSelectionPending = false;
        if (mode == MODE_CHOOSE_TARE) {
            changeMode(MODE_WEIGH);
        } else {
            updateUI();
        }
    }

    /**
     * Stops NFC and scale events and removes the pending runnables, so none of them touch the
     * screen while it is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseNFC();
        if (scaleBluetoothManager != null) {
            scaleBluetoothManager.unregisterListener(scaleListener);
        }
        bleScanInProgress = false;
        setBarcodeReaderActive(false);
        // Removes reset only from timeoutHandler. A reset posted to uiHandler by handleScaleSettle
        // is not removed here.
        timeoutHandler.removeCallbacks(reset);
        uiHandler.removeCallbacks(pollScaleStatus);
        bleStateHandler.removeCallbacks(confirmBleEmptyRunnable);

        connectionStatusHandler.removeCallbacks(hideConnectedStatusRunnable);

        connectionStatusHandler.removeCallbacks(showDisconnectedStatusRunnable);



    }

    @Override
    protected void onStop() {
        super.onStop();
        stopNFC();
    }

    /**
     * A new FIB connection gets the same five-second grace before the scale error can show.
     */
    @Override
    protected void onFIBConnected() {
        super.onFIBConnected();
        lastScaleCheckIn = System.currentTimeMillis() + 5000;
    }

    /**
     * An empty scale reported through this hook clears the whole weighing via reset.
     */
    @Override
    protected void handleScaleEmpty() {
        reset.run();
    }


    /**
     * The reader is switched off on every scan, and updateUI switches it back on where allowed.
     * Container tags count only on the container screen, after conversion through the tag mode. On
     * the badge screen any tag counts as an employee, and an unknown ID is first added with the
     * names from the tag; with employee barcodes on, a container tag there is read as a combined
     * employee and container label.
     */
    @Override
    protected void handleScan(FPLTag tag) {
        if (tag == null)
            return;

        // The reader is switched off first, whichever branch runs.
        setBarcodeReaderActive(false);

        boolean employeeBarcodeEnabled = getFPLSettings().getEmployeeBarcodeEnabled();
        boolean isContainer = tag.isContainerCard();
        boolean isEmployee = tag.isIDCard();
        String id = tag.getID();

        Log.d("SCAN_FLOW", "-----------------------------");
        Log.d("SCAN_FLOW", "Mode: " + mode);
        Log.d("SCAN_FLOW", "Raw Tag ID: " + id);
        Log.d("SCAN_FLOW", "isContainerCard: " + isContainer);
        Log.d("SCAN_FLOW", "isIDCard: " + isEmployee);
        Log.d("SCAN_FLOW", "EmployeeBarcodeEnabled: " + employeeBarcodeEnabled);

        // ---------------- CONTAINER BARCODE (MODE BASED) ----------------
        if (isContainer && mode == MODE_SCAN_CONTAINER) {

            Log.d("SCAN_FLOW", "➡️ Condition: Container scan in MODE_SCAN_CONTAINER");

            // The container tag mode turns the raw tag into the ID stored with the entry.
            id = getFPLSettings().getContainerTagMode().getConvertedTag(id);

            Log.d("SCAN_FLOW", "Converted Container ID: " + id);

            onContainerScanned(id);

        }

        // ---------------- EMPLOYEE SCAN (MODE BASED) ----------------
        else if (mode == MODE_SCAN_BADGE && !(employeeBarcodeEnabled && isContainer)) {

            // Runs for any tag in badge mode, except a container tag while employee barcodes are
            // on, which goes to the combined branch below.
            Log.d("SCAN_FLOW", "➡️ Condition: Employee scan");

            // Create employee if not exists
            if (!getEmployeeLibrary().hasEmployee(id)) {

                Log.d("SCAN_FLOW", "Employee NOT found. Adding: " + id);

                // An unknown badge ID is registered with the name fields carried by the tag before
                // it is processed.
                getEmployeeLibrary().addEmployee(
                        id,
                        tag.getFirstName(),
                        tag.getMiddleName(),
                        tag.getLastName());
            } else {
                Log.d("SCAN_FLOW", "Employee exists: " + id);
            }

            onEmployeeScanned(id);
        }

        // ---------------- COMBINED BARCODE FLOW ----------------
        else if (employeeBarcodeEnabled && isContainer && mode == MODE_SCAN_BADGE) {

            // A combined label carries both IDs, separated by ">!<". For example, "E12>!<C7" gives
            // employee "E12" and container "C7".
            Log.d("SCAN_FLOW", "➡️ Condition: Combined barcode flow");

            if (id.contains(">!<")) {

                Log.d("SCAN_FLOW", "Split pattern detected");

                // Splitting on ">!<" keeps the text before and after the separator as parts 0 and
                // 1.
                String[] parts = id.split(">!<");
                String employeeId = parts[0];
                String containerId = parts[1];

                Log.d("SCAN_FLOW", "Parsed Employee ID: " + employeeId);
                Log.d("SCAN_FLOW", "Parsed Container ID: " + containerId);

                // Unlike the badge branch, an unknown employee is not added here. The scan fails
                // instead.
                if (getEmployeeLibrary().hasEmployee(employeeId)) {
                    Log.d("SCAN_FLOW", "Employee exists → processing both");
                    onEmployeeScanned(employeeId);
                    // onEmployeeScanned moves to MODE_SCAN_CONTAINER only for a tracked container.
                    // Only then is the container half used. Otherwise the entry has already been
                    // written.
                    if (mode == MODE_SCAN_CONTAINER)
                        onContainerScanned(containerId);
                } else {
                    Log.d("SCAN_FLOW", "Employee NOT found for combined barcode");
                    showFailure(getString(R.string.g_unknown_barcode));
                }
            } else {
                Log.d("SCAN_FLOW", "No split pattern → fallback employee scan");

                // Without the separator, the whole ID is tried as an employee. An unknown one is
                // only logged.
                if (getEmployeeLibrary().hasEmployee(id)) {
                    Log.d("SCAN_FLOW", "Employee exists: " + id);
                    onEmployeeScanned(id);
                } else {
                    Log.d("SCAN_FLOW", "Employee NOT found: " + id);
                }
            }

        } else {
            Log.d("SCAN_FLOW", "❌ No condition matched");
        }
    }

    /**
     * The parameter shadows the gross field, so the rounding here affects only this check, never
     * the stored weight.
     */
    @Override
    protected synchronized void handleScaleSettle(double gross) {
        lastScaleCheckIn = System.currentTimeMillis();
        // Rounds half-up to three decimals. For example, 1.23456 becomes 1.235.
        BigDecimal bd = new BigDecimal(gross).setScale(3, RoundingMode.HALF_UP);
        gross = bd.doubleValue();

        if (mode == MODE_SCAN_BADGE) {

            // In badge mode, a reading that moves outside the tolerance band around the last one
            // clears the container selection and returns to weighing.
            if (!grossWithinTolerances(gross, lastGross, grossTolerance)) {
                settleCount=0;
                lastGross = gross;
                partialReset();
           }

        } else if (mode == MODE_FINISH) {
            // Each reading in finish mode re-arms a one-second reset. If readings stop, the reset
            // runs one second after the last one.
            timeoutHandler.removeCallbacks(reset);
            timeoutHandler.postDelayed(reset, 1000);

            // Clears only once the reading is below 0.2 and at least SCALE_EMPTY_TIME has passed
            // since finish began. This stops a bounce right after saving from clearing the entry.
            if (gross < MINIMUM_WEIGH && System.currentTimeMillis() >
                    hitFinishTimestamp + (SCALE_EMPTY_TIME * 1)) {

                if (!getContainerLibrary().isTracked(currentContainerName)) {

                    timeoutHandler.removeCallbacks(reset);
                    reset.run();

                } else {

                    timeoutHandler.removeCallbacks(reset);
                    // For a tracked container the reset is posted rather than run inline. The
                    // fields are still cleared, but after this call returns.
                    uiHandler.postDelayed(reset, 0);
                }
            }

        }
    }
    /**
     * The current task must exist in the library and be marked visible.
     */
    private boolean taskValid () {
        CoreTaskLibrary tl = getTaskLibrary();
        CoreListSettingsManager ls = getListSettings();
        String currentTask = ls.getCurrentTaskName();
        return tl.hasTask(currentTask) && ls.getTaskVisibility(currentTask);
    }
    /**
     * Opens SetupActivity on the page given by modeChoice.
     */
    private void goToSetup ( int modeChoice){
        Intent i = new Intent(this, SetupActivity.class);
        i.putExtra(SetupActivity.INTENT_MODE_CHOICE, modeChoice);
        startActivity(i);
    }


    /**
     * Clears the grid selection and returns to weighing without touching the weights.
     * containerAdapter must already be set.
     */
    private void partialReset () {
        containerAdapter.deselect();

        changeMode(MODE_WEIGH);

    }

    /**
     * The NFC, speech and beep side effects run before mode is assigned, and updateUI runs last so
     * it sees the new mode.
     */
    private void changeMode ( int newMode){

        if (newMode == MODE_WEIGH) {
            getFIBConnectionManager().nfcStopScanning(null);
        } else if (newMode == MODE_CHOOSE_TARE) {
            getFIBConnectionManager().nfcStopScanning(null);
        } else if (newMode == MODE_SCAN_CONTAINER) {
            getFIBConnectionManager().nfcStartScanning(null);

            speakScanContainer();
        } else if (newMode == MODE_SCAN_BADGE) {

            Log.e("SCAN_BADGE_TIME",
                    "MODE_SCAN_BADGE reached BEFORE NFC start | timeFromHandleBleData=" +
                            (System.currentTimeMillis() - weightDetectedTime) + " ms");

            getFIBConnectionManager().nfcStartScanning(null);

            Log.e("SCAN_BADGE_TIME",
                    "After nfcStartScanning | timeFromHandleBleData=" +
                            (System.currentTimeMillis() - weightDetectedTime) + " ms");



            // Focus goes to the scan layout, so key-style barcode input lands on this screen
            // rather than on the task list.
            scanBarcodeLayout.setFocusable(true);
            scanBarcodeLayout.setFocusableInTouchMode(true);
            scanBarcodeLayout.requestFocus();

            Log.e("SCAN_BADGE_TIME",
                    "Before speakScanBadge | timeFromHandleBleData=" +
                            (System.currentTimeMillis() - weightDetectedTime) + " ms");

        }else if (newMode == MODE_FINISH) {
            // Starts the clock used by handleScaleSettle's empty delay.
            hitFinishTimestamp = System.currentTimeMillis();
            getFIBConnectionManager().nfcStopScanning(null);
            speakRemoveContainer();
        }
        // Beeps only on a real change into a non-weigh mode. Going back to weighing is silent.
        if (newMode != mode && newMode != MODE_WEIGH) {
            singleBeep();
        }
        mode = newMode;
        updateUI();

    }

    /**
     * updateUI disables the list during badge scanning, so a stray tap cannot open setup
     * mid-weighing.
     */
    private void setTaskListInteractionEnabled ( boolean enabled){
        View listView = findViewById(R.id.listFragment);
        if (listView == null) {
            return;
        }
        listView.setClickable(enabled);
        listView.setFocusable(enabled);
        listView.setFocusableInTouchMode(enabled);
        if (enabled) {

            listView.requestFocus();
        } else {
            listView.clearFocus();
        }
        if (listView instanceof ViewGroup) {
            updateViewTreeInteraction((ViewGroup) listView, enabled);
        }
    }

    /**
     * Only the root's clickability changes with enabled. Focus on descendants is blocked when
     * enabled is false.
     */
    private void updateViewTreeInteraction (ViewGroup root,boolean enabled){
        root.setDescendantFocusability(enabled
                ? ViewGroup.FOCUS_AFTER_DESCENDANTS
                : ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);

            // Children are never clickable or focusable themselves
            child.setClickable(false);
            child.setFocusable(false);
            child.setFocusableInTouchMode(false);

            if (child instanceof ViewGroup) {
                updateViewTreeInteraction((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * Runs on the UI thread, so it can be called from any thread. It recomputes net before
     * drawing, so the fields always match gross and tare.
     */
    private void updateWeights () {
        runOnUiThread(() -> {
            net = gross - tare;

            // While a container choice is pending, tare and net show "---" rather than a value
            // based on tare 0.
            if (containerSelectionPending || mode == MODE_CHOOSE_TARE) {
                tareTextView.setText("---");
                netTextView.setText("---");

            } else {
                tareTextView.setText(String.format(Locale.US, "%.2f", tare));

                // A negative net shows "---". For example, gross 0.80 with tare 1.20 gives net
                // -0.40.
                if (net < 0) {
                    netTextView.setText("---");
                } else {
                    netTextView.setText(String.format(Locale.US, "%.2f", net));
                }
            }

            grossTextView.setText(String.format(Locale.US, "%.2f", gross));

            // Finish mode also shows the day's total for this employee and container from the
            // piece manager.
            if (mode == MODE_FINISH) {
                totalTextView.setText(String.format(Locale.US, "%.2f" ,
                        getPieceManager().getEmployeeContainerWeighTotalOnDay
                                (currentEmployeeID, CoreAppInformationManager.getDateTime(),
                                        currentContainerName)));
            }
        });
    }




    /**
     * The only place where visibility depends on mode. Each mode sets its own set of views, so a
     * new mode needs its own branch here.
     */
    private void updateUI () {
        runOnUiThread(() -> {
            View taskListView = findViewById(R.id.listFragment);

            updateWeights();

            // Finish is the one mode that keeps the success tick. Every other mode resets the
            // value colours and hides it.
            if (mode != MODE_FINISH) {
                netHolderView.setBackgroundResource(R.color.colorBlack);
                grossHolderView.setBackgroundResource(R.color.colorBlack);
                tareHolderView.setBackgroundResource(R.color.colorBlack);

                successView.setVisibility (View.GONE);
            }




            // With printing enabled, the button is always visible and only its enabled state
            // changes.
            if (getPrinterSettings().getPrintingEnabled()) {
                printButton.setVisibility(View.VISIBLE);

                // After a saved entry with manual printing, finish mode allows printing unless a
                // job or deferred print is already pending.
                if (!lastEmployeeID.isEmpty() && !getFPLSettings().getAutoPrintOnSaveEnabled() && mode == MODE_FINISH) {
                    printButton.setVisibility(View.VISIBLE);
                    printButton.setEnabled(!printing&& !printOnContainerScan);
                } else if (!printing && getPrinterSettings().getPrintingEnabled()) {
                    // When idle, printing is allowed in finish or scan-container mode. In
                    // scan-container mode the press defers the print until the container tag
                    // arrives.
                    printButton.setEnabled(!printOnContainerScan && (mode == MODE_FINISH || mode == MODE_SCAN_CONTAINER));
                } else {
                    printButton.setEnabled(false);
                }

            } else {
                printButton.setVisibility(View.INVISIBLE);
            }
            // The scale error check runs on every refresh as well as from pollScaleStatus.
            updateScaleErrorStatus();

            if (mode == MODE_CHOOSE_TARE || mode == MODE_FINISH) {
                taskListView.setVisibility(View.GONE);
            } else {
                taskListView.setVisibility(View.VISIBLE);
            }
            doneView.setVisibility(View.VISIBLE);
            // The task list accepts touches in every mode except badge scanning.
            setTaskListInteractionEnabled(mode != MODE_SCAN_BADGE);

            // The reader is switched on only when auto trigger is on, it is currently off, and the
            // mode is container scan or badge scan with employee barcodes. Every other case
            // switches it off.
            if (getFPLSettings().getAutoTriggerEnabled() && !getBarcodeReaderActive()) {
                if (mode == MODE_SCAN_CONTAINER || (mode == MODE_SCAN_BADGE && getFPLSettings().getEmployeeBarcodeEnabled())) {
                    setBarcodeReaderActive(true);
                } else {
                    setBarcodeReaderActive(false);
                }
            } else {
                setBarcodeReaderActive(false);
            }

            // All four unit labels use the current mass unit name.
            String units = getUnitSettings().getCurrentMassUnits().getName(getResources());

            tareUnitIndicator.setText(units);
            grossUnitIndicator.setText(units);
            weightUnitIndicator.setText(units);
            totalUnitIndicator.setText(units);
            employeeNameView.setText(getEmployeeLibrary().
                    getDisplayNameOfID(currentEmployeeID));

            // Weighing shows the values, the buttons and the task list, and hides the grid and
            // both scan prompts.
            if (mode == MODE_WEIGH) {

                employeeNameView.setVisibility(View.INVISIBLE);
                scanContainerView.setVisibility(View.INVISIBLE);
                weighView.setVisibility(View.VISIBLE);
                valueView.setVisibility( View.VISIBLE );
                scanBadgeView.setVisibility(View.GONE);
                totalView.setVisibility(View.INVISIBLE);
                buttonView.setVisibility(View.VISIBLE);
                containerGrid.setVisibility(View.INVISIBLE);
                listScroll.setVisibility(View.VISIBLE);
                buttonZero.setVisibility(View.VISIBLE);
                buttonDone.setVisibility(View.VISIBLE);

            } else if (mode == MODE_CHOOSE_TARE) {

                // Choose-tare shows only the container grid.
                employeeNameView.setVisibility(View.INVISIBLE);
                scanContainerView.setVisibility(View.INVISIBLE);
                weighView.setVisibility(View.INVISIBLE);
                valueView.setVisibility( View.INVISIBLE );
                totalView.setVisibility(View.GONE);
                scanBadgeView.setVisibility(View.INVISIBLE);
                buttonView.setVisibility(View.INVISIBLE);
                containerGrid.setVisibility(View.VISIBLE);
                listScroll.setVisibility(View.GONE);

            } else if (mode == MODE_SCAN_CONTAINER) {

                // The value block is anchored below the scan-container layout. Finish mode
                // re-anchors it below the weigh view.
                employeeNameView.setVisibility(View.INVISIBLE);
                scanContainerView.setVisibility(View.VISIBLE);
                weighView.setVisibility(View.INVISIBLE);
                ((RelativeLayout.LayoutParams)valueView.getLayoutParams())
                        .addRule(RelativeLayout.BELOW, R.id.scanContainerLayout);
                valueView.setVisibility(View.VISIBLE );
                totalView.setVisibility(View.GONE);
                scanBadgeView.setVisibility(View.INVISIBLE);




                buttonView.setVisibility(View.VISIBLE);
                containerGrid.setVisibility(View.INVISIBLE);
                listScroll.setVisibility(View.GONE);

            } else if (mode == MODE_SCAN_BADGE) {

                // Badge mode keeps the values and the scan prompt visible and hides the buttons,
                // so Done and Zero cannot be pressed mid-scan.
                employeeNameView.setVisibility(View.INVISIBLE);
                scanContainerView.setVisibility(View.GONE);
                weighView.setVisibility(View.INVISIBLE);
                valueView.setVisibility( View.VISIBLE );
                totalView.setVisibility(View.GONE);
                scanBadgeView.setVisibility(View.VISIBLE);

                buttonView.setVisibility(View.INVISIBLE);
                containerGrid.setVisibility(View.INVISIBLE);
                listScroll.setVisibility(View.VISIBLE);

            } else if (mode == MODE_FINISH) {
                ((RelativeLayout.LayoutParams) valueView.getLayoutParams())
                        .addRule(RelativeLayout.BELOW, R.id.weighView);

                // Finish shows the employee name, the success tick and the day total, and hides
                // Zero and Done.
                employeeNameView.setVisibility(View.VISIBLE);
                successView.setVisibility(View.VISIBLE);
                scanContainerView.setVisibility(View.INVISIBLE);
                weighView.setVisibility(View.VISIBLE);

                valueView.setVisibility( View.VISIBLE );


                totalView.setVisibility(View.VISIBLE);
                scanBadgeView.setVisibility(View.GONE);
                buttonView.setVisibility(View.VISIBLE);
                buttonZero.setVisibility(View.INVISIBLE);
                buttonDone.setVisibility(View.INVISIBLE);
                containerGrid.setVisibility(View.INVISIBLE);
                listScroll.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Clears the weighing data and cancels a pending empty confirmation. It does not change mode
     * or redraw, and it keeps lastEmployeeID so a later print still finds the receipt.
     */
    private final Runnable reset = () -> {
        Log.d("FPLWeightActivity", "CALLED RESET");
        bleEmptyPending = false;
        bleStateHandler.removeCallbacks(confirmBleEmptyRunnable);
        // Both weights are zeroed, so the next net is 0 until new readings arrive.
        gross = 0;
        tare = 0;
        currentContainerName = "";
        currentEmployeeID = "";
        containerSelectionPending = false;
        initialContainerSelectionPrompted = false;

    };

    /**
     * Acts only in choose-tare or weigh mode. The pending flag is cleared before the tare is set,
     * so updateWeights shows real values instead of dashes.
     */
    private final ContainersGridViewAdapter.ContainerSelectedCallback containerSelectedCallback = containerName -> {
        if (mode == MODE_CHOOSE_TARE || mode == MODE_WEIGH) {
            dismissTareSelection();
            currentContainerName = containerName;
            setTare(currentEmployeeID, currentContainerName);
            changeMode(MODE_WEIGH);
            // A container heavier than the load gives a negative net and cancels the choice. For
            // example, gross 0.9 with tare 1.5 gives net -0.6.
            if (gross > 0.2 && net < 0) {
                partialReset();
                net = 0;
            }
        }
    };


   // Shows the scale error when the scale has not checked in for 5 seconds and is disconnected
   final void updateScaleErrorStatus() {

        // The error shows only when the scale has been silent more than five seconds, the screen
        // is not choosing a tare, and the FIB connection is up. A check-in set five seconds ahead
        // postpones it to ten.
        if (System.currentTimeMillis() - 5000 > lastScaleCheckIn && mode != MODE_CHOOSE_TARE
                && getFIBConnectionManager().getCurrentState() == CoreFIBConnectionManager.STATE_CONNECTED) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Performs one error check when run. Nothing in it posts it again.
     */
    private final Runnable pollScaleStatus = new Runnable() {
        @Override
        public void run() {

            Log.e("TIMER_TRACE", "pollScaleStatus fired at " + System.currentTimeMillis(), new Exception("pollScaleStatus stack"));
            updateScaleErrorStatus();
        }
    };



    private void onContainerScanned ( String code){
        currentBarcodeID = code;

        // The mode must be finish before writeEntry, which writes nothing in any other mode.
        changeMode(MODE_FINISH);

        writeEntry();

        // A print requested during the container scan runs now that the entry exists.
        if (printOnContainerScan) {
            onClickPrint(null);
            printOnContainerScan = false;
        }

    }
    /**
     * A badge counts only after a weight has been taken. The same badge is then blocked for the
     * rescan time, and the entry is written at once or after the container tag.
     */
    private void onEmployeeScanned(String employeeID) {
        if (!isWeightReady) {
            showFailure("Place weight before scanning employee");
            return;
        }
        // Rescan window check. For example, with a rescan time of 10 s and a badge last seen 3.2 s
        // ago, 6.8 s are left, shown rounded up as 7.
        if (timestamps.containsKey(employeeID)
                && timestamps.get(employeeID) != null) {
            if (timestamps.get(employeeID) + (getPieceSettings().getRescanTime() * 1000)
                    > System.currentTimeMillis()) {
                showFailure(String.format(Locale.US,
                        "%s %d %s",
                        getString(R.string.g_wait),
                        (int) Math.ceil((timestamps.get(employeeID)
                                + (getPieceSettings().getRescanTime() * 1000)
                                - System.currentTimeMillis()) / 1000f),
                        getString(R.string.g_seconds)));

                return;
            }
        }

        // The timestamp is stored before the entry is written, so the cooldown starts even if
        // writing later fails.
        timestamps.put(employeeID, System.currentTimeMillis());


        // setTare runs before currentEmployeeID changes, using the scanned ID for any individual
        // tare.
        setTare(employeeID,currentContainerName);

        currentEmployeeID = employeeID;

        // A tracked container still needs its tag, so the entry waits in MODE_SCAN_CONTAINER. An
        // empty or untracked container finishes now.
        if (!currentContainerName.isEmpty() && getContainerLibrary().isTracked(currentContainerName)) {
            changeMode(MODE_SCAN_CONTAINER);
        } else {
            changeMode(MODE_FINISH);
            // For a non-standard container, the individual tare is loaded for the current employee
            // and net is clamped at zero before saving.
            if (!getContainerLibrary().isStandardTare(currentContainerName)) {
                tare = getContainerSettings().getIndivTare(currentEmployeeID, currentContainerName);
                if (tare == ContainerSettingsManager.NO_TARE) {
                    tare = 0;
                }
                setTare(currentEmployeeID, currentContainerName);
                net = gross - tare;
                if (net < 0)
                    net = 0;
            }
            // Saves the entry now that mode is MODE_FINISH.
            writeEntry();
        }
    }

    /**
     * A standard tare comes from the container library in pounds. Any other tare is the employee's
     * individual tare. NO_TARE becomes 0, and other values are rounded to three decimals.
     */
    private void setTare (String employeeID, String containerName){
        ContainerLibrary cl = getContainerLibrary();
        if (cl.isStandardTare(containerName)) {
            tare = cl.getTare(containerName, MassUnit.LB);
        } else {
            tare = getContainerSettings().getIndivTare(employeeID, containerName);
        }
        if(tare == ContainerSettingsManager.NO_TARE){
            tare=0;
        }else{
            BigDecimal bd = new BigDecimal(tare).setScale(3, RoundingMode.HALF_UP);
            tare = bd.doubleValue();

        }

        // Recomputes net, then redraws so the fields match the new tare.
        net = gross - tare;

        updateWeights();
    }

    /**
     * Writes only in MODE_FINISH. It fills in the task's list selections, saves net rounded to
     * three decimals with the tare, barcode and container, and then prints automatically if the
     * settings ask for it.
     */
    private void writeEntry () {
        if (mode == MODE_FINISH) {
            CoreListSettingsManager lsm = getListSettings();
            CoreTaskLibrary tl = getTaskLibrary();
            CoreDateTime dt = CoreAppInformationManager.getDateTime();
            String deviceID = CoreAppInformationManager.getDeviceID(this);
            String currentTask = lsm.getCurrentTaskName();
            String[] lists = tl.getListNamesOfTask(currentTask);
            String[] listSelections = new String[lists.length];
            // A list with no saved selection takes its first value. A list with no values keeps
            // the empty selection.
            for (int i = 0; i < listSelections.length; i++) {
                listSelections[i] = lsm.getSelectedListOfTaskList(currentTask, lists[i]);
                String[] vals = tl.getListValuesOfTaskList(currentTask, lists[i]);
                if (listSelections[i].isEmpty() && vals.length > 0) {
                    listSelections[i] = vals[0];
                }
            }
            // Copied before saving, so reset on failure cannot lose the ID a print would use.
            lastEmployeeID = currentEmployeeID;
            Pair<Double, Double> loc = CoreAppInformationManager.getGPS(getApplicationContext());
            // Without an employee, nothing is written and -999 takes the failure path.
            long response = -999;
            if (!currentEmployeeID.isEmpty()) {
                response = getPieceManager().writePieceEntry(currentEmployeeID,
                        dt,
                        loc.first,
                        loc.second,
                        deviceID,
                        currentTask,
                        lists,
                        listSelections,
                        new BigDecimal(net).setScale(3, RoundingMode.HALF_UP).doubleValue(),
                        tare,
                        currentBarcodeID, currentContainerName);
            }
            // Any negative response counts as failure. The weighing is cleared and the code is
            // logged.
            if (response < 0) {
                showFailure();
                reset.run();
                getLogger().logError("Failed to make weight entry with failure code: " + response);
            } else {
                updateUI();
                // Auto print needs a saved employee, auto print on save, and printing enabled.
                if (!lastEmployeeID.isEmpty() && getFPLSettings().getAutoPrintOnSaveEnabled() && getPrinterSettings().getPrintingEnabled()) {
                    onClickPrint(null);
                }

            }
        }
    }

    /**
     * In finish mode, starts a job for lastEmployeeID's first entry of the day. In container-scan
     * mode, it only defers printing until the tag is scanned.
     */
    public void onClickPrint(View view) {
        // A second press during a job is rejected, not queued.
        if (printing) {
            showFailure(getString(R.string.g_printing));
            return;
        }

        if (mode == MODE_FINISH) {
            printing = true;
            // The new id invalidates any result still arriving from an earlier job.
            printJobId++;
            printOnContainerScan = false;
            printTimeoutHandler.removeCallbacks(printTimeoutRunnable);
            // The watchdog is re-armed for this job, so a hung socket cannot leave printing stuck
            // forever.
            printTimeoutHandler.postDelayed(printTimeoutRunnable, PRINT_TIMEOUT_MS);

            // Only entries.get(0) is printed, so the receipt reflects the first entry the employee
            // manager returns for today.
            List<ContentValues> entries = getEmployeeManager().getRawPieceEntries(lastEmployeeID, CoreAppInformationManager.getDateTime());

            if (entries.size() > 0) {
                PrintableComponent pc = EmployeeReceiptFactory.getLogReceipt(
                        lastEmployeeID,
                        getEmployeeLibrary(),
                        getPieceSettings(),
                        entries.get(0),
                        getUnitSettings().getCurrentMassUnits(),
                        150,
                        this);

                // FIB traffic and NFC scanning pause during the print. Every completion path calls
                // resume again.
                getFIBConnectionManager().suspend();
                getFIBConnectionManager().nfcStopScanning(null);
                printOnZebraPrinter(pc);

                updateUI();


            } else {
                // No entry to print, so the FIB connection is resumed and the printing flag
                // cleared here.
                showFailure();
                getFIBConnectionManager().resume();

                printing = false;
                updateUI();
            }

        } else if (mode == MODE_SCAN_CONTAINER) {
            // Only the flag is set. onContainerScanned prints after the entry is saved.
            printOnContainerScan = true;
            updateUI();
        }
    }

    /**
     * Runs on bleExecutor, so the blocking socket work stays off the UI thread. Every outcome is
     * reported back on the UI thread for the job id captured at the start.
     */
    private void printOnZebraPrinter(PrintableComponent pc) {
        final int jobId = printJobId;
        bleExecutor.execute(() -> {
            boolean printed = false;
            BluetoothSocket socket = null;
            OutputStream out = null;

            try {
                String mac = getFPLSettings().getSelectedPrinterMac();
                String printerName = getFPLSettings().getSelectedPrinterName();

                // When neither a MAC nor a name is configured, the last argument is true and the
                // lookup may use another matching printer.
                BluetoothDevice device = ZebraCpclPrinter.findConfiguredOrZebraPrinter(
                        mac,
                        printerName,
                        (mac == null || mac.isEmpty())
                                && (printerName == null || printerName.isEmpty()));

                if (device == null) {
                    runOnUiThread(() -> {
                        // A result from a superseded job is ignored.
                        if (jobId != printJobId) return;
                        showFailure(getString(R.string.g_disconnected));
                        getFIBConnectionManager().resume();
                        printing = false;
                        updateUI();
                    });
                    return;
                }

                // Discovery is cancelled first because an active Bluetooth discovery slows a new
                // socket connection.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }

                socket = ZebraCpclPrinter.createRfcommSocket(device);
                // connect blocks until it connects or throws. A failure ends in the catch below
                // with printed still false.
                socket.connect();

                out = socket.getOutputStream();

                // Write the receipt to the CPCL printer stream and flush it
                ZebraCpclPrinter.writePrintableReceipt(out, pc.getPrintable());
                out.flush();

                // Waits half a second after the flush so the receipt reaches the printer before
                // the socket closes.
                try {
                    // Print buffer flush wait
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }

                printed = true;

            } catch (Exception e) {
                // Any failure, whether the socket, the write or the receipt, is logged, and the UI
                // later shows a failure.
                getLogger().logError("Failed to print receipt on Zebra printer", e);

            } finally {
                // The stream is closed before the socket, and each close has its own try, so one
                // failure does not skip the other.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        android.util.Log.e("PRINT", "Error closing output stream", e);
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        android.util.Log.e("PRINT", "Error closing socket", e);
                    }
                }

                // A further half-second wait after closing, before the result is reported.
                try {
                    // Socket close wait
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }

            final boolean finalPrinted = printed;
            runOnUiThread(() -> {
                // If the watchdog or a newer job has moved printJobId on, this result is dropped.
                if (jobId != printJobId) return;
                if (!finalPrinted) {
                    showFailure();
                }
                try {
                    getFIBConnectionManager().resume();
                    printing = false;
                    updateUI();
                } catch (Exception ignored) {
                }
            });
        });
    }

    /**
     * Delegates to ZebraCpclPrinter. Any IOException passes to the caller.
     */
    private void writePrintableReceipt(OutputStream out, String text) throws IOException {
        ZebraCpclPrinter.writePrintableReceipt(out, text);
    }

    /**
     * A null stream is a no-op, and an IOException on close is swallowed.
     */
    private void closeQuietly(OutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * A null socket is a no-op, and an IOException on close is swallowed.
     */
    private void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Done leaves the screen through the normal back behaviour.
     */
    public void onClickDone(View v) {
        super.onBackPressed();
    }

    /**
     * Starts the blinking animation on the scan-employee image.
     */
    public void startBlinkingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_blinking);
        ImageView scanEmployeeImage = findViewById(R.id.imageScanEmployee);
        scanEmployeeImage.startAnimation(animation);
    }

    private View scanContainerView;

    /**
     * QUEUE_FLUSH cuts off any prompt still speaking, so only the latest instruction is heard.
     */
    public void speakScanBadge() {
        tts.setSpeechRate(1f);
        tts.setPitch(0);
        tts.speak(getResources().getString(R.string.g_scan_badge), TextToSpeech.QUEUE_FLUSH, null);
    }

    public void speakRemoveContainer(){


        tts.setSpeechRate(1f);
        tts.setPitch(0 );
        tts.speak(getResources().getString(R.string.g_remove_container), TextToSpeech.QUEUE_FLUSH, null);

    }
    public void speakScanContainer(){


        tts.setSpeechRate(1f);
        tts.setPitch(0 );
        tts.speak(getResources().getString(R.string.g_scan_container), TextToSpeech.QUEUE_FLUSH, null);


    }

    /**
     * Cancels the print watchdog, lets bleExecutor finish its current job but accept no more,
     * releases speech, and removes the callbacks registered under "WEIGH_ACTIVITY".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        printTimeoutHandler.removeCallbacks(printTimeoutRunnable);
        bleExecutor.shutdown();
        if (tts != null) {
            tts.shutdown();
        }
        if (scaleBluetoothManager != null) {
            scaleBluetoothManager.unregisterListener(scaleListener);
        }
        // Callbacks are removed from both bleDevice and the current NRF52Device instance, in case
        // they are no longer the same object.
        if (bleDevice != null) {
            bleDevice.removeConnectionCallback("WEIGH_ACTIVITY");
            bleDevice.removeReadCallback("WEIGH_ACTIVITY");
            NRF52Device.getInstance().removeConnectionCallback("WEIGH_ACTIVITY");
            NRF52Device.getInstance().removeReadCallback("WEIGH_ACTIVITY");


        }
    }

    // ================= LOGGING =================
    final void logBle(String message) {
        // Every BLE log line carries the shared tag and a "WeighActivity - " prefix.
        Log.d(CONNECTION_DEBUG_TAG, "WeighActivity - " + message);
    }

    /**
     * Maps the known codes to short labels. Any other code falls back to its enum name.
     */
    private String formatBleState(NRF52Device.ReturnCode status) {
        switch (status) {
            case NRF52DEVICE_OK:
                return "Connected";
            case NRF52DEVICE_DEVICE_DISCONNECTED:
            case NRF52DEVICE_DEVICE_ALREADY_DISCONNECTED:
                return "Disconnected";
            case NRF52DEVICE_NONNTEP_SCALE:
                return "Invalid Device";
            case NRF52DEVICE_CONNECTION_TIMEOUT:
                return "Connection Timeout";
            case NRF52DEVICE_BLUETOOTH_IS_OFF:
                return "Bluetooth Off";
            case NRF52DEVICE_LOCATION_DISABLED:
                return "Location Disabled";
            default:
                return status.name();
        }
    }

    /**
     * setConnectionStatus compares incoming text with this constant, ignoring case, to choose the
     * connected path.
     */
    private static final String CONNECTED_STATUS_TEXT = "Connected";
    private String getConnectedStatusText() {
        return CONNECTED_STATUS_TEXT;
    }
    private String getConnectingStatusText(String deviceName) {
        return "Connecting";
    }
    //----------------------------------------------------------------------
    private void setConnectionStatus(String text, int color) {
        // Any pending hide or show is cancelled first. "Connected" shows for three seconds and
        // then hides. "Disconnected" hides at once and reappears after five seconds only if no
        // newer status arrives. Any other text is shown and stays.
        runOnUiThread(() -> {
            connectionStatusHandler.removeCallbacks(hideConnectedStatusRunnable);
            connectionStatusHandler.removeCallbacks(showDisconnectedStatusRunnable);
            if (textConnectionStatus == null) return;

            if (CONNECTED_STATUS_TEXT.equalsIgnoreCase(text)) {
                showConnectionStatus(text, color);
                updateConnectedDeviceName();
                updateWeights();
                connectionStatusHandler.postDelayed(hideConnectedStatusRunnable, 3000);
            } else if ("Disconnected".equalsIgnoreCase(text)) {
                clearConnectionStatus(0);
                connectionStatusHandler.postDelayed(showDisconnectedStatusRunnable, 5000);
            } else if ("Connecting".equalsIgnoreCase(text)) {
                showConnectionStatus(text, color);
            } else {
                showConnectionStatus(text, color);
            }
        });
    }

    /**
     * Makes the label visible with the given text and background colour.
     */
    private void showConnectionStatus(String text, int color) {
        if (textConnectionStatus == null) return;
        textConnectionStatus.setVisibility(View.VISIBLE);
        textConnectionStatus.setText(text);
        textConnectionStatus.setBackgroundColor(color);
    }

    /**
     * Hides the label, clears its text and sets the given background, where 0 is transparent.
     */
    private void clearConnectionStatus(int backgroundColor) {
        if (textConnectionStatus == null) return;
        textConnectionStatus.setText("");
        textConnectionStatus.setBackgroundColor(backgroundColor);
        textConnectionStatus.setVisibility(View.INVISIBLE);
    }

    private void updateConnectedDeviceName() {

        updateConnectedDeviceName(null, null);
    }
    /**
     * The MAC comes from the argument, then the active device's scale UUID, then the configured
     * scale. The fallback name is used only when no source gives at least four characters.
     */
    private void updateConnectedDeviceName(String fallbackName, String scaleUuid) {
        String mac = scaleUuid;

        if (mac == null || mac.isEmpty()) {
            NRF52Device activeDevice = bleDevice != null ? bleDevice : deviceManager;
            if (activeDevice != null && activeDevice.getDevice() != null) {
                mac = activeDevice.getDevice().getScaleUuid();
            }
        }
        if (mac == null || mac.isEmpty()) {
            mac = getConfiguredScaleMac();
        }
        String shortMac = getLastFourMacDigits(mac);

        if (shortMac != null && textDeviceName != null) {
            textDeviceName.setText("Scale: " + shortMac);
        } else if (textDeviceName != null && fallbackName != null && !fallbackName.isEmpty()) {
            textDeviceName.setText(fallbackName);
        }
    }

    /**
     * Only net is blanked. Gross and tare keep their last values.
     */
    private void showDisconnectedWeightValue() {
        if (netTextView == null) return;

        netTextView.setText("---");
    }
    
    /**
     * Every scale state updates the scan flag and the status text. ERROR shows "Disconnected" but
     * keeps the net value. Each call also logs the state and its message.
     */
    private void applyScaleState(ScaleBluetoothManager.ScaleConnectionState state,
                                 String deviceName,
                                 String macAddress,
                                 String message) {
        switch (state) {
            case CONNECTED:
                bleScanInProgress = false;
                setConnectionStatus("Connected", getResources().getColor(R.color.bg_green));
                updateConnectedDeviceName(deviceName, macAddress);
                break;
            case CONNECTING:
                bleScanInProgress = true;
                // A CONNECTING report for the scale that is already connected keeps the green
                // status instead of going grey.
                if (isScaleConnectedTo(macAddress)) {
                    setConnectionStatus(getConnectedStatusText(), getResources().getColor(R.color.bg_green));
                } else {
                    setConnectionStatus("Connecting", Color.GRAY);
                }
                updateConnectedDeviceName(deviceName, macAddress);
                break;
            case BLUETOOTH_OFF:
                bleScanInProgress = false;
                setConnectionStatus("Bluetooth Off", getResources().getColor(R.color.colorOrange));
                showDisconnectedWeightValue();
                break;
            case PERMISSION_MISSING:
                bleScanInProgress = false;
                setConnectionStatus("Permission Missing", getResources().getColor(R.color.colorOrange));
                break;
            case DISCONNECTED:
                bleScanInProgress = false;
                setConnectionStatus("Disconnected", getResources().getColor(R.color.colorOrange));
                showDisconnectedWeightValue();
                break;
            case ERROR:
                bleScanInProgress = false;
                setConnectionStatus("Disconnected", getResources().getColor(R.color.colorOrange));
                break;
            default:
                bleScanInProgress = false;
                clearConnectionStatus(0);
                break;
        }

        if (message != null && !message.isEmpty()) {
            logBle("Scale state changed: " + state + " message=" + message);
        } else {
            logBle("Scale state changed: " + state);
        }
    }

    /**
     * True only when the active device is connected and its scale UUID matches the given MAC,
     * ignoring case. An empty or null MAC gives false.
     */
    private boolean isScaleConnectedTo(String macAddress) {
        if (macAddress == null || macAddress.isEmpty()) {
            return false;
        }

        NRF52Device activeDevice = bleDevice != null ? bleDevice : deviceManager;
        return activeDevice != null
                && activeDevice.isConnected()
                && activeDevice.getDevice() != null
                && macAddress.equalsIgnoreCase(activeDevice.getDevice().getScaleUuid());
    }

    /**
     * Picks up the shared NRF52Device, or creates it, and shows the last battery level the manager
     * knows. Null shows "--%".
     */
    private void initBleWeightControls() {
        bleDevice = NRF52Device.getInstance();
        if (bleDevice == null) {
            bleDevice = NRF52Device.init(this);
        }

        // 🔋 Battery UI
        bleBatteryView = findViewById(R.id.textBleBattery);

        // ble Battery

        Integer lastBat = scaleBluetoothManager != null ? scaleBluetoothManager.getLatestBatteryLevel(): null;
        bleBatteryView.setText(lastBat == null ? "Battery: --%" : "Battery: " + lastBat + "%");
    }
    /**
     * A "weight_ready=1" packet arms the capture, and the next weight above 0.5 is taken once as
     * gross. That moves weighing to badge scanning. Readings of 0.5 or less start the empty
     * confirmation.
     */
    private void handleBleData(String message) {
        weightDetectedTime = System.currentTimeMillis();

        Log.e("SCAN_BADGE_TIME",
                "handleBleData START | data=" + message + " | mode=" + mode +
                        " | time=" + weightDetectedTime);

        // A null packet is dropped before any parsing.
        if (message == null) {
            logBle("Ignoring null BLE packet");
            return;
        }

        String rawMessage = message.trim();
        String normalizedMessage = rawMessage.toLowerCase(Locale.US);
        Log.e("WEIGH_DEBUG", "===>" + normalizedMessage);

        // The ready marker carries no weight of its own. It only arms the next weight packet and
        // clears the processed flag.
        if (normalizedMessage.contains("weight_ready=1")) {
            waitingForFinalWeight = true;
            finalWeightProcessed = false;
            logBle("Weight ready received. Waiting for next weight packet.");
            return;
        }

        if (normalizedMessage.contains("weight_ready=0")) {
            logBle("Ignoring weight_ready=0");
            return;
        }

        // Status packets such as battery, zero and connection notices are dropped before the
        // weight pattern runs. A text containing "disconnected" also matches "connected".
        if (normalizedMessage.isEmpty() ||
                normalizedMessage.contains("nteplabel") ||
                normalizedMessage.contains("battery") ||
                normalizedMessage.contains("zero=1") ||
                normalizedMessage.contains("connected") ||
                normalizedMessage.contains("disconnected")) {

            logBle("Ignoring non-weight packet: " + rawMessage);
            return;
        }

        Matcher matcher = BLE_WEIGHT_PATTERN.matcher(rawMessage);
        if (!matcher.find()) {
            logBle("No weight match in packet: " + rawMessage);
            return;
        }

        // The unit name decides whether the reading is treated as pounds.
        String unit = getUnitSettings().getCurrentMassUnits().getName(getResources());

        try {
            double parsedWeight = Double.parseDouble(matcher.group(1));

            // Pounds are converted only for bleWeightKg. For example, 12.40 lb gives about 5.62
            // kg, while gross below keeps 12.40 as received.
            if (unit != null && unit.toLowerCase(Locale.US).startsWith("lb")) {
                bleWeightKg = parsedWeight / 2.20462;
            } else {
                bleWeightKg = parsedWeight;
            }

            // A reading of 0.5 or less disarms capture and starts the one-second empty
            // confirmation, whatever the current mode.
            if (parsedWeight <= 0.5) {
                waitingForFinalWeight = false;
                finalWeightProcessed = false;
                scheduleBleEmptyReset();
                updateWeights();
                return;
            }

            // Weights before a ready marker, or after the first weight following it, are ignored.
            // Later drift does not change gross.
            if (!waitingForFinalWeight || finalWeightProcessed) {
                logBle("Ignoring weight because Weight_Ready=1 not active or already processed: " + rawMessage);
                return;
            }

            // The capture is consumed, so a new ready marker is needed before another gross is
            // taken.
            waitingForFinalWeight = false;
            finalWeightProcessed = true;

            // A real load cancels any empty confirmation still pending.
            bleEmptyPending = false;
            bleStateHandler.removeCallbacks(confirmBleEmptyRunnable);

            // The first captured weight without a container prompts for one. The prompted flag
            // stops repeats until the next empty confirmation or reset.
            if (currentContainerName.isEmpty() && !containerSelectionPending && !initialContainerSelectionPrompted) {
                initialContainerSelectionPrompted = true;
                promptForInitialContainerSelection();
            }

            // isWeightReady lets onEmployeeScanned accept a badge from now on.
            gross = parsedWeight;
            isWeightReady = true;


            // Only the weighing screen moves on to badge scanning. Other modes keep their screen
            // and only refresh the numbers.
            if (mode == MODE_WEIGH) {
                Log.e("SCAN_BADGE_TIME",
                        "Final weight detected at " + weightDetectedTime +
                                " | weight=" + parsedWeight +
                                " | mode=" + mode);

                bleWeightOriginalMode = mode;
                bleWeightChangedMode = true;

                changeMode(MODE_SCAN_BADGE);
            }

            // Redraws gross and the recomputed net.
            updateWeights();

        } catch (NumberFormatException e) {
        }
    }

    private boolean bleDeviceFoundDuringScan = false;
    /**
     * Filled by handleBleData, in kilograms when the current unit name starts with "lb".
     */
    private double bleWeightKg = 0.0;
    boolean bleScanInProgress = false;
    private boolean bleWeightChangedMode = false;
    private int bleWeightOriginalMode = MODE_WEIGH;

    private boolean waitingForFinalWeight = false;
    /**
     * With waitingForFinalWeight, this forms the capture state: armed by a ready marker, consumed
     * by the first weight above 0.5, and cleared by an empty reading.
     */
    private boolean finalWeightProcessed = false;
    /**
     * Only the first empty reading starts the timer. Later empty readings do not push it back, and
     * a valid weight cancels it.
     */
    private void scheduleBleEmptyReset() {
        if (bleEmptyPending) return; // already scheduled, don't reset the timer
        bleEmptyPending = true;
        bleStateHandler.postDelayed(confirmBleEmptyRunnable, BLE_EMPTY_CONFIRMATION_DELAY_MS);
    }

    /**
     * True when val lies strictly inside the band around low. For example, low 10.00 with
     * tolerance 0.01 accepts 10.005 but not 10.01. The upper bound reads grossTolerance, which is
     * also what the only caller passes as tol.
     */
    private boolean grossWithinTolerances(double low, double val, double tol) {
        return low - tol < val && low + grossTolerance > val;
    }

    /**
     * This screen reports that it does not use Flexhub.
     */
    @Override
    protected boolean usesFlexhub() {
        return false;
    }
}
