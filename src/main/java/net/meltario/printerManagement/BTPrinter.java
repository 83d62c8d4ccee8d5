/*
 * Sends plain text to a paired Bluetooth printer over an RFCOMM socket opened once in the
 * constructor. Jobs from print and the list form of printAll go into two parallel queues, which a
 * single background task drains in order. The single-item printAll instead writes on its own pool
 * task, outside that queue. Each job splits the component's text into lines, writes them to the
 * socket stream and reports success or failure to an optional callback.
 */
package net.meltario.printerManagement;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreThreadPool;

/**
 * Provides bluetooth printing capabilities for the paper
 * printers provided by star micronics.
 *
 * Printer access through the bluetooth connection is provided through this
 * class
 *
 */
public class BTPrinter implements Printer{


    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mmDevice = null;
    private BluetoothSocket mmSocket;
    private OutputStream mmOutputStream = null;
    private InputStream mmInputStream = null;

    private static final String NAME = "Star Micronics BlueTooth Printer";

    /**
     * Set only after both the device lookup and the socket connection succeed; while it is false,
     * the queues below were never created.
     */
    private boolean initialized = false;

    /**
     * True while a drain task is running. It is read and written only under the object's monitor,
     * so at most one drain task exists.
     */
    private boolean printing = false;

    /**
     * Parallel lists: entry i of callbackQueue belongs to entry i of printQueue, so both are added
     * to and removed from together. A null callback means nothing is notified.
     */
    private List<PrintableComponent> printQueue;
    private List<PrintCompleteCallback> callbackQueue;

    /**
     * We assume you have initialized the printer by pairing it via the
     * device settings
     */
    public BTPrinter(){
        // If the lookup or the connection fails, the constructor returns early and initialized
        // stays false.
        if(!findBT()){
            return;
        }

        if(!openBT()){
            return;
        }

        printQueue = new LinkedList<>();
        callbackQueue = new LinkedList<>();

        initialized = true;
    }

    public void printAll(PrintableComponent toPrint, PrintCompleteCallback callback) {
        final PrintCompleteCallback finalCallback = callback;
        final PrintableComponent finalToPrint = toPrint;
        CoreThreadPool.addTask(new CoreAsyncTask() {
            @Override
            public void executeTask() {
                // This path bypasses the queue, so it checks initialized itself and reports false
                // at once when there is no connection.
                if (!initialized) {
                    notifyCallback(finalCallback, false);
                } else {
                    String toPrint = "If you are reading this it is the PrintComponent's fault. It probably failed to parse itself";
                    try {
                        toPrint = finalToPrint.getPrintable();
                        String[] lines = toPrint.split("\n");
                        for (String line : lines) {
                            mmOutputStream.write(line.getBytes());
                            mmOutputStream.write("\n".getBytes());
                        }
                        mmOutputStream.write("\n \n \n \n \n \n ".getBytes());
                    } catch (Exception e) {
                        CoreErrorLogger.getInstance().logError("Failed to print lines: " + toPrint, e);
                        notifyCallback(finalCallback, false);
                        return;
                    }
                    notifyCallback(finalCallback, true);
                }
            }

            @Override
            protected String getTaskName() {
                return "BTPrintSingle";
            }
        });
    }

    @Override
    public synchronized void printAll(List<PrintableComponent> toPrint, PrintCompleteCallback callback) {

        //add all those that come before in the list, but assign the callback to the final item
        for(int i = 0; i < toPrint.size()-1; i ++){
            printQueue.add(toPrint.get(i));
            callbackQueue.add(null);
        }

        //add the last elements
        if(!toPrint.isEmpty()) {
            printQueue.add(toPrint.get(toPrint.size() - 1));
            callbackQueue.add(callback);
        }

        startPrinting();
    }

    @Override
    public synchronized void print(PrintableComponent toPrint, PrintCompleteCallback callback) {
        if(toPrint != null) {
            printQueue.add(toPrint);
            callbackQueue.add(callback);
            startPrinting();
        }
    }

    /**
     * The flag prevents a second drain task. Because the worker clears it under the same lock when
     * it finds the queue empty, an item added concurrently is either taken by the running worker
     * or starts a new one.
     */
    private synchronized void startPrinting(){
        if (!printing) {
            printing = true;
            CoreThreadPool.addTask(new CoreAsyncTask() {
                @Override
                public void executeTask() {
                    while(true){
                        PrintableComponent toPrint;
                        PrintCompleteCallback callback;
                        // Only the dequeue is locked. Writing runs outside the monitor, so print
                        // and printAll can keep queuing while a job is being sent.
                        synchronized (BTPrinter.this) {
                            if (printQueue.isEmpty()) {
                                printing = false;
                                return;
                            }
                            toPrint = printQueue.remove(0);
                            callback = callbackQueue.remove(0);
                        }
                        printJob(toPrint, callback);
                    }
                }

                @Override
                protected String getTaskName() {
                    return "BTPrintQueue";
                }
            });
        }
    }

    private void printJob(PrintableComponent toPrint, PrintCompleteCallback callback){
        String toPrintS = "Failed to find printable data";
        try {
            toPrintS = toPrint.getPrintable();
            String[] lines = toPrintS.split("\n");
            for (String line : lines) {
                mmOutputStream.write(line.getBytes());
                mmOutputStream.write("\n".getBytes());
            }
            // A fixed tail of six newline-space pairs follows every job.
            mmOutputStream.write("\n \n \n \n \n \n ".getBytes());
        } catch (Exception e) {
            CoreErrorLogger.getInstance().logError("Failed to print lines: " + toPrintS, e);
            notifyCallback(callback, false);
            return;
        }
        notifyCallback(callback, true);

    }

    private void notifyCallback(PrintCompleteCallback callback, boolean success){
        if(callback != null){
            callback.onComplete(success);
        }
    }

    @Override
    public void close() {
        // Streams are closed before the socket. An IOException stops the remaining closes and is
        // only logged.
        try {
            if (mmOutputStream != null) {
                mmOutputStream.close();
            }
            if (mmInputStream != null) {
                mmInputStream.close();
            }
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (IOException e) {
            CoreErrorLogger.getInstance().logError("Failed to close BT Printer", e);
        }
    }

    private boolean findBT(){
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                CoreErrorLogger.getInstance().logError("Unable to find printer, bluetooth adapter is null");
                return false;
            }

            if (!mBluetoothAdapter.isEnabled()) {
                CoreErrorLogger.getInstance().logError("Unable to find printer, bluetooth is not enabled");
                return false;
            }

            // The first bonded device named exactly "Star Micronics" is chosen. A device with a
            // null name throws here, and the catch returns false.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName().equals("Star Micronics")) {
                        mmDevice = device;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CoreErrorLogger.getInstance().logError("Unable to find printers due to an error", e);
            return false;
        }

        return mmDevice != null;
    }

    private boolean openBT(){
        try {
            mmDevice.fetchUuidsWithSdp();

            // The socket comes from createRfcommSocket, looked up by reflection and called with
            // channel 1. BluetoothSocket.connect then blocks until it connects or throws.
            Method m = mmDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
            mmSocket = (BluetoothSocket) m.invoke(mmDevice, 1);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
            return true;
        }catch(Exception e){
            // Any failure while opening ends here. A socket that was already created is closed
            // before false is returned.
            CoreErrorLogger.getInstance().logError("Failed to open bluetooth connection to printer, probably not paired in BT settings");
            if (mmSocket != null) {
                try {
                    mmSocket.close();
                } catch (IOException closeError) {
                    CoreErrorLogger.getInstance().logError("Failed to close BT Printer", closeError);
                }
            }
            return false;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

}
