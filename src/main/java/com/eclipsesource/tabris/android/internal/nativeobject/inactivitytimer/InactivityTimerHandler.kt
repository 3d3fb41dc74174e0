/*
 * Creates inactivity timers for the JS type and forwards its start and cancel calls to the timer.
 * The delay is the only property, and any other method name returns null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

class InactivityTimerHandler(private val scope: ActivityScope) : ObjectHandler<InactivityTimer> {

  override val type = "tabris.InactivityTimer"

  override val properties: List<Property<*, *>> = listOf(DelayProperty)

  /**
   * Creation uses neither the id nor the properties; the delay arrives through the property.
   */
  override fun create(id: String, properties: V8Object) = InactivityTimer(scope)

  override fun call(nativeObject: InactivityTimer, method: String, properties: V8Object) = when (method) {
    "start" -> nativeObject.start()
    "cancel" -> nativeObject.cancel()
    else -> null
  }

  override fun destroy(nativeObject: InactivityTimer) = nativeObject.destroy()

}
