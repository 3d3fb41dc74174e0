/*
 * Starts Android print jobs and reports their outcome to script callbacks. print hands the adapter
 * to the print service with monochrome color mode, then a task on the scheduled executor polls the
 * job state every 500 ms. Once the job is completed, failed or canceled, the matching callback is
 * invoked asynchronously and polling for that job stops. All jobs of one Printer share the same
 * single-threaded executor by default.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJobInfo.STATE_CANCELED
import android.print.PrintJobInfo.STATE_COMPLETED
import android.print.PrintJobInfo.STATE_FAILED
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAsyncAndClose
import com.eclipsesource.v8.V8Function
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal open class Printer(private val scope: Scope,
                            private val printService: TabrisPrintService,
                            private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()) {

    open fun print(jobName: String, adapter: PrintDocumentAdapter, onResult: V8Function, onError: V8Function) {
        val printAttributes = PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .build()
        val printJob = printService.print(jobName, adapter, printAttributes)
        monitorPrintJob(printJob, onResult, onError)
    }

    // Polls the print job state until it reaches a final state
    private fun monitorPrintJob(printJob: TabrisPrintJob, onResult: V8Function, onError: V8Function) {
        var future: ScheduledFuture<*>? = null
        // The first poll runs at once; any state other than the three final ones leaves the task
        // running until the next tick.
        future = executor.scheduleAtFixedRate({
            when (printJob.state) {
                STATE_COMPLETED -> callAndCancel(future, onResult, "completed")
                STATE_FAILED -> callAndCancel(future, onError, "Printing failed")
                // A canceled job counts as a result, not an error, so the script sees it through
                // onResult.
                STATE_CANCELED -> callAndCancel(future, onResult, "canceled")
            }
        }, 0, 500, TimeUnit.MILLISECONDS)
    }

    private fun callAndCancel(future: ScheduledFuture<*>?, function: V8Function, message: String?) {
        // Cancelling this job's own future stops its polls, so each job's callback fires once.
        future?.cancel(true)
        function.callAsyncAndClose(scope, message)
    }
}
