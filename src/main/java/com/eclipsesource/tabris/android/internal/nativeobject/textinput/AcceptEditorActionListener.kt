/*
 * Fires "accept" with the current text on the field's registered object when an editor action
 * arrives without a key event.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.view.KeyEvent
import android.widget.TextView
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.FocusTarget

/**
 * Sends "accept" with the text when the keyboard's action key is pressed. Enter keys come with a
 * key event and are left to AcceptKeyListener. The action itself (next, done, ...) still happens.
 */
class AcceptEditorActionListener(private val scope: ActivityScope) : TextView.OnEditorActionListener {

  override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
    if (event == null) {
      // The remote object comes from the view's registeredObject as a FocusTarget; a view that is
      // not a FocusTarget passes null to remoteObject.
      scope.remoteObject((view as? FocusTarget)?.registeredObject)?.notify("accept", "text", view.text.toString())
    }
    return false
  }

}
