/*
 * Maps script calls on "tabris.Printer" objects to native printing. create builds a Printer around
 * the system print manager, and call routes the "print" method to an extension that reads both
 * callbacks, the job name, the content type and the data bytes. The content type picks a PDF or
 * image adapter, and unsupported types end with an error callback and no print job.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.print.PrintDocumentAdapter
import android.print.PrintManager
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.asByteBuffer
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

internal open class PrinterHandler(private val scope: Scope) : ObjectHandler<Printer> {

    override val type = "tabris.Printer"

    override fun create(id: String, properties: V8Object): Printer =
            Printer(scope, TabrisPrintService(ContextCompat.getSystemService(scope.context, PrintManager::class.java)!!))

    override fun call(printer: Printer, method: String, properties: V8Object): Unit? = when (method) {
        "print" -> printer.print(properties)
        else -> null
    }

    private fun Printer.print(properties: V8Object) {
        val (onResult, onError) = scope.bridge.entangle {
            // The cast to a non-null V8Function throws when either callback is missing.
            arrayOf("onResult", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
        }
        val jobName = getJobName(properties)
        val adapter = createAdapter(properties, jobName, onError)
        // A null adapter means onError has already been called, so no job is started.
        if (adapter != null) {
            print(jobName, adapter, onResult, onError)
        }
    }

    private fun createAdapter(properties: V8Object, fileName: String, onError: V8Function): PrintDocumentAdapter? {
        val options = properties.getObjectOrNull("options")
        // The value is trimmed and defaults to PDF, so " image/png " picks the image adapter.
        val contentType = options?.getStringOrNull("contentType")?.trim() ?: "application/pdf"
        val data = properties.getArrayBuffer("data").toByteArray()
        return when {
            // Requires an exact match, so a type with parameters such as "application/pdf; v=1"
            // falls to the unsupported branch.
            contentType == "application/pdf" ->
                PdfPrintDocumentAdapter(scope, fileName, data.asByteBuffer(), onError)
            contentType.startsWith("image/") ->
                ImagePrintDocumentAdapter(scope, fileName, data, onError)
            else -> {
                onError.callAndClose(scope, "Printing does not support contentType $contentType")
                null
            }
        }
    }

    /**
     * An options.jobName wins; otherwise the app's name from its resources is used.
     */
    private fun getJobName(properties: V8Object) =
            properties.getObjectOrNull("options")?.getStringOrNull("jobName")
                    ?: scope.context.getString(ThemeUtil.getAppNameResId(scope.context))
}
