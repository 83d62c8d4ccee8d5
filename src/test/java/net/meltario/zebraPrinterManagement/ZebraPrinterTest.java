/*
 * Tests ZebraPrinterManager, ZebraPrinterConnection and ManagePrintersDialog against real loopback
 * sockets. A ServerSocket on a free port plays the printer, and closedPort yields a port whose
 * socket is already closed, giving an unreachable printer. The result helper turns callback-style
 * calls into a blocking "success code" string. Dialog rows are checked by the drawable resource id
 * behind each status image.
 */
package net.meltario.zebraPrinterManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.LibraryHost;
import net.meltario.core.R;
import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ZebraPrinterTest {

    @Test
    public void managerStoresFindsAndRemovesPrinters() {
        Context context = LibraryHost.start();
        ZebraPrinterManager manager = new ZebraPrinterManager(context);
        // The third call repeats Dock's address and port under a new name, and the assertion below
        // expects no third entry from it.
        ZebraPrinterConnection dock = manager.newIPDNSConnection("Dock", "192.0.2.10", 6101);
        ZebraPrinterConnection belt = manager.newBluetoothConnection("Belt", "00:11:22:33:44:55");
        manager.newIPDNSConnection("Dock again", "192.0.2.10", 6101);

        // A fresh manager on the same context must see the printers, so they must be persisted
        // rather than held only in the first instance.
        ZebraPrinterManager reloaded = new ZebraPrinterManager(context);
        assertEquals(2, reloaded.getPrinterConnections().size());
        // Looks up a connection made by the first manager using its ID string; an unknown string
        // gives null.
        ZebraPrinterConnection found = reloaded.getPrinterByIDString(belt.getIDString());
        assertEquals("00:11:22:33:44:55", found.getMacAddress());
        assertEquals(ZebraPrinterConnection.ConnectionMode.BLUETOOTH, found.getConnectionMode());
        assertNull(reloaded.getPrinterByIDString("nothing"));

        reloaded.removePrinter(dock);
        // Building yet another manager checks that the removal made through reloaded was
        // persisted.
        List<ZebraPrinterConnection> left = new ZebraPrinterManager(context).getPrinterConnections();
        assertEquals(1, left.size());
        // assertEquals compares with equals, and this entry comes from a newly built manager.
        assertEquals(belt, left.get(0));
    }

    @Test
    public void connectionSendsTestLabelOverTcpAndReportsFailure() throws Exception {
        ZebraPrinterManager manager = new ZebraPrinterManager(LibraryHost.start());
        // Port 0 picks a free port, and binding to loopback keeps the fake printer on this
        // machine.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ZebraPrinterConnection connection = manager.newIPDNSConnection("Dock", "127.0.0.1", printer.getLocalPort());
            // result blocks up to 10 s for the callback; "true 0" means success with code 0.
            assertEquals("true 0", result(connection::connect));
            assertEquals(ZebraPrinterConnection.Status.CONNECTED, connection.getStatus());
            // Success can be reported before accept runs, because the connect already completed in
            // the listen backlog and the label bytes wait in the socket buffer.
            assertEquals("true 0", result(connection::sendPrinterTest));
            try (Socket link = printer.accept()) {
                // Expected ZPL text of the test label, read up to its closing ^XZ.
                assertEquals("^XA^FO17,16^GB379,371,8^FS^FT65,255^A0N,135,134^FDTEST^FS^XZ", readLabel(link.getInputStream()));
            }
            assertEquals("true 0", result(connection::disconnect));
        }

        // Nothing listens on that port, so connect reports CODE_UNABLE_TO_OPEN_CONNECTION, and
        // sending on the never-opened connection reports CODE_DISCONNECTED.
        ZebraPrinterConnection offline = manager.newIPDNSConnection("Offline", "127.0.0.1", closedPort());
        assertEquals("false " + ZebraPrinterConnection.CODE_UNABLE_TO_OPEN_CONNECTION, result(offline::connect));
        assertEquals("false " + ZebraPrinterConnection.CODE_DISCONNECTED, result(offline::sendPrinterTest));
    }

    @Test
    public void managePrintersDialogListsTestsAndPicksPrinter() throws Exception {
        LibraryHost.Screen screen = LibraryHost.screen();
        ZebraPrinterManager manager = new ZebraPrinterManager(screen);
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ZebraPrinterConnection dock = manager.newIPDNSConnection("Dock", "127.0.0.1", printer.getLocalPort());
            manager.newIPDNSConnection("Offline", "127.0.0.1", closedPort());
            CompletableFuture<ZebraPrinterConnection> picked = new CompletableFuture<>();
            // picked completes with the connection whose row the user taps.
            ManagePrintersDialog dialog = new ManagePrintersDialog(manager, picked::complete, screen);
            dialog.show();

            RecyclerView list = dialog.findViewById(R.id.listPrinters);
            // The sync drawable marks a row whose test has not finished; the wait ends once both
            // rows show a result, up to 10 s.
            AppHost.waitFor(() -> list.getChildCount() == 2
                    && statusOf(list, 0) != R.drawable.sync && statusOf(list, 1) != R.drawable.sync, 10000);
            // Row order follows getPrinterConnections, so Dock's index selects its row and 1 -
            // dockRow is the other of the two rows.
            int dockRow = manager.getPrinterConnections().indexOf(dock);
            assertEquals(R.drawable.success, statusOf(list, dockRow));
            assertEquals(R.drawable.failed, statusOf(list, 1 - dockRow));
            // IP rows show the address as host:port.
            assertEquals("127.0.0.1:" + printer.getLocalPort(),
                    ((android.widget.TextView) list.getChildAt(dockRow).findViewById(R.id.textPrinterAddress)).getText().toString());

            // Clicking a row must hand that printer to the callback and dismiss the dialog.
            list.getChildAt(dockRow).performClick();
            assertSame(dock, picked.get(1, TimeUnit.SECONDS));
            assertFalse(dialog.isShowing());
        }
    }

    private interface Call {
        void run(ZebraPrinterConnection.ZebraPrintCallback callback);
    }

    /**
     * Adapts a callback call to a string, so success true with code 0 gives "true 0"; if the
     * callback never fires, get throws TimeoutException after 10 s.
     */
    private static String result(Call call) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        call.run((success, code) -> done.complete(success + " " + code));
        return done.get(10, TimeUnit.SECONDS);
    }

    private static int statusOf(RecyclerView list, int row) {
        ImageView status = list.getChildAt(row).findViewById(R.id.imageStatus);
        // Reads the resource id Robolectric recorded when the drawable was created, so rows are
        // compared without comparing bitmaps.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static int closedPort() throws Exception {
        // Binds a free loopback port and closes it on return, so the port number is known but
        // nothing listens there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static String readLabel(InputStream in) throws Exception {
        ByteArrayOutputStream label = new ByteArrayOutputStream();
        // Decodes the whole buffer on each pass to test the ending, reading one byte at a time, so
        // it returns as soon as ^XZ arrives without waiting for the sender to close.
        while (!label.toString(StandardCharsets.US_ASCII.name()).endsWith("^XZ")) {
            label.write(in.read());
        }
        return label.toString(StandardCharsets.US_ASCII.name());
    }
}
