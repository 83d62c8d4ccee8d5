/*
 * Finds a paired Bluetooth printer and turns plain text into CPCL labels written to an output
 * stream. Device lookup tries a configured address, then a configured name, then optionally the
 * first bonded device whose name looks like a Zebra printer. createRfcommSocket then opens the
 * serial channel. Callers own the socket and stream: these methods only write bytes and never
 * connect, flush or close. Each text becomes one label whose height grows with its line count.
 */
package net.meltario.weightscalentep.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.meltario.printerManagement.PrintableComponent;

/**
 * Zebra CPCL printer helper over Bluetooth SPP (RFCOMM).
 */
public final class ZebraCpclPrinter {

    /** Bluetooth name fragment identifying a Zebra printer. */
    private static final String ZEBRA_DEVICE_FRIENDLY_NAME = "XXZ";

    /** ZQ320 typical model string in Bluetooth device names. */
    private static final String ZEBRA_DEVICE_NAME_HINT = "ZQ320";

    /**
     * Standard Serial Port Profile UUID, used for the first socket attempt.
     */
    private static final UUID ZEBRA_SPP_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // CPCL label metrics
    private static final int CPCL_PAGE_WIDTH = 576;
    private static final int CPCL_LEFT_MARGIN = 20;
    private static final int CPCL_TOP_MARGIN = 20;
    /**
     * Vertical step in dots between text rows, and the per-line term in the page height.
     */
    private static final int CPCL_LINE_HEIGHT = 12;
    private static final int CPCL_MIN_PAGE_HEIGHT = 1;

    private ZebraCpclPrinter() {
    }

    /**
     * Case-insensitive substring match against either name fragment, e.g. "Zebra zq320 R" matches;
     * a null name never matches.
     */
    public static boolean isZebraPrinterName(String deviceName) {
        if (deviceName == null) {
            return false;
        }
        String upper = deviceName.toUpperCase(Locale.US);
        return upper.contains(ZEBRA_DEVICE_NAME_HINT) || upper.contains(ZEBRA_DEVICE_FRIENDLY_NAME);
    }

    /**
     * Finds the first bonded Zebra printer (by name), or null if none is paired.
     */
    public static BluetoothDevice findFirstZebraPrinter() {
        // A missing adapter or a disabled one ends the search with null before any bonded device
        // is read.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        // The iteration order of the bonded set decides which device wins when several matching
        // printers are paired.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            String name = device.getName();
            if (name != null && isZebraPrinterName(name)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Creates an RFCOMM socket for the SPP UUID, falling back to the hidden
     * createRfcommSocket(int) method on channel 1.
     */
    public static BluetoothSocket createRfcommSocket(BluetoothDevice device) throws Exception {
        // If the reflective fallback also fails, its exception propagates to the caller.
        try {
            return device.createRfcommSocketToServiceRecord(ZEBRA_SPP_UUID);
        } catch (Exception ignored) {
            java.lang.reflect.Method m = device.getClass()
                    .getMethod("createRfcommSocket", int.class);
            return (BluetoothSocket) m.invoke(device, 1);
        }
    }

    public static BluetoothDevice findBondedDevice(String address,
                                                   String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        // Address matching runs over all bonded devices before any name check, so an address match
        // wins even if another device has the exact name. Both comparisons ignore case, and a null
        // or empty input skips its pass.
        if (address != null && !address.isEmpty()) {
            for (BluetoothDevice d : bonded) {
                if (d != null && address.equalsIgnoreCase(d.getAddress())) {
                    return d;
                }
            }
        }
        if (name != null && !name.isEmpty()) {
            for (BluetoothDevice d : bonded) {
                if (d == null) {
                    continue;
                }
                String deviceName = d.getName();
                if (deviceName != null && deviceName.equalsIgnoreCase(name)) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Finds the printer to use for printing: the configured bonded device first, then,
     * if allowed, the first bonded Zebra printer.
     */
    public static BluetoothDevice findConfiguredOrZebraPrinter(String address,
                                                               String name,
                                                               boolean fallbackToZebra) {
        BluetoothDevice selected = findBondedDevice(address, name);
        if (selected != null) {
            return selected;
        }
        if (fallbackToZebra) {
            return findFirstZebraPrinter();
        }
        return null;
    }

    /**
     * Sends one CPCL label per non-null {@link PrintableComponent}.
     */
    public static void writePrintableReceipts(OutputStream out, List<PrintableComponent> receipts)
            throws IOException {
        // A null or empty list writes nothing, and null entries are skipped so the remaining
        // receipts still print.
        if (receipts == null || receipts.isEmpty()) {
            return;
        }
        for (PrintableComponent receipt : receipts) {
            if (receipt == null) {
                continue;
            }
            writePrintableReceipt(out, receipt.getPrintable());
        }
    }

    public static void writePrintableReceipt(OutputStream out, String printableText)
            throws IOException {
        // The whole label is built in memory, encoded as UTF-8 and sent in a single write.
        byte[] payload = buildCpclReceipt(printableText).getBytes(StandardCharsets.UTF_8);
        out.write(payload);
    }

    private static String buildCpclReceipt(String printableText) {
        // Carriage returns are removed so CRLF and LF text split the same way. The -1 limit keeps
        // trailing empty lines, e.g. "A\nB\n" gives three rows.
        String body = printableText != null ? printableText : "";
        body = body.replace("\r", "");
        String[] lines = body.split("\n", -1);
        if (lines.length == 0) {
            lines = new String[]{""};
        }

        // Example: three lines give 20 + 3*12 + 20 = 76 dots of page height.
        int pageHeight = CPCL_TOP_MARGIN + (lines.length * CPCL_LINE_HEIGHT) + 20;
        pageHeight = Math.max(CPCL_MIN_PAGE_HEIGHT, pageHeight);

        StringBuilder cpcl = new StringBuilder();
        cpcl.append("! 0 30 100 ")
                .append(pageHeight)
                .append(" 1\r\n");
        cpcl.append("PW ").append(CPCL_PAGE_WIDTH).append("\r\n");
        cpcl.append("SETFF 60 0\r\n");

        // Rows start at the top margin and move down one line height each, so row n sits at 20 +
        // 12n.
        int y = CPCL_TOP_MARGIN;
        for (String line : lines) {
            // CPCL: TEXT font size x y string
            cpcl.append("TEXT 0 0 ")
                    .append(CPCL_LEFT_MARGIN)
                    .append(" ")
                    .append(y)
                    .append(' ')
                    .append(sanitizeCpclText(line))
                    .append("\r\n");
            y += CPCL_LINE_HEIGHT;
        }

        cpcl.append("FORM\r\n");
        cpcl.append("PRINT\r\n");
        return cpcl.toString();
    }

    private static String sanitizeCpclText(String line) {
        if (line == null || line.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\t') {
                sb.append("    ");
            } else if (c >= 0x20) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
