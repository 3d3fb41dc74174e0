/*
 * Fires "accept" with the current text on the field's registered object when enter is released in
 * a single-line TextView.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.FocusTarget

/**
 * Sends "accept" with the text when the enter key is released in a single-line input; in a
 * multiline input enter starts a new line.
 */
class AcceptKeyListener(private val scope: ActivityScope) : View.OnKeyListener {

  override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
    // Only ACTION_UP counts, so one press sends one event, not two; the multi-line flag is tested
    // as a bit of inputType, and any view that is not a TextView is skipped.
    if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP && view is TextView
      && view.inputType and InputType.TYPE_TEXT_FLAG_MULTI_LINE == 0) {
      scope.remoteObject((view as? FocusTarget)?.registeredObject)?.notify("accept", "text", view.text.toString())
    }
    // Always false, so the key still reaches the view's own handling after the event is sent.
    return false
  }

}
