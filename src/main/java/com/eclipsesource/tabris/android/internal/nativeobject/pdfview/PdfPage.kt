/*
 * Serves as a Glide key. Two pages are equal, hash alike and share a disk cache entry when their
 * path and page index match, whatever their renderer or executor.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.graphics.pdf.PdfRenderer
import com.bumptech.glide.load.Key
import java.security.MessageDigest
import java.util.concurrent.ExecutorService

/**
 * One page of a PDF file as Glide loads it: rendered by the renderer on the executor, and cached
 * by file path and page index.
 */
class PdfPage(
    val path: String,
    val page: Int,
    val renderer: PdfRenderer,
    val executor: ExecutorService
) : Key {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$path#$page".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?) = other is PdfPage && other.path == path && other.page == page

    /**
     * Combines both fields: page 2 of a path whose hash is h gives 31h + 2.
     */
    override fun hashCode() = 31 * path.hashCode() + page
}
