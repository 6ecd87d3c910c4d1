/*
 * Hands an existing file at a path to the Android print framework. onLayout reports a document
 * with an unknown page count, and onWrite, which the framework calls after layout, streams the
 * file's bytes to the print destination. Both methods check the cancellation signal.
 */
package com.bririzo.merp.util;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfDocumentAdapter extends PrintDocumentAdapter
{
    /**
     * The file is opened only inside onWrite, so a missing or unreadable path is reported through
     * onWriteFailed rather than when the adapter is constructed.
     */
    String pathName;

    public PdfDocumentAdapter(String filePath)
    {
        pathName = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle bundle) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                .Builder(" file name");
        builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // The layout is reported as changed whenever the new print attributes differ from the
        // previous ones.
        callback.onLayoutFinished(builder.build(), !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            File file = new File(pathName);
            input = new FileInputStream(file);
            output = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[16384];
            int bytesRead;

            // Copies the file in 16 KB chunks until read returns -1. Cancellation is checked
            // between chunks, so a cancel can leave a partial copy at the destination.
            while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                output.write(buf, 0, bytesRead);
            }

            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // Always reports all pages, whatever page ranges were requested, because the file
                // is copied whole.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }

        } catch (Exception ex) {
            // Any exception during opening or copying, such as a missing file or an I/O error, is
            // passed on with its message.
            callback.onWriteFailed(ex.getMessage());
        } finally {
            // A failure while closing is ignored, so the result already sent through the callback
            // is left unchanged.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
                // ignore
            }
        }
    }

}
