package net.meltario.printerManagement;

import java.util.List;

/**
 * Abstracts printing functions.
 * Custom printers can be adopted by implementing this interface
 *
 */
public interface Printer {

    /**
     * Prints all of the given printables in order.
     * @param toPrint
     * @param callback optional callback that is called after the last
     *                 printable has been handled
     */
    public void printAll(List<PrintableComponent> toPrint, PrintCompleteCallback callback);

    /**
     * Same as printAll but for one single printable. This is for convenience
     * @param toPrint
     * @param callback
     */
    public void print(PrintableComponent toPrint, PrintCompleteCallback callback);

    /**
     * Cleans up open connections. The printer object should not
     * be referenced after close has been called
     */
    public void close();

    /**
     * Returns a user friendly name that identifies the printer
     */
    public String getName();

    /**
     * BTPrinter returns true only after its connection opened. FIBPrinter returns true while its
     * connection state is -1.
     */
    public boolean isInitialized();

    /**
     * Used to listen for when the printing task has
     * been completed
     */
    public interface PrintCompleteCallback{
        /**
         * success is false when the printer was not ready or the job failed. It is invoked from
         * the printing task, not the caller's thread.
         */
        void onComplete(boolean success);
    }

}
