// Stand-in for the Zebra Link-OS SDK (not served by any registry): a network printer with its DNS_NAME and PORT_NUMBER.
package com.zebra.sdk.printer.discovery;

import java.util.Map;

public class DiscoveredPrinterNetwork extends DiscoveredPrinter {
    private final Map<String, String> discoveryData;

    public DiscoveredPrinterNetwork(String address, Map<String, String> discoveryData) {
        super(address);
        this.discoveryData = discoveryData;
    }

    public Map<String, String> getDiscoveryDataMap() {
        return discoveryData;
    }
}
