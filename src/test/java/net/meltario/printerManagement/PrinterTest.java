/*
 * Tests the Bluetooth receipt printer, the text receipt builders and the PDF print adapter under
 * Robolectric. PdfHost replaces PdfDocument's native methods and records each started page's
 * canvas in a static list. The PDF test then reads the drawn text back through the legacy canvas
 * shadow and checks where each string was placed. The Bluetooth test bonds two devices and reads
 * what the printer wrote to its socket. The builder test compares the exact string that a divided
 * receipt produces.
 */
package net.meltario.printerManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import net.meltario.core.LibraryHost;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.employeeManagement.receipt.PrintOnSaveAdapter;
import net.meltario.printerManagement.basicReceipt.ReceiptCustomerInformation;
import net.meltario.printerManagement.basicReceipt.ReceiptLayoutDivided;
import net.meltario.printerManagement.basicReceipt.ReceiptLayoutDividedClosedBottom;
import net.meltario.printerManagement.basicReceipt.ReceiptPlainText;
import net.meltario.printerManagement.basicReceipt.ReceiptTitle;
import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterTest.PdfHost.class)
public class PrinterTest {

    /** Robolectric has no PDF natives: this stands in for them and keeps each page's canvas. */
    @Implements(PdfDocument.class)
    public static class PdfHost {
        /**
         * The list is static and never cleared here; the PDF test takes pages.get(0) as the page
         * its adapter drew.
         */
        static final List<Canvas> pages = new ArrayList<>();
        @RealObject
        PdfDocument document;

        @Implementation
        protected long nativeCreateDocument() {
            // Returns a fixed handle; the other native methods in this class ignore the document
            // argument.
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // Returns a canvas handle from Canvas.nInitRaster, so the page has a canvas on which
            // the canvas shadow records drawn text.
            return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ReflectionHelpers.ClassParameter.from(long.class, 0L));
        }

        @Implementation
        protected void nativeFinishPage(long document) {
        }

        @Implementation
        protected void nativeClose(long document) {
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            // Writes only a marker that counts the pages recorded so far, and the PDF test
            // compares the file against it. The count comes from the static list, not from this
            // document.
            out.write(("%PDF pages=" + pages.size()).getBytes(StandardCharsets.US_ASCII));
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // Calls PdfDocument's real startPage through a @Direct reflector, which skips this
            // shadow and so does not call itself, then keeps the page's canvas.
            PdfDocument.Page page = Reflector.reflector(Real.class, document).startPage(info);
            pages.add(page.getCanvas());
            return page;
        }

        @ForType(PdfDocument.class)
        interface Real {
            @Direct
            PdfDocument.Page startPage(PdfDocument.PageInfo info);
        }
    }

    @Test
    public void btPrinterPrintsLinesToPairedStarPrinter() throws Exception {
        LibraryHost.start();
        AppHost.prepareDevice();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // Of the two bonded devices, the printer must pick the one named "Star Micronics"; the
        // socket assertion below checks this.
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:01");
        shadowOf(headset).setName("Headset");
        BluetoothDevice star = adapter.getRemoteDevice("00:11:22:33:44:02");
        shadowOf(star).setName("Star Micronics");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(headset, star)));

        BTPrinter printer = new BTPrinter();
        assertTrue(printer.isInitialized());
        // The RFCOMM socket BTPrinter opened; Robolectric's socket collects what is written to it.
        Field socketField = BTPrinter.class.getDeclaredField("mmSocket");
        socketField.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) socketField.get(printer);
        assertEquals(star, socket.getRemoteDevice());

        CompletableFuture<Boolean> printed = new CompletableFuture<>();
        printer.print(new ReceiptPlainText("Crew 4\nBins: 12"), printed::complete);
        assertTrue(printed.get(5, TimeUnit.SECONDS));
        InputStream paper = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[paper.available()];
        assertEquals(bytes.length, paper.read(bytes));
        // The printer sends the receipt text, then an empty line, then six lines that each hold a
        // single space.
        assertEquals("Crew 4\nBins: 12\n\n \n \n \n \n \n ", new String(bytes, StandardCharsets.UTF_8));

        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(headset)));
        // With only the headset bonded, a new BTPrinter does not initialize.
        assertFalse(new BTPrinter().isInitialized());
    }

    @Test
    public void receiptBuildersLayOutText() {
        Context context = LibraryHost.start();
        AppHost.prepareDevice();
        // The 24-hour setting makes the title print the time as 07:45.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");

        PrintableComposite customer = new PrintableComposite();
        customer.addChild(new ReceiptTitle("Crew 4", "Summary",
                CoreAppInformationManager.parseDateFromString("2026-03-02 07:45:00"), context));
        // The null child adds no text: in the expected output the title runs straight into the
        // customer lines.
        customer.addChild(null);
        customer.addChild(new ReceiptCustomerInformation("C-88", "ok", context));
        // Each of the four children is followed by "\n\n--\n\n", including the last one.
        ReceiptLayoutDivided receipt = new ReceiptLayoutDividedClosedBottom("--");
        receipt.addChild(customer);
        receipt.addChild(new ReceiptPlainText("Bins: 12"));
        receipt.addChild(new PrintableItem("%s pieces at %.2f") {
            @Override
            protected Object[] getData() {
                return new Object[]{40, 0.5};
            }
        });
        // The "%d" format gets a String, and the expected output shows an empty section for it
        // instead of getPrintable throwing.
        receipt.addChild(new PrintableItem("%d") {
            @Override
            protected Object[] getData() {
                return new Object[]{"not a number"};
            }
        });

        // Worked trace: the title gives "Crew 4 Summary\n\n07:45 3/2/26\n\n", and the Unit line
        // carries the DEVICE_ID that prepareDevice set. Then come "Bins: 12", "40 pieces at 0.50"
        // (40 through %s and 0.5 through %.2f) and an empty section, each followed by its
        // separator.
        assertEquals("Crew 4 Summary\n\n07:45 3/2/26\n\nCustomer ID: C-88\nUnit: " + AppHost.DEVICE_ID + "\nSync: ok"
                + "\n\n--\n\nBins: 12\n\n--\n\n40 pieces at 0.50\n\n--\n\n\n\n--\n\n", receipt.getPrintable());
    }

    @Test
    public void printOnSaveAdapterLaysOutPdfPage() throws Exception {
        Context context = LibraryHost.start();
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        EmployeeLibrary employees = new EmployeeLibrary();
        employees.addEmployee("B17", "Ana", "", "Ruiz");
        // On the page, B17 resolves through the employee library to "Ana Ruiz", and the pairs
        // "Block"/"7" and "Row"/"12" appear as label and value.
        String[] row = {"1", "x", "2026-03-02 07:45:00", "12", "", "", "B17", "Block", "7", "Row", "12", "", "", "", "", "", ""};
        CompletableFuture<Boolean> finished = new CompletableFuture<>();
        // The runnable completes `finished`, which the test checks after onFinish.
        PrintOnSaveAdapter adapter = new PrintOnSaveAdapter(row, employees, () -> finished.complete(true), context);

        // Letter paper at 300 dpi with no margins.
        PrintAttributes paper = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_GOVT_LETTER)
                .setResolution(new PrintAttributes.Resolution("300", "300 dpi", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        CompletableFuture<PrintDocumentInfo> laidOut = new CompletableFuture<>();
        adapter.onLayout(null, paper, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut.complete(info);
            }
        }, null);
        // The layout reports a single page.
        assertEquals(1, laidOut.get().getPageCount());

        File pdf = new File(context.getCacheDir(), "receipt.pdf");
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(pdf,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        CompletableFuture<PageRange[]> written = new CompletableFuture<>();
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written.complete(pages);
                    }
                });
        assertEquals(PageRange.ALL_PAGES, written.get()[0]);
        // The file holds only the marker written by nativeWriteTo, so the page count was 1 when
        // the adapter wrote.
        assertEquals("%PDF pages=1", new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII));

        // The paper is 8 inches (576 points) wide: the receipt is drawn at x=54 and again at 576/2 + 60 = 348.
        ShadowLegacyCanvas page = Shadow.extract(PdfHost.pages.get(0));
        List<String> drawn = new ArrayList<>();
        for (int i = 0; i < page.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = page.getDrawnTextEvent(i);
            // The coordinates are cut to whole numbers so they can be compared as text.
            drawn.add(text.text + "@" + (int) text.x + "," + (int) text.y);
        }
        // Labels sit at x=54 and values 100 points to the right at 154. Rows are 20 points apart
        // starting at y=172, with a gap before "#Bins:" at 292 and the signature line at 412.
        assertEquals(Arrays.asList("Bin Tracking Receipt@54,72", "Name:@54,172", "Ana Ruiz@154,172", "Date:@54,192",
                "2026-03-02@154,192", "Time:@54,212", "07:45@154,212", "Block:@54,232", "7@154,232", "Row:@54,252",
                "12@154,252", "#Bins:@54,292", "12@154,292", "X_____________________________________@54,412"),
                drawn.subList(0, 14));
        // The second copy's name value sits at 348 + 100 = 448, on the same row y=172.
        assertEquals("Ana Ruiz@448,172", drawn.get(16));

        // onFinish runs the runnable passed to the adapter, which completes `finished`.
        adapter.onFinish();
        assertTrue(finished.isDone());
    }
}
