/*
 * A null title leaves the sheet without a title view.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.StringProperty

object TitleProperty : StringProperty<ActionSheet>("title", { title = it })
