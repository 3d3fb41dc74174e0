/*
 * Restarts the scope's inactivity timers whenever the text of a TextInput changes, counting typing
 * as user activity.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.Editable
import android.text.TextWatcher
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer.InactivityTimer

/**
 * Typing on a soft keyboard reaches the activity as no key event: each text change restarts the
 * running InactivityTimers of the scope instead.
 */
class InactivityTimerTextWatcher(private val scope: ActivityScope) : TextWatcher {

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

  override fun afterTextChanged(s: Editable?) {
    // Scans every native object in the registry on each change and restarts only those that are
    // InactivityTimers; the other two callbacks do nothing.
    scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<InactivityTimer>().forEach { it.restart() }
  }

}
