/*
 * Hosts one JS app per activity instance. onCreate builds the ActivityScope, shows its TabrisView
 * and boots the app synchronously. Every later lifecycle, key and touch callback is forwarded to
 * the scope's Events. When a listener consumes a key or touch event, the activity's default
 * handling is skipped.
 */
package com.eclipsesource.tabris.android

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.eclipsesource.tabris.android.boot.BootJsLoader
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.javascript.boot
import de.syreno.banking.BuildConfig
import kotlinx.coroutines.runBlocking

/**
 * Runs the JS app whose url the launch intent holds, else BuildConfig.JS_APP: the package.json of
 * the app or its folder.
 */
open class TabrisActivity : AppCompatActivity() {

  lateinit var scope: ActivityScope
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // ActivityScope.close with a Launch sets the intent data, so a relaunch picks up the new url
    // here.
    val appUrl = intent.dataString ?: BuildConfig.JS_APP
    // A package.json url yields its folder, and a folder url loses one trailing slash. Both
    // ".../app/package.json" and ".../app/" give ".../app", so the base uri becomes ".../app/".
    val baseUrl = if (appUrl.endsWith(".json")) appUrl.substringBeforeLast('/') else appUrl.removeSuffix("/")
    scope = ActivityScope(this, Uri.parse("$baseUrl/"), Console(), devMode = BuildConfig.DEBUG)
    setContentView(scope.tabrisView)
    try {
      // runBlocking holds the main thread until every emitted resource is booted, so the app is
      // running when onCreate returns.
      runBlocking {
        BootJsLoader(this@TabrisActivity).load(scope.baseUri.toString()).collect { scope.bridge.boot(it) }
      }
    } catch (e: Exception) {
      // Any exception from loading or booting is only printed, and the activity stays open.
      scope.console.print(Console.LogLevel.ERROR, "Could not start the JS app at $appUrl: ${e.message}")
    }
  }

  override fun onStart() {
    super.onStart()
    scope.events.notifyActivityStateChanged(ActivityState.START, intent)
  }

  override fun onResume() {
    super.onResume()
    scope.events.notifyActivityStateChanged(ActivityState.RESUME, intent)
  }

  override fun onPause() {
    // Pause, stop and destroy are reported before super, while start, resume and configuration are
    // reported after it.
    scope.events.notifyActivityStateChanged(ActivityState.PAUSE, intent)
    super.onPause()
  }

  override fun onStop() {
    scope.events.notifyActivityStateChanged(ActivityState.STOP, intent)
    super.onStop()
  }

  override fun onDestroy() {
    scope.events.notifyActivityStateChanged(ActivityState.DESTROY, intent)
    // Listeners hear DESTROY before the runtime shuts down.
    scope.shutdown()
    super.onDestroy()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    scope.events.notifyActivityStateChanged(ActivityState.CONFIGURATION, intent)
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
    scope.events.notifyKeyDown(event) || super.onKeyDown(keyCode, event)

  override fun dispatchKeyEvent(event: KeyEvent): Boolean =
    scope.events.notifyDispatchKeyEvent(event) || super.dispatchKeyEvent(event)

  override fun dispatchTouchEvent(event: MotionEvent): Boolean =
    scope.events.notifyTouchEvent(event) || super.dispatchTouchEvent(event)

}
