/*
 * A Glide BitmapTransformation that scales a decoded bitmap by the Image's width, height or scale
 * against the screen density. Its cache key holds those three values, so equal settings share
 * cache entries and different ones never do.
 */
package com.eclipsesource.tabris.android.internal.image

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import kotlin.math.roundToInt

/**
 * Brings the bitmap to the image's size: the requested size when width and height are given, else
 * the given side with the aspect ratio kept, else the bitmap's size times the screen density over
 * the image's scale (the bitmap's own size without a scale).
 */
class DensityTransformation(image: Image) : BitmapTransformation() {

  private val width = image.width
  private val height = image.height
  private val scale = image.scale

  override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
    val density = Resources.getSystem().displayMetrics.density
    val factor = when {
      // With both sides given, Glide's requested outWidth and outHeight are used as they are.
      width > 0 && height > 0 -> return Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true)
      // Width 100 dip at density 2 on a 400-pixel-wide bitmap gives the factor 200/400 = 0.5, so
      // 400x300 becomes 200x150.
      width > 0 -> width * density / toTransform.width
      height > 0 -> height * density / toTransform.height
      // Scale 3 at density 2 gives the factor 2/3, so 300x300 becomes 200x200.
      scale > 0 -> density / scale
      else -> return toTransform
    }
    // Each side keeps at least one pixel, since a bitmap cannot be scaled to a zero size.
    val targetWidth = (toTransform.width * factor).roundToInt().coerceAtLeast(1)
    val targetHeight = (toTransform.height * factor).roundToInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(toTransform, targetWidth, targetHeight, true)
  }

  private val key get() = "$ID:$width:$height:$scale"

  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    messageDigest.update(key.toByteArray())
  }

  override fun equals(other: Any?) = other is DensityTransformation && other.key == key

  override fun hashCode() = key.hashCode()

  private companion object {
    const val ID = "com.eclipsesource.tabris.android.internal.image.DensityTransformation"
  }

}
