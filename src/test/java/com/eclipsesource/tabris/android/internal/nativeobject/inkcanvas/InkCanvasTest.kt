/*
 * Draws on an ink canvas, set up by the GC_JS helpers, with synthetic one-pointer strokes and
 * checks the strokes that are collected, the input-method filter, clearing and blob encoding. Each
 * stroke is a DOWN, then MOVEs, then an UP, all at y 50 and built by event(). JS listeners record
 * each stroke's input type with its x positions, and the first two bytes of each toBlob result.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import android.view.MotionEvent
import android.view.View
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC_JS
import com.eclipsesource.tabris.android.internal.nativeobject.gc.nativeObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InkCanvasTest {

  @Test
  fun collectsStrokesClearsThemAndEncodesBlobs() {
    val activity = TestApp.start(GC_JS + """
      var gc = gcOn('tabris.InkCanvas', 100, 100);
      var strokes = [], blobs = [];
      tabris.on(canvas, 'strokeCollected', function(e) {
        strokes.push(e.stroke.input + ':' + e.stroke.points.map(function(p) { return p.position.x; }).join(' '));
      });
      draw(gc, [['strokeStyle', 'IIII', 255, 0, 0, 255], ['lineWidth', 'D', 6]]);
      function blob(mimeType) {
        tabris.nativeBridge.call(canvas, 'toBlob', {mimeType: mimeType, onSuccess: function(b) {
          var bytes = new Uint8Array(b);
          blobs.push(bytes[0] + ',' + bytes[1]);
        }});
      }
    """)
    val view = activity.nativeObject("canvas") as View
    // A finger stroke from x 10 to x 90 passes (50,50), so the red 6-wide stroke style paints the
    // pixel that is checked next.
    view.stroke(MotionEvent.TOOL_TYPE_FINGER, 10f, 50f, 90f)
    assertEquals("touch:10 50 90", activity.eval("strokes.join('|')"))
    assertEquals("255,0,0,255", activity.eval("px(gc, 50, 50)"))
    // Once inputMethod is pen the finger stroke is not collected; only the stylus stroke is
    // reported, as "pen:10 30".
    activity.eval("tabris.nativeBridge.set(canvas, {inputMethod: 'pen'})")
    view.stroke(MotionEvent.TOOL_TYPE_FINGER, 10f, 30f)
    view.stroke(MotionEvent.TOOL_TYPE_STYLUS, 10f, 30f)
    assertEquals("touch:10 50 90|pen:10 30", activity.eval("strokes.join('|')"))
    // clearStrokes leaves the pixel at (50,50) fully transparent. blob() passes no mimeType, so
    // its leading bytes must differ from those of the JPEG blob.
    activity.eval("tabris.nativeBridge.call(canvas, 'clearStrokes', {}); blob(); blob('image/jpeg')")
    assertEquals("0,0,0,0", activity.eval("px(gc, 50, 50)"))
    // toBlob answers asynchronously, so blobs stays empty until the looper runs.
    idle()
    assertEquals("137,80|255,216", activity.eval("blobs.join('|')"))
  }

  /**
   * Sends the first x as ACTION_DOWN, every later x as ACTION_MOVE, and then ACTION_UP at the last
   * x. A single x therefore gives DOWN followed by UP at the same point.
   */
  private fun View.stroke(toolType: Int, vararg xs: Float) {
    xs.forEachIndexed { i, x ->
      val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
      dispatchTouchEvent(event(action, toolType, x))
    }
    dispatchTouchEvent(event(MotionEvent.ACTION_UP, toolType, xs.last()))
  }

  /**
   * Pointer id 0 with the given tool type lets the canvas tell a finger from a stylus; y is fixed
   * at 50 with full pressure, and downTime and eventTime are both 0.
   */
  private fun event(action: Int, toolType: Int, x: Float): MotionEvent {
    val properties = MotionEvent.PointerProperties().apply { id = 0; this.toolType = toolType }
    val coords = MotionEvent.PointerCoords().apply { this.x = x; y = 50f; pressure = 1f; size = 1f }
    return MotionEvent.obtain(0, 0, action, 1, arrayOf(properties), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, 0, 0)
  }

}
