/*
 * Builds an Image from a JS value: a string becomes a UriImage, and an object becomes an
 * ArrayBufferImage, ImageBitmapImage or UriImage depending on its src, carrying its width, height
 * and scale.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.action

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.image.ArrayBufferImage
import com.eclipsesource.tabris.android.internal.image.Image
import com.eclipsesource.tabris.android.internal.image.ImageBitmapImage
import com.eclipsesource.tabris.android.internal.image.UriImage
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Object

/**
 * An image as JS gives it: a url, or {src, width, height, scale} whose src is a url, an ArrayBuffer
 * of encoded image data or the id of an ImageBitmap. Anything else is no image.
 */
class ImageMapper(private val scope: Scope) : (Any?) -> Image? {

  override fun invoke(value: Any?): Image? = when (value) {
    is String -> UriImage(value)
    is V8Object -> if (value.isUndefined) null else {
      val width = value.getFloat("width")
      val height = value.getFloat("height")
      val scale = value.getFloat("scale")
      // A string src is first looked up as an ImageBitmap id and is used as a url only when the
      // registry holds no ImageBitmap under it, so a string naming a registered object of another
      // type still becomes a UriImage. An undefined object, or a src of any other kind, gives no
      // image.
      when (val src = value.getUnmanagedOrNull(scope, "src")) {
        is V8ArrayBuffer -> ArrayBufferImage(src, width, height, scale)
        is String -> (scope.objectRegistry.registryById.getSafe(src)?.nativeObject as? ImageBitmap)
          ?.let { ImageBitmapImage(it, width, height, scale) }
          ?: UriImage(src, width, height, scale)
        else -> null
      }
    }
    else -> null
  }

}
