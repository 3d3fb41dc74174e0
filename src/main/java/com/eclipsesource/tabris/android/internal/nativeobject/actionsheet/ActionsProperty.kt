/*
 * Binds the JS "actions" array to the sheet through ActionsPropertySetter.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ArrayProperty

class ActionsProperty(scope: Scope) : V8ArrayProperty<ActionSheet>("actions", ActionsPropertySetter(scope))
