package com.eclipsesource.tabris.android.internal.ktx

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8Function
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A failure in the block reaches onError with its message, or toString() when there is none.
 */
fun CoroutineScope.launchWithExceptionHandler(scope: Scope, onError: V8Function, block: suspend CoroutineScope.() -> Unit): Job =
  launch(CoroutineExceptionHandler { _, throwable ->
    onError.callAsyncAndClose(scope, throwable.message ?: throwable.toString())
  }, block = block)
