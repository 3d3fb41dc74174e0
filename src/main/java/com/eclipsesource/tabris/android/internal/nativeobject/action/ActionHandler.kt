/*
 * Maps the JS Action type to Action objects; placement is matched ignoring case, and anything
 * unrecognized, null included, gives DEFAULT, so "Overflow" gives OVERFLOW.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.action

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.v8.V8Object

class ActionHandler(private val scope: ActivityScope) : ObjectHandler<Action> {

  override val type = "tabris.Action"

  override val properties: List<Property<*, *>> = listOf(
    StringProperty<Action>("title") { title = it },
    CallbackProperty<Action, Any>("image", { image = ImageMapper(scope)(it) }),
    // "default", "overflow" or "navigation"
    StringProperty<Action>("placement") { value ->
      placement = Action.Placement.entries.find { it.name.equals(value, ignoreCase = true) } ?: Action.Placement.DEFAULT
    }
  )

  /**
   * Properties are applied afterwards, so a new Action starts with DEFAULT placement and no title
   * or image.
   */
  override fun create(id: String, properties: V8Object) = Action(scope)

}
