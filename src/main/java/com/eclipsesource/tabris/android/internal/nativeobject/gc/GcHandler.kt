/*
 * Creates GC objects bound to a Tabris canvas and handles script calls on them: draw, init,
 * getImageData and putImageData. A draw call arrives as five packed arrays (op codes, doubles,
 * booleans, strings, ints). These are copied into reusable buffers, wrapped in a PrimitiveListImpl
 * and run by a PackedOperationProcessor, which is given the operations keyed by name; the GC is
 * invalidated afterwards. The operation table and the processor are built lazily on the first
 * draw. They are shared by every GC this handler serves, as are the five buffers. Image data moves
 * between the canvas bitmap and scripts as RGBA bytes, four per pixel, row by row.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.toV8TypedArray
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.AddColorStopGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ArcGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.BeginPathGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.BezierCurveToGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ClearRectGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ClosePathGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.CreateLinearGradientGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.DrawImageGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.EllipseGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FillGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FillRectGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FillStyleGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FillTextGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FontGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.GcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.GlobalAlphaGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LineCapGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LineJoinGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LineToGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LineWidthGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.MoveToGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.QuadraticCurveToGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.RectGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.RestoreGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.RotateGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.SaveGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ScaleGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.StrokeGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.StrokeRectGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.StrokeStyleGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.StrokeTextGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.TextAlignGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.TextBaselineGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.TranslateGcOperation
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils

class GcHandler(private val scope: Scope) : ObjectHandler<GC> {

  /**
   * Initial capacity of the five buffers below. They are passed to getTypedArray as result buffers
   * on each draw, and the draw reads whichever array that call returns.
   */
  private val arraySize = 10
  private var opCodes = IntArray(arraySize)
  private var doubles = DoubleArray(arraySize)
  private var booleans = BooleanArray(arraySize)
  private var strings = arrayOfNulls<String>(arraySize)
  private var ints = IntArray(arraySize)

  /**
   * Maps each operation's name to its instance; associateBy keeps the last instance if two share a
   * name. Only the font and image operations receive the scope.
   */
  private val gcOperations: Map<String, GcOperation> by lazy {
    listOf(
      BeginPathGcOperation(),
      ClosePathGcOperation(),
      SaveGcOperation(),
      RestoreGcOperation(),
      StrokeGcOperation(),
      StrokeRectGcOperation(),
      FillGcOperation(),
      FillRectGcOperation(),
      CreateLinearGradientGcOperation(),
      AddColorStopGcOperation(),
      FillStyleGcOperation(),
      StrokeStyleGcOperation(),
      GlobalAlphaGcOperation(),
      LineWidthGcOperation(),
      LineCapGcOperation(),
      LineJoinGcOperation(),
      FontGcOperation(scope),
      TextBaselineGcOperation(),
      TextAlignGcOperation(),
      RectGcOperation(),
      QuadraticCurveToGcOperation(),
      BezierCurveToGcOperation(),
      EllipseGcOperation(),
      MoveToGcOperation(),
      LineToGcOperation(),
      DrawImageGcOperation(scope),
      FillTextGcOperation(),
      StrokeTextGcOperation(),
      ArcGcOperation(),
      ClearRectGcOperation(),
      RotateGcOperation(),
      TranslateGcOperation(),
      ScaleGcOperation()
    ).associateBy { it.name }
  }

  /**
   * Created on first use from the operation map, so every draw runs through the same operation
   * instances.
   */
  private val packedOperationProcessor: PackedOperationProcessor  by lazy {
    PackedOperationProcessor(gcOperations)
  }

  override val type = "tabris.GC"
  override val createProperties = listOf("parent")

  override fun create(id: String, properties: V8Object): GC {
    // A missing parent property, an id not in the registry, or a registered object that is not a
    // TabrisCanvas all yield null here.
    val parent = properties.getStringOrNull("parent")?.let { parentId ->
      scope.objectRegistry.registryById.getSafe(parentId)?.nativeObject as? TabrisCanvas
    }
    // Each of those cases ends creation with an IllegalArgumentException, so every GC this returns
    // holds a canvas.
    if (parent == null) {
      throw IllegalArgumentException("GraphicalContext parent needs to be a Canvas but is $parent")
    }
    return GC(parent)
  }

  /**
   * Unknown method names are ignored. Only getImageData returns a value; every other call returns
   * null.
   */
  override fun call(gc: GC, method: String, properties: V8Object): Any? {
    when (method) {
      "draw" -> processDrawMethod(gc, properties)
      "init" -> gc.init(properties.getInteger("width"), properties.getInteger("height"))
      "getImageData" -> return getImageData(gc, properties)
      "putImageData" -> putImageData(gc, properties)
      else -> {
      }
    }
    return null
  }

  /**
   * Reads an integer rectangle and returns its pixels as a Uint8ClampedArray in RGBA order.
   */
  private fun getImageData(gc: GC, properties: V8Object): Any? {
    val xGlobal = properties.getInteger("x")
    val yGlobal = properties.getInteger("y")
    val widthGlobal = properties.getInteger("width")
    val heightGlobal = properties.getInteger("height")
    return getPixelsFromCanvas(gc, xGlobal, yGlobal, widthGlobal, heightGlobal)
  }

  private fun getPixelsFromCanvas(gc: GC, x: Int, y: Int, width: Int, height: Int): V8TypedArray {
    // Four bytes per pixel, so a 3 × 2 rectangle needs 24 bytes. If the canvas has no bitmap yet,
    // this zero-filled array is returned unchanged.
    val array = ByteArray(width * height * 4)
    val imageBitmap = gc.tabrisCanvas.bitmap
    var pixelCount = 0
    if (imageBitmap != null) {
      // Rows are outer and columns inner, so bytes are laid out row by row. Bitmap.getPixel
      // rejects points outside the bitmap, so the rectangle must lie inside it.
      for (y_curr in y until y + height) {
        for (x_curr in x until x + width) {
          val pixelColor = imageBitmap.getPixel(x_curr, y_curr)
          // toByte keeps the low eight bits, e.g. 255 becomes -1, which the clamped unsigned view
          // reads back as 255.
          array[pixelCount + 0] = Color.red(pixelColor).toByte()
          array[pixelCount + 1] = Color.green(pixelColor).toByte()
          array[pixelCount + 2] = Color.blue(pixelColor).toByte()
          array[pixelCount + 3] = Color.alpha(pixelColor).toByte()
          pixelCount += 4
        }
      }
    }
    return array.toV8TypedArray(scope, V8Value.UNSIGNED_INT_8_CLAMPED_ARRAY)
  }

  /**
   * Rebuilds a width × height bitmap from RGBA data and draws it at x, y on the GC's canvas.
   */
  private fun putImageData(gc: GC, properties: V8Object) {
    val width = properties.getInteger("width")
    val height = properties.getInteger("height")
    // The data must hold at least width × height × 4 entries, in the same row-major RGBA layout
    // that getImageData produces.
    val imageData = properties.get("data") as V8TypedArray

    val imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    var pixelCount = 0

    for (i in 0 until height) {
      for (j in 0 until width) {
        // Color.argb takes alpha first, so bytes [255, 0, 0, 128] become argb(128, 255, 0, 0), a
        // half-transparent red.
        imageBitmap.setPixel(j, i, Color.argb(imageData.getInteger(pixelCount + 3), imageData.getInteger(pixelCount), imageData.getInteger(pixelCount + 1), imageData.getInteger(pixelCount + 2)))
        pixelCount += 4
      }
    }

    // Nothing is drawn if the GC has no canvas. A fresh Paint draws the bitmap with default
    // settings.
    gc.canvas?.drawBitmap(imageBitmap, properties.getFloat("x"), properties.getFloat("y"), Paint())
  }

  private fun processDrawMethod(gc: GC, properties: V8Object) {
    // Expects an array of five arrays, in the order they are read below.
    val operations = properties.getArray("packedOperations")

    // The op count is the length of the op-code array from the script, not of the buffer returned
    // for it, which can be longer.
    val primitiveList = PrimitiveListImpl(listOf(
      V8ObjectUtils.getTypedArray(operations.getArray(0), V8Value.INTEGER, opCodes) as IntArray,
      V8ObjectUtils.getTypedArray(operations.getArray(1), V8Value.DOUBLE, doubles) as DoubleArray,
      V8ObjectUtils.getTypedArray(operations.getArray(2), V8Value.BOOLEAN, booleans) as BooleanArray,
      V8ObjectUtils.getTypedArray(operations.getArray(3), V8Value.STRING, strings) as Array<*>,
      V8ObjectUtils.getTypedArray(operations.getArray(4), V8Value.INTEGER, ints) as IntArray,
      operations.getArray(0).length()
    ))

    packedOperationProcessor.execute(gc, primitiveList)
    // Called once, after the whole batch has run.
    gc.invalidate()
  }
}
