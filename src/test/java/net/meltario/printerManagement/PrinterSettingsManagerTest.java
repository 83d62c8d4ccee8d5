package net.meltario.printerManagement;

import static net.belvolin.fiblibrary.FlexHubDevice.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.belvolin.fiblibrary.FlexHubDevice;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.printerManagement.basicReceipt.ReceiptPlainText;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.FlexHubApp;
import net.meltario.weightscalentep.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsManagerTest {

    @Test
    public void flexHubPrinterIsOfferedWhileConnectedAndPrintsThroughTheHub() throws Exception {
        FlexHubDevice hub = new FlexHubDevice();
        SplashActivity app = FlexHubApp.start();
        CoreFIBConnectionManager fib = app.getFIBConnectionManager();
        hub.advertise();
        AppHost.waitFor(() -> fib.getCurrentState() == CoreFIBConnectionManager.STATE_CONNECTED, 10000);
        PrinterSettingsManager printers = app.getPrinterSettings();
        BlockingQueue<Printer> found = new ArrayBlockingQueue<>(2);
        printers.searchForPrinters(found::add);
        Printer printer = found.poll(5, TimeUnit.SECONDS);
        assertEquals("Flexhub Printer", printer.getName());
        AppHost.waitFor(() -> printers.getPrinterOfName("Flexhub Printer") == printer, 5000);

        hub.frames.clear();
        BlockingQueue<Boolean> printed = new ArrayBlockingQueue<>(2);
        printer.print(new ReceiptPlainText("Ana Lopez\n10.00 lb"), printed::add);
        assertTrue(printed.poll(5, TimeUnit.SECONDS));
        byte[][] lines = {frame(0x14, "\u0001Ana Lopez"), frame(0x14, new byte[]{1}), frame(0x14, "\u000110.00 lb"),
                frame(0x14, new byte[]{1}), frame(0x14, "\u0001\n\n\n\n\n\n"), frame(0x14, new byte[]{1})};
        assertArrayEquals(lines, hub.frames.toArray());

        // Once the FlexHub is gone its printer turns jobs down.
        fib.stop();
        printer.print(new ReceiptPlainText("Ana Lopez"), printed::add);
        assertEquals(Boolean.FALSE, printed.poll(5, TimeUnit.SECONDS));
        assertEquals(6, hub.frames.size());
    }
}
