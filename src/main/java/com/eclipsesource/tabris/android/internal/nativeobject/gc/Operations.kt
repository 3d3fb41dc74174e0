/*
 * Holds the id-to-name table for packed draw calls, plus helpers that turn packed color tuples
 * into Android color ints. An id is its operation's position plus one, so the list order is part
 * of the packed format: moving an entry changes the id of every entry after it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Color

/**
 * The operations a packed draw call names by id: id n is OPERATIONS[n - 1]. The JS side packs
 * each operation's values in the order of its layout (GcOperation.parameters), slot 0 being the
 * operation itself: beginPath, closePath, save, restore, stroke, fill: none; strokeRect, fillRect,
 * rect, clearRect (x, y, width, height) and createLinearGradient (x0, y0, x1, y1): D D D D;
 * addColorStop: I (offset in percent) [I I I I] (r, g, b, a); fillStyle, strokeStyle: [I I I I];
 * globalAlpha, lineWidth, rotate (radians): D; lineCap, lineJoin, textAlign, textBaseline: S;
 * font: S (families, comma separated) D (size) I (weight 100..900) B (italic); quadraticCurveTo:
 * D D D D; bezierCurveTo: 6 D;
 * ellipse: x, y, radiusX, radiusY, rotation, startAngle, endAngle as D, anticlockwise B;
 * moveTo, lineTo, translate, scale: D D; drawImage: S (ImageBitmap id) sx sy sWidth sHeight
 * dx dy dWidth dHeight as D; fillText, strokeText: S D D (text, x, y);
 * arc: x, y, radius, startAngle, endAngle as D, anticlockwise B.
 */
val OPERATIONS = listOf(
  "beginPath", "closePath", "save", "restore", "stroke", "strokeRect", "fill", "fillRect",
  "createLinearGradient", "addColorStop", "fillStyle", "strokeStyle", "globalAlpha", "lineWidth",
  "lineCap", "lineJoin", "font", "textBaseline", "textAlign", "rect", "quadraticCurveTo",
  "bezierCurveTo", "ellipse", "moveTo", "lineTo", "drawImage", "fillText", "strokeText", "arc",
  "clearRect", "rotate", "translate", "scale"
)

/**
 * Reads every element as an integer, so a nested color list such as [255, 0, 0, 128] becomes a
 * List<Int> of four values.
 */
fun PrimitiveList.toIntegerList(): List<Int> = (0 until size()).map { getAsInteger(it) }

/**
 * [r, g, b] (opaque) or [r, g, b, a], each in 0..255, as an ARGB color.
 */
fun List<Int>.colorTupleToInt(): Int {
  // [255, 0, 0] becomes opaque red 0xFFFF0000, and [0, 0, 0, 0] becomes transparent black. Two
  // values, or a value of 256, throw IllegalArgumentException.
  require(size in 3..4 && all { it in 0..255 }) { "Color tuple must hold 3 or 4 values in [0-255] but is $this" }
  // A missing fourth value defaults to 255, which is fully opaque.
  return Color.argb(getOrElse(3) { 255 }, this[0], this[1], this[2])
}
