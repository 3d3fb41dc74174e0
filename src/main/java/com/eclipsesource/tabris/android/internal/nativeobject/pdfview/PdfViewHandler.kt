/*
 * Registers the native "tabris.PdfView" type. It adds the PDF-specific properties to the inherited
 * view properties, inflates the view from the pdf_view layout, and closes the open document when
 * the view is destroyed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

class PdfViewHandler(private val scope: ActivityScope) : ViewHandler<PdfView>(scope) {

    override val type = "tabris.PdfView"

    /**
     * Built once on first access; SrcProperty is the only entry that takes the scope.
     */
    override val properties: List<Property<*, *>> by lazy {
        super.properties + listOf(
                PageBackgroundProperty,
                PageElevationProperty,
                SpacingProperty,
                SrcProperty(scope),
                ZoomEnabledProperty
        )
    }

    override fun create(id: String, properties: V8Object): PdfView {
        return scope.activity.layoutInflater.inflate(R.layout.pdf_view, null) as PdfView
    }

    override fun destroy(pdfView: PdfView) {
        super.destroy(pdfView)
        // Runs after the base destroy and releases the renderer and executor through the adapter's
        // close.
        pdfView.close()
    }
}
