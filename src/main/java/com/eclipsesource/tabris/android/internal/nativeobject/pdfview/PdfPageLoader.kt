/*
 * Glide model loader that turns a PdfPage into a Bitmap. buildLoadData hands each request to a
 * PdfDataFetcher, and the fetcher renders on the executor carried by the page rather than on
 * Glide's thread. It then reports the bitmap or the failure through Glide's callback. Only the
 * requested width is used, and the height follows the page's aspect ratio. factory() yields a
 * ModelLoaderFactory that builds a new PdfPageLoader on each build call.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import kotlin.math.roundToInt

class PdfPageLoader : ModelLoader<PdfPage, Bitmap> {

    override fun buildLoadData(pdfPage: PdfPage,
                               width: Int,
                               height: Int,
                               options: Options): ModelLoader.LoadData<Bitmap> {
        // The PdfPage is the source key, so Glide's caching depends on how PdfPage compares; the
        // requested height is ignored.
        return ModelLoader.LoadData(pdfPage, PdfDataFetcher(pdfPage, width))
    }

    override fun handles(pdfPage: PdfPage): Boolean {
        return true
    }

    class PdfDataFetcher(private val pdfPage: PdfPage,
                         private val width: Int) : DataFetcher<Bitmap> {

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
            // The adapter also queues renderer.close() on this executor, so renders and closing
            // share one task queue.
            pdfPage.executor.execute {
                render(pdfPage, width, callback)
            }
        }

        fun render(pdfPage: PdfPage, width: Int, callback: DataFetcher.DataCallback<in Bitmap>) {
            try {
                // use closes the PdfRenderer.Page even when rendering throws, which matters
                // because PdfRenderer allows only one open page at a time.
                val bitmap = pdfPage.renderer.openPage(pdfPage.page).use {
                    // Example: width 1080 and a 612x792 page give round(1080 × 792 / 612) =
                    // round(1397.6) = 1398.
                    val height = (width * (it.height.toFloat() / it.width)).roundToInt()
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                        // With null clip and null transform, the whole page is scaled to fill the
                        // bitmap.
                        it.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    }
                }
                callback.onDataReady(bitmap)
            } catch (e: Exception) {
                callback.onLoadFailed(e)
            }
        }

        override fun cleanup() {

        }

        override fun cancel() {

        }

        override fun getDataSource() = DataSource.LOCAL

        override fun getDataClass() = Bitmap::class.java
    }

    companion object {
        fun factory(): ModelLoaderFactory<PdfPage, Bitmap> = object : ModelLoaderFactory<PdfPage, Bitmap> {
            override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<PdfPage, Bitmap> = PdfPageLoader()

            override fun teardown() {
            }
        }
    }
}
