/*
 * Opens a PDF into the view on the view's coroutine scope. The value is resolved to a uri. A plain
 * file is opened where it lies, while anything else is first loaded into a temp file in the cache
 * on the IO dispatcher. Each open gets its own single-thread executor, which is handed to the
 * adapter with the file, and the adapter's close hook deletes the temp copy.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceLoader
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceTypeAdapter
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The PDF file to show: a path relative to the JS app, or a file:// or http(s) url. What is not a
 * plain file (an asset, a download) is copied to the cache while it shows. Sends "load" once the
 * document is open, or "error" {message} when it can't be read or is no PDF. Null closes it.
 */
class SrcProperty(private val scope: ActivityScope) : Property<PdfView, String>("src") {

    override fun set(target: PdfView, value: String?) {
        if (value == null) {
            target.close()
            return
        }
        val uri = scope.uriBuilder.build(value)
        val path = uri.path ?: ""
        // Nothing happens when the view has no coroutine scope.
        scope.coroutineScope(target)?.launch {
            var copy: File? = null
            val executor = Executors.newSingleThreadExecutor()
            try {
                // An asset path has the file scheme but can't be opened as a File, so it is copied
                // like a remote resource.
                val isPlainFile = uri.scheme == "file" && !path.startsWith(ASSET_PATH)
                val file = if (isPlainFile) File(path) else withContext(Dispatchers.IO) { copyToCache(value) }.also { copy = it }
                val adapter = PdfViewAdapter(scope.activity, file, executor)
                adapter.onClose = { copy?.delete() }
                target.open(adapter)
                scope.remoteObject(target)?.notify("load")
            } catch (e: Exception) {
                // A file that can't be opened leaves neither its copy nor the render thread behind.
                executor.shutdown()
                copy?.delete()
                scope.remoteObject(target)?.notify("error", "message", e.message ?: e.toString())
            }
        }
    }

    private fun copyToCache(src: String): File {
        // A missing resource throws FileNotFoundException, which the caller reports as an error
        // event.
        val bytes = ResourceLoader(scope, BytesAdapter).load(src) ?: throw FileNotFoundException(src)
        return File.createTempFile("document", ".pdf", scope.context.cacheDir).apply { writeBytes(bytes) }
    }

    private object BytesAdapter : ResourceTypeAdapter<ByteArray?> {
        /**
         * Passes the loaded bytes on unchanged.
         */
        override fun convert(bytes: ByteArray): ByteArray? = bytes
    }

    private companion object {
        const val ASSET_PATH = "/android_asset/"
    }
}
