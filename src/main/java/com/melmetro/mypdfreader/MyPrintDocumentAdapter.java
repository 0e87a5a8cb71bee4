/*
 * Hands the reader's stored copy of the open document to Android's print system byte for byte.
 * onLayout names the job after PdfActivity.filename and onWrite streams PdfActivity.fileToprint
 * into the destination, so both static fields must be set before printing starts.
 */
package com.melmetro.mypdfreader;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands the document that PdfActivity shows (its stored copy, PdfActivity.fileToprint) to the print
 * system as it is.
 */
public class MyPrintDocumentAdapter extends PrintDocumentAdapter {
    public MyPrintDocumentAdapter(Context context) {
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // No page count is set, so it stays unknown in the document info.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(PdfActivity.filename)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // On the first layout oldAttributes is null, so equals is false and the layout counts as
        // changed; later calls count as changed only when the attributes differ.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(PdfActivity.fileToprint);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks and checks for cancellation before writing each chunk, so a
            // cancelled job stops with the destination partly written.
            while ((len = in.read(buf)) > 0) {
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                out.write(buf, 0, len);
            }
            // All pages are reported whatever range was asked for, since the whole file was
            // copied.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            // A missing or unreadable file ends the job as failed, with the exception text as the
            // message.
            callback.onWriteFailed(e.toString());
        }
    }
}
