/*
 * Turns encoded image bytes into a one-page PDF print job. The print framework calls onLayout
 * first, which stores the chosen attributes, and onWrite later builds the page from them.
 * createPdfDocument decodes the bytes, scales and centers the bitmap on one page, and onWrite
 * streams the finished PDF into the destination. Failures are reported both to the print framework
 * and to the script's onError callback.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.v8.V8Function
import java.io.FileOutputStream

internal open class ImagePrintDocumentAdapter(private val scope: Scope,
                                              private val fileName: String,
                                              private val data: ByteArray,
                                              private val onError: V8Function) : PrintDocumentAdapter() {

    /**
     * Set by onLayout and read by createPdfDocument; stays null until the first layout pass.
     */
    private var printAttributes: PrintAttributes? = null

    override fun onLayout(
            oldPrintAttributes: PrintAttributes,
            newPrintAttributes: PrintAttributes,
            cancellationSignal: CancellationSignal,
            layoutResultCallback: LayoutResultCallback,
            bundle: Bundle) {
        printAttributes = newPrintAttributes
        val info = PrintDocumentInfo.Builder(fileName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(1)
                .build()
        // The layout counts as changed only when the new attributes differ from the old ones; the
        // page count is fixed at one, whatever the image.
        layoutResultCallback.onLayoutFinished(info, newPrintAttributes != oldPrintAttributes)
    }

    override fun onWrite(pageRanges: Array<PageRange>,
                         destination: ParcelFileDescriptor,
                         cancellationSignal: CancellationSignal,
                         resultCallback: WriteResultCallback) {
        try {
            FileOutputStream(destination.fileDescriptor).use {
                // When no layout has run yet, createPdfDocument yields null, so nothing is written
                // but the write is still reported finished.
                createPdfDocument()?.run { writeTo(it); close() }
                // Reports all pages regardless of the requested pageRanges, since the document has
                // just one.
                resultCallback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        } catch (throwable: Throwable) {
            // Any throwable, including decode or IO errors, fails the print job and is also passed
            // to the script with a fixed prefix.
            resultCallback.onWriteFailed(throwable.message ?: "Could not write image to print job")
            onError.callAndClose(scope, "Could not write image to print job. ${throwable.message ?: ""}")
        }
    }

    /**
     * Uses startPage(1) for the single page, then drawBitmapToPage and finishPage, in that order.
     */
    internal open fun createPdfDocument(): PrintedPdfDocument? {
        return printAttributes?.let {
            PrintedPdfDocument(scope.context, it)
        }?.apply {
            val page = startPage(1)
            drawBitmapToPage(page)
            finishPage(page)
        }
    }

    private fun drawBitmapToPage(page: PdfDocument.Page) {
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        if (bitmap != null) {
            page.canvas.drawBitmap(bitmap, createMatrix(bitmap.width, bitmap.height, page.info.contentRect), null)
        } else {
            // An undecodable image still leaves a finished blank page; only the script's error
            // callback signals the problem.
            onError.callAndClose(scope, "Can not render image file for printing")
        }
    }

    // Scales the bitmap to fit the content area and centers it
    private fun createMatrix(bitmapWidth: Int, bitmapHeight: Int, contentRect: Rect): Matrix {
        // For a 500x700 content rect and a 1000x1000 bitmap, scale is min(0.5, 0.7) = 0.5, the
        // image becomes 500x500, offsetX is 0 and offsetY is (700 - 500) / 2 = 100.
        val scale = Math.min(
                contentRect.width().toFloat() / bitmapWidth,
                contentRect.height().toFloat() / bitmapHeight)
        val offsetX = (contentRect.width() - bitmapWidth * scale) / 2f
        val offsetY = (contentRect.height() - bitmapHeight * scale) / 2f
        return Matrix().apply {
            postScale(scale, scale)
            // Applied after the scale, so the offsets are in page units rather than bitmap units.
            postTranslate(offsetX, offsetY)
        }
    }
}
