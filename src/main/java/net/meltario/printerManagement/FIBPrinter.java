/*
 * Prints through a connection manager passed in by the caller rather than a socket of its own.
 * Calls to print and printAll fill two parallel queues that one background task drains in order.
 * Each job checks the connection state, splits the component's text into lines, appends a blank
 * block and hands the lines to the manager. The manager's completion callback then reports
 * success.
 */
package net.meltario.printerManagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;

/**
 * Enables printing through the FIB connection.
 */
public class FIBPrinter implements Printer {

    private CoreFIBConnectionManager mFib;

    private static final String NAME = "Flexhub Printer";

    /**
     * True while the drain task runs. It is guarded by the object's monitor, so only one drain
     * task exists at a time.
     */
    private boolean printing = false;

    private List<PrintableComponent> printQueue;
    private List<PrintCompleteCallback> callbackQueue;

    public FIBPrinter(CoreFIBConnectionManager fib){
        mFib = fib;

        printQueue = new LinkedList<>();
        callbackQueue = new LinkedList<>();
    }


    @Override
    public synchronized void printAll(List<PrintableComponent> toPrint, PrintCompleteCallback callback) {
        //add all those that come before in the list, but assign the callback to the final item
        for(int i = 0; i < toPrint.size()-1; i ++){
            printQueue.add(toPrint.get(i));
            callbackQueue.add(null);
        }

        if(!toPrint.isEmpty()) {
            printQueue.add(toPrint.get(toPrint.size() - 1));
            callbackQueue.add(callback);
        }

        startPrinting();

    }

    @Override
    public synchronized void print(PrintableComponent toPrint, Printer.PrintCompleteCallback callback) {
        if(toPrint != null) {
            printQueue.add(toPrint);
            callbackQueue.add(callback);
            startPrinting();
        }
    }

    /**
     * Nothing is released here, and the connection manager passed to the constructor is not
     * closed.
     */
    @Override
    public void close() {

    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The worker clears the flag under the same lock when the queue empties, so a later print
     * starts a fresh task instead of being stranded.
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
                        synchronized (FIBPrinter.this) {
                            if(printQueue.isEmpty()){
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
                    return "FIBPrintQueue";
                }
            });
        }
    }

    private void printJob(PrintableComponent toPrint, PrintCompleteCallback callback) {
        //Only print while the FIB connection is in state -1
        if(mFib.getCurrentState() != CoreFIBConnectionManager.STATE_CONNECTED){
            if(callback != null){
                callback.onComplete(false);
            }
            return;
        }

        List<String> lines;
        try {
            // A RuntimeException from getPrintable, or from a null component in a printAll list,
            // fails only this job. The copy into an ArrayList is needed because Arrays.asList
            // gives a fixed-size list that would reject the add below.
            lines = new ArrayList<>(Arrays.asList(toPrint.getPrintable().split("\n")));
        } catch (RuntimeException e) {
            if(callback != null){
                callback.onComplete(false);
            }
            return;
        }
        lines.add("\n\n\n\n\n\n");
        // Success is reported when the manager calls onCommandComplete, not when printLines
        // returns; no false result is sent from this point.
        mFib.printLines(lines, new CoreFIBConnectionManager.FIBCommandCompleteCallback() {
            @Override
            public void onCommandComplete() {
                if(callback != null){
                    callback.onComplete(true);
                }
            }
        });
    }

    @Override
    public boolean isInitialized() {
        // Reflects the live connection state rather than a flag set once at construction.
        return mFib.getCurrentState() == CoreFIBConnectionManager.STATE_CONNECTED;
    }
}
