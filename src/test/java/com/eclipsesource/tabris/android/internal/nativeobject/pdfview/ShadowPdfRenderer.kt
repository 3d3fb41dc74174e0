/*
 * Stands in for the platform PDF renderer under Robolectric. The constructor reads the whole
 * descriptor, rejects text without the PDF header with the IOException whose message reaches the
 * JS error event, and stores the page count. openPage builds real Page objects through their
 * non-public constructor, and ShadowPage then gives each a fixed size and paints it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Robolectric has no PDF engine: this renderer counts the "/Type /Page" objects of a "%PDF-" file,
 * and draws each page as a letter-sized black sheet.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {

  @RealObject
  private lateinit var realRenderer: PdfRenderer
  private var pageCount = 0

  @Implementation
  fun __constructor__(fd: ParcelFileDescriptor) {
    // ISO_8859_1 maps every byte to exactly one char, so binary content always decodes.
    val text = FileInputStream(fd.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
    if (!text.startsWith("%PDF-")) throw IOException("file not in PDF format or corrupted")
    // The \b keeps "/Pages" from matching, so only page objects are counted; pdf(2) counts 2.
    pageCount = Regex("/Type\\s*/Page\\b").findAll(text).count()
  }

  @Implementation
  fun getPageCount() = pageCount

  /**
   * Page's constructor is not public, so it is invoked by reflection with the real renderer as its
   * owner.
   */
  @Implementation
  fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
    PdfRenderer.Page::class.java,
    ClassParameter.from(PdfRenderer::class.java, realRenderer),
    ClassParameter.from(Int::class.javaPrimitiveType, index)
  )

  @Implementation
  fun close() {}

  @Implements(PdfRenderer.Page::class)
  class ShadowPage {

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {}

    @Implementation
    fun getWidth() = 612

    @Implementation
    fun getHeight() = 792

    /**
     * Fills the whole target bitmap with black, whatever the clip, transform and mode.
     */
    @Implementation
    fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) = bitmap.eraseColor(Color.BLACK)

    @Implementation
    fun close() {}
  }

}
