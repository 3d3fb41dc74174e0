/*
 * Sends requests from JS to a MockWebServer or to the app's assets and compares the sequence of
 * events that each request produces. The SEND script logs every event of a request under its name
 * as a short string. The send extension waits for a final state and joins the events with '|', so
 * each result reads like "headers 200 OK|loading|finished body". The server hands out queued
 * responses in order, one per request, so each test enqueues them before sending, and tearDown
 * stops the server after every test.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import okio.GzipSink
import okio.buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * send(name, props) sends a request and keeps its events in log[name]: each stateChanged state
 * with code, message, header x-test and response (an ArrayBuffer as a list of its bytes) and
 * "progress" for each downloadProgress.
 */
private const val SEND = """
  var log = {};
  function send(name, props) {
    var id = tabris.create('tabris.HttpRequest');
    var events = log[name] = [];
    tabris.on(id, 'stateChanged', function(e) {
      var r = e.response instanceof ArrayBuffer ? Array.from(new Uint8Array(e.response)).join(',') : e.response;
      var h = e.headers && e.headers['x-test'] ? ' x-test=' + e.headers['x-test'] : '';
      events.push(e.state + (e.code ? ' ' + e.code + ' ' + e.message : '') + h + (r != null ? ' ' + r : ''));
    });
    tabris.on(id, 'downloadProgress', function(e) {
      if (events.indexOf('progress') < 0) events.push('progress');
    });
    tabris.nativeBridge.call(id, 'send', props);
    return id;
  }
  function done(name) {
    return /finished|error|timeout|aborted/.test(log[name].join());
  }
"""

/**
 * Runs the main looper until the JS condition holds, at most 10 s.
 */
internal fun TabrisActivity.await(condition: String) {
  // Waits by wall clock. On timeout it returns without an error, and the caller's assertion then
  // fails on the incomplete log.
  val end = System.currentTimeMillis() + 10000
  while (eval(condition) != true && System.currentTimeMillis() < end) {
    // The sleep lets work outside the main looper progress, and idle then runs whatever that work
    // has posted; the loop stops as soon as the JS condition is true.
    idle(10)
    Thread.sleep(10)
  }
}

@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {

  private val server = MockWebServer()

  @After
  fun tearDown() = server.shutdown()

  /**
   * Waiting on done(name) keeps sends from overlapping. Each name must be unique, because send
   * replaces log[name].
   */
  private fun TabrisActivity.send(name: String, props: String): String {
    eval("send('$name', $props)")
    await("done('$name')")
    return eval("log['$name'].join('|')") as String
  }

  @Test
  fun getsTextWithHeadersStrippingBomAndUnpackingGzip() {
    server.enqueue(MockResponse().setBody("\uFEFFhällo").addHeader("X-Test", "a"))
    // The gzip-compressed body must arrive unpacked as "packed" when the request asks for gzip
    // itself.
    val gzip = Buffer().also { GzipSink(it).buffer().use { sink -> sink.writeUtf8("packed") } }
    server.enqueue(MockResponse().setBody(gzip).addHeader("Content-Encoding", "gzip"))
    val activity = TestApp.start(SEND)
    val url = server.url("/text")

    val text = activity.send("get", "{method: 'GET', url: '$url'}")
    val gzipped = activity.send("gzip", "{method: 'GET', url: '$url', headers: {'Accept-Encoding': 'gzip'}}")

    assertEquals("headers 200 OK x-test=a|loading|finished hällo", text)
    assertEquals("headers 200 OK|loading|finished packed", gzipped)
  }

  @Test
  fun postsStringAndArrayBufferBodiesWithHeaders() {
    server.enqueue(MockResponse())
    server.enqueue(MockResponse())
    val activity = TestApp.start(SEND)
    val url = server.url("/post")

    activity.send("text", "{method: 'POST', url: '$url', data: 'häy', headers: {'X-Token': 't1'}}")
    activity.send("bytes", "{method: 'PUT', url: '$url', data: new Uint8Array([0, 255, 7]).buffer}")

    // takeRequest returns the requests in arrival order, which matches the order of the two sends.
    val text = server.takeRequest()
    assertEquals("POST häy t1", "${text.method} ${text.body.readUtf8()} ${text.getHeader("X-Token")}")
    val bytes = server.takeRequest()
    // Kotlin bytes are signed, so the 255 that was sent reads back as -1.
    assertEquals("PUT [0, -1, 7]", "${bytes.method} ${bytes.body.readByteArray().toList()}")
  }

  @Test
  fun receivesArrayBufferWithProgress() {
    // 60000 bytes repeating 0..250, throttled to 10000 bytes per 150 ms, take about 0.9 s, so
    // downloadProgress fires before the end; the log records 'progress' only once.
    val body = ByteArray(60000) { (it % 251).toByte() }
    server.enqueue(MockResponse().setBody(Buffer().write(body)).throttleBody(10000, 150, TimeUnit.MILLISECONDS))
    // A chunked body in 2-byte chunks; its expected log has no progress entry, and the byte -2
    // reads back as 254.
    server.enqueue(MockResponse().setChunkedBody(Buffer().write(byteArrayOf(1, -2, 3)), 2))
    val activity = TestApp.start(SEND)
    val url = server.url("/bytes")

    val sized = activity.send("sized", "{method: 'GET', url: '$url', responseType: 'arraybuffer'}")
    val chunked = activity.send("chunked", "{method: 'GET', url: '$url', responseType: 'arraybuffer'}")

    // Masks each signed byte to 0..255, the way Uint8Array shows it on the JS side.
    val expected = body.joinToString(",") { (it.toInt() and 0xff).toString() }
    assertEquals("headers 200 OK|loading|progress|finished $expected", sized)
    assertEquals("headers 200 OK|loading|finished 1,254,3", chunked)
  }

  @Test
  fun endsInTimeoutAbortedOrError() {
    // The 3 s header delay is much longer than the 300 ms timeout; the second slow response is
    // there for the aborted request.
    server.enqueue(MockResponse().setHeadersDelay(3, TimeUnit.SECONDS))
    server.enqueue(MockResponse().setHeadersDelay(3, TimeUnit.SECONDS))
    val activity = TestApp.start(SEND)
    val url = server.url("/slow")
    // A server started and at once shut down gives a URL with nothing listening behind it, so
    // connecting fails.
    val closed = MockWebServer().apply { start(); shutdown() }.url("/")

    val timedOut = activity.send("timeout", "{method: 'GET', url: '$url', timeout: 300}")
    // abort runs in the same eval right after send, before any response can arrive.
    activity.eval("var id = send('abort', {method: 'GET', url: '$url'}); tabris.nativeBridge.call(id, 'abort', {})")
    activity.await("done('abort')")
    val refused = activity.send("refused", "{method: 'GET', url: '$closed'}")
    // The space in the host makes the URL invalid; the log is exactly 'error' with no code or
    // message.
    val malformed = activity.send("malformed", "{method: 'GET', url: 'http://exa mple.com/'}")

    assertEquals("timeout", timedOut)
    assertEquals("aborted", activity.eval("log.abort[0]"))
    assertEquals("error", refused.substringBefore(' '))
    assertEquals("error", malformed)
  }

  @Test
  fun servesRelativeAndAssetUrlsFromTheAppsAssets() {
    // Built without TestApp; as the expected package.json content shows, a relative URL then
    // resolves against the assets' www/app folder.
    val activity = Robolectric.buildActivity(TabrisActivity::class.java).setup().get()
    activity.eval(SEND)

    val relative = activity.send("relative", "{method: 'GET', url: 'package.json'}")
    val missing = activity.send("missing", "{method: 'GET', url: 'file:///android_asset/www/app/none.txt'}")

    val text = File("src/main/assets/www/app/package.json").readText()
    assertEquals("headers 200 OK|loading|finished $text", relative)
    assertEquals("error", missing.substringBefore(' '))
  }

  @Test
  fun honoursTrustedAndPinnedCertificates() {
    // A certificate for localhost; the URL's host is rewritten to localhost so that it matches the
    // name.
    val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
    val serverCertificates = HandshakeCertificates.Builder().heldCertificate(certificate).build()
    server.useHttps(serverCertificates.sslSocketFactory(), false)
    repeat(2) { server.enqueue(MockResponse().setBody("ok")) }
    val activity = TestApp.start(SEND + "var app = tabris.create('tabris.App');")
    val url = server.url("/").newBuilder().host("localhost").build()
    // The DER bytes are written as signed values, which suits the Int8Array that the JS side
    // builds from them.
    val der = certificate.certificate.encoded.joinToString(",")
    // pin returns "sha256/" followed by base64, and only the base64 part is passed as hash.
    val hash = CertificatePinner.pin(certificate.certificate).removePrefix("sha256/")
    fun pin(hash: String) =
      "tabris.nativeBridge.set(app, {pinnedCertificates: [{host: 'localhost', hash: '$hash', algorithm: 'sha256'}]})"

    // Without trust the handshake fails, and with trustedCertificates it succeeds. A wrong pin
    // fails even though the certificate is trusted, while the right pin succeeds; only the two
    // successes use up the two queued responses.
    val untrusted = activity.send("untrusted", "{method: 'GET', url: '$url'}")
    activity.eval("tabris.nativeBridge.set(app, {trustedCertificates: [new Int8Array([$der]).buffer]})")
    val trusted = activity.send("trusted", "{method: 'GET', url: '$url'}")
    activity.eval(pin("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="))
    val wrongPin = activity.send("wrongPin", "{method: 'GET', url: '$url'}")
    activity.eval(pin(hash))
    val rightPin = activity.send("rightPin", "{method: 'GET', url: '$url'}")

    assertEquals("error", untrusted.substringBefore(' '))
    // HTTP/2 over TLS has no status message
    assertEquals("headers 200 |loading|finished ok", trusted)
    assertEquals("error", wrongPin.substringBefore(' '))
    assertEquals("headers 200 |loading|finished ok", rightPin)
  }

}
