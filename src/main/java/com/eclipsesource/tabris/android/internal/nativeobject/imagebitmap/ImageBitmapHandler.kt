/*
 * Maps the JS ImageBitmap type to native ImageBitmap objects. create turns the JS properties into
 * an optional crop rectangle, an optional resize size and a resize quality. call then dispatches
 * each load method with its source and a pair of JS callbacks. Sources given by id are resolved
 * from the object registry by their expected type, while encoded images and raw pixel data arrive
 * as V8 buffers. Both close and destroy release the bitmap.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap

import android.graphics.Rect
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray

/**
 * Created with the optional cropRect [x, y, width, height], resizeWidth, resizeHeight and
 * resizeQuality ("pixelated", "low", "medium", "high"); one load method then fills it and calls
 * onSuccess with its size or onError with a message.
 */
class ImageBitmapHandler(private val scope: Scope) : ObjectHandler<ImageBitmap> {

  override val type = "tabris.ImageBitmap"
  override val createProperties = listOf("cropRect", "resizeWidth", "resizeHeight", "resizeQuality")

  override fun create(id: String, properties: V8Object): ImageBitmap {
    // cropRect arrives as [x, y, width, height], but Rect wants right and bottom, so [10, 20, 30,
    // 40] becomes Rect(10, 20, 40, 60).
    val cropRect = properties.getArrayOrNull("cropRect")?.let {
      Rect(it.getInteger(0), it.getInteger(1), it.getInteger(0) + it.getInteger(2), it.getInteger(1) + it.getInteger(3))
    }
    // A missing or unknown resizeQuality falls back to LOW; missing resize sizes stay null.
    return ImageBitmap(scope, cropRect, properties.getIntegerOrNull("resizeWidth"), properties.getIntegerOrNull("resizeHeight"),
      ImageBitmap.ResizeQuality.find(properties.getStringOrNull("resizeQuality")) ?: ImageBitmap.ResizeQuality.LOW)
  }

  /**
   * The source is looked up before the callbacks are taken, so a wrong one throws to the caller.
   */
  override fun call(imageBitmap: ImageBitmap, method: String, properties: V8Object): Any? {
    when (method) {
      "loadEncodedImage" -> (properties.get("image") as V8ArrayBuffer).let { image ->
        withCallbacks(properties) { onSuccess, onError -> imageBitmap.loadEncodedImage(image, onSuccess, onError) }
      }
      "loadImageBitmap" -> find<ImageBitmap>(properties, "image").let { image ->
        withCallbacks(properties) { onSuccess, onError -> imageBitmap.loadImageBitmap(image, onSuccess, onError) }
      }
      "loadCanvas" -> find<TabrisCanvas>(properties, "canvas").let { canvas ->
        withCallbacks(properties) { onSuccess, onError -> imageBitmap.loadCanvas(canvas, onSuccess, onError) }
      }
      "loadImageData" -> (properties.get("image") as V8TypedArray).let { image ->
        val (width, height) = properties.getInteger("width") to properties.getInteger("height")
        withCallbacks(properties) { onSuccess, onError -> imageBitmap.loadImageData(image, width, height, onSuccess, onError) }
      }
      "close" -> imageBitmap.destroy()
    }
    // Every method answers JS with null, and unknown method names are ignored.
    return null
  }

  private fun withCallbacks(properties: V8Object, action: (V8Function, V8Function) -> Unit) {
    // Both callbacks are fetched inside entangle on the bridge and cast to V8Function. A missing
    // callback makes the cast throw before the action runs.
    val (onSuccess, onError) = scope.bridge.entangle {
      arrayOf("onSuccess", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
    }
    action(onSuccess, onError)
  }

  /**
   * Looks the id up in the registry and casts its native object. An unknown id, or an object of
   * another type, throws IllegalArgumentException naming the expected type and the id.
   */
  private inline fun <reified T> find(properties: V8Object, key: String): T =
    scope.objectRegistry.registryById.getSafe(properties.getString(key))?.nativeObject as? T
      ?: throw IllegalArgumentException("No ${T::class.java.simpleName} with id ${properties.getString(key)}")

  override fun destroy(imageBitmap: ImageBitmap) {
    imageBitmap.destroy()
  }

}
