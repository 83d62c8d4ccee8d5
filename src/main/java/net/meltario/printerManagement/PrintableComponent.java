package net.meltario.printerManagement;

/**
 *
 * Represents some data that can be printed out by a Printer
 *
 * These can be nested. As single components or composites of other components
 */
public interface PrintableComponent {

    /**
     * All data that you want to be printed
     * by the printer should be returned by this method
     * all lines must be delimited by \n like
     *
     *  "String line 1 \n String line 2 \n String line 3 ..."
     *
     * @return A printable that can be parsed into text lines by a printer
     */
    public String getPrintable();
}
