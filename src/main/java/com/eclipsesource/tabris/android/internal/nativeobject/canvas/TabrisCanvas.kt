/*
 * Declares what a GC needs from the widget it draws on, and the blob formats the widget can encode
 * to.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.canvas

import android.graphics.Bitmap
import android.graphics.Canvas
import com.eclipsesource.v8.V8Function

/**
 * A widget showing a bitmap that a GC draws on.
 */
interface TabrisCanvas {

  val bitmap: Bitmap?
  val canvas: Canvas?

  /**
   * Starts a new bitmap of the given size in pixels; the widget shows it stretched to its bounds.
   */
  fun initCanvas(width: Int, height: Int)

  fun invalidate()

  /**
   * Calls onSuccess later with the bitmap encoded as an ArrayBuffer, or with nothing when there is
   * no bitmap.
   */
  fun toBlob(format: BlobFormat, quality: Int, onSuccess: V8Function)

  fun destroy()

  /**
   * quality holds each format's default. PNG is lossless, so compressing to it ignores the
   * quality.
   */
  enum class BlobFormat(private val mimeType: String, val compressFormat: Bitmap.CompressFormat, val quality: Int) {
    PNG("image/png", Bitmap.CompressFormat.PNG, 100),
    JPEG("image/jpeg", Bitmap.CompressFormat.JPEG, 92);

    companion object {
      /**
       * Needs the exact MIME type, so "image/PNG" or null give null.
       */
      fun find(mimeType: String?) = values().find { it.mimeType == mimeType }
    }
  }

}
