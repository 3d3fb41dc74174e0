/*
 * Builds one Action from a JS object, passing the image through ImageMapper and matching style
 * ignoring case, so "Destructive" also gives DESTRUCTIVE and a missing style gives DEFAULT.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.action.ImageMapper
import com.eclipsesource.v8.V8Object

/**
 * Reads one JS action {title, image, style}; a "destructive" style shows in red, any other as default.
 */
class ActionMapper(private val scope: Scope) : (V8Object) -> Action {

  /**
   * A new ImageMapper is made for each action.
   */
  override fun invoke(action: V8Object) = Action(
    action.getStringOrNull("title"),
    ImageMapper(scope)(action.getOrNull("image")),
    Action.Style.entries.find { it.name.equals(action.getStringOrNull("style"), ignoreCase = true) } ?: Action.Style.DEFAULT
  )

}
