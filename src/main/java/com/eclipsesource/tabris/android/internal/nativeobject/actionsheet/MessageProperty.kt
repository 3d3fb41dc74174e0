/*
 * A null message leaves the sheet without a message view.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.StringProperty

object MessageProperty : StringProperty<ActionSheet>("message", { message = it })
