package com.eclipsesource.tabris.android.internal.nativeobject.webview

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.HttpAuthHandler
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import androidx.appcompat.app.AlertDialog
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewTest {

  @Test
  fun loadsPagesWithHeadersAndExchangesEventsScriptsAndMessages() {
    val activity = TestApp.start(
      "var log = []; var w = tabris.create('tabris.WebView', {headers: {Authorization: 'Basic YW5uOnNlY3JldA==', 'X-Id': '7'}," +
        " initScript: 'init()'});" +
        "['load', 'navigate', 'evaluationSucceeded', 'message', 'download'].forEach(function(e) {" +
        " tabris.on(w, e, function(a) { log.push(e + ' ' + JSON.stringify(a)); }); });"
    )
    val webView = webView(activity)
    val shadow = shadowOf(webView)
    shadow.performSuccessfulPageLoadClientCallbacks()
    activity.eval("tabris.nativeBridge.set(w, {url: 'https://example.com/'})")
    idle()
    shadow.performNoPageLoadClientCallbacks()
    assertEquals("https://example.com/", shadow.lastLoadedUrl)
    assertEquals(mapOf("Authorization" to "Basic YW5uOnNlY3JldA==", "X-Id" to "7"), shadow.lastAdditionalHttpHeaders)
    assertEquals("ann:secret", authenticate(webView))
    assertEquals("init()", shadow.lastEvaluatedJavascript)
    shadow.webViewClient.shouldOverrideUrlLoading(webView, request("https://example.com/next"))
    activity.eval("tabris.nativeBridge.call(w, 'executeScript', {script: '1 + 1;'})")
    assertEquals("javascript:tabrisScriptResult.setResult(1 + 1);", shadow.lastLoadedUrl)
    (shadow.getJavascriptInterface("tabrisScriptResult") as ScriptResultJsInterface).setResult("2")
    idle()
    activity.eval("tabris.nativeBridge.call(w, 'postMessage', {data: 'say \"hi\"', origin: '*'})")
    assertEquals("""javascript:window.postMessage("say \"hi\"", "*");""", shadow.lastLoadedUrl)
    (shadow.getJavascriptInterface("parent") as WindowJsInterface).postMessage("pong", "https://example.com")
    idle()
    shadow.downloadListener.onDownloadStart("https://example.com/a.pdf", "agent", "attachment", "application/pdf", 3)
    assertEquals(
      listOf(
        """load {"url":"https://example.com/","success":true}""",
        """navigate {"url":"https://example.com/next"}""",
        """evaluationSucceeded {"result":"2"}""",
        """message {"data":"pong","origin":"https://example.com"}""",
        """download {"url":"https://example.com/a.pdf","mimeType":"application/pdf","contentDisposition":"attachment","contentLength":3}"""
      ).toString(),
      activity.eval("'[' + log.join(', ') + ']'")
    )

    activity.eval("tabris.nativeBridge.set(w, {html: '<p>hi</p>'})")
    assertEquals("<p>hi</p>", shadow.lastLoadDataWithBaseURL.data)
    val result = JsResult {}
    webView.webChromeClient!!.onJsConfirm(webView, "https://example.com/", "Sure?", result)
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    idle()
    assertTrue(shadowOf(result).wasCancelled())
    val alert = JsResult {}
    webView.webChromeClient!!.onJsAlert(webView, "https://example.com/", "Hi", alert)
    ShadowDialog.getLatestDialog().cancel()
    idle()
    assertTrue(shadowOf(alert).wasCancelled())
    activity.eval("tabris.nativeBridge.set(w, {url: 'https://example.com/b', headers: {'X-Client': 'bar'}})")
    assertEquals(mapOf("X-Client" to "bar"), shadow.lastAdditionalHttpHeaders)
  }

  @Test
  fun onlyAnAuthorizationHeaderOfSchemeAndUserColonPasswordBecomesCredentials() {
    val activity = TestApp.start(
      "var w = tabris.create('tabris.WebView'); var errors = [];" +
        "function headers(h) { try { tabris.nativeBridge.set(w, {headers: h}); } catch (e) { errors.push(e.message); } }" +
        // u:p under any scheme, a lowercase key is no Authorization, then no space, then a password with ':'
        "headers({Authorization: 'Digest dTpw'}); headers({authorization: 'Basic YTpi'});" +
        "headers({Authorization: 'Basic'}); headers({Authorization: 'Basic YTpiOmM='});"
    )
    assertEquals(
      "Authorization header must be of the form 'Basic username:password'|Credentials must be in the form of username:password.",
      activity.eval("errors.join('|')")
    )
    assertEquals(mapOf("Authorization" to "Basic YTpiOmM="), webView(activity).headers)
    assertEquals("u:p", authenticate(webView(activity)))
  }

  @Test
  fun opensFileChooserForAcceptedFileExtensions() {
    val activity = TestApp.start("var w = tabris.create('tabris.WebView');")
    val webView = webView(activity)
    webView.webChromeClient!!.onShowFileChooser(webView, ValueCallback {}, object : WebChromeClient.FileChooserParams() {
      override fun getMode() = MODE_OPEN
      override fun getAcceptTypes() = arrayOf(".pdf", ".txt")
      override fun isCaptureEnabled() = false
      override fun getTitle(): CharSequence? = null
      override fun getFilenameHint(): String? = null
      override fun createIntent(): Intent? = null
    })
    idle()
    assertEquals("*/*", shadowOf(activity).nextStartedActivityForResult.intent.type)
  }

  private fun webView(activity: TabrisActivity) =
    activity.scope.objectRegistry.registryById[activity.eval("w")]!!.nativeObject as TabrisWebView

  private fun authenticate(webView: TabrisWebView): String? {
    var credentials: String? = null
    shadowOf(webView).webViewClient.onReceivedHttpAuthRequest(webView, object : HttpAuthHandler() {
      override fun proceed(username: String, password: String) {
        credentials = "$username:$password"
      }
    }, "example.com", "realm")
    return credentials
  }

  private fun request(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
  }

}
