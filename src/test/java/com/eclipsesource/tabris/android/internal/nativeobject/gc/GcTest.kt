/*
 * Exercises the drawing context both end to end and at the level of packed data. GC_JS puts a
 * canvas of the given size on screen with a GC of the same size, packs operations into five arrays
 * and reads single pixels back through getImageData. The first test draws one operation of each
 * kind and checks a pixel it affects, then checks that the widget's own rendering shows the same
 * pixels. The other tests read values from nested layouts directly and check the messages for bad
 * colors and bad tuple sizes. NATIVE graphics mode makes Robolectric produce real pixels.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.unknownProperties
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ArcGcOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * JS helpers: gcOn(type, w, h) puts a canvas widget of w x h dip on screen (global `canvas`) and
 * returns a GC on it; draw(gc, ops) packs ops like ['fillRect', 'DDDD', 0, 0, 5, 5] (layout letters
 * of the values, nested list values flattened) as the JS side does; px(gc, x, y) gives "r,g,b,a".
 */
val GC_JS = """
  var OPS = ${OPERATIONS.joinToString(",", "[", "]") { "'$it'" }};
  var canvas;
  function gcOn(type, w, h) {
    var content = tabris.create('tabris.ContentView');
    canvas = tabris.create(type, {bounds: [0, 0, w, h]});
    tabris.nativeBridge.set(content, {children: [canvas]});
    var gc = tabris.create('tabris.GC', {parent: canvas});
    tabris.nativeBridge.call(gc, 'init', {width: w, height: h});
    return gc;
  }
  function draw(gc, ops) {
    var p = [[], [], [], [], []];
    ops.forEach(function(op) {
      p[0].push(OPS.indexOf(op[0]) + 1);
      for (var i = 2; i < op.length; i++) p['DBSI'.indexOf(op[1][i - 2]) + 1].push(op[i]);
    });
    tabris.nativeBridge.call(gc, 'draw', {packedOperations: p});
  }
  function px(gc, x, y) {
    var d = tabris.nativeBridge.call(gc, 'getImageData', {x: x, y: y, width: 1, height: 1});
    return [d[0], d[1], d[2], d[3]].join(',');
  }
"""

/**
 * The native object of the id the JS expression gives.
 */
fun TabrisActivity.nativeObject(idExpression: String): Any =
  scope.objectRegistry.registryById[eval(idExpression) as String]!!.nativeObject

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GcTest {

  @Test
  fun drawsPackedOperationsOnACanvasOnScreen() {
    val activity = TestApp.start(GC_JS + """
      var gc = gcOn('tabris.Canvas', 100, 100);
      draw(gc, [
        ['fillStyle', 'IIII', 255, 0, 0, 255], ['fillRect', 'DDDD', 0, 0, 50, 50], ['clearRect', 'DDDD', 0, 0, 10, 10],
        ['save', ''], ['translate', 'DD', 50, 0], ['fillStyle', 'IIII', 0, 0, 255, 255], ['beginPath', ''],
        ['arc', 'DDDDDB', 25, 25, 20, 0, 6.3, false], ['fill', ''], ['restore', ''],
        ['strokeStyle', 'IIII', 0, 255, 0, 255], ['lineWidth', 'D', 4], ['lineCap', 'S', 'round'], ['beginPath', ''],
        ['moveTo', 'DD', 0, 60], ['lineTo', 'DD', 100, 60], ['stroke', ''],
        ['createLinearGradient', 'DDDD', 0, 0, 100, 0], ['addColorStop', 'IIIII', 0, 0, 0, 0, 255],
        ['addColorStop', 'IIIII', 100, 255, 255, 255, 255], ['fillRect', 'DDDD', 0, 70, 100, 15],
        ['globalAlpha', 'D', 0.5], ['fillStyle', 'IIII', 0, 0, 0, 255], ['fillRect', 'DDDD', 0, 90, 50, 10], ['globalAlpha', 'D', 1],
        ['font', 'SDIB', 'sans-serif', 14, 700, false], ['textBaseline', 'S', 'bottom'], ['textAlign', 'S', 'right'],
        ['fillText', 'SDD', 'WW', 100, 100]
      ]);
      tabris.nativeBridge.call(gc, 'putImageData', {x: 99, y: 0, width: 1, height: 1, data: new Uint8ClampedArray([255, 255, 0, 255])});
      var text = tabris.nativeBridge.call(gc, 'getImageData', {x: 60, y: 86, width: 40, height: 14});
      var inked = 0;
      for (var i = 3; i < text.length; i += 4) if (text[i] > 0) inked++;
    """)
    fun px(x: Int, y: Int) = activity.eval("px(gc, $x, $y)")
    assertEquals("255,0,0,255", px(20, 20))
    assertEquals("0,0,0,0", px(5, 5))
    assertEquals("0,0,255,255", px(75, 25))
    // (52,2) lies inside the circle's bounding square but outside the circle, about 32.5 from
    // (75,25) against a radius of 20.
    assertEquals("0,0,0,0", px(52, 2))
    // The line runs across y 60 from x 0 to 100, so (50,60) lies on it.
    assertEquals("0,255,0,255", px(50, 60))
    // The gradient goes from black at the left to white at the right, so the red channel at x 2 is
    // near 0 and at x 97 near 255. The bounds 20 and 235 leave room for interpolation.
    val dark = px(2, 77).toString().split(",").map { it.toInt() }
    val light = px(97, 77).toString().split(",").map { it.toInt() }
    assertTrue("$dark $light", dark[0] < 20 && light[0] > 235 && dark[3] == 255)
    // Black at alpha 0.5 over a transparent pixel gives an alpha of about 128, so the range
    // 120..135 absorbs rounding.
    assertTrue(px(25, 95).toString().split(",")[3].toInt() in 120..135)
    assertEquals("255,255,0,255", px(99, 0))
    assertEquals(listOf<String>(), unknownProperties())
    assertTrue((activity.eval("inked") as Number).toInt() > 10)
    // idle lets layout and drawing run before the snapshot. The widget must show the same red at
    // (20,20) as getImageData does; nativeObject("canvas") resolves the JS global canvas to its
    // view.
    idle()
    val view = activity.nativeObject("canvas") as View
    val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    assertEquals(Color.RED, shot.getPixel(20, 20))
  }

  @Test
  fun readsValuesOfNestedListsAndOfConsecutiveOperations() {
    // The layout "D[DI]S" means a double, then a nested list of a double and an int, then a
    // string. Each type reads from its own array, and a view created after first continues where
    // first stopped, so it reads 3.0, 4.0, 6 and "b".
    val index = ArrayBackedPrimitiveList.IndexFactory.createIndex("D[DI]S".toCharArray())
    val store = ArrayBackedPrimitiveList.BackingStoreFactory.create(
      doubleArrayOf(1.0, 2.0, 3.0, 4.0), booleanArrayOf(), arrayOf("a", "b"), intArrayOf(5, 6))
    val list = ArrayBackedPrimitiveList.PrimitiveListFactory.create(store)
    val first = list.createView(index, null)
    assertEquals(listOf(1.0, listOf(2.0, 5), "a"), first.toList())
    val second = list.createView(index, first)
    assertEquals(listOf(3.0, listOf(4.0, 6), "b"), second.toList())
    // Nesting changes only the shape, not where each type reads, so "[[D]I][S]" takes 1.0, 5 and
    // "a" from the start of their arrays.
    val nested = list.createView(ArrayBackedPrimitiveList.IndexFactory.createIndex("[[D]I][S]".toCharArray()), null)
    assertEquals(listOf(listOf(listOf(1.0), 5), listOf("a")), nested.toList())
  }

  @Test
  fun rejectsBadOperationSizesAndColors() {
    val activity = TestApp.start(GC_JS + """
      var gc = gcOn('tabris.Canvas', 10, 10);
      function error(ops) { try { draw(gc, ops); return 'none'; } catch (e) { return String(e); } }
    """)
    // 300 is outside the color channel range, and the error surfaces through draw as a JS
    // exception containing "Color tuple".
    assertTrue(activity.eval("error([['fillStyle', 'IIII', 300, 0, 0, 255]])").toString().contains("Color tuple"))
    // Called directly with the name plus one value, arc must reject the list and name the size it
    // needs: the name plus six values, as in 'DDDDDB'.
    val error = runCatching { ArcGcOperation().execute(activity.nativeObject("gc") as GC, PrimitiveListImpl(listOf("arc", 1.0))) }
    assertEquals("The gc operation 'arc' has to be a 7 element tuple. Got a 2 element tuple.", error.exceptionOrNull()?.message)
  }

}
