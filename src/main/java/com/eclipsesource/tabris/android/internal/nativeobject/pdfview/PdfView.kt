/*
 * RecyclerView that shows a PDF as a vertical list of page images supplied by a PdfViewAdapter.
 * Background, elevation and spacing are stored on the view and pushed into the current adapter,
 * which is then fully rebound. Page width is recomputed from the view width minus horizontal
 * padding. open closes any previous adapter before swapping in the new one, and close detaches it.
 * Pinch gestures go through a ScaleGestureDetector whose listener is the ScalableLayoutManager,
 * and only while zoomable is true.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KProperty

class PdfView(
        context: Context,
        attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * Delegated so that each assignment pushes the value into the adapter and rebinds every page.
     */
    var pageBackground: Int by UpdatePageDelegate(Color.WHITE)
    var pageElevation: Float by UpdatePageDelegate(0f)
    private var pdfViewAdapter: PdfViewAdapter? = null
    private val divider = Divider()

    var spacing = 0
        set(value) {
            field = value
            // DividerItemDecoration leaves a gap of the drawable's intrinsic height below each
            // item, so this sets the space between pages.
            divider.dividerDrawable.intrinsicHeight = value
            updatePageSize()
        }
    var zoomable: Boolean = false
        set(value) {
            field = value
            (layoutManager as? ScalableLayoutManager)?.apply {
                resetLayout()
                requestLayout()
            }
        }

    init {
        // One instance serves as both the detector's scale listener and the layout manager, so
        // gesture callbacks reach the manager that positions the pages.
        ScalableLayoutManager().let {
            addOnItemTouchListener(ScaleListener(ScaleGestureDetector(context, it)))
            // Lets pages scroll into the padding area instead of being clipped at it.
            clipToPadding = false
            layoutManager = it
            setHasFixedSize(true)
            addItemDecoration(divider)
        }
    }

    /**
     * Does nothing before open, so open calls it to hand settings made earlier to the new adapter.
     */
    private fun updatePageAppearance() {
        pdfViewAdapter?.apply {
            this.pageElevation = this@PdfView.pageElevation
            this.pageBackground = this@PdfView.pageBackground
            notifyDataSetChanged()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Only a change in bounds can alter the available width, so unchanged layout passes skip
        // the rebind.
        if (changed) {
            updatePageSize()
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        updatePageSize()
    }

    private fun updatePageSize() {
        // Posted so that width and padding are read after the current pass. Example: width 1080
        // with 16px start and end padding gives pageWidth 1048.
        post {
            this.pdfViewAdapter?.pageWidth = this.width - this.paddingStart - this.paddingEnd
            this.pdfViewAdapter?.notifyDataSetChanged()
        }
    }

    fun open(pdfViewAdapter: PdfViewAdapter) {
        // Closes the previous adapter's renderer before the new adapter takes over.
        closePreviousAdapter()
        this.pdfViewAdapter = pdfViewAdapter
        updatePageAppearance()
        updatePageSize()
        // false keeps the existing views for the new adapter rather than removing and recycling
        // them first.
        swapAdapter(pdfViewAdapter, false)
    }

    fun close() {
        closePreviousAdapter()
        adapter = null
    }

    private fun closePreviousAdapter() {
        this.pdfViewAdapter?.close()
        this.pdfViewAdapter = null
    }

    inner class UpdatePageDelegate<T>(private var value: T) {
        operator fun getValue(pdfView: PdfView, property: KProperty<*>): T {
            return value
        }

        operator fun setValue(pdfView: PdfView, property: KProperty<*>, value: T) {
            this.value = value
            // Every set triggers a full rebind, even when the value is unchanged.
            updatePageAppearance()
        }
    }

    inner class Divider : DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {
        /**
         * Alpha 0 makes the drawable invisible, so the divider only adds space.
         */
        val dividerDrawable = ShapeDrawable().apply {
            intrinsicHeight = spacing
            alpha = 0
        }.also {
            this.setDrawable(it)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
            // The last page gets no offset, so spacing appears only between pages.
            if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                outRect.setEmpty()
            } else {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }

    inner class ScaleListener(private val scaleGestureDetector: ScaleGestureDetector) : RecyclerView.SimpleOnItemTouchListener() {

        override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
            // The event that starts interception is not passed to onTouchEvent, so the second
            // finger's down event is forwarded here for the detector to see the pinch begin.
            if (zoomable && event.pointerCount == 2 && event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                onTouchEvent(recyclerView, event)
            }
            // Claims every two-finger event while zoomable, which keeps the RecyclerView from
            // scrolling during a pinch.
            return zoomable && event.pointerCount == 2
        }

        override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {
            scaleGestureDetector.onTouchEvent(motionEvent)
        }
    }
}
