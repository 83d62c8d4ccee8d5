package net.meltario.zebraPrinterManagement;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreThreadPool;

/**
 * Stores information about a printer connection and handles communication with the printer
 */
public class ZebraPrinterConnection {
    //Integers used to store a connection error. Should be cleared after being retrieved
    public static final int CODE_NONE = 0;
    /**
     * Failure codes are negative. CODE_NONE (0) means no error is stored.
     */
    public static final int CODE_FAILED_TO_DISCONNECT = -3;
    public static final int CODE_DISCONNECTED = -6;
    public static final int CODE_UNABLE_TO_OPEN_CONNECTION = -1;
    public static final int CODE_UNKNOWN_PRINTER_LANGUAGE = -2;
    public static final int CODE_PRINT_FAILED = -4;
    public static final int CODE_RETRIEVE_INFO_FAILED = -5;
    public static final int CODE_CONNECTION_FAILURE = -7;

    private String ipDNSAddress;
    private String macAddress;
    private String friendlyName;
    private ConnectionMode connectionMode;
    private int portNumber;
    /**
     * Transient fields are live session state and are left out of serialization. Only the name,
     * addresses, port and mode persist.
     */
    private transient Connection printerConnection;
    private transient ZebraPrinter printer;
    private transient Status status = Status.DISCONNECTED;
    private transient volatile boolean sendingData;
    private transient int errorCode;

    /**
     * Internal constructor for connecting to printer, should not be called externally
     *
     * @param friendlyName Printer's friendly name
     * @param ipDNSAddress IP or DNS address of printer
     * @param macAddress Mac address of printer
     * @param portNumber Port number of printer
     * @param connectionMode Connection mode to be used, can be either Bluetooth or IP/DNS
     */
    ZebraPrinterConnection(String friendlyName, String ipDNSAddress, String macAddress, int portNumber, ConnectionMode connectionMode) {
        this.ipDNSAddress = ipDNSAddress;
        this.macAddress = macAddress;
        this.portNumber = portNumber;
        this.connectionMode = connectionMode;
        this.friendlyName = friendlyName;

        sendingData = false;
        errorCode = ZebraPrinterConnection.CODE_NONE;
    }

    /**
     * Will print a small label, used to test and ensure printer is working
     *
     * @param callback Callback for completed printer test
     */
    public void sendPrinterTest(ZebraPrintCallback callback){
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                if (status == Status.CONNECTED) {
                    getPrinterLock();
                    try{
                        byte[] configLabel = getConfigLabel();
                        printerConnection.write(configLabel);
                        // Pause after writing, longer for Bluetooth connections
                        Thread.sleep(1000);
                        // This makes the pause 1500 ms in all over Bluetooth, against 1000 ms over
                        // TCP.
                        if (printerConnection instanceof BluetoothConnection) Thread.sleep(500);
                        if (callback != null) callback.onComplete(true, ZebraPrinterConnection.this.errorCode);
                    } catch (Exception e) {
                        CoreErrorLogger.getInstance().logError("Failed to send printer test", e);
                        errorCode = CODE_PRINT_FAILED;
                        if (callback != null) callback.onComplete(false, ZebraPrinterConnection.this.errorCode);
                    }
                    releasePrinterLock();
                } else {
                    errorCode = CODE_DISCONNECTED;
                    if (callback != null) callback.onComplete(false, ZebraPrinterConnection.this.errorCode);
                }
            }

            @Override
            protected String getTaskName() {
                return "SendPrinterTest";
            }
        });
    }

    /**
     * Used to retrieve all stored formats on printer
     * Note: This uses the printers current language setting
     *
     * @param callback Callback for when formats have been retrieved, returns array of all file names or null if failed
     */
    public void getPrinterFormats(ZebraPrinterFormatsCallback callback){
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected String getTaskName() {
                return "GetPrinterFormats: mode=" + connectionMode + " ip=" + ipDNSAddress + " mac=" + macAddress;
            }

            @Override
            protected void executeTask() {
                if(status == Status.CONNECTED){
                    getPrinterLock();
                    String[] searchFormats;
                    // ZPL printers are searched for .ZPL files, and any other language for .FMT
                    // and .LBL files.
                    if (printer.getPrinterControlLanguage() == PrinterLanguage.ZPL) searchFormats = new String[]{"ZPL"};
                    else searchFormats = new String[]{"FMT", "LBL"};

                    try {
                        String[] fileList = printer.retrieveFileNames(searchFormats);
                        if(callback != null) callback.onFormatsRetrieved(fileList, errorCode);
                    } catch (Exception e) {
                        CoreErrorLogger.getInstance().logError("Failed to get printer formats", e);
                        errorCode = CODE_RETRIEVE_INFO_FAILED;
                        if(callback != null) callback.onFormatsRetrieved(null, errorCode);
                    }
                    releasePrinterLock();
                } else {
                    errorCode = CODE_DISCONNECTED;
                    if(callback != null) callback.onFormatsRetrieved(null, errorCode);
                }
            }
        });
    }

    /**
     * Used to retrieve all variable fields in a given format
     * Note: This uses the printers currently saved language setting
     * @param formatName Name of format
     * @param callback Callback to notify completion, returns array of all variable fields or null if failed
     */
    public void getFormatVariables(String formatName, ZebraPrinterVariablesCallback callback){
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected String getTaskName() {
                return "GetVariables: mode=" + connectionMode + " ip=" + ipDNSAddress + " mac=" + macAddress;
            }

            @Override
            protected void executeTask() {
                if (status == Status.CONNECTED) {
                    getPrinterLock();

                    try {
                        byte[] formatBytes = printer.retrieveFormatFromPrinter(formatName);
                        // The stored format is decoded as UTF-8 before its variable fields are
                        // parsed.
                        FieldDescriptionData[] fields = printer.getVariableFields(new String(formatBytes, StandardCharsets.UTF_8));

                        List<FieldDescriptionData> fieldList = new ArrayList<>(Arrays.asList(fields));
                        if (callback != null)
                            callback.onVariablesReceived(fieldList.toArray(new FieldDescriptionData[0]), errorCode);
                    } catch (ConnectionException e){
                        errorCode = CODE_CONNECTION_FAILURE;
                        if(callback != null) callback.onVariablesReceived(null, errorCode);
                    }

                    releasePrinterLock();
                } else {
                    errorCode = CODE_DISCONNECTED;
                    if(callback != null) callback.onVariablesReceived(null, errorCode);
                }
            }
        });
    }

    /**
     * Used to print a stored format on the printer
     * @param formatName Name of format
     * @param printData Data used to fill out print format, HashMap must map integer index of field to desired contents, index returned by ZebraPrinterConnection.getFormatVariables
     * @param callback Callback that is triggered after print finishes, returns true if successful, false otherwise
     */
    public void printWithFormatting(String formatName, List<Map<Integer, String>> printData, ZebraPrintCallback callback){
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected String getTaskName() {
                return "PrintData: mode=" + connectionMode + " ip=" + ipDNSAddress + " mac=" + macAddress;
            }

            @Override
            protected void executeTask() {
                // Here the lock is taken before the status check, so both branches must release
                // it.
                getPrinterLock();
                if (status == Status.CONNECTED) {
                    try {
                        // Each map is one label, printed in list order. The first failure skips
                        // the remaining labels, and an empty list reports success without
                        // printing.
                        for(Map<Integer, String> data : printData){
                            printer.printStoredFormat(formatName, data);
                        }
                        if(callback != null) callback.onComplete(true, errorCode);
                    } catch (Exception e) {
                        CoreErrorLogger.getInstance().logError("Failed to print with format: " + formatName, e);
                        errorCode = CODE_PRINT_FAILED;
                        if(callback != null) callback.onComplete(false, errorCode);
                    }
                    releasePrinterLock();
                } else {
                    releasePrinterLock();
                    errorCode = CODE_DISCONNECTED;
                    if(callback != null) callback.onComplete(false, errorCode);
                }
            }
        });
    }

    private void getPrinterLock(){
        // Busy-waits, yielding the thread, until no other task holds the flag. Every path that
        // takes it must call releasePrinterLock, or later tasks spin indefinitely.
        while (true) {
            synchronized (this) {
                if (!sendingData) {
                    sendingData = true;
                    return;
                }
            }
            Thread.yield();
        }
    }

    private void releasePrinterLock(){
        sendingData = false;
    }

    /**
     * Builds a test label in the printer's language: a box with an 8-dot border around the word
     * TEST. Returns null for languages other than ZPL and CPCL.
     */
    private byte[] getConfigLabel() {
        byte[] configLabel = null;
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();

        if (printerLanguage == PrinterLanguage.ZPL) {
            configLabel = "^XA^FO17,16^GB379,371,8^FS^FT65,255^A0N,135,134^FDTEST^FS^XZ".getBytes();
        } else if (printerLanguage == PrinterLanguage.CPCL) {
            // CPCL header fields: offset 0, 200 by 200 dpi, label height 406 dots, 1 copy.
            String cpclConfigLabel = "! 0 200 200 406 1\r\nON-FEED IGNORE\r\nBOX 20 20 380 380 8\r\nT 0 6 137 177 TEST\r\nPRINT\r\n";
            configLabel = cpclConfigLabel.getBytes();
        }
        return configLabel;
    }

    /**
     * Connects to printer, should be called prior to any print interactions. Should also later be matched with a ZebraPrinterConnection.disconnect() call
     * @param callback Callback to notify after connection, called before the printer lock is released
     */
    public void connect(ZebraPrintCallback callback) {
        // Status becomes CONNECTING on the caller's thread before the task is queued, so callers
        // see it at once.
        setStatus(ZebraPrinterConnection.Status.CONNECTING);
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected String getTaskName() {
                return "ConnectToPrinter: mode=" + connectionMode + " ip=" + ipDNSAddress + " mac=" + macAddress;
            }

            @Override
            protected void executeTask() {
                getPrinterLock();

                if (connectionMode == ConnectionMode.BLUETOOTH) {
                    printerConnection = new BluetoothConnection(macAddress);
                } else if (connectionMode == ConnectionMode.IPDNS) {
                    printerConnection = new TcpConnection(ipDNSAddress, portNumber);
                }
                try {
                    printerConnection.open();
                } catch (ConnectionException e) {
                    // A failed open records CODE_UNABLE_TO_OPEN_CONNECTION and queues a
                    // disconnect. isConnected below is then false, and the callback reports
                    // failure with that code.
                    setStatus(ZebraPrinterConnection.Status.DISCONNECTING, CODE_UNABLE_TO_OPEN_CONNECTION);
                    disconnect(null);
                }

                if (printerConnection.isConnected()) {
                    try {
                        // The factory talks to the printer to detect its control language, which
                        // the format, variable and test label calls depend on.
                        printer = ZebraPrinterFactory.getInstance(printerConnection);
                        setStatus(ZebraPrinterConnection.Status.CONNECTED);
                        if(callback != null) callback.onComplete(true, errorCode);
                    } catch (ZebraPrinterLanguageUnknownException e) {
                        setStatus(ZebraPrinterConnection.Status.DISCONNECTING, CODE_UNKNOWN_PRINTER_LANGUAGE);
                        CoreErrorLogger.getInstance().logError("Failed to connect to printer, unknown language", e);
                        disconnect(null);
                        if(callback != null) callback.onComplete(false, errorCode);
                    } catch (ConnectionException e) {
                        setStatus(ZebraPrinterConnection.Status.DISCONNECTING, CODE_CONNECTION_FAILURE);
                        CoreErrorLogger.getInstance().logError("Failed to connect to printer, connection failed", e);
                        disconnect(null);
                        if(callback != null) callback.onComplete(false, errorCode);
                    }
                } else {
                    if(callback != null) callback.onComplete(false, errorCode);
                }

                releasePrinterLock();
            }
        });
    }

    /**
     * Disconnects from printer, should be called as soon as printer is no longer needed
     * @param callback Callback to notify after disconnecting
     */
    public void disconnect(ZebraPrintCallback callback) {
        // Status becomes DISCONNECTING at once. The close task does not take the printer lock, so
        // connect can queue it while still holding the lock.
        setStatus(ZebraPrinterConnection.Status.DISCONNECTING);
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            protected String getTaskName() {
                return "DisconnectFromPrinter: mode=" + connectionMode + " ip=" + ipDNSAddress + " mac=" + macAddress;
            }

            @Override
            protected void executeTask() {
                try {
                    if (printerConnection != null) {
                        printerConnection.close();
                    }
                    printer = null;
                    setStatus(ZebraPrinterConnection.Status.DISCONNECTED);
                    if(callback != null) callback.onComplete(true, errorCode);
                } catch (ConnectionException e) {
                    setStatus(ZebraPrinterConnection.Status.ERROR, CODE_FAILED_TO_DISCONNECT);
                    if(callback != null) callback.onComplete(false, errorCode);
                }
            }
        });
    }

    /**
     * Gives connection mode and connection info formatted in a string
     *
     * @return String formatted in the following scheme: [IP Address][Port Number][Mac Address][Connection Mode]
     */
    public String getIDString() {
        return ipDNSAddress + portNumber + macAddress + connectionMode;
    }

    /**
     * Identity is the address, MAC, port and mode, and the friendly name is ignored.
     * ManagePrintersDialog relies on this for its map keys and indexOf lookups, and hashCode uses
     * the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZebraPrinterConnection that = (ZebraPrinterConnection) o;
        return portNumber == that.portNumber && ipDNSAddress.equals(that.ipDNSAddress) && macAddress.equals(that.macAddress) && connectionMode == that.connectionMode;
    }

    @Override
    public int hashCode() { return Objects.hash(ipDNSAddress, macAddress, portNumber, connectionMode); }


    private void setStatus(Status status){
        setStatus(status, CODE_NONE);
    }

    /**
     * A CODE_NONE argument keeps the previous code, so a later success never hides a stored
     * failure.
     */
    private void setStatus(Status status, int newErrorCode){
        this.status = status;
        if(newErrorCode != CODE_NONE) errorCode = newErrorCode;
    }

    /**
     * This is the only way a stored code returns to CODE_NONE.
     */
    public void clearErrorCode(){ errorCode = CODE_NONE; }

    public ConnectionMode getConnectionMode() { return connectionMode; }

    public int getErrorCode() { return errorCode; }

    public String getFriendlyName(){ return friendlyName; }

    public String getIpDNSAddress() { return ipDNSAddress; }

    public String getMacAddress() { return macAddress; }

    public int getPortNumber() { return portNumber; }

    public Status getStatus(){ return status; }

    public boolean isSendingData(){ return sendingData; }

    public interface ZebraPrinterVariablesCallback {
        void onVariablesReceived(FieldDescriptionData[] fields, int errorCode);
    }

    public interface ZebraPrinterFormatsCallback {
        void onFormatsRetrieved(String[] formatList, int errorCode);
    }

    public enum ConnectionMode{
        BLUETOOTH,
        IPDNS
    }

    public enum Status{
        DISCONNECTED,
        CONNECTED,
        CONNECTING,
        DISCONNECTING,
        ERROR
    }

    public interface ZebraPrintCallback {
        void onComplete(boolean isSuccessful, int errorCodeValue);
    }
}
