// Stand-in for the Zebra Link-OS SDK (not served by any registry): searches a subnet ("a.b.c.*") for hosts
// on TCP port 9100 that answer a ZPL ~HS host status request (reply starts with STX), reports each, then finishes.
package com.zebra.sdk.printer.discovery;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetworkDiscoverer {
    private static final int PORT = 9100;

    private NetworkDiscoverer() {
    }

    public static void subnetSearch(DiscoveryHandler handler, String subnetRange) throws DiscoveryException {
        if (subnetRange == null || !subnetRange.matches("(\\d{1,3}\\.){3}\\*")) {
            throw new DiscoveryException("Unsupported subnet range: " + subnetRange);
        }
        String prefix = subnetRange.substring(0, subnetRange.length() - 1);
        ExecutorService pool = Executors.newFixedThreadPool(64);
        List<Future<Boolean>> probes = new ArrayList<>();
        for (int host = 1; host < 255; host++) {
            String address = prefix + host;
            // Each host is probed over TCP port 9100 with a ~HS request, not with the SDK's UDP
            // discovery packets.
            probes.add(pool.submit(() -> {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, PORT), 300);
                    socket.setSoTimeout(500);
                    socket.getOutputStream().write("~HS".getBytes(StandardCharsets.US_ASCII));
                    return socket.getInputStream().read() == 0x02;
                } catch (IOException e) {
                    return false;
                }
            }));
        }
        pool.shutdown();
        try {
            for (int host = 1; host < 255; host++) {
                if (!probes.get(host - 1).get()) continue;
                String address = prefix + host;
                Map<String, String> data = new HashMap<>();
                data.put("DNS_NAME", InetAddress.getByName(address).getCanonicalHostName());
                data.put("PORT_NUMBER", String.valueOf(PORT));
                handler.foundPrinter(new DiscoveredPrinterNetwork(address, data));
            }
            handler.discoveryFinished();
        } catch (Exception e) {
            pool.shutdownNow();
            handler.discoveryError(String.valueOf(e.getMessage()));
        }
    }
}
