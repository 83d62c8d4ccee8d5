// Stand-in for the Zebra Link-OS SDK (not served by any registry): the printer's language could not be told.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
