/*
 * RecyclerView adapter with one item per PDF page, each an image view into which Glide loads a
 * PdfPage rendered at pageWidth. The renderer, opened read-only over the file by default, and the
 * executor are shared by every page request. PdfView sets pageBackground, pageElevation and
 * pageWidth and then rebinds. close queues closing the renderer on the same executor, then calls
 * onClose and shuts the executor down. Two adapters are equal when they show the same file.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.app.Activity
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.Target
import com.eclipsesource.tabris.android.internal.image.GlideApp
import com.eclipsesource.tabris.android.internal.image.GlideRequests
import java.io.File
import java.util.concurrent.ExecutorService

class PdfViewAdapter(activity: Activity,
                     private val file: File,
                     private val executor: ExecutorService,
                     private val renderer: PdfRenderer =
                             PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)),
                     private val glide: GlideRequests = GlideApp.with(activity)) :
        RecyclerView.Adapter<PdfViewAdapter.PdfViewHolder>() {

    var pageBackground: Int = 0
    var pageElevation: Float = 0f
    /**
     * Stays 0 until PdfView has measured itself, and no page is loaded while it is 0.
     */
    var pageWidth: Int = 0
    /**
     * Invoked on an executor thread after the renderer has been closed.
     */
    var onClose: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PdfViewHolder(AppCompatImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })

    override fun getItemCount() = renderer.pageCount

    override fun onBindViewHolder(holder: PdfViewHolder, position: Int) {
        holder.imageView.apply {
            // Reassigning layoutParams makes the view request layout with the new width.
            layoutParams.apply { width = pageWidth }.also {
                layoutParams = it
            }
            elevation = pageElevation
            setBackgroundColor(pageBackground)
            if (pageWidth > 0) {
                // SIZE_ORIGINAL for height lets the loader derive the height from the page's
                // aspect ratio.
                glide.load(PdfPage(file.path, position, renderer, executor))
                        .override(pageWidth, Target.SIZE_ORIGINAL)
                        .into(holder.imageView)
            }
        }
    }

    fun close() {
        // Runs as an executor task. Calling shutdown from inside it still lets this task and any
        // already queued tasks finish.
        executor.execute {
            renderer.close()
            onClose?.invoke()
            executor.shutdown()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Equality depends only on the file, so a new adapter for the same file equals the old one
        // whatever its renderer or executor.
        return file == (other as? PdfViewAdapter)?.file
    }

    override fun hashCode(): Int = file.hashCode()

    class PdfViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
