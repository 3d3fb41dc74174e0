/*
 * Keeps scale and horizontal offset as its only state. Measuring multiplies each child's normal
 * size by the scale, layout shifts every child left by offsetX, and horizontal scrolling moves
 * offsetX between 0 and the extra width that zooming adds. onScale updates both while keeping the
 * focus point fixed, and resetLayout returns to 1x with no offset.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.view.ScaleGestureDetector
import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Lays the pages out one below the other and zooms them with the pinch gesture it listens to:
 * pages are measured at the scaled size, and pages wider than the view pan sideways. The point
 * under the fingers stays in place while zooming. (LinearLayoutManager does not use the context.)
 */
class ScalableLayoutManager : LinearLayoutManager(null), ScaleGestureDetector.OnScaleGestureListener {

    private var scale = 1f
    private var offsetX = 0

    fun resetLayout() {
        scale = 1f
        offsetX = 0
    }

    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        super.measureChildWithMargins(child, widthUsed, heightUsed)
        // At 1x the normal measure is kept; otherwise a page 400 px wide at scale 1.5 is
        // remeasured to exactly 600 px.
        if (scale != 1f) {
            child.measure(
                MeasureSpec.makeMeasureSpec((child.measuredWidth * scale).roundToInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((child.measuredHeight * scale).roundToInt(), MeasureSpec.EXACTLY)
            )
        }
    }

    override fun layoutDecoratedWithMargins(child: View, left: Int, top: Int, right: Int, bottom: Int) {
        super.layoutDecoratedWithMargins(child, left - offsetX, top, right - offsetX, bottom)
    }

    override fun canScrollHorizontally() = scale > 1f

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // The offset can't leave 0..maxOffsetX, so the consumed amount may be less than dx, which
        // tells RecyclerView that the edge was reached.
        val newOffset = (offsetX + dx).coerceIn(0, maxOffsetX(scale))
        val consumed = newOffset - offsetX
        offsetX = newOffset
        offsetChildrenHorizontal(-consumed)
        return consumed
    }

    /**
     * This is the extra width from zooming: at scale 2 with a content width of 500 px, it is 500
     * px.
     */
    private fun maxOffsetX(scale: Float) = ((scale - 1f) * (width - paddingLeft - paddingRight)).roundToInt()

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val newScale = (scale * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
        val factor = newScale / scale
        // Keeps the content under focusX fixed: offset 0, focus 100 and factor 2 give (0 + 100) *
        // 2 - 100 = 100.
        offsetX = ((offsetX + detector.focusX) * factor - detector.focusX).roundToInt().coerceIn(0, maxOffsetX(newScale))
        scale = newScale
        val first = getChildAt(0)
        if (first != null) {
            // Scales the first child's top about focusY in the same way, then scrolls back to that
            // child at the new offset.
            val top = (getDecoratedTop(first) - detector.focusY) * factor + detector.focusY
            scrollToPositionWithOffset(getPosition(first), top.roundToInt() - paddingTop)
        } else {
            requestLayout()
        }
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector) = true

    override fun onScaleEnd(detector: ScaleGestureDetector) {}

    private companion object {
        const val MAX_SCALE = 3f
    }
}
