/*
 * Chooses the IME action that the keyboard's enter key shows for a TextInput.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.view.inputmethod.EditorInfo
import com.eclipsesource.tabris.android.StringProperty

/**
 * The action of the keyboard's enter key: "default", "done", "next", "send", "search" or "go".
 */
object EnterKeyTypeProperty : StringProperty<InputLayout>("enterKeyType", {
  /**
   * Null, "default" and unknown names give IME_ACTION_UNSPECIFIED, which leaves the choice of
   * action to the keyboard.
   */
  textInput.setEnterKeyAction(when (it) {
    "done" -> EditorInfo.IME_ACTION_DONE
    "next" -> EditorInfo.IME_ACTION_NEXT
    "send" -> EditorInfo.IME_ACTION_SEND
    "search" -> EditorInfo.IME_ACTION_SEARCH
    "go" -> EditorInfo.IME_ACTION_GO
    else -> EditorInfo.IME_ACTION_UNSPECIFIED
  })
})
