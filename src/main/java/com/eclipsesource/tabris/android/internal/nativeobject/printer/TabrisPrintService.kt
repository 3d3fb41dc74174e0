/*
 * Starts print jobs through the PrintManager it is given: print hands over the job name, document
 * adapter and attributes, and wraps the returned job in a TabrisPrintJob.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager

/**
 * Hands print jobs to the system's PrintManager.
 */
internal open class TabrisPrintService(private val printManager: PrintManager) {

  open fun print(jobName: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes): TabrisPrintJob =
    TabrisPrintJob(printManager.print(jobName, adapter, attributes))

}
