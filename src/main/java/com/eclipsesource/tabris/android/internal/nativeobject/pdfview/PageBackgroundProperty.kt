/*
 * Maps the "pageBackground" property onto PdfView.pageBackground, converting the V8Array with
 * toColorInt and falling back to white when the value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.graphics.Color
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Array

object PageBackgroundProperty : CallbackProperty<PdfView, V8Array>("pageBackground", {
    pageBackground = it?.toColorInt() ?: Color.WHITE
})
