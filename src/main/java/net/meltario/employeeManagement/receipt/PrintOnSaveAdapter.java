package net.meltario.employeeManagement.receipt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.employeeManagement.EmployeeLibrary;

public class PrintOnSaveAdapter extends PrintDocumentAdapter {
    // Prints a bin tracking receipt into a single-page pdf, drawing the same receipt twice side by side.

    public interface PrintCompleteCallback {
        void onPrintComplete();
    }

    private Context context;
    private PdfDocument myPdfDocument;
    private int pageHeight;
    private int pageWidth;
    /**
     * Only page index 0 is ever laid out or drawn; onWrite loops over this count.
     */
    private int totalpages = 1; //No reason for there to need to be any more than a single page.
    private PrintCompleteCallback callback;
    private String[] row;
    private EmployeeLibrary employeeLibrary;

    /**
     *
     * @param row A row of the view model for the bin taken in from the database.
     * @param employeeLibrary A Reference to the EmployeeLibrary
     * @param callback Whatever is supposed to happen upon completion of the task.
     */
    public PrintOnSaveAdapter(String[] row, EmployeeLibrary employeeLibrary, PrintCompleteCallback callback, Context context){
        this.context = context;
        this.row = row;
        this.employeeLibrary = employeeLibrary;
        this.callback = callback;
    }


    /**
     * Range ends are inclusive. An empty array matches nothing, so onWrite then writes a document
     * with no pages.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page)
    {
        for (int i = 0; i<pageRanges.length; i++)
        {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // Create a new PdfDocument with the requested page attributes
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Page size in points
        pageHeight =
                newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
        pageWidth =
                newAttributes.getMediaSize().getWidthMils() * 72 / 1000;

        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }

        // Return print information to print framework
        if (totalpages > 0) {
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_output.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages)
                    .build();
            // Passing true tells the framework the content changed, so it asks for a new write.
            callback.onLayoutFinished(info, true);
        } else {
            // Otherwise report an error to the print framework
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {


        // Iterate over each page of the document,
        // check if it's in the output range.
        for (int i = 0; i < totalpages; i++) {
            // Check to see if this page is in the output range.
            if (pageInRange(pageRanges, i))
            {
                // Page size comes from onLayout, so the media size chosen there fixes the drawing
                // area.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                // Start the page.
                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // Check for cancellation.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                // Draw page content for printing.
                drawPage(page, i);

                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            }
        }

        // Write PDF document to file.
        try {
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        callback.onWriteFinished(pageRanges);
    }



    /**
     * Called by the print framework when the job ends. The callback is optional.
     */
    public void onFinish() {
        if(this.callback != null)
            this.callback.onPrintComplete();
    }

    private void drawPage(PdfDocument.Page page, int position){
        Canvas canvas = page.getCanvas();

        int titleBaseLine = 72;
        int margin = 54;

        // The same receipt is drawn twice. On a 612-point-wide page the left copy starts at x=54
        // and the right at 306 + 54 + 6 = 366.
        drawSide(margin, titleBaseLine, canvas);
        drawSide(page.getInfo().getPageWidth()/2 + margin + 6, titleBaseLine, canvas);
    }

    /**
     * Reads fixed columns of row: 6 owner id, 2 date, 3 bin count, and 7 to 16 as label/info
     * pairs. Each pair entry must be non-null.
     */
    private void drawSide(int margin, int titleBaseLine, Canvas canvas){

        String deviceOwner = employeeLibrary.getDisplayNameOfID(row[6]);
        CoreDateTime dt = CoreAppInformationManager.parseDateFromString(row[2]);

        // Units are points
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(18);
        canvas.drawText(
                "Bin Tracking Receipt", margin, titleBaseLine, paint);

        paint.setTextSize(12);
        canvas.drawText("Name:", margin, titleBaseLine + 100, paint);
        canvas.drawText(deviceOwner, margin + 100, titleBaseLine + 100, paint);

        canvas.drawText("Date:", margin, titleBaseLine + 120, paint);
        canvas.drawText(dt.getCurrentDate(), margin + 100, titleBaseLine + 120, paint);

        canvas.drawText("Time:", margin, titleBaseLine + 140, paint);
        canvas.drawText(dt.getCurrentTimeContextFormatted(context), margin + 100, titleBaseLine + 140, paint);

        // y is relative to titleBaseline here. Each pair sits 20 points below the previous one,
        // starting 20 below the Time line.
        int y = 140;
        for(int a = 0; a < 5; a++){
            y += 20;
            String label = row[7 + 2 * a];
            String info = row[8 + 2 * a];
            // Stops at the first pair with an empty label or value, so later pairs are never
            // drawn.
            if(label.isEmpty() || info.isEmpty())
                break;
            canvas.drawText(label + ":", margin, titleBaseLine + y, paint);
            canvas.drawText(info, margin + 100, titleBaseLine + y, paint);
        }

        // Converts y to an absolute baseline. With all five pairs drawn, y = 240 + 72 + 20 = 332,
        // one line below the last pair at 312.
        y += titleBaseLine + 20;
        canvas.drawText("#Bins:", margin, y, paint);
        canvas.drawText(row[3], margin + 100, y, paint);

        // The signature line sits 120 points below the bin count.
        canvas.drawText("X_____________________________________", margin, y + 120, paint); //Signature line.
    }

}
