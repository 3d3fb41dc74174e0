/*
 * Replaces an action sheet's actions with one Action per array element, mapped by ActionMapper,
 * and a null array clears them to an empty list.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.asSequence
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

internal class ActionsPropertySetter(private val scope: Scope) : (ActionSheet, V8Array?) -> Unit {

  override fun invoke(target: ActionSheet, value: V8Array?) {
    target.actions = value?.asSequence<V8Object>()
      ?.map(ActionMapper(scope))
      ?.toList()
      ?: emptyList()
  }

}
