/*
 * Converts the value with toPixel and rounds it to whole pixels before storing it as the view's
 * spacing.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import kotlin.math.roundToInt

/**
 * The gap between pages in dip; null means none.
 */
object SpacingProperty : CallbackProperty<PdfView, Float>("spacing", {
    spacing = (it ?: 0f).toPixel(this).roundToInt()
})
