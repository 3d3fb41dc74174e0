/*
 * Passes the JS "title" string on to the dialog.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import com.eclipsesource.tabris.android.StringProperty

object TitleProperty : StringProperty<TabrisAlertDialog>("title", { title = it })
