/*
 * Passes the JS "message" string on to the dialog.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import com.eclipsesource.tabris.android.StringProperty

object MessageProperty : StringProperty<TabrisAlertDialog>("message", { message = it })
