/*
 * Maps "pageElevation" onto PdfView.pageElevation, converting the number with toPixel against the
 * view and using 0 when the value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.internal.ktx.toPixel

object PageElevationProperty : CallbackProperty<PdfView, Float>("pageElevation", {
    pageElevation = it?.toPixel(this) ?: 0f
})
