/*
 * Serves as the common base for screens that react to cards, barcodes and a connected scale,
 * sending every card or barcode read into one overridable handleScan hook and scale events into
 * handleScaleSettle and handleScaleEmpty. Input comes from local broadcasts sent by
 * CoreFIBConnectionManager, from the device NFC adapter in reader mode and foreground dispatch,
 * from hardware key events typed digit by digit, and from a CONTENT_NOTIFY broadcast carrying
 * barcode text. Parsing and employee lookups are moved onto CoreThreadPool tasks. onCreate builds
 * the shared app model when none exists and queues the initial data loading, and the typed getters
 * then read managers out of that model. initNFC must run before startNFC has any effect, and
 * resumeNFC registers what pauseNFC later releases.
 */
package net.meltario.weightscalentep.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.belvolin.flexlib.FIBId;
import net.meltario.core.CoreActivity;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.employeeManagement.EmployeeDatabaseManager;
import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.employeeManagement.EmployeeNetworkManager;
import net.meltario.employeeManagement.EmployeeSettingsManager;
import net.meltario.employeeManagement.container.ContainerLibrary;
import net.meltario.employeeManagement.container.ContainerSettingsManager;
import net.meltario.employeeManagement.hourly.HourlyDatabaseManager;
import net.meltario.employeeManagement.piece.PieceDatabaseManager;
import net.meltario.employeeManagement.piece.PieceSettingsManager;
import net.meltario.gmailManagement.GmailManager;
import net.meltario.printerManagement.PrinterSettingsManager;
import net.meltario.unitManagement.UnitSettingsManager;
import net.meltario.weightscalentep.AllEmployeeManager;
import net.meltario.weightscalentep.FPLAppModel;
import net.meltario.weightscalentep.FPLSettingsManager;
import net.meltario.weightscalentep.FTSettingsManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.nfc.FPLTag;
import net.meltario.weightscalentep.nfc.FTNFCHelper;

public abstract class FairPickLiteActivity extends CoreActivity {

    private NfcAdapter nfcAdapter;
    /**
     * Built by initNFC and read by resumeNFC; foreground dispatch is enabled only when this and
     * the two fields below are all non-null.
     */
    private PendingIntent pendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    /**
     * Gates startNFC; set by initNFC after adapter setup, or by resumeNFC when the launch intent
     * itself was a tech-discovered NFC intent.
     */
    private boolean nfcInitialized = false;
    /**
     * Static, so shared by every instance of every subclass; the only write here is the reset to
     * false in onFIBDisconnected.
     */
    private static boolean fibNfcStarted;
    private TextView textStatus;
    /**
     * Last state passed to the FIB update callback; because it starts at 1, a first reported state
     * of 1 fires no callbacks.
     */
    private int lastStatusCode = 1;
    /**
     * Guards the local FIB receiver against double registration, while registered below does the
     * same for the CONTENT_NOTIFY receiver.
     */
    private boolean registeredReceiver = false;
    private boolean registered = false;
    private DataReceiver dataReceiver = null;
    /**
     * Digits typed since the last submit key; while it is non-empty, dispatchKeyEvent consumes
     * every key.
     */
    private String inputHolder = "";
    private boolean addedDebugFlag = false;
    /**
     * Static and starting at 0, so the first resume that finds no printers searches at once; after
     * that a search runs at most once per PRINTER_REFRESH_TIME_INTERVAL (1,800,000 ms, thirty
     * minutes) across all instances.
     */
    private static long nextPrinterSearchTimestamp;
    private static final long PRINTER_REFRESH_TIME_INTERVAL = 1800000L;

    /**
     * Newest scheduled delayed container scan, or null; volatile because the receiver reads it
     * without the lock before cancelling, while assignment and the compare-and-clear happen under
     * containerScanLock.
     */
    private volatile DelayedContainerScan pendingContainerScan = null;
    private final Object containerScanLock = new Object();

    // ------------------------------------------------------------------------
    protected abstract boolean usesFlexhub();

    // -------------------------------------------------------------------------------------------
    // A card's info message is taken as a container once CONTAINER_SCAN_DELAY passes without the
    // ID card read that cancels it; a blank card read is taken as a container at once.
    private static final long CONTAINER_SCAN_DELAY = 1000L;
    /**
     * Registered through LocalBroadcastManager in startNFC, so onReceive runs on the main thread
     * and only the five actions added there reach it.
     */
    private final BroadcastReceiver fibReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CoreFIBConnectionManager.INTENT_SCALE_SETTLED.equals(action)) {
                // Double.parseDouble throws if the weight extra is missing or not numeric, and
                // nothing here catches it.
                handleScaleSettle(Double.parseDouble(intent.getStringExtra(CoreFIBConnectionManager.EXTRA_SCALE_WEIGHT)));
            } else if (CoreFIBConnectionManager.INTENT_SCALE_EMPTIED.equals(action)) {
                handleScaleEmpty();
            } else if (CoreFIBConnectionManager.INTENT_MESSAGE_RECEIVED.equals(action)) {
                // Only the NFC_READ_ID command is acted on; every other MESSAGE_RECEIVED command
                // is ignored, and a missing command extra reads as 0.
                if (intent.getByteExtra(CoreFIBConnectionManager.EXTRA_MESSAGE_COMMAND, (byte) 0) == FIBId.NFC_READ_ID) {
                    DelayedContainerScan scan = new DelayedContainerScan(FTNFCHelper.parseContainerTagFromFIB(intent));
                    synchronized (containerScanLock) {
                        // Replacing the reference does not cancel a scan scheduled earlier; only
                        // the newest one can be cancelled by a later card read.
                        pendingContainerScan = scan;
                    }
                    CoreThreadPool.addDelayedTask(scan, CONTAINER_SCAN_DELAY);
                }
            } else {
                // Reached only for INTENT_NFC_ID_SCANNED and INTENT_NFC_BLANK_SCANNED, the two
                // remaining actions in the filter. Both cancel the pending delayed scan, so a card
                // read within CONTAINER_SCAN_DELAY replaces the container info read. A blank read
                // uses the container parser, and handleScan runs here on the main thread, unlike
                // the pool-thread calls from the NFC and barcode paths.
                DelayedContainerScan scan = pendingContainerScan;
                if (scan != null)
                    scan.cancel();
                handleScan(CoreFIBConnectionManager.INTENT_NFC_ID_SCANNED.equals(action)
                        ? FTNFCHelper.parseTagFromFIB(intent) : FTNFCHelper.parseContainerTagFromFIB(intent));
            }
        }
    };

    /**
     * Does nothing until initNFC or resumeNFC has set nfcInitialized, so an activity with no
     * usable adapter and no NFC launch intent never receives scale or FIB card broadcasts.
     */
    protected final void startNFC() {
        if (!nfcInitialized)
            return;

        if (registeredReceiver)
            return;

        registeredReceiver = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(CoreFIBConnectionManager.INTENT_NFC_ID_SCANNED);
        filter.addAction(CoreFIBConnectionManager.INTENT_SCALE_EMPTIED);
        filter.addAction(CoreFIBConnectionManager.INTENT_SCALE_SETTLED);
        filter.addAction(CoreFIBConnectionManager.INTENT_NFC_BLANK_SCANNED);
        filter.addAction(CoreFIBConnectionManager.INTENT_MESSAGE_RECEIVED);
        LocalBroadcastManager.getInstance(this).registerReceiver(fibReceiver, filter);
    }

    // -------------------------------------------------------------------------------------------
    protected void stopNFC() {
        // Unregisters without checking registeredReceiver; clearing the flag lets a later startNFC
        // register again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fibReceiver);
        registeredReceiver = false;
    }

    // -------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so an uncaught exception on any thread
        // relaunches SplashActivity in a fresh task and then kills the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> {
            // Removed first so that an exception thrown while handling the crash is not handled by
            // this lambda again.
            Thread.setDefaultUncaughtExceptionHandler(null);
            getLogger().logError("Default exception catcher triggered", exception);
            final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            getParent().finish();
        });

        // The model is built on a plain new thread, off the main thread; onResume checks
        // getAppModel for null because it can run before this thread finishes.
        if (getAppModel() == null) {
            new Thread(() -> {
                setAppModel(new FPLAppModel(FairPickLiteActivity.this));

                // Queued only after setAppModel so the getters inside find the model.
                // onInitialized runs on this pool thread after backups start but before containers
                // and employees are loaded, so an override cannot rely on that data.
                CoreThreadPool.addTask(new CoreAsyncTask() {

                    @Override
                    public void executeTask() {
                        CoreDatabase.getInstance().startBackups();
                        FairPickLiteActivity.this.onInitialized();
                        getContainerLibrary().construct(getApplicationContext());
                        getEmployeeLibrary().readEmployeesOfDate(CoreAppInformationManager.getDateTime(),
                                getEmployeeSettings(), CoreDatabase.getInstance());
                        EmployeeNetworkManager networkManager = getEmployeeNetworkManager();
                        networkManager.readEmployeesFromCache();


                        getPieceSettings().setCollapsePieceEntriesEnabled(false);
                    }

                    @Override
                    protected String getTaskName() {
                        return "InitialConfig";
                    }
                });
            }).start();
        }
        else
        {
            // The model already exists, so only today's employees are reloaded, here on the main
            // thread and without the other InitialConfig steps.
            getEmployeeLibrary().readEmployeesOfDate(CoreAppInformationManager.getDateTime(),
                    getEmployeeSettings(), CoreDatabase.getInstance());
        }
    }

    // -------------------------------------------------------------------------------------------
    protected void onInitialized() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        textStatus = findViewById(R.id.textConnectionStatus);

        // Skipped while the model is still being built by onCreate's thread, so an early resume
        // sets no status callback, printer search or autosync.
        if (getAppModel() != null) {
            getFIBConnectionManager().setUpdateCallback(state -> {
                // Repeated reports of the same state are dropped, so onFIBConnected and
                // onFIBDisconnected fire once per transition; onFIBConnectionStatusChanged runs
                // after either and also for any other new state.
                if (state == lastStatusCode)
                    return;
                lastStatusCode = state;
                if (state == CoreFIBConnectionManager.STATE_CONNECTED)
                    onFIBConnected();
                else if (state == CoreFIBConnectionManager.STATE_DISCONNECTED)
                    onFIBDisconnected();
                onFIBConnectionStatusChanged(state);
            });

            // Searches only when printing is on and no printer has been found, throttled by the
            // static timestamp: after a search at time t, the next waits until the clock passes t
            // + 1,800,000 ms.
            if (getPrinterSettings().getPrintingEnabled() &&
                    getPrinterSettings().getFoundPrinters().length == 0) {
                if (nextPrinterSearchTimestamp < System.currentTimeMillis()) {
                    getPrinterSettings().searchForPrinters(null);
                    nextPrinterSearchTimestamp =
                            System.currentTimeMillis() + PRINTER_REFRESH_TIME_INTERVAL;
                }
            }


            // Reapplied on every resume, so a changed autosync setting or interval takes effect
            // when the screen returns to the foreground.
            if (getSyncSettings().getAutosyncEnabled())
                getSyncManager().startAutoSyncing(getSyncSettings().getAutosyncInterval(), this);
            else
                getSyncManager().stopAutoSyncing();
        }
    }

    // -------------------------------------------------------------------------------------------
    protected void onFIBConnected() {
    }

    // -------------------------------------------------------------------------------------------
    protected void onFIBConnectionStatusChanged(int status) {
    }

    // -------------------------------------------------------------------------------------------
    protected void onFIBDisconnected() {
        // Reached through the onResume status callback only when the state changes to
        // STATE_DISCONNECTED; a subclass override skips this reset unless it calls super.
        fibNfcStarted = false;
    }

    // -------------------------------------------------------------------------------------------
    public final EmployeeDatabaseManager getEmployeeManager() {
        // Each getter below casts a manager looked up by string key in the app model, so all of
        // them throw NullPointerException if called before the model exists.
        return (EmployeeDatabaseManager)getAppModel().getDatabaseManagerLibrary().getManager("employeeDatabaseManager");
    }

    // -------------------------------------------------------------------------------------------
    public final PieceDatabaseManager getPieceManager() {
        return (PieceDatabaseManager)getAppModel().getDatabaseManagerLibrary().getManager("pieceDatabaseManager");
    }

    // -------------------------------------------------------------------------------------------
    public final HourlyDatabaseManager getHourlyManager() { return (HourlyDatabaseManager)getAppModel().getDatabaseManagerLibrary().getManager("hourlyDatabaseManager"); }

    public final GmailManager getGmailManager() {
        // Comes from the network manager library; the settings getters use the settings library
        // and the two library getters the entity library.
        return (GmailManager)getAppModel().getNetworkManagerLibrary().getManager("gmailManager");
    }

    // -------------------------------------------------------------------------------------------
    public final PrinterSettingsManager getPrinterSettings() {
        return (PrinterSettingsManager)getAppModel().getSettingsManagerLibrary().getManager("printerSettings");
    }

    // -------------------------------------------------------------------------------------------
    public final PieceSettingsManager getPieceSettings() {
        return (PieceSettingsManager)getAppModel().getSettingsManagerLibrary().getManager("pieceSettings");
    }

    // -------------------------------------------------------------------------------------------
    public final UnitSettingsManager getUnitSettings() {
        return (UnitSettingsManager)getAppModel().getSettingsManagerLibrary().getManager("units");
    }

    // -------------------------------------------------------------------------------------------
    public final FPLSettingsManager getFPLSettings() {
        return (FPLSettingsManager)getAppModel().getSettingsManagerLibrary().getManager("fplSettings");
    }

    // -------------------------------------------------------------------------------------------
    public final EmployeeLibrary getEmployeeLibrary() {
        return (EmployeeLibrary)getAppModel().getEntityManagerLibrary().getManager("employeeLibrary");
    }

    // -------------------------------------------------------------------------------------------
    public final EmployeeSettingsManager getEmployeeSettings() {
        return (EmployeeSettingsManager)getAppModel().getSettingsManagerLibrary().getManager("employeeSettings");
    }

    // -------------------------------------------------------------------------------------------
    public final FTSettingsManager getFTSettings() {
        return (FTSettingsManager)getAppModel().getSettingsManagerLibrary().getManager("ftSettings");
    }

    // -------------------------------------------------------------------------------------------
    public final ContainerSettingsManager getContainerSettings() {
        return (ContainerSettingsManager)getAppModel().getSettingsManagerLibrary().getManager("containerSettings");
    }

    // -------------------------------------------------------------------------------------------
    public final ContainerLibrary getContainerLibrary() {
        // This key starts with a capital letter, unlike the others; it has to match the name under
        // which the container library is stored in the model.
        return (ContainerLibrary)getAppModel().getEntityManagerLibrary().getManager("ContainerLibrary");
    }

// -------------------------------------------------------------------------------------------
    public final EmployeeNetworkManager getEmployeeNetworkManager() {
        return (EmployeeNetworkManager)getAppModel().getNetworkManagerLibrary().getManager("employeeNetworkManager");
    }

    // -------------------------------------------------------------------------------------------
    protected final CoreErrorLogger getLogger() {
        return CoreErrorLogger.getInstance();
    }

    /**
     * Collects digits on key up into inputHolder and submits them on Enter, numpad Enter, a
     * newline or carriage-return character, or a comma. Key down for any of these keys, and for
     * every key while digits are pending, is consumed so focused views never see it. Example: key
     * ups for 4, 0 and 7, then Enter, build "407" and pass it to submitBarcode.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        int unicodeChar = event.getUnicodeChar();

        boolean isSubmitKey = (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                || unicodeChar == '\n'
                || unicodeChar == '\r');

        boolean isComma = (unicodeChar == ',');
        boolean isDigit = (unicodeChar >= '0' && unicodeChar <= '9');

        // Key code 313 gets its own branch below, which clears focus and hides the soft keyboard.
        boolean isScannerControlKey = (keyCode == 313);

        Log.e("ALEX_SCANNER",
                "dispatchKeyEvent | action=" + action
                        + " | keyCode=" + keyCode
                        + " | unicode=" + unicodeChar
                        + " | char=" + (unicodeChar > 0 ? (char) unicodeChar : "<none>")
                        + " | holder=" + inputHolder);

        if (action == KeyEvent.ACTION_DOWN) {
            // Because digits are always consumed, digits from a hardware keyboard never reach a
            // focused text field through this activity.
            if (isDigit || isSubmitKey || isComma || isScannerControlKey || !inputHolder.isEmpty()) {
                return true;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            // A submit key or comma with nothing pending still calls submitBarcode, which ignores
            // the empty string, and the key is still consumed.
            if (isSubmitKey || isComma) {
                submitBarcode();
                return true;
            } else if (isDigit) {
                inputHolder += (char) unicodeChar;
                Log.e("ALEX_SCANNER", "Character appended | char=" + (char) unicodeChar + " | holder=" + inputHolder);
                return true;
            } else if (isScannerControlKey) {
                // Acts only when the event's repeat count is 0; otherwise the key is consumed with
                // no further effect.
                if (event.getRepeatCount() == 0) {
                    View focused = getCurrentFocus();
                    Log.e("ALEX_SCANNER", "Scanner control key pressed | focusedView=" + (focused == null ? "null" : focused.getClass().getSimpleName()));

                    // With no focused view nothing happens beyond consuming the key.
                    if (focused != null) {
                        focused.clearFocus();

                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                        if (imm != null) {
                            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                        }
                    }
                }

                return true;
            } else if (!inputHolder.isEmpty()) {
                Log.e("ALEX_SCANNER", "Ignoring non-barcode key while barcode is active | keyCode=" + keyCode);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Empties inputHolder before processing so the next scan starts fresh whatever registerBarcode
     * does; non-digit characters are stripped and an empty result is only logged.
     */
    private void submitBarcode() {
        String rawBarcode = inputHolder;
        inputHolder = "";

        String numericBarcode = rawBarcode == null ? "" : rawBarcode.replaceAll("[^0-9]", "").trim();

        Log.e("ALEX_SCANNER", "submitBarcode() | raw=" + rawBarcode + " | cleaned=" + numericBarcode);

        if (!numericBarcode.isEmpty()) {
            registerBarcode(numericBarcode);
        } else {
            Log.e("ALEX_SCANNER", "Barcode ignored because it is empty");
        }
    }
    /**
     * Classifies a barcode as an employee ID card or a container card and passes the resulting
     * FPLTag to handleScan on a CoreThreadPool thread. Both callers run on the main thread, so the
     * runOnUiThread step only queues the pool task. An empty barcode is logged and ignored.
     */
    private void registerBarcode(final String barcode) {

        Log.e("ALEX", "registerBarcode() called | barcode=" + barcode);

        if (!barcode.isEmpty()) {

            Log.e("ALEX", "Barcode is not empty. Starting lookup.");

            // Created on the calling thread and filled in by the pool task; final so the anonymous
            // classes can capture it.
            final FPLTag tag = new FPLTag();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.e("ALEX", "Running barcode processing on UI thread.");

                    CoreThreadPool.addTask(new CoreAsyncTask() {
                        @Override
                        protected void executeTask() {

                            Log.e("ALEX", "executeTask() started for barcode=" + barcode);

                            // Runs on the pool thread, keeping these lookups off the main thread.
                            boolean employeeExists = AllEmployeeManager.hasEmployee(barcode);
                            Log.e("ALEX", "Employee exists = " + employeeExists);

                            if (employeeExists) {

                                String employeeFirstName = AllEmployeeManager.getFirstNameOfID(barcode);
                                String employeeMiddleName = AllEmployeeManager.getMiddleNameOfID(barcode);
                                String employeeLastName = AllEmployeeManager.getLastNameOfID(barcode);

                                Log.e("ALEX", "Employee Data | FirstName=" + employeeFirstName
                                        + " | MiddleName=" + employeeMiddleName
                                        + " | LastName=" + employeeLastName);

                                // An employee record with empty first, middle and last names is
                                // handled like an unknown barcode: a container card whose ID is
                                // the barcode.
                                if (employeeFirstName.isEmpty() && employeeMiddleName.isEmpty() && employeeLastName.isEmpty()) {

                                    Log.e("ALEX", "Employee exists but no name found. Treating as CONTAINER CARD.");

                                    tag.setContainerCard(true);
                                    tag.setEmpty(true);
                                    tag.setID(barcode);

                                } else {

                                    Log.e("ALEX", "Barcode identified as EMPLOYEE CARD.");

                                    // Every path marks the tag empty; only this path sets IDCard
                                    // and fills the name, crew-boss and crew fields.
                                    tag.setID(barcode);
                                    tag.setIDCard(true);
                                    tag.setContainerCard(false);
                                    tag.setEmpty(true);

                                    boolean employeeIsCrewBoss = AllEmployeeManager.isCrewBoss(barcode);
                                    String employeeCrew = AllEmployeeManager.getCrewByRfidId(barcode);

                                    tag.setCrewBoss(employeeIsCrewBoss);
                                    tag.setFirstName(employeeFirstName);
                                    tag.setMiddleName(employeeMiddleName);
                                    tag.setLastName(employeeLastName);
                                    tag.setCrew(employeeCrew);

                                    Log.e("ALEX", "Employee Tag Created | CrewBoss=" + employeeIsCrewBoss
                                            + " | Crew=" + employeeCrew);
                                }

                            } else {

                                Log.e("ALEX", "Employee not found. Treating barcode as CONTAINER CARD.");

                                tag.setContainerCard(true);
                                tag.setEmpty(true);
                                tag.setID(barcode);
                            }

                            Log.e("ALEX", "Tag Summary | ID=" + tag.getID()
                                    + " | isIDCard=" + tag.isIDCard()
                                    + " | isContainerCard=" + tag.isContainerCard()
                                    + " | isEmpty=" + tag.isEmpty());

                            Log.e("ALEX", "Calling handleScan() for barcode=" + barcode);

                            // handleScan is declared synchronized, but an override is synchronized
                            // only if it declares so itself; this call runs on a pool thread while
                            // FIB card reads call it on the main thread.
                            handleScan(tag);

                            Log.e("ALEX", "handleScan() completed for barcode=" + barcode);
                        }

                        @Override
                        protected String getTaskName() {
                            return "FetchBarcodeData";
                        }
                    });
                }
            });

        } else {
            Log.e("ALEX", "registerBarcode() ignored because barcode is empty.");
        }
    }

    // -------------------------------------------------------------------------------------------
    protected final void initNFC() {

        // With no adapter or a disabled one, a failure is shown and the method returns early,
        // leaving nfcInitialized false so startNFC registers nothing; only the missing-adapter
        // case is logged.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter == null) {
            showFailure(getString(net.meltario.core.R.string.g_no_nfc));
            getLogger().logError("No NFC adapter detected");
            return;
        }

        if (!nfcAdapter.isEnabled()) {
            showFailure(getString(net.meltario.core.R.string.g_nfc_disabled));
            return;
        }

        // Each tag found in reader mode is parsed and handled in a pool task rather than inside
        // the callback.
        NfcAdapter.ReaderCallback rhcListener = tag -> {
            CoreThreadPool.addTask(new CoreAsyncTask() {
                @Override
                protected void executeTask() {
                    FPLTag fplTag = FTNFCHelper.parseTagFromRHC(tag);
                    handleScan(fplTag);
                }

                @Override
                protected String getTaskName() {
                    return "NFCCardScannedRHC";
                }
            });
        };

        // Listens for NFC-A, NFC-B, NFC-F, NFC-V and NFC barcode tags, and suppresses the
        // platform's tag-detected sound.
        int flags = NfcAdapter.FLAG_READER_NFC_A |
                NfcAdapter.FLAG_READER_NFC_B |
                NfcAdapter.FLAG_READER_NFC_F |
                NfcAdapter.FLAG_READER_NFC_V |
                NfcAdapter.FLAG_READER_NFC_BARCODE |
                NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;

        // enableReaderMode throws IllegalStateException when the activity is not resumed; the
        // exception is only logged, so the foreground-dispatch setup below still runs and
        // nfcInitialized still becomes true.
        try {
            nfcAdapter.enableReaderMode(this, rhcListener, flags, null);
        }
        catch (IllegalStateException exception) {
            getLogger().logError("Called initNFC from ended activity", exception);
        }

        // SINGLE_TOP makes foreground-dispatch intents reach the running instance through
        // onNewIntent instead of starting a new one.
        Intent intent = new Intent(this, getClass());
        int intentFlags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(intentFlags);

        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        tech.addCategory("*/*");
        mFilters = new IntentFilter[]{tech};
        // A tag is dispatched when it has every technology in any one inner array, so either a
        // MifareClassic or an NfcA tag qualifies.
        mTechLists = new String[][]{{MifareClassic.class.getName()}, {NfcA.class.getName()}};

        nfcInitialized = true;
    }

    // -------------------------------------------------------------------------------------------
    protected void resumeNFC() {
        // Foreground dispatch needs every field set by initNFC, so this is skipped if initNFC
        // returned early; enableForegroundDispatch must be called while the activity is resumed.
        if (nfcAdapter != null &&
                pendingIntent != null &&
                mFilters != null &&
                mTechLists != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, mFilters, mTechLists);
        }

        // When the activity was launched by a tech-discovered NFC intent, that intent is replayed
        // through onNewIntent once, and setting nfcInitialized prevents a second replay and lets
        // startNFC register.
        if (!nfcInitialized) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                onNewIntent(intent);
                nfcInitialized = true;
            }
        }

        // The CONTENT_NOTIFY receiver is registered on every resume, whether or not NFC was set
        // up.
        registerReceiver();
    }

    // -------------------------------------------------------------------------------------------
    @Override
    protected void onNewIntent(Intent intent) {
        // Receives both the replayed launch intent and foreground-dispatch intents; any other
        // action is ignored.
        super.onNewIntent(intent);

        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            CoreThreadPool.addTask(new CoreAsyncTask() {
                @Override
                public void executeTask() {
                    // Parsing and handleScan run on a pool thread, with the intent captured by the
                    // task.
                    FPLTag tag = FTNFCHelper.parseTagFromRHC(intent);
                    handleScan(tag);
                }

                @Override
                protected String getTaskName() {
                    return "NFCCardScannedFlexHub";
                }
            });
        }
    }

    // -------------------------------------------------------------------------------------------
    protected void pauseNFC() {
        // Stops foreground dispatch and unregisters the CONTENT_NOTIFY receiver; reader mode and
        // the FIB receiver are left as they are.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
        unregisterReceiver();
    }

    /**
     * Register broadcast receiver.
     */
    private void registerReceiver() {

        // Created once and reused; the registered flag keeps repeated resumes from registering the
        // same receiver twice.
        if (dataReceiver == null) {
            dataReceiver = new DataReceiver();
        }

        if (!registered) {
            final IntentFilter theFilter = new IntentFilter();
            theFilter.addAction("android.intent.action.CONTENT_NOTIFY");
            this.registerReceiver(this.dataReceiver, theFilter);
            registered = true;
        }
    }

    /**
     * Unregister broadcast receiver.
     */
    private void unregisterReceiver() {

        // Any exception from unregistering is discarded, and in that case registered stays true.
        try {
            if (dataReceiver != null && registered) {
                this.unregisterReceiver(this.dataReceiver);
                registered = false;
            }
        } catch (Exception e) {
        }
    }

    // -------------------------------------------------------------------------------------------
    protected synchronized void handleScan(FPLTag tag) {
    }

    // -------------------------------------------------------------------------------------------
    protected synchronized void handleScaleSettle(double weight) {
    }

    // -------------------------------------------------------------------------------------------
    protected synchronized void handleScaleEmpty() {
    }

    // -------------------------------------------------------------------------------------------
    public static void restartApp(Context context) {
        // Returns silently when the context, package manager or launch intent is missing, leaving
        // the app running.
        if (context == null) {
            return;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return;
            }

            Intent launchIntent = packageManager.getLaunchIntentForPackage(
                    context.getPackageName()
            );

            if (launchIntent == null) {
                return;
            }

            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code
            // instead of reusing it.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                   223344,
                    launchIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // The launch is set 100 ms ahead with RTC, which does not wake a sleeping device;
            // System.exit then ends this process so the alarm starts a new one.
            long restartTime = System.currentTimeMillis() + 100;

            alarmManager.set(
                    AlarmManager.RTC,
                    restartTime,
                    pendingIntent
            );

            System.exit(0);
        }
        catch (Exception e) {
            // Any exception thrown before System.exit is logged, and the process keeps running.
            CoreErrorLogger.getInstance()
                    .logError("Unable to restart application", e);
        }
    }

    // -------------------------------------------------------------------------------------------

    private class DelayedContainerScan extends CoreAsyncTask {

        /**
         * Parsed on the main thread in fibReceiver before scheduling, so the delayed task only
         * hands the tag to handleScan.
         */
        private FPLTag tag;

        private DelayedContainerScan(FPLTag tag) {
            this.tag = tag;
        }

        @Override
        protected void executeTask() {
            // Runs CONTAINER_SCAN_DELAY after scheduling unless cancelled; the reference is
            // cleared under the lock only if it still points here, so a newer scan stored
            // meanwhile stays cancellable.
            handleScan(tag);
            synchronized (containerScanLock) {
                if (pendingContainerScan == this)
                    pendingContainerScan = null;
            }
        }

        @Override
        protected String getTaskName() {
            return "DelayedContainerScan";
        }
    }

    // -------------------------------------------------------------------------------------------

    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Registered with the activity context, so it runs on the main thread. The CONTENT
            // extra is trimmed but, unlike typed input, not stripped of non-digits before
            // registerBarcode, which drops it only if it is empty.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("android.intent.action.CONTENT_NOTIFY")) {
                    final Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        final String content = bundle.getString("CONTENT");
                        if (content != null) {
                            registerBarcode(content.trim());
                        }
                    }
                }
            }
        }

    }



}
