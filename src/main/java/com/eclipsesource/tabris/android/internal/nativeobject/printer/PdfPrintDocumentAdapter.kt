/*
 * Sends a PDF held in a byte buffer to the print framework unchanged. onLayout reports a document
 * with no page count, and onWrite checks the header, copies the whole buffer into the destination
 * file and reports all pages. A bad header or a write error fails the print job and reaches the
 * script's onError callback with the exception message.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.v8.V8Function
import java.io.FileOutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.channels.Channels

internal class PdfPrintDocumentAdapter(private val scope: Scope,
                                       private val fileName: String,
                                       private val data: ByteBuffer,
                                       private val onError: V8Function) : PrintDocumentAdapter() {

    override fun onLayout(
            oldAttributes: PrintAttributes,
            newAttributes: PrintAttributes,
            cancellationSignal: CancellationSignal,
            callback: LayoutResultCallback,
            extras: Bundle) {
        val info = PrintDocumentInfo.Builder(fileName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build()
        // The layout is never reported as changed, so new print attributes don't trigger a
        // rewrite.
        callback.onLayoutFinished(info, false)
    }

    override fun onWrite(pages: Array<PageRange>,
                         destination: ParcelFileDescriptor,
                         cancellationSignal: CancellationSignal,
                         callback: WriteResultCallback) {
        try {
            // Fails before the destination is opened, so nothing is written for a non-PDF buffer.
            require(isPdf()) { "Document is not a valid PDF" }
            FileOutputStream(destination.fileDescriptor).use {
                // Writes from the buffer's position to its limit; isPdf has just rewound it, so
                // each onWrite copies the full document again.
                Channels.newChannel(it).write(data)
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        } catch (t: Exception) {
            callback.onWriteFailed(t.message)
            onError.callAndClose(scope, t.message)
        }
    }

    // Checks for the "%PDF-" header
    private fun isPdf(): Boolean {
        val isPdf = data[0].toChar() == '%' &&
                data[1].toChar() == 'P' &&
                data[2].toChar() == 'D' &&
                data[3].toChar() == 'F' &&
                data[4].toChar() == '-'
        (data as Buffer).rewind()
        return isPdf
    }
}
