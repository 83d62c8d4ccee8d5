// Stand-in for the Zebra Link-OS SDK (not served by any registry): a printer found by a search.
package com.zebra.sdk.printer.discovery;

public abstract class DiscoveredPrinter {
    public final String address;

    protected DiscoveredPrinter(String address) {
        this.address = address;
    }
}
