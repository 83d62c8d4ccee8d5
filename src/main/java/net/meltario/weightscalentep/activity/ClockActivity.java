/*
 * Runs the clock-in and clock-out screen: a badge scan from handleScan either clocks one employee
 * at once or, in clock-in mode with individual containers enabled, waits for container weights
 * from handleScaleSettle until onClickDone writes the entry. A crew boss scan with multi-log
 * enabled switches to a multi-select mode, where several employees and one chosen time are clocked
 * together on save. clockEmployee resolves the task and its list selections, then writes one entry
 * with time, GPS and device ID. Receipts go to a Bluetooth printer on a single background thread,
 * guarded by a session counter, a once-only cleanup flag and a timeout. updateUI redraws the whole
 * screen on the UI thread from mode, isUnlockedScan, selectingContainers and printing.
 */
package net.meltario.weightscalentep.activity;

import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreContentValueUtils;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.databaseManagment.CoreDatabaseEvent;
import net.meltario.core.entityManagement.task.CoreListFragment;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.core.settingsManagement.CoreListSettingsManager;
import net.meltario.employeeManagement.EmployeeReceiptFactory;
import net.meltario.employeeManagement.container.ContainerSettingsManager;
import net.meltario.printerManagement.PrintableComponent;
import net.meltario.unitManagement.MassUnit;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.adapter.ContainersGridViewAdapter;
import net.meltario.weightscalentep.dialog.SelectEmployeeDialog;
import net.meltario.weightscalentep.nfc.FPLTag;
import net.meltario.weightscalentep.utils.ZebraCpclPrinter;

/**
 * The screen is driven by a few flags rather than separate states, so any change to a flag must be
 * followed by updateUI for the views to match it.
 */
public class ClockActivity extends FairPickLiteActivity
{
    /**
     * Intent extra read once in onCreate; if the extra is absent the screen runs in clock-in mode.
     */
    public final static String TAG_CLOCK_MODE="clockMode";
    /**
     * Both modes are negative sentinels; clockEmployee writes "Clock Out" only for MODE_CLOCK_OUT
     * and "Clock In" for every other value.
     */
    public final static int MODE_CLOCK_IN=-1;
    public final static int MODE_CLOCK_OUT=-2;

    /**
     * 20000 ms is 20 seconds; if a print session has not finished by then, printTimeoutRunnable
     * forces finishPrinting(false).
     */
    private static final long PRINT_TIMEOUT_MS = 20000L;

    private int mode=MODE_CLOCK_IN;

    private TextToSpeech tts;

    private CoreListFragment listFragment;
    private Button printButton;
    private TextView textEmployee;
    private Button saveButton;
    /**
     * True from an employee scan that needs container weighing until onClickDone; while true,
     * scale settle events are stored against the scanned employee.
     */
    private boolean selectingContainers=false;
    /**
     * Set only in startPrintingSession and cleared only in the finishPrinting cleanup; while true,
     * scans are rejected and onClickPrint returns at once.
     */
    private boolean printing =false;
    /**
     * Makes finishPrinting act once per session; startPrintingSession resets it under
     * printStateLock.
     */
    private boolean printCleanupCompleted = false;
    private final Object printStateLock = new Object();
    /**
     * Increased by one for each session; the print worker captures it before starting, so a result
     * from an older session can be told apart and dropped. Volatile so the worker thread reads the
     * latest value.
     */
    private volatile int printSessionId = 0;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, which is
     * the main thread, so the timeout runs there.
     */
    private final Handler printTimeoutHandler = new Handler();
    /**
     * Index 0 is the employee shown and weighed in single mode; handleScan adds an ID only if
     * absent, and the employee dialog may replace the whole list object.
     */
    private List<String> scannedEmployeeIDs =new ArrayList<>();

    private View scanLayout;
    private View weighLayout;

    private GridView containerGrid;
    private ContainersGridViewAdapter adapter;

    /**
     * True in multi-select mode, entered by a crew boss scan and left in onClickDone after the
     * group is clocked.
     */
    private boolean isUnlockedScan = false;
    private TextView dateSelectView;
    /**
     * Created lazily when first needed; clockEmployee clears it after each entry outside
     * multi-select, so a single scan always uses a fresh time while a group shares one.
     */
    private CoreDateTime selectedTime;
    private TextView timeSelectText;
    private View employeeSelectView;
    private TextView selectedEmployeeName;
    private View scannerFocusHolder;
    /**
     * One worker thread means print jobs run one after another, so two printer connections are
     * never open at once from this screen.
     */
    private final ExecutorService zebraExecutor = Executors.newSingleThreadExecutor();
    /**
     * The printing check makes a timeout that fires after normal cleanup do nothing;
     * finishPrinting's own flag also stops a second cleanup in the same session.
     */
    private final Runnable printTimeoutRunnable = () -> runOnUiThread(() -> {
        if (!printing) return;

        Log.e("PRINT", "Print timeout hit; resetting printing state");
        finishPrinting(false);
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views must be bound before anything below, since updateUI and the mode branches use
        // these fields.
        setContentView(R.layout.activity_clock);

        textEmployee=(TextView) findViewById(R.id.textEmployee);
        printButton=(Button) findViewById(R.id.buttonPrint);
        saveButton=(Button) findViewById(R.id.buttonSave);
        scanLayout=(View) findViewById(R.id.scanLayout);
        weighLayout=(View) findViewById(R.id.weighLayout);
        containerGrid=(GridView) findViewById(R.id.container_grid);
        listFragment = (CoreListFragment) getSupportFragmentManager().findFragmentById(R.id.listFragment);
        if(listFragment != null) {
            listFragment.setOnClickListener(v -> {
                goToSetup();
            });
        }
        printing =false;
        scannerFocusHolder = findViewById(R.id.scannerFocusHolder);
        //Selection code
        employeeSelectView=findViewById(R.id.employeeSelectRow);
        timeSelectText=(TextView)findViewById(R.id.timeTextView);
        dateSelectView=(TextView)findViewById(R.id.dateTextView);
        selectedEmployeeName=(TextView)findViewById(R.id.textSelectedEmployeeName);

        // Initial print button visibility; updateUI applies the same rule again and also sets the
        // enabled state.
        if(getPrinterSettings().getPrintingEnabled())
            printButton.setVisibility(View.VISIBLE);
        else
            printButton.setVisibility(View.INVISIBLE);

        // getInt falls back to MODE_CLOCK_IN when the extras exist but hold no mode.
        if(getIntent().getExtras()!=null)
            mode=getIntent().getExtras().getInt(TAG_CLOCK_MODE,MODE_CLOCK_IN);

        if(mode==MODE_CLOCK_IN)
        {
            ((TextView)findViewById(R.id.textTitle)).setText(R.string.g_clock_in);
        }
        else if(mode==MODE_CLOCK_OUT)
        {
            ((TextView)findViewById(R.id.textTitle)).setText(R.string.g_clock_out);

            // In clock-out mode the task list is hidden and focus is moved to the scanner holder,
            // so focus rests there instead of on the list.
            findViewById(R.id.listFragment).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.textTitle)).setText(R.string.g_clock_out);
            moveFocusToScannerHolder();

            // This local View shadows the CoreListFragment field of the same name; it clears focus
            // on the list view before hiding it.
            View listFragment = findViewById(R.id.listFragment);

            if (listFragment != null) {
                listFragment.clearFocus();
                listFragment.setVisibility(View.GONE);
            }
        }

        startBlinkingAnimation();
        // The init callback can run after onCreate returns; the language is set only when init did
        // not report an error.
        tts =new TextToSpeech(getApplicationContext(),status -> {
            // The language is set only after a successful init.
            if(status != TextToSpeech.ERROR) {
                tts.setLanguage(Locale.getDefault());
            }
        });

        // NFC is set up here; onStart, onResume, onPause and onStop then start, resume, pause and
        // stop it in matching pairs.
        initNFC();
        updateUI();
    }

    /**
     * Posted to the UI thread, it clears focus from whatever view holds it, hides the soft
     * keyboard for that view's window, then makes the holder focusable and requests focus for it.
     * Called from onCreate, onResume and, in clock-out mode, from every updateUI through
     * setTaskListInteractionEnabled.
     */
    private void moveFocusToScannerHolder()
    {
        runOnUiThread(() ->
        {
            View focusedView = getCurrentFocus();

            Log.e("SCANNER_FOCUS",
                    "moveFocusToScannerHolder() | mode=" + mode
                            + " | currentFocus="
                            + (focusedView == null
                            ? "null"
                            : focusedView.getClass().getSimpleName())
                            + " | id="
                            + (focusedView == null
                            ? "null"
                            : focusedView.getId()));

            if (focusedView != null)
            {
                focusedView.clearFocus();
                InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(
                            focusedView.getWindowToken(),
                            0);
                }
            }

            if(scannerFocusHolder != null)
            {
                // Both focusable flags are set here before requestFocus, since a view that is not
                // focusable cannot take focus.
                scannerFocusHolder.setFocusable(true);
                scannerFocusHolder.setFocusableInTouchMode(true);
                scannerFocusHolder.requestFocus();

                Log.e("SCANNER_FOCUS",
                        "Scanner focus holder requested focus | hasFocus="
                                + scannerFocusHolder.hasFocus());
            }
        });
    }

    @Override
    protected boolean usesFlexhub()
    {
        return true;
    }
    /**
     * Each time the connection manager reports a connection, NFC scanning is started again with no
     * completion callback.
     */
    @Override
    protected void onFIBConnected()
    {
        super.onFIBConnected();
        getFIBConnectionManager().nfcStartScanning(null);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        startNFC();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumeNFC();
        // A new adapter is built on every resume and becomes the one that handleScaleSettle and
        // updateUI write weights and the selected employee to.
        adapter = new ContainersGridViewAdapter(true,true,this);
        containerGrid.setAdapter(adapter);
        listFragment.refreshListNames();
        // Continuous scale mode is turned off before NFC scanning is started through the
        // connection manager.
        getFIBConnectionManager().scaleDisableContinuous(null);
        getFIBConnectionManager().nfcStartScanning(null);

        // Focus is restored to the scanner holder on each resume in clock-out mode, since the
        // holder may have lost focus while paused.
        if (mode == MODE_CLOCK_OUT) {
            moveFocusToScannerHolder();
        }
        updateUI();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the connection manager's NFC scanning, which onResume starts again.
        getFIBConnectionManager().nfcStopScanning(null);
        pauseNFC();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopNFC();
    }

    @Override
    protected void onDestroy()
    {
        // TTS, any pending timeout and the print executor are released here; shutdown lets a job
        // already queued finish but accepts no new ones.
        if (tts != null)
            tts.shutdown();
        printTimeoutHandler.removeCallbacks(printTimeoutRunnable);
        zebraExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Opened from a click on the task list fragment; the setup screen is started in its task mode.
     */
    private void goToSetup()
    {
        Intent intent = new Intent(this, SetupActivity.class);
        intent.putExtra(SetupActivity.INTENT_MODE_CHOICE, SetupActivity.MODE_TASK);
        startActivity(intent);
    }
    /**
     * Synchronized on the activity, like handleScan, so a weight and a scan are never handled at
     * the same time.
     */
    @Override
    public synchronized void handleScaleSettle(double weight)
    {
        // Rounds to two decimals: 12.345 becomes 1234.5, Math.round gives 1235, and dividing gives
        // 12.35.
        weight= (double) Math.round((weight *100.0))/100.0;
        // Weights are taken only during container selection and only when an employee is scanned;
        // each one is stored for the first employee and the adapter then moves to its next
        // container.
        if(selectingContainers&&!scannedEmployeeIDs.isEmpty())
        {
            adapter.setSelectedWeight(scannedEmployeeIDs.get(0), weight);
            adapter.selectNext();
            singleBeep();
            updateUI();
        }
    }

    /**
     * Checks run in order: null tag, active print, non-ID tag with barcodes disabled, crew boss
     * with multi-log. Any other tag registers the employee if unknown, then either adds them to
     * the multi-select group or clocks them or starts container weighing.
     */
    @Override
    public synchronized void handleScan(FPLTag tag)
    {
        if (tag == null) {
            Log.e("PRINT", "handleScan received null tag");
            return;
        }
        Log.d("SCAN_FLOW", "-----------------------------");
        Log.d("SCAN_FLOW", "ID: " + tag.getID());
        Log.d("SCAN_FLOW", "firstName: " + tag.getFirstName());
        Log.d("SCAN_FLOW", "middleName: " + tag.getMiddleName());
        Log.d("SCAN_FLOW", "lastName: " + tag.getLastName());
        Log.d("SCAN_FLOW", "IDCard: " + tag.isIDCard());
        Log.d("SCAN_FLOW", "isCrewBoss: " + tag.isCrewBoss());
        Log.d("SCAN_FLOW", "crew: " + tag.getCrew());
        Log.d("SCAN_FLOW", "isEmpty: " + tag.isEmpty());
        Log.d("SCAN_FLOW", "isContainerCard: " + tag.isContainerCard());
        // Any scan during a print session is refused with a printing message and changes no state.
        if(printing) {
            Log.e("PRINT",
                    "handleScan blocked by printing state"
                            + " | printing=" + printing
                            + " | mode=" + mode
                            + " | employeeCount=" + scannedEmployeeIDs.size()
                            + " | autoPrintEnabled="
                            + getFPLSettings().getAutoPrintOnSaveEnabled());
            showFailure(getString(R.string.g_printing));
            return;
        }
        // Tags that are not ID cards are accepted only when employee barcodes are enabled in the
        // settings.
        if (!tag.isIDCard() && !getFPLSettings().getEmployeeBarcodeEnabled()) {
            Log.e("PRINT",
                    "handleScan rejected non-ID tag because employee barcode is disabled"
                            + " | tagId=" + tag.getID());
            showFailure(getString(R.string.g_not_badge));
            return;
        }
        // Crew boss scan switches to multi-select mode
        if(tag.isCrewBoss() && getEmployeeSettings().getMultiLogEnabled())
        {
            // Multi-select mode opens the employee dialog at once and returns before the crew boss
            // tag is itself added or clocked.
            isUnlockedScan = true;
            singleBeep();
            onClickSelectEmployee(null);
            updateUI();
            return;
        }

        String firstName = tag.getFirstName();
        String middleName = tag.getMiddleName();
        String lastName = tag.getLastName();

        // When all three name parts are null or empty, the tag ID stands in as the first name; a
        // tag with ID "123" and no names is stored as first name "123".
        if ((firstName == null || firstName.isEmpty()) &&
                (middleName == null || middleName.isEmpty()) &&
                (lastName == null || lastName.isEmpty()))
        {

            firstName = tag.getID();
        }

        // An employee is added only the first time their ID is seen; an existing record is not
        // updated from the tag.
        if(!getEmployeeLibrary().hasEmployee(tag.getID()))
            getEmployeeLibrary().addEmployee(tag.getID(),firstName,middleName, lastName);

        // Outside multi-select each scan replaces the previous employee, so the list holds at most
        // one ID.
        if(!isUnlockedScan)
        scannedEmployeeIDs.clear();

        // In multi-select a repeated scan of the same badge is ignored.
        if(!scannedEmployeeIDs.contains(tag.getID()))
            scannedEmployeeIDs.add(tag.getID());

        if(!isUnlockedScan)
        {
            // Container weighing is used only when at least one individual container is enabled
            // and the mode is not clock-out; the clock entry is then written later in onClickDone.
            if (hasEnabledIndividualContainers()&&mode!=MODE_CLOCK_OUT)
            {
                selectingContainers=true;
                speakWeighEmptyContainer();
            }
            else
            {
                try
                {
                    // isLastEntry is true, so in clock-out mode the task and list values of the
                    // employee's latest entry today are restored first.
                    boolean isOk = clockEmployee(tag.getID(), true);
                    Log.e("PRINT",
                            "clockEmployee completed"
                                    + " | employeeId=" + tag.getID()
                                    + " | result=" + isOk
                                    + " | mode=" + mode
                                    + " | autoPrintEnabled=" + getFPLSettings().getAutoPrintOnSaveEnabled()
                                    + " | printingBeforeAutoPrint=" + printing);
                    if(isOk)
                    {
                        // Auto print runs before the success signal and prints for the one
                        // employee now in the list; onClickPrint also returns early by itself when
                        // a print is active.
                        if (!printing && getFPLSettings().getAutoPrintOnSaveEnabled())
                        {
                            Log.e("PRINT", "Auto print requested from handleScan | employeeId=" + tag.getID());
                            onClickPrint(null);
                        }

                        showSuccess();
                    }
                    else
                    {
                        Log.e("PRINT",
                                "clockEmployee returned false in handleScan"
                                        + " | employeeId=" + tag.getID()
                                        + " | currentTaskName=" + getListSettings().getCurrentTaskName()
                                        + " | selectedTime=" + (selectedTime == null ? "null" : selectedTime.getCurrentDate() + " " + selectedTime.getCurrent12HrTime()));
                        // The log uses the raw names from the tag, not the ID fallback chosen
                        // above.
                        getLogger().logError(String.format(Locale.US, "Failed to clock employee %s,%s,%s: %s", tag.getFirstName(), tag.getMiddleName(), tag.getLastName(), tag.getID()));
                        showFailure();
                    }
                }
                catch (Exception e)
                {
                    Log.e("PRINT",
                            "Exception while handling scan for employee clocking"
                                    + " | employeeId=" + tag.getID()
                                    + " | mode=" + mode
                                    + " | printing=" + printing,
                            e);
                    // Any exception while clocking is logged and shown as a failure, and the scan
                    // still ends with updateUI.
                    getLogger().logError("Exception while handling scan for clocking",e);
                    showFailure();
                }
            }
        }
        // Reached by every path that does not return early; in multi-select a scan only updates
        // the group display.
        updateUI();
    }

    /**
     * The picker starts from selectedTime, creating it from the current time if needed, and sets
     * only hour and minute, so the date is kept; the final false shows the 12-hour view.
     */
    public void onClickSetTime(View view)
    {
        if(selectedTime == null)
            selectedTime = CoreAppInformationManager.getDateTime();
        TimePickerDialog timePicker = new TimePickerDialog(this, (picker, hour, minute) ->
        {
            selectedTime.set(Calendar.HOUR_OF_DAY, hour);
            selectedTime.set(Calendar.MINUTE, minute);
            updateUI();
        }, selectedTime.get(Calendar.HOUR_OF_DAY), selectedTime.get(Calendar.MINUTE), false);

        timePicker .show();

    }

    /**
     * Posted to the UI thread so it can be called from handleScan; the dialog starts from the
     * current list, and its callback replaces the list with the dialog's result and redraws.
     */
    public void onClickSelectEmployee(View view)
    {
        runOnUiThread(() ->
        {
            SelectEmployeeDialog dialog = new SelectEmployeeDialog(this, scannedEmployeeIDs,true, employeeIDs ->
            {
                scannedEmployeeIDs= employeeIDs ;
                updateUI();
            });
            dialog.show();
        });

    }

    /**
     * True as soon as any individual container is enabled in the container settings; an empty
     * container array gives false.
     */
    private boolean hasEnabledIndividualContainers()
    {
        String[] individualContainers = getContainerLibrary().getIndividualContainers();
        ContainerSettingsManager containerSettings = getContainerSettings();
        for (String containerId : individualContainers)
        {
            if (containerSettings.getContainerEnabled(containerId))
                return true;
        }
        return false;
    }

    /**
     * Rebuilds the view state on the UI thread from the flags. Multi-select mode returns early
     * after drawing its rows. Single mode then draws clock-out without touching the grid or
     * layouts, and clock-in with the grid and weigh layout only while containers are being
     * selected.
     */
    private void updateUI()
    {
        runOnUiThread(() ->
        {
            // The task list is interactive only in multi-select or during container selection.
            setTaskListInteractionEnabled(isUnlockedScan || selectingContainers);

            if (scannedEmployeeIDs.size() > 0)
                textEmployee.setText(getEmployeeLibrary().getDisplayNameOfID(scannedEmployeeIDs.get(0)));
            else
                textEmployee.setText("");

            if (getPrinterSettings().getPrintingEnabled())
            {
                printButton.setVisibility(View.VISIBLE);

                // The print button is enabled only when no print is active and at least one
                // employee is in the list.
                if (printing)
                    printButton.setEnabled(false);
                else
                    printButton.setEnabled(!scannedEmployeeIDs.isEmpty());
            }
            else
            {
                printButton.setVisibility(View.INVISIBLE);
            }

            // =====================================================
            // Multi-select mode
            // =====================================================
            if (isUnlockedScan)
            {
                containerGrid.setVisibility(View.INVISIBLE);
                // Multi-select hides the print button even when printing is enabled, overriding
                // the visibility set above.
                printButton.setVisibility(View.INVISIBLE);
                scanLayout.setVisibility(View.VISIBLE);
                textEmployee.setVisibility(View.INVISIBLE);
                employeeSelectView.setVisibility(View.VISIBLE);
                saveButton.setText(R.string.g_save);
                dateSelectView.setVisibility(View.VISIBLE);
                timeSelectText.setVisibility(View.VISIBLE);

                // Created here so the date and time rows show the current time before the user
                // picks one.
                if (selectedTime == null)
                    selectedTime = CoreAppInformationManager.getDateTime();

                dateSelectView.setText(selectedTime.getCurrentDate());
                timeSelectText.setText(selectedTime.getCurrent12HrTime());

                // Save needs at least one employee in the group.
                saveButton.setEnabled(scannedEmployeeIDs.size() > 0);

                // The label follows the group size: 0 shows the choose prompt, 1 shows that
                // employee's name, 2 or more show the multiple label.
                if (scannedEmployeeIDs.size() == 0)
                {
                    selectedEmployeeName.setText(
                            getString(R.string.g_choose_employee));
                }
                else if (scannedEmployeeIDs.size() == 1)
                {
                    selectedEmployeeName.setText(
                            getEmployeeLibrary()
                                    .getDisplayNameOfID(scannedEmployeeIDs.get(0)));
                }
                else
                {
                    selectedEmployeeName.setText(
                            getString(R.string.g_multiple));
                }

                return;
            }

            // =====================================================
            // Single employee mode
            // =====================================================
            textEmployee.setVisibility(View.VISIBLE);
            saveButton.setText(R.string.g_done);
            dateSelectView.setVisibility(View.VISIBLE);
            // Single mode shows today's date from the current clock, not from selectedTime.
            dateSelectView.setText(CoreAppInformationManager.getDateTime().getCurrentDate());
            timeSelectText.setVisibility(View.GONE);
            employeeSelectView.setVisibility(View.GONE);

            // Clock-out returns here, so the grid, scan and weigh layouts keep whatever state they
            // had.
            if (mode != MODE_CLOCK_IN)
                return;

            if (!scannedEmployeeIDs.isEmpty())
                adapter.setSelectedEmployee(scannedEmployeeIDs.get(0));

            // While weighing, the save button reads save and the weigh layout replaces the scan
            // layout; otherwise the scan layout returns and the grid is hidden.
            if (selectingContainers)
            {
                containerGrid.setVisibility(View.VISIBLE);
                saveButton.setText(getString(R.string.g_save));
                saveButton.setEnabled(true);
                scanLayout.setVisibility(View.INVISIBLE);
                weighLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                containerGrid.setVisibility(View.INVISIBLE);
                saveButton.setText(getString(R.string.g_done));
                scanLayout.setVisibility(View.VISIBLE);
                saveButton.setEnabled(true);
                weighLayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * In clock-out mode the list is always made unfocusable, whatever enabled says, and focus goes
     * back to the scanner holder. Otherwise the list view and its descendants are made focusable
     * or blocked according to enabled.
     */
    private void setTaskListInteractionEnabled(boolean enabled)
    {
        View listFragmentView = findViewById(R.id.listFragment);

        if (listFragmentView == null)
            return;

        if (mode == MODE_CLOCK_OUT)
        {
            listFragmentView.clearFocus();
            listFragmentView.setFocusable(false);
            listFragmentView.setFocusableInTouchMode(false);

            if (listFragmentView instanceof ViewGroup)
            {
                ViewGroup group =(ViewGroup) listFragmentView;
                group.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }

            moveFocusToScannerHolder();
            return;
        }

        listFragmentView.setFocusable(enabled);
        listFragmentView.setFocusableInTouchMode(enabled);

        if (listFragmentView instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) listFragmentView;
            group.setDescendantFocusability(
                    enabled ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        // Focus is cleared when disabling, so a view that already had focus does not keep it.
        if (!enabled)
            listFragmentView.clearFocus();
    }

    /**
     * Sets descendant focusability on the group, then walks its children depth-first, setting both
     * focusable flags and recursing into each nested group.
     */
    private void updateTaskListFocus(ViewGroup group,boolean enabled)
    {
        group.setDescendantFocusability(
                enabled ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            child.setFocusable(enabled);
            child.setFocusableInTouchMode(enabled);

            if (child instanceof ViewGroup)
                updateTaskListFocus((ViewGroup) child, enabled);
        }
    }

    /**
     * Resolves the task with getBestTaskName, returns false if the task does not exist, fills one
     * value per task list, then writes a single entry with time, GPS, device ID and action. A
     * status of zero or more means success; a negative status is logged and gives false.
     */
    public boolean clockEmployee(String employeeID,boolean isLastEntry)
    {
        CoreTaskLibrary taskLibrary = getTaskLibrary();
        CoreListSettingsManager listSettings = getListSettings();
        String action=mode == MODE_CLOCK_OUT?"Clock Out":"Clock In";

        // Created here when no time was picked, so the entry uses the current time.
        if(selectedTime == null)
            selectedTime = CoreAppInformationManager.getDateTime();

        String bestTaskName = getBestTaskName(employeeID, isLastEntry);

        if(!taskLibrary.hasTask(bestTaskName))
            return false;

        String[] bestTaskListNames = taskLibrary.getListNamesOfTask(bestTaskName);
        String[] bestTaskListValues = new String[bestTaskListNames.length];
        // Each list takes its saved selection, or its first allowed value when the selection is
        // empty: with lists Field and Row, a saved Field of "North", an empty Row and Row values
        // "1" and "2", the entry gets "North" and "1".
        for(int i = 0; i<bestTaskListNames.length; i++)
        {
            bestTaskListValues[i] = listSettings.getSelectedListOfTaskList(bestTaskName,  bestTaskListNames[i]);
            String[] listValues =  taskLibrary.getListValuesOfTaskList(bestTaskName, bestTaskListNames[i]);
            if(bestTaskListValues[i].isEmpty() && listValues.length > 0)
                bestTaskListValues[i] = listValues[0];
        }

        Pair<Double,Double> gps = CoreAppInformationManager.getGPS(getApplicationContext());

        long status=getHourlyManager().writeClockEntry(employeeID, selectedTime, gps.first,gps.second,CoreAppInformationManager.getDeviceID(this),
                bestTaskName,bestTaskListNames,bestTaskListValues,action);
        // Cleared after every single-employee entry so the next scan uses a fresh time; in
        // multi-select the time is kept for the rest of the group.
        if(!isUnlockedScan)
            selectedTime = null;

        if(status >=0)
        {
            return true;
        }
        else
        {
            getLogger().logError(String.format(Locale.US, "Failed to %s employee with id=%s with status code %d",action,employeeID,status));
            return false;
        }
    }

    /**
     * Clock-in uses the current task name. Clock-out with isLastEntry first restores the task and
     * list selections from the employee's latest entry today, then reads the current task again.
     * This changes the shared list settings, not just the returned name.
     */
    private String getBestTaskName(String employeeID,boolean isLastEntry)
    {
        CoreListSettingsManager listSettings = getListSettings();
        String taskName = listSettings.getCurrentTaskName();

        if(mode ==MODE_CLOCK_IN)
            taskName = listSettings.getCurrentTaskName();
        else if(isLastEntry)
        {
            selectListValuesFromLastEntry(employeeID);
            taskName= getListSettings().getCurrentTaskName();
        }

        return taskName;
    }

    /**
     * Loads today's entries for the employee and treats the first as the latest. If there are none
     * or its task no longer exists, settings are left unchanged. Otherwise the task becomes
     * current and each name/value pair is copied.
     */
    private void selectListValuesFromLastEntry(String employeeID)
    {
        List<ContentValues> employeeEntries = getEmployeeManager().getRawPieceEntries(employeeID,CoreAppInformationManager.getDateTime());

        if(employeeEntries.size() <= 0)
        {
            return;
        }
        CoreListSettingsManager listSettings = getListSettings();
        CoreTaskLibrary taskLibrary = getTaskLibrary();
        ContentValues latestTask = employeeEntries.get(0);
        String taskName = CoreContentValueUtils.getTaskName(latestTask);

        if(!taskLibrary.hasTask(taskName))
            return ;
        listSettings.setCurrentTaskName(taskName);

        List<String> listNames = new ArrayList<>();
        List<String> listValues = new ArrayList<>();

        // The index arrays pair name and value columns; a pair is kept only when both are
        // non-empty and the task still has that list and value. A stored Row of "7" that the task
        // no longer allows is skipped and the old selection for Row stays.
        for(int i=0; i<CoreDatabaseEvent.listNameIndexes.length; i++)
        {
            String listName = latestTask.getAsString(CoreDatabaseEvent.listNameIndexes[i]);
            String listValue = latestTask.getAsString(CoreDatabaseEvent.listValueIndexes[i]);
            if(listName != null && !listName.isEmpty() && listValue != null && !listValue.isEmpty())
            {
                if(taskLibrary.hasTaskListName(taskName, listName) && taskLibrary.hasTaskListValue(taskName, listName, listValue))
                {
                    listNames.add(listName);
                    listValues.add(listValue);
                }
            }
        }

        for(int i=0; i<listNames.size(); i++)
        {
            listSettings.setSelectedListOfTask(taskName, listNames.get(i), listValues.get(i));
        }


    }

    /**
     * Has three paths: finish container selection with one clock entry, clock the whole
     * multi-select group with one shared time, or close the screen when neither applies.
     */
    public void onClickDone(View view)
    {
        if(selectingContainers)
        {
            // The flag is cleared before clocking, so updateUI returns to the scan layout whether
            // the entry succeeds or fails.
            selectingContainers=false;
            boolean isSuccessful = true;
            if(!scannedEmployeeIDs.isEmpty())
                isSuccessful = clockEmployee(scannedEmployeeIDs.get(0),mode== MODE_CLOCK_OUT);
            else
                isSuccessful = false;
            if(isSuccessful)
            {
                showSuccess();
            }
            else
            {
                Log.e("PRINT",
                        "onClickDone failed while completing container selection"
                                + " | scannedEmployeeCount=" + scannedEmployeeIDs.size()
                                + " | mode=" + mode
                                + " | printing=" + printing
                                + " | selectingContainers=" + selectingContainers);
                getLogger().logError(String.format(Locale.US, "Failed to clock employee %s",
                        scannedEmployeeIDs.isEmpty() ? "" : scannedEmployeeIDs.get(0)));
                showFailure();
            }
            updateUI();
        }
        else
        {
            if(isUnlockedScan && !scannedEmployeeIDs.isEmpty())
            {
                // isUnlockedScan is still true inside this loop, so clockEmployee keeps
                // selectedTime and every employee shares it. Each result is checked, and one
                // success or failure is shown after the loop.
                boolean allClocked = true;
                for (String id : scannedEmployeeIDs)
                {
                    if (!clockEmployee(id, true))
                        allClocked = false;
                }

                // Multi-select state is reset after the loop; with the list cleared, updateUI
                // disables the print button.
                isUnlockedScan = false;
                selectedTime = null;
                scannedEmployeeIDs.clear();

                if (allClocked)
                    showSuccess();
                else
                    showFailure();
                updateUI();
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Builds one receipt per employee in the list, checks a printer can be found, then on the UI
     * thread suspends the connection manager, opens a print session and stops NFC scanning; the
     * print job is submitted only from that stop callback.
     */
    public void onClickPrint(View view)
    {
        if(printing)
            return;

        try
        {
            Log.e("PRINT",
                    "onClickPrint entered"
                            + " | mode=" + mode
                            + " | printing=" + printing
                            + " | autoPrintEnabled=" + getFPLSettings().getAutoPrintOnSaveEnabled()
                            + " | scannedEmployeeCount=" + scannedEmployeeIDs.size());
            List<PrintableComponent> printJobs = new ArrayList<>();
            MassUnit massUnit = getUnitSettings().getCurrentMassUnits();

            if (mode == MODE_CLOCK_IN)
            {
                // Clock-in receipts need only the employee data; other modes build clock-out
                // receipts from today's piece entries in the current mass unit.
                for (String id : scannedEmployeeIDs)
                    printJobs.add(EmployeeReceiptFactory.getClockInReceipt(id, getEmployeeLibrary(), ClockActivity.this));
            }
            else
            {
                for (String id : scannedEmployeeIDs)
                {
                    List<ContentValues> entries =
                            getPieceManager().getRawPieceEntries(id, CoreAppInformationManager.getDateTime());

                    printJobs.add(EmployeeReceiptFactory.getContainerClockOutReceipt(id,getEmployeeLibrary(),entries,
                            massUnit,ClockActivity.this));
                }
            }

            String printerAddress = getFPLSettings().getSelectedPrinterMac();
            String printerName = getFPLSettings().getSelectedPrinterName();

            // Auto-select is requested only when both the saved MAC and the saved name are null or
            // empty; no device found ends the attempt with a disconnected message before any state
            // changes.
            if (ZebraCpclPrinter.findConfiguredOrZebraPrinter(
                    printerAddress,
                    printerName,
                    (printerAddress == null || printerAddress.isEmpty()) &&
                            (printerName == null || printerName.isEmpty())) == null)
            {
                Log.e("PRINT",
                        "No configured printer found"
                                + " | mac=" + printerAddress
                                + " | name=" + printerName);
                showFailure(getString(R.string.g_disconnected));
                return;
            }
            Log.e("PRINT",
                    "Printer resolved for onClickPrint"
                            + " | mac=" + printerAddress
                            + " | name=" + printerName);

            Runnable startPrintFlow = () ->
            {
                try
                {
                    Log.e("PRINT",
                            "Starting clock print flow on UI thread"
                                    + " | thread=" + Thread.currentThread().getName()
                                    + " | printJobs=" + printJobs.size());

                    // The connection manager is suspended before the session starts;
                    // finishPrinting resumes it.
                    getFIBConnectionManager().suspend();
                    startPrintingSession();
                    Log.e("PRINT",
                            "Printing started"
                                    + " | mode=" + mode
                                    + " | employeeCount=" + scannedEmployeeIDs.size());
                    Log.e("PRINT",
                            "Print timeout scheduled | timeoutMs=" + PRINT_TIMEOUT_MS);

                    // If the stop callback never fires, no job is submitted and the 20-second
                    // timeout ends the session.
                    getFIBConnectionManager().nfcStopScanning(() ->
                    {
                        Log.e("PRINT",
                                "nfcStopScanning callback fired"
                                        + " | printing=" + printing
                                        + " | printJobs=" + printJobs.size());
                        printOnZebraPrinter(printJobs);
                    });

                    updateUI();
                }
                catch (Exception e)
                {
                    Log.e("PRINT", "Exception while starting clock print flow on UI thread", e);
                    getLogger().logError("Exception while starting clock print flow on UI thread", e);
                    // Once a session has started, finishPrinting owns the failure message and
                    // state reset; before that only the disconnected message is shown.
                    if (printing)
                        finishPrinting(false);
                    else
                        showFailure(getString(R.string.g_disconnected));
                }
            };

            // Runs inline when already on the main looper, otherwise posts to it, so the session
            // and views are always set up on the UI thread.
            if (Looper.myLooper() == Looper.getMainLooper())
                startPrintFlow.run();
            else
                runOnUiThread(startPrintFlow);
        }
        catch (Exception e)
        {
            Log.e("PRINT", "Exception while starting clock print flow", e);
            getLogger().logError("Failed to start clock print flow", e);
            if (printing)
                finishPrinting(false);
            else
                showFailure(getString(R.string.g_disconnected));
        }
    }

    /**
     * Submits one background job that resolves the printer again from the saved settings, opens an
     * RFCOMM socket, writes all receipts over that one connection and closes it. The result goes
     * back to finishPrinting on the UI thread, but only if the session has not changed in the
     * meantime.
     */
    private void printOnZebraPrinter(List<PrintableComponent> printJobs)
    {
        try
        {
            Log.e("PRINT",
                    "Submitting Zebra print job to executor"
                            + " | printJobs=" + printJobs.size()
                            + " | printing=" + printing);

            // Captured before submitting so the worker can compare it with the live counter when
            // it ends.
            final int session = printSessionId;
            zebraExecutor.execute(() ->
            {
                boolean success = false;
                BluetoothSocket socket = null;
                OutputStream outputStream = null;

                try
                {
                    Log.e("PRINT",
                            "Zebra print worker started"
                                    + " | printJobs=" + printJobs.size()
                                    + " | printing=" + printing);

                    final String savedMac = getFPLSettings().getSelectedPrinterMac();
                    final String savedName = getFPLSettings().getSelectedPrinterName();

                    boolean autoSelect =
                            (savedMac == null || savedMac.isEmpty()) &&
                                    (savedName == null || savedName.isEmpty());

                    final BluetoothDevice device =
                            ZebraCpclPrinter.findConfiguredOrZebraPrinter(savedMac, savedName, autoSelect);

                    if (device == null)
                    {
                        Log.e("PRINT",
                                "No Zebra printer resolved during print execution"
                                        + " | mac=" + savedMac
                                        + " | name=" + savedName);
                        // A stale worker, whose session was already replaced, returns without
                        // touching the newer session's state.
                        if (session == printSessionId)
                            finishPrinting(false);
                        return;
                    }

                    // An ongoing Bluetooth discovery slows RFCOMM connections, so it is cancelled
                    // before connecting.
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null)
                    {
                        adapter.cancelDiscovery();
                    }

                    Log.e("PRINT",
                            "Connecting socket to printer"
                                    + " | name=" + device.getName()
                                    + " | address=" + device.getAddress());

                    socket = ZebraCpclPrinter.createRfcommSocket(device);
                    Log.e("PRINT","Socket created");
                    socket.connect();
                    Log.e("PRINT","Socket connected");
                    outputStream = socket.getOutputStream();
                    Log.e("PRINT","Output stream opened");
                    ZebraCpclPrinter.writePrintableReceipts(outputStream, printJobs);
                    Log.e("PRINT","Printable receipts written");
                    outputStream.flush();
                    Log.e("PRINT","Output stream flushed");
                    success = true;
                    Log.e("PRINT","Print completed");

                    // The 500 ms pause keeps the socket open briefly after the flush before the
                    // finally block closes it; another 500 ms follows the close.
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        Log.e("PRINT", "Interrupted while waiting after print completion", e);
                    }
                }
                catch (Exception e)
                {
                    Log.e("PRINT",
                            "Exception occurred during Zebra print"
                                    + " | printJobs=" + printJobs.size()
                                    + " | printerMac=" + getFPLSettings().getSelectedPrinterMac()
                                    + " | printerName=" + getFPLSettings().getSelectedPrinterName()
                                    + " | printing=" + printing,
                            e);
                    // A failure leaves success false, so cleanup shows a failure; the stream and
                    // socket are still closed in the finally block.
                    getLogger().logError("Failed to print receipt on Zebra printer", e);
                }
                finally
                {
                    if (outputStream != null)
                    {
                        try
                        {
                            outputStream.close();
                        }
                        catch (Exception e)
                        {
                            Log.e("PRINT", "Error closing output stream after Zebra print", e);
                        }
                    }

                    if (socket != null)
                    {
                        try
                        {
                            socket.close();
                        }
                        catch (Exception e)
                        {
                            Log.e("PRINT", "Error closing socket after Zebra print", e);
                        }
                    }

                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        Log.e("PRINT", "Interrupted while waiting after cleanup", e);
                    }
                }

                Log.e("PRINT",
                        "Zebra print worker finished"
                                + " | success=" + success
                                + " | printing=" + printing);
                // The result is posted to the UI thread and applied only for the session that
                // started this job; if the timeout already finished it, finishPrinting's flag
                // skips the second cleanup.
                final boolean printedSuccessfully = success;
                runOnUiThread(() -> {
                    if (session == printSessionId)
                        finishPrinting(printedSuccessfully);
                });
            });
        }
        catch (Exception e)
        {
            Log.e("PRINT",
                    "Failed to submit Zebra print job"
                            + " | printJobs=" + printJobs.size()
                            + " | printing=" + printing,
                    e);
            getLogger().logError("Failed to submit Zebra print job", e);
            // If submission throws, for example RejectedExecutionException after the executor is
            // shut down, the session is ended as a failure at once.
            finishPrinting(false);
        }
    }

    /**
     * Closes the stream if present and ignores an IOException from close.
     */
    private void closeQuietly(OutputStream outputStream)
    {
        if (outputStream == null) return;

        try
        {
            outputStream.close();
        }
        catch (IOException ignored)
        {
        }
    }

    /**
     * Closes the socket if present and ignores an IOException from close.
     */
    private void closeQuietly(BluetoothSocket socket)
    {
        if (socket == null) return;

        try
        {
            socket.close();
        }
        catch (IOException ignored)
        {
        }
    }

    /**
     * The lock makes the check-and-set atomic, so only the first call per session runs cleanup.
     * Cleanup runs on the UI thread, and each step has its own try so one failing step does not
     * skip the rest.
     */
    private void finishPrinting(boolean success)
    {
        synchronized (printStateLock)
        {
            // If the timeout calls finishPrinting(false) at 20 seconds and the worker then posts
            // finishPrinting(true) for the same session, the second call stops here, so the
            // failure stays shown and no success follows.
            if (printCleanupCompleted)
            {
                Log.e("PRINT",
                        "Cleanup already completed; skipping duplicate call"
                                + " | success=" + success
                                + " | printing=" + printing);
                return;
            }

            printCleanupCompleted = true;
        }

        Runnable cleanup = () ->
        {
            Log.e("PRINT",
                    "Cleanup started"
                            + " | success=" + success
                            + " | printingBefore=" + printing);

            printTimeoutHandler.removeCallbacks(printTimeoutRunnable);
            printing = false;

            if (!success)
            {
                Log.e("PRINT",
                        "finishPrinting calling showFailure | success=false"
                                + " | printing=" + printing);
                // Only a failed print shows a message here; a successful print resets state
                // quietly.
                showFailure();
            }

            try
            {
                CoreFIBConnectionManager manager = getFIBConnectionManager();
                Log.e("PRINT", "Resuming FIB after print");
                manager.resume();
            }
            catch (Exception e)
            {
                Log.e("PRINT", "Error resuming FIB after print", e);
            }

            try
            {
                Log.e("PRINT", "Restarting NFC scanning after print");
                getFIBConnectionManager().nfcStartScanning(null);
            }
            catch (Exception e)
            {
                Log.e("PRINT", "Error restarting NFC scanning after print", e);
            }

            try
            {
                Log.e("PRINT", "Restoring print button state");
                printButton.setTextColor(Color.parseColor("#ffffff"));
                printButton.setText(getResources().getString(R.string.g_print));
                // updateUI right after sets the enabled state again from the employee list, so an
                // empty list leaves the button disabled.
                printButton.setEnabled(true);
            }
            catch (Exception e)
            {
                Log.e("PRINT", "Error restoring print button state", e);
            }

            updateUI();

            Log.e("PRINT",
                    "Cleanup completed | success=" + success
                            + " | finalPrinting=" + printing);
        };

        if (Looper.myLooper() == Looper.getMainLooper())
            cleanup.run();
        else
            runOnUiThread(cleanup);
    }

    /**
     * Under the lock the cleanup flag is reset, the session number increased and printing set
     * together, so finishPrinting never sees a new session with the old flag. Example: session 3
     * times out, the user prints again as session 4, and a late result from 3 no longer matches
     * and is dropped.
     */
    private void startPrintingSession()
    {
        synchronized (printStateLock)
        {
            printCleanupCompleted = false;
            printSessionId++;
            printing = true;
        }

        Log.e("PRINT",
                "startPrintingSession"
                        + " | printing=" + printing
                        + " | thread=" + Thread.currentThread().getName());
        // Removing before posting keeps only one pending timeout, measured from the latest session
        // start.
        printTimeoutHandler.removeCallbacks(printTimeoutRunnable);
        printTimeoutHandler.postDelayed(printTimeoutRunnable, PRINT_TIMEOUT_MS);

        runOnUiThread(() ->
        {
            Log.e("PRINT",
                    "startPrintingSession UI update"
                            + " | thread=" + Thread.currentThread().getName());
            printButton.setEnabled(false);
            updateUI();
        });
    }

    public void startBlinkingAnimation()
    {
        ImageView imgScanEmployee=findViewById(R.id.imageScanEmployee);
        ImageView imgWeighEmptyContainer=findViewById(R.id.imageWeighEmptyContainer);

        // One Animation object is loaded and started on both images.
        Animation blinking= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_blinking);
        imgScanEmployee.startAnimation(blinking);
        imgWeighEmptyContainer.startAnimation(blinking);
    }

    public void speakWeighEmptyContainer()
    {
        float pitch = 0;
        float speed = 1;
        String text=getResources().getString(R.string.g_weigh_empty_container);
        tts.setSpeechRate(speed);
        tts.setPitch(pitch);
        // QUEUE_FLUSH drops any speech still queued, so repeated scans speak only the newest
        // prompt.
        tts.speak(text,TextToSpeech.QUEUE_FLUSH, null);
    }

}
