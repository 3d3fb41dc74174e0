/*
 * Turns pinch zooming on or off; an unset value means off.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import com.eclipsesource.tabris.android.BooleanProperty

object ZoomEnabledProperty : BooleanProperty<PdfView>("zoomEnabled", {
    zoomable = it ?: false
})
