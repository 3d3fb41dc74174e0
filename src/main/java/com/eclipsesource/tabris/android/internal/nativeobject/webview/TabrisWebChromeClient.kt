/*
 * Connects browser-side events of a TabrisWebView to native UI and to the view's remote object.
 * Console errors fire "evaluationFailed", while JavaScript alerts and confirms become AlertDialogs
 * whose buttons or cancellation settle the JsResult. File chooser requests launch a coroutine that
 * opens a picker and passes the chosen URIs back through the callback. Each handler returns true
 * to claim the event. Dialogs are built through an overridable builder factory.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webview

import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.toolkit.util.Quantity
import com.eclipsesource.tabris.android.internal.toolkit.util.mergeMimeTypes
import com.eclipsesource.tabris.android.internal.toolkit.util.openFile

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

open class TabrisWebChromeClient(private val scope: ActivityScope, private val tabrisWebView: TabrisWebView) : WebChromeClient() {

  /**
   * Only ERROR-level messages notify, but true is returned for every level, so all messages count
   * as handled.
   */
  override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
    if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
      scope.remoteObject(tabrisWebView)?.notify("evaluationFailed")
    }
    return true
  }

  override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
    // The dialog settles the JsResult later, so true is returned at once.
    return createNeutralDialog(url, message, result).show().let { true }
  }

  /**
   * Confirm adds Cancel to the OK button, and cancel and back both report false to the page.
   */
  override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
    return createNeutralDialog(url, message, result).apply {
      setNegativeButton(android.R.string.cancel) { _, _ -> result.cancel() }
    }.show().let { true }
  }

  private fun createNeutralDialog(url: String, message: String, result: JsResult): AlertDialog.Builder {
    return createAlertDialogBuilder()
      .setTitle(url.substringAfter("http://").substringAfter("https://"))
      .setMessage(message)
      .setNeutralButton(android.R.string.ok) { _, _ -> result.confirm() }
      // Back or a touch outside cancels the dialog, which cancels the result.
      .setOnCancelListener { result.cancel() }
  }

  /**
   * Subclasses can return a differently themed or configured builder.
   */
  @Suppress("MemberVisibilityCanBePrivate") // for client override
  protected open fun createAlertDialogBuilder() = AlertDialog.Builder(scope.activity)

  override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
    // A failure inside the coroutine answers the callback with null.
    scope.coroutineScope(webView)?.launch(CoroutineExceptionHandler { _, _ ->
      filePathCallback.onReceiveValue(null)
    }) {
      val mimeType = mergeMimeTypes(fileChooserParams.acceptTypes.asList())?.takeIf { it.isNotBlank() } ?: "*/*"
      // Only MODE_OPEN_MULTIPLE allows several files, and every other mode picks one.
      val quantity = if (fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE) Quantity.MULTIPLE else Quantity.SINGLE
      val uris = openFile(scope.activity, mimeType, quantity)
      filePathCallback.onReceiveValue(uris.toTypedArray())
    }
    return true
  }
}
