/*
 * Builds a bitmap from encoded image bytes, another ImageBitmap, a canvas or raw RGBA pixels,
 * optionally cropped to cropRect and resized by resizeWidth/resizeHeight at the chosen quality.
 * Most entry points pass a decode or copy to load, which runs it on loadDispatcher, stores the
 * result in bitmap and reports its size to onSuccess. loadImageData does its work on the calling
 * thread instead. Encoded images use ImageDecoder from API R on and BitmapFactory before that, and
 * each path ends in a resize through getTargetSize.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.os.Build
import android.util.Size
import androidx.annotation.RequiresApi
import androidx.core.graphics.scale
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.asByteBuffer
import com.eclipsesource.tabris.android.internal.ktx.callAsyncAndClose
import com.eclipsesource.tabris.android.internal.ktx.launchWithExceptionHandler
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap.ResizeQuality.HIGH
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap.ResizeQuality.LOW
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap.ResizeQuality.PIXELATED
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8TypedArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

class ImageBitmap(
  private val scope: Scope,
  val cropRect: Rect? = null,
  val resizeWidth: Int? = null,
  val resizeHeight: Int? = null,
  val resizeQuality: ResizeQuality = LOW,
  val loadDispatcher: CoroutineContext = Dispatchers.Default
) {
  /**
   * Null until a load succeeds; destroy only drops the reference and does not recycle it.
   */
  var bitmap: Bitmap? = null
    internal set

  fun loadEncodedImage(image: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      loadBitmap(image, onSuccess, onError)
    } else {
      loadImagePreAndroid30(image, onSuccess, onError)
    }
  }

  @RequiresApi(Build.VERSION_CODES.R)
  private fun loadBitmap(image: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
    val source = ImageDecoder.createSource(image.asByteBuffer())
    load(onSuccess, onError) {
      decodeWithImageDecoder(source)
    }
  }

  /**
   * Below HIGH, the decoder crops and downsizes in one pass. For a 1000x800 image, a crop of
   * (100,100,600,500) and resizeWidth 250, the target is 250x200 and both ratios are 0.5. The
   * image decodes at 500x400 and is cropped to (50,50,300,250). HIGH decodes the full-size crop
   * and scales it afterwards with filtering.
   */
  internal fun decodeWithImageDecoder(source: ImageDecoder.Source): Bitmap {
    val decoded = ImageDecoder.decodeBitmap(source) { decoder: ImageDecoder, info: ImageDecoder.ImageInfo, _: ImageDecoder.Source ->
      decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
      val bitmapWidth = info.size.width
      val bitmapHeight = info.size.height
      val targetSize = getTargetSize(bitmapWidth, bitmapHeight)
      if (cropRect != null && targetSize != null && resizeQuality != HIGH) {
        val widthRatio = targetSize.width.toFloat() / cropRect.width().toFloat()
        val heightRatio = targetSize.height.toFloat() / cropRect.height().toFloat()
        decoder.setTargetSize((bitmapWidth * widthRatio).roundToInt(), (bitmapHeight * heightRatio).roundToInt())
        val left = (cropRect.left * widthRatio).roundToInt()
        val top = (cropRect.top * heightRatio).roundToInt()
        decoder.setCrop(Rect(left, top, left + targetSize.width, top + targetSize.height))
      } else {
        decoder.setCrop(cropRect)
        if (targetSize != null && resizeQuality != HIGH) {
          decoder.setTargetSize(targetSize.width, targetSize.height)
        }
      }
    }
    return if (resizeQuality == HIGH) {
      decoded.scaleBitmap()
    } else {
      decoded
    }
  }

  private fun loadImagePreAndroid30(image: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
    val byteArray = image.toByteArray()
    load(onSuccess, onError) {
      decodeWithBitmapFactory(byteArray)
    }
  }

  /**
   * Sampling only reaches a power-of-two size, so scaleBitmap always brings the result to the
   * exact target.
   */
  internal fun decodeWithBitmapFactory(byteArray: ByteArray): Bitmap {
    val options = createResizeOptions(byteArray)
    val decoded = if (cropRect != null) {
      val region = BitmapRegionDecoder.newInstance(byteArray, 0, byteArray.size, true)
      region.decodeRegion(cropRect, options).also { region.recycle() }
    } else {
      BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
    }
    return decoded.scaleBitmap()
  }

  private fun createResizeOptions(byteArray: ByteArray): BitmapFactory.Options {
    val options = BitmapFactory.Options()
    // Only bounds are read first, so lower qualities can pick a subsample factor before the real
    // decode. A crop's bounds stand for the image's, since only the crop is decoded. HIGH decodes
    // at full resolution.
    if (resizeQuality < HIGH) {
      options.inJustDecodeBounds = true
      BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
      options.inJustDecodeBounds = false
      cropRect?.let { options.outWidth = it.width(); options.outHeight = it.height() }
      getTargetSize(options.outWidth, options.outHeight)?.let { targetSize ->
        updateInSampleSize(options, targetSize.width, targetSize.height)
      }
    }
    return options
  }

  /**
   * Picks the largest power of two that keeps both sides at or above the target. For 4000x3000
   * toward 500x375, the halves are 2000x1500, and the loop doubles 1→2→4→8 and stops when 2000/8
   * drops below 500. That gives 8, which decodes to 500x375.
   */
  private fun updateInSampleSize(options: BitmapFactory.Options, targetWidth: Int, targetHeight: Int) {
    var inSampleSize = 1
    if (options.outHeight > targetHeight || options.outWidth > targetWidth) {
      val halfHeight: Int = options.outHeight / 2
      val halfWidth: Int = options.outWidth / 2
      while (halfHeight / inSampleSize >= targetHeight && halfWidth / inSampleSize >= targetWidth) {
        inSampleSize *= 2
      }
    }
    options.inSampleSize = inSampleSize
  }

  /**
   * The source bitmap is copied, so later changes to it do not reach this one. A null source makes
   * load throw.
   */
  fun loadImageBitmap(image: ImageBitmap, onSuccess: V8Function, onError: V8Function) {
    load(onSuccess, onError) {
      createCopy(image.bitmap)?.applyTransformation()
    }
  }

  fun loadCanvas(canvas: TabrisCanvas, onSuccess: V8Function, onError: V8Function) {
    load(onSuccess, onError) {
      createCopy(canvas.bitmap)?.applyTransformation()
    }
  }

  private fun createCopy(source: Bitmap?): Bitmap? {
    return source?.copy(source.config, source.isMutable)
  }

  /**
   * Expects at least width*height*4 bytes in RGBA order. ByteBuffer.wrap is big-endian, so getInt
   * yields 0xAARRGGBB as setPixel wants. Any exception, such as reading past the buffer, goes to
   * onError with its message.
   */
  fun loadImageData(image: V8TypedArray, width: Int, height: Int, onSuccess: V8Function, onError: V8Function) {
    try {
      val byteBuffer = image.buffer.asByteBuffer()
      val pixelValue = ByteArray(4) { 0 }
      val wrappedPixel = ByteBuffer.wrap(pixelValue)
      var pos = 0
      val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      for (y in 0 until height) {
        for (x in 0 until width) {
          // RGBA source bytes reordered to an ARGB pixel
          pixelValue[0] = byteBuffer[pos + 3]
          pixelValue[1] = byteBuffer[pos]
          pixelValue[2] = byteBuffer[pos + 1]
          pixelValue[3] = byteBuffer[pos + 2]
          bmp.setPixel(x, y, wrappedPixel.getInt(0))
          pos += 4
        }
      }
      bitmap = bmp.applyTransformation()
      onSuccess.callAsyncAndClose(scope, mapOf("width" to bitmap!!.width, "height" to bitmap!!.height))
    } catch (e: Exception) {
      onError.callAsyncAndClose(scope, e.message)
    }
  }

  private fun load(onSuccess: V8Function, onError: V8Function, action: () -> Bitmap?) {
    // When the scope returns no coroutine scope, nothing is launched and neither callback is
    // called.
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, onError) {
      val resultBitmap = withContext(loadDispatcher) {
        action()
      } ?: throw IllegalStateException("Could not load ImageBitmap")
      bitmap = resultBitmap
      val data = mapOf("width" to resultBitmap.width, "height" to resultBitmap.height)
      onSuccess.callAsyncAndClose(this@ImageBitmap.scope, data)
    }
  }

  /**
   * Cropping happens first, so the target size is derived from the cropped dimensions.
   */
  private fun Bitmap.applyTransformation(): Bitmap {
    val cropBitmap = cropRect?.let { Bitmap.createBitmap(this, it.left, it.top, it.width(), it.height()) }
    val baseBitmap = cropBitmap ?: this
    return baseBitmap.scaleBitmap()
  }

  private fun Bitmap.scaleBitmap(): Bitmap {
    val targetSize = getTargetSize(width, height)
    var result = this
    if (targetSize != null) {
      // Filtering is turned off only for PIXELATED, which gives nearest-neighbour scaling.
      result = scale(targetSize.width, targetSize.height, resizeQuality != PIXELATED)
    }
    return result
  }

  /**
   * If either dimension is given, the other follows the source aspect ratio. For example, 800x600
   * with resizeWidth 400 gives 400x300. With neither given the result is null and no resizing
   * happens.
   */
  private fun getTargetSize(width: Int, height: Int): Size? {
    val finalWidth = resizeWidth ?: resizeHeight?.times(width.toFloat() / height)?.roundToInt()
    val finalHeight = resizeHeight ?: resizeWidth?.times(height.toFloat() / width)?.roundToInt()
    var targetSize: Size? = null
    if (finalWidth != null && finalHeight != null) {
      targetSize = Size(finalWidth, finalHeight)
    }
    return targetSize
  }

  fun destroy() {
    bitmap = null
  }

  /**
   * Declaration order matters, because the code compares `resizeQuality < HIGH` by ordinal.
   */
  enum class ResizeQuality(private val id: String) {
    PIXELATED("pixelated"), LOW("low"), MEDIUM("medium"), HIGH("high");

    companion object {
      /**
       * Returns null for an unknown or null id rather than a default.
       */
      fun find(id: String?): ResizeQuality? {
        return values().find { it.id == id }
      }
    }
  }
}
