/*
 * A text view that shows its text either plain or parsed as markup, and keeps the raw text so that
 * toggling markupEnabled re-renders it. When markup yields text and links are clickable, link taps
 * are sent to the view's remote object as a tapLink event. Touches are consumed only while a link
 * is pressed or a ripple foreground is set.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.graphics.drawable.RippleDrawable
import android.text.Spannable
import android.text.SpannedString
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.FocusTarget
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.google.android.material.textview.MaterialTextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod

open class TabrisTextView(val scope: ActivityScope) : MaterialTextView(scope.activity), FocusTarget {

  override var keepFocus: Boolean = false
  override val registeredObject: View? = null
  /**
   * This is the raw value last passed to setTextWithMarkup, kept so that a change of markupEnabled
   * can redo the rendering.
   */
  private var originalText: CharSequence? = null
  var markupEnabled = false
    set(value) {
      field = value
      setTextWithMarkup(originalText)
    }

  init {
    gravity = Gravity.CENTER_VERTICAL
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(unconstrainWidthSpec(widthMeasureSpec),
      unconstrainHeightSpec(heightMeasureSpec))
  }

  open fun setTextWithMarkup(charSequence: CharSequence?) {
    originalText = charSequence
    if (markupEnabled) {
      setText(enableMarkup(charSequence), TextView.BufferType.SPANNABLE)
    } else {
      text = charSequence ?: ""
    }
  }

  /**
   * Only a String is parsed; any other CharSequence, including null or text that is already
   * spanned, renders as empty.
   */
  private fun enableMarkup(text: CharSequence?) =
    (if (text is String) text.processMarkup(scope) else SpannedString(""))
      .also {
        if (linksClickable && it.isNotEmpty()) {
          movementMethod = BetterLinkMovementMethod.newInstance().setOnLinkClickListener { textView, url ->
            scope.remoteObject(textView)?.notify("tapLink", "url", url)
            true
          }
        }
      }

  /**
   * Returns false unless a ripple needs the gesture or the link highlight span is attached to the
   * text, so other touches reach the parents.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    super.onTouchEvent(event)
    return if (foreground is RippleDrawable) {
      true
    } else {
      (movementMethod is BetterLinkMovementMethod) && (getTag(R.id.bettermovementmethod_highlight_background_span)?.let {
        (text as? Spannable)?.getSpanStart(it) ?: -1
      }
              ?: -1) >= 0
    }
  }

}
