/*
 * Loads image bitmaps from every kind of source through the native bridge and records each
 * result's size or error in results, keyed by method. One of them is then drawn onto a GC canvas
 * and its pixels are read back. The loads complete asynchronously, so await polls a JS condition
 * until they are done. A second test calls the decoder directly on a 64x64 image cropped to 8x8
 * and checks single pixels.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.unknownProperties
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC_JS
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * A 4x2 PNG, red on the left half and blue on the right.
 */
fun redBluePng(): ByteArray {
  val bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
  // Columns 0 and 1 are red and columns 2 and 3 are blue, in both rows.
  for (x in 0..3) for (y in 0..1) bitmap.setPixel(x, y, if (x < 2) Color.RED else Color.BLUE)
  return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}

/**
 * Runs the main looper until the JS expression is true.
 */
fun TabrisActivity.await(condition: String) {
  // Tries up to 200 times with a 10 ms sleep and an idle each time. Unlike the version that
  // returns silently, it then fails with the condition in the message.
  repeat(200) {
    if (eval(condition) == true) return
    Thread.sleep(10)
    idle(10)
  }
  throw AssertionError("Timed out waiting for $condition")
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageBitmapTest {

  @Test
  fun loadsFromEncodedImagesImageDataBitmapsAndCanvasesAndDrawsThem() {
    // The expected sizes: the PNG is cropped to its blue right half (2x2) and resized to 4x4. The
    // 2x2 image data with resizeHeight 1 comes out 1x1. The three bytes are not an image, so that
    // load reports an error. The 8x8 red canvas is cropped to 4x4.
    val activity = TestApp.start(GC_JS + """
      var results = {};
      function load(props, method, source) {
        var id = tabris.create('tabris.ImageBitmap', props);
        source.onSuccess = function(e) { results[method] = e.width + 'x' + e.height; };
        source.onError = function(e) { results[method] = 'error: ' + e; };
        tabris.nativeBridge.call(id, method, source);
        return id;
      }
      var png = new Uint8Array(${redBluePng().map { it.toInt() and 0xFF }}).buffer;
      var blue = load({cropRect: [2, 0, 2, 2], resizeWidth: 4, resizeHeight: 4}, 'loadEncodedImage', {image: png});
      load({resizeHeight: 1, resizeQuality: 'pixelated'}, 'loadImageData',
        {image: new Uint8ClampedArray([255, 0, 0, 255, 0, 255, 0, 255, 0, 0, 255, 255, 9, 9, 9, 255]), width: 2, height: 2});
      var bad = tabris.create('tabris.ImageBitmap', {});
      tabris.nativeBridge.call(bad, 'loadEncodedImage', {image: new Uint8Array([1, 2, 3]).buffer,
        onSuccess: function() { results.bad = 'loaded'; }, onError: function(e) { results.bad = 'error'; }});
      var gc = gcOn('tabris.Canvas', 8, 8);
      draw(gc, [['fillStyle', 'IIII', 255, 0, 0, 255], ['fillRect', 'DDDD', 0, 0, 8, 8]]);
      load({cropRect: [0, 0, 4, 4]}, 'loadCanvas', {canvas: canvas});
    """)
    activity.await("Object.keys(results).length == 4")
    // Runs only after the first four loads have finished, so that blue is loaded before being
    // copied; the copy keeps its 4x4 size.
    activity.eval("load({}, 'loadImageBitmap', {image: blue})")
    activity.await("results.loadImageBitmap != null")
    assertEquals("4x4,1x1,error,4x4,4x4", activity.eval(
      "[results.loadEncodedImage, results.loadImageData, results.bad, results.loadCanvas, results.loadImageBitmap].join()"))
    assertEquals(listOf<String>(), unknownProperties())
    // Draws the whole 4x4 blue bitmap scaled into the 2x2 top-left corner of the red canvas, so
    // (1,1) turns blue and (3,3) stays red.
    activity.eval("draw(gc, [['drawImage', 'SDDDDDDDD', blue, 0, 0, 4, 4, 0, 0, 2, 2]])")
    assertEquals("0,0,255,255", activity.eval("px(gc, 1, 1)"))
    assertEquals("255,0,0,255", activity.eval("px(gc, 3, 3)"))
  }

  @Test
  fun decodesACropBeforeAndroid11AtTheCropsResolution() {
    // A red 64x64 image with blue only at pixel (1,0).
    val image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED); setPixel(1, 0, Color.BLUE) }
    val png = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    // With an 8x8 crop and an 8x8 target, decoding at the crop's resolution keeps (1,0) blue and
    // its neighbour (2,0) red, pixel for pixel.
    val decoded = ImageBitmap(TestApp.start("").scope, Rect(0, 0, 8, 8), 8, 8).decodeWithBitmapFactory(png)
    assertEquals(listOf(Color.BLUE, Color.RED), listOf(decoded.getPixel(1, 0), decoded.getPixel(2, 0)))
  }

}
