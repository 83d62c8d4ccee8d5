/*
 * Singleton bridge between the FIB library and the app: initialize() picks a transport (BLE, OTG
 * or ADK) from a mode string, builds it with the FIB instance as its message listener, hands it to
 * FIB, and registers itself as FIB's broadcast callback. Device bytes go from the transport into
 * FIB, and FIB calls back the On... methods here. Each callback repackages its event as a
 * LocalBroadcastManager Intent, using the action and extra-key constants below. getInstance() and
 * then initialize() must run before any callback, because every broadcast needs mContext.
 */
package net.belvolin.fiblibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.belvolin.flexlib.DevManager;
import net.belvolin.flexlib.FIB;
import net.belvolin.flexlib.FIBBroadcastCallback;
import net.belvolin.flexlib.FIBMessage;
import net.belvolin.flexlib.NFCCard;

/**
 * FIBManager provides a Singleton class that abstracts the net.belvolin.flexlib library
 * including managing the broadcasting of messages to interested listeners
 */

public class FIBManager implements FIBBroadcastCallback {
    /**
     * Set only by initialize(); every callback uses it to reach LocalBroadcastManager.
     */
    private Context mContext;

    // Different connectivity modes. Either BLE, USB via OTG controller, or USB via native ADK
    public static String MODE_UNINITIALIZED = "UNINITIALIZED";
    public static String MODE_BLE = "BLE";
    public static String MODE_ADK = "ADK";
    public static String MODE_OTG = "OTG";
    /**
     * Stays UNINITIALIZED until initialize() runs. It is overwritten even when the mode is
     * unrecognised and initialize() returns -99.
     */
    private String mode = MODE_UNINITIALIZED;

    /**
     * The transport chosen by initialize(). It is passed to FIB, which drives it, so this class
     * never calls it directly.
     */
    private DevManager devManager;
    private FIB mFib;

    /**
     * Action strings that receivers must register for exactly. BLEManager also sends
     * INTENT_SEARCH_RESULT for each scan hit, with EXTRA_DEVICE_NAME and EXTRA_DEVICE_ADDRESS.
     */
    public static String INTENT_MESSAGE_RECEIVED = "com.2ndSightBio.MESSAGE_RECEIVED";
    public static String INTENT_SEARCH_RESULT = "com.2ndSightBio.SEARCH_RESULT";
    public static String INTENT_NFC_CONTAINER_SCANNED = "com.2ndSightBio.NFC_CONTAINER_SCANNED";
    public static String INTENT_NFC_ID_SCANNED = "com.2ndSightBio.NFC_ID_SCANNED";
    public static String INTENT_NFC_CONFIG_SCANNED = "com.2ndSightBio.NFC_CONFIG_SCANNED";
    public static String INTENT_NFC_BLANK_SCANNED = "com.2ndSightBio.NFC_BLANK_SCANNED";
    public static String INTENT_NFC_WRITE_DONE = "com.2ndSightBio.NFC_WRITE_DONE";
    public static String INTENT_SCALE_EMPTIED = "com.2ndSightBio.SCALE_EMPTIED";
    public static String INTENT_SCALE_SETTLED = "com.2ndSightBio.SCALE_SETTLED";
    public static String INTENT_INSTACALIPER_MEASURE = "com.2ndSightBio.INSTACALIPER_MEASURE";

    /**
     * Extra keys shared between these broadcasts; EXTRA_NFC_NUM and EXTRA_NFC_ID appear in all
     * four NFC card intents.
     */
    public static String EXTRA_MESSAGE_COMMAND = "COMMAND";
    public static String EXTRA_MESSAGE_PAYLOAD = "PAYLOAD";
    public static String EXTRA_DEVICE_NAME = "DEVICE_NAME";
    public static String EXTRA_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static String EXTRA_NFC_NUM = "NFC_NUM";
    public static String EXTRA_NFC_CONTAINER_NAME = "NFC_CONTAINER_NAME";
    public static String EXTRA_NFC_TARE_WEIGHT = "NFC_TARE_WEIGHT";
    public static String EXTRA_NFC_ID = "NFC_ID";
    public static String EXTRA_NFC_ID_NUMBER = "NFC_ID_NUMBER";
    public static String EXTRA_IC_NUM = "IC_NUM";
    public static String EXTRA_IC_DIAMETER = "IC_DIAMETER";
    public static String EXTRA_SCALE_NUM = "SCALE_NUM";
    public static String EXTRA_SCALE_WEIGHT = "SCALE_WEIGHT";
    public static String EXTRA_NFC_NAME_LAST = "NFC_NAME_LAST";
    public static String EXTRA_NFC_NAME_MIDDLE = "NFC_NAME_MIDDLE";
    public static String EXTRA_NFC_NAME_FIRST = "NFC_NAME_FIRST";
    public static String EXTRA_NFC_LOCATION_ID = "NFC_LOCATION_ID";
    public static String EXTRA_NFC_BATCH_ID = "NFC_BATCH_ID";
    public static String EXTRA_NFC_CREW_BOSS = "NFC_CREW_BOSS";

    // Boilerplate code for a Singleton class
    private static volatile FIBManager sSoleInstance;
    /**
     * Throws if an instance already exists, so a second construction is refused and getInstance()
     * stays the only way to obtain one.
     */
    private FIBManager() {
        if (sSoleInstance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Double-checked locking. The volatile field lets a thread that skips the synchronized block
     * still see a fully constructed instance.
     */
    public static FIBManager getInstance() {
        if (sSoleInstance == null) { //if there is no instance available... create new one
            synchronized (FIBManager.class) {
                if (sSoleInstance == null) sSoleInstance = new FIBManager();
            }
        }
        return sSoleInstance;
    }
    /**
     * Returns -99 for an unknown mode without registering the callback. Otherwise it returns
     * whatever mFib.initialize gives back. A null mode throws NullPointerException at the first
     * equals call.
     */
    public int initialize(String mode, Context c, Activity a) {
        mContext = c;
        mFib = FIB.getInstance();
        this.mode = mode;
        if (mode.equals(FIBManager.MODE_BLE)) {
            devManager = new BLEManager(c, a, mFib);
        } else if (this.mode.equals(FIBManager.MODE_OTG)) {
            devManager = new OTGManager(c, a, mFib);
        } else if (this.mode.equals(FIBManager.MODE_ADK)) {
            devManager = new ADKManager(c, a, mFib);
        } else {
            return -99;
        }
        // Registration comes before mFib.initialize, so any event FIB raises while initializing
        // already has a receiver.
        mFib.registerBroadcastCallback(this);
        return mFib.initialize(devManager);
    }

    @Override
    public void OnMessageReceived(FIBMessage msg) {
        // Forwards the parsed command and payload unchanged. Listeners tell messages apart by
        // EXTRA_MESSAGE_COMMAND.
        Intent msgReceived = new Intent(FIBManager.INTENT_MESSAGE_RECEIVED);
        msgReceived.putExtra(FIBManager.EXTRA_MESSAGE_COMMAND, msg.getCommand());
        msgReceived.putExtra(FIBManager.EXTRA_MESSAGE_PAYLOAD, msg.getPayload());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgReceived);
    }

    @Override
    public void OnNFCCardRead(int id, NFCCard card) {
        // The card type is tested in a fixed order: ID, then container, then config, then blank. A
        // card reporting more than one type produces only the first matching broadcast.
        if(card.isId_card()) {
            Intent nfcIdScanned = new Intent(FIBManager.INTENT_NFC_ID_SCANNED);
            nfcIdScanned.putExtra(FIBManager.EXTRA_NFC_NUM, id);
            nfcIdScanned.putExtra(FIBManager.EXTRA_NFC_ID, card.getNFC_id());
            nfcIdScanned.putExtra(FIBManager.EXTRA_NFC_NAME_LAST, card.getLast_name());
            nfcIdScanned.putExtra(FIBManager.EXTRA_NFC_NAME_MIDDLE, card.getMiddle_name());
            nfcIdScanned.putExtra(FIBManager.EXTRA_NFC_NAME_FIRST, card.getFirst_name());
            nfcIdScanned.putExtra(FIBManager.EXTRA_NFC_ID_NUMBER, card.getId_number());
            // Sent as a boolean extra, so receivers must read it with getBooleanExtra.
            nfcIdScanned.putExtra(FIBManager.EXTRA_NFC_CREW_BOSS, card.isCrew_boss());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(nfcIdScanned);
        }
        else if(card.isContainerCard()) {
            Intent nfcContainerScanned = new Intent(FIBManager.INTENT_NFC_CONTAINER_SCANNED);
            nfcContainerScanned.putExtra(FIBManager.EXTRA_NFC_NUM, id);
            nfcContainerScanned.putExtra(FIBManager.EXTRA_NFC_ID, card.getNFC_id());
            nfcContainerScanned.putExtra(FIBManager.EXTRA_NFC_CONTAINER_NAME, card.getContainerName());
            // Tare weight is passed in whatever type NFCCard returns; receivers must read it with
            // the matching getter.
            nfcContainerScanned.putExtra(FIBManager.EXTRA_NFC_TARE_WEIGHT, card.getTareWeight());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(nfcContainerScanned);
        }
        else if(card.isConfigCard()) {
            Intent nfcConfigScanned = new Intent(FIBManager.INTENT_NFC_CONFIG_SCANNED);
            nfcConfigScanned.putExtra(FIBManager.EXTRA_NFC_NUM, id);
            nfcConfigScanned.putExtra(FIBManager.EXTRA_NFC_ID, card.getNFC_id());
            nfcConfigScanned.putExtra(FIBManager.EXTRA_NFC_BATCH_ID, card.getBatchId());
            nfcConfigScanned.putExtra(FIBManager.EXTRA_NFC_LOCATION_ID, card.getLocationId());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(nfcConfigScanned);
        }
        else {
            // Fallback for any card that matches none of the three types; it carries only the
            // reader number and NFC id.
            Intent nfcBlankScanned = new Intent(FIBManager.INTENT_NFC_BLANK_SCANNED);
            nfcBlankScanned.putExtra(FIBManager.EXTRA_NFC_NUM, id);
            nfcBlankScanned.putExtra(FIBManager.EXTRA_NFC_ID, card.getNFC_id());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(nfcBlankScanned);
        }
    }

    @Override
    public void OnNFCWriteDone(int id) {
        // Signals that FIB finished writing to the card on reader id.
        Intent nfcWriteDone = new Intent(FIBManager.INTENT_NFC_WRITE_DONE);
        nfcWriteDone.putExtra(FIBManager.EXTRA_NFC_NUM, id);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(nfcWriteDone);
    }

    @Override
    public void OnScaleEmpty(int id) {
        // Carries only the scale number and no weight.
        Intent scaleEmpty = new Intent(FIBManager.INTENT_SCALE_EMPTIED);
        scaleEmpty.putExtra(FIBManager.EXTRA_SCALE_NUM, id);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(scaleEmpty);
    }

    @Override
    public void OnScaleSettled(int id, String weight) {
        // The weight arrives as a String and is forwarded unparsed, so conversion is left to the
        // receiver.
        Intent scaleSettled = new Intent(FIBManager.INTENT_SCALE_SETTLED);
        scaleSettled.putExtra(FIBManager.EXTRA_SCALE_NUM, id);
        scaleSettled.putExtra(FIBManager.EXTRA_SCALE_WEIGHT, weight);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(scaleSettled);
    }

    @Override
    public void OnCaliperMeasure(int id, String diam) {
        // The diameter is a String forwarded unparsed, keyed by the caliper number id.
        Intent caliperMeasure = new Intent(FIBManager.INTENT_INSTACALIPER_MEASURE);
        caliperMeasure.putExtra(FIBManager.EXTRA_IC_NUM, id);
        caliperMeasure.putExtra(FIBManager.EXTRA_IC_DIAMETER, diam);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(caliperMeasure);
    }

    /**
     * Reports the mode last passed to initialize(), even when that call returned -99.
     */
    public String getMode() { return mode; }


}
