// Stand-in for the Zebra Link-OS SDK (not served by any registry): wraps an open connection as a ZPL printer.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {
    private ZebraPrinterFactory() {
    }

    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) throw new ConnectionException("Connection is not open");
        return new ZebraPrinter(connection);
    }
}
