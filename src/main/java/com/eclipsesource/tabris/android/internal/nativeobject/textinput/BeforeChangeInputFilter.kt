/*
 * Lets script code veto a user's edit of a TextInput before it lands: the filter rebuilds the
 * would-be text, sends both versions in "beforeTextChange" and cancels the edit when the listener
 * answers false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.InputFilter
import android.text.Spanned
import com.eclipsesource.tabris.android.ActivityScope

/**
 * Sends "beforeTextChange" with oldValue and newValue before a change of the user is applied. A
 * listener that returns false rejects the change.
 */
class BeforeChangeInputFilter(private val scope: ActivityScope, private val inputLayout: InputLayout) : InputFilter {

  override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
    // Changes made from code skip the event; returning null accepts the edit as it is.
    if (inputLayout.textInput.programmaticChange) return null
    val oldValue = dest.toString()
    // For example old "abc" with dstart 1, dend 2 and source "X" gives "aXc".
    val newValue = oldValue.replaceRange(dstart, dend, source.subSequence(start, end))
    // Edits that leave the text as it was, such as retyping the same character over itself, send
    // no event.
    if (newValue == oldValue) return null
    // Only a result of exactly false rejects; null, including when there is no remote object, and
    // any other value let the edit through.
    val result = scope.remoteObject(inputLayout)
      ?.notify("beforeTextChange", mapOf("oldValue" to oldValue, "newValue" to newValue))
    // Keeping the replaced part as it was leaves the text unchanged. Plain text adds no spans, so
    // a rejected insertion is no change at all.
    return if (result == false) dest.subSequence(dstart, dend).toString() else null
  }

}
