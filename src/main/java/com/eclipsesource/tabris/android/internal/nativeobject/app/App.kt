/*
 * Acts as the native side of the app-level object: it runs script timers on the scope handler,
 * forwards activity lifecycle and key events as notifications on the scope's remote object,
 * reports package metadata, and captures screenshots. Timers share one state, the `timers` map
 * from script timer id to the pending Runnable, which `startTimer` fills and `cancelTimer` and
 * one-shot runs empty. A capture goes from `capture` through `getWindow` to `PixelCopy.request`,
 * then to `Listener.onPixelCopyFinished`. From there it goes to a background thread for PNG
 * encoding and back to the handler to call the script callback.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.util.SparseArray
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ActivityState
import com.eclipsesource.tabris.android.Events
import com.eclipsesource.tabris.android.RemoteObject
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.SubsequentAction
import com.eclipsesource.tabris.android.internal.ktx.boundsInWindow
import com.eclipsesource.tabris.android.internal.ktx.call
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.nativeobject.alertdialog.TabrisAlertDialog
import com.eclipsesource.tabris.android.internal.nativeobject.datedialog.DateDialog
import com.eclipsesource.tabris.android.internal.nativeobject.video.VideoHolder
import com.eclipsesource.v8.V8Function
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread
import okio.ByteString

/**
 * Registered as a listener for activity state, dispatched key events and key-down events. By
 * default `timers` starts empty and holds only timers that have not yet finished or been
 * cancelled.
 */
open class App(private val scope: Scope, private val timers: SparseArray<Runnable> = SparseArray()) : Events.ActivityStateListener,
    Events.DispatchKeyEventListener, Events.KeyDownListener {

    open var trustedCertificates: List<ByteArray>? = null
    /**
     * The setter sets `keepScreenOn` to the inverse of the value, so setting `false` sets
     * `keepScreenOn` to `true`. This only happens when the scope is an `ActivityScope` with a
     * `tabrisView`; otherwise the value is just stored.
     */
    open var idleTimeoutEnabled: Boolean = true
        set(value) {
            field = value
            (scope as? ActivityScope)?.tabrisView?.keepScreenOn = !value
        }

    override val keyDownPriority: Events.KeyDownListener.Priority
        get() = Events.KeyDownListener.Priority.VERY_HIGH


    open var pinnedCertificates: List<PinnedCertificate>? = null

    data class PinnedCertificate(val host: String, val hash: String, val algorithm: String)


    open val resourceBaseUri get() = scope.baseUri.toString()

    /**
     * `version`, `versionId` and `identifier` each query the package manager again through
     * `packageInfo`, because that getter does not cache.
     */
    open val version: String get() = packageInfo.versionName

    open val versionId: String get() = packageInfo.versionCode.toString()

    open val identifier: String get() = packageInfo.packageName

    open val tabrisJsVersion: String get() = "3.9.0"

    open var encodeColor: V8Function? = null

    open var encodeFont: V8Function? = null

    /**
     * Computed once, on first access. Each signing signature's bytes are SHA-1 hashed with okio
     * and rendered as lowercase hex.
     */
    open val signatures: List<String> by lazy {
        @Suppress("DEPRECATION")
        scope.context.packageManager.getPackageInfo(scope.context.packageName, PackageManager.GET_SIGNATURES)
            .signatures.map { ByteString.of(*it.toByteArray()).sha1().hex() }
    }

    /**
     * A repeating timer re-posts itself before running the callback. If the callback calls
     * `cancelTimer(id)`, the next run that was just queued is removed. A one-shot timer leaves the
     * map before its callback, so the callback can start a new timer under the same id without
     * that entry being dropped afterwards.
     */
    open fun startTimer(id: Int, delay: Long, repeat: Boolean, callback: V8Function) {
        val timerRunnable = object : Runnable {
            override fun run() {
                if (repeat) {
                    scheduleTimer(this, delay)
                } else {
                    timers.remove(id)
                }
                callback.call(scope)
            }
        }
        // `put` overwrites any earlier entry stored under the same id.
        timers.put(id, timerRunnable)
        scheduleTimer(timerRunnable, delay)
    }

    /**
     * Once the bridge is shut down nothing is posted, so a repeating timer stops rescheduling
     * itself.
     */
    internal fun scheduleTimer(runnable: Runnable, delay: Long) {
        if (!scope.bridge.shutdown) {
            scope.handler.postDelayed(runnable, delay)
        }
    }

    /**
     * An unknown id does nothing. A known id loses both its map entry and its pending handler
     * post.
     */
    open fun cancelTimer(id: Int) {
        timers[id]?.let {
            timers.remove(id)
            scope.handler.removeCallbacks(it)
        }
    }

    /**
     * Only these five states produce an event; any other state is ignored. Nothing is sent when
     * the scope has no remote object for this App.
     */
    override fun activityStateChanged(activityState: ActivityState, intent: Intent?) {
        val event = when (activityState) {
            ActivityState.START -> "foreground"
            ActivityState.RESUME -> "resume"
            ActivityState.PAUSE -> "pause"
            ActivityState.STOP -> "background"
            ActivityState.DESTROY -> "terminate"
            else -> null
        }
        if (event != null) {
            scope.remoteObject(this)?.notify(event)
        }
    }

    /**
     * The key is consumed only when the script's notify result is exactly Boolean `true`; a
     * missing remote object or any other result gives `false`. Every action other than
     * `ACTION_UP`, including `ACTION_MULTIPLE`, is reported as "down". A key with no character
     * yields the character for code 0.
     */
    override fun onDispatchKeyEvent(keyEvent: KeyEvent): Boolean =
        (scope.remoteObject(this)?.notify(
            "keyPress",
            mapOf(
                "keyCode" to keyEvent.keyCode,
                "character" to keyEvent.unicodeChar.toChar().toString(),
                "shiftKey" to keyEvent.isShiftPressed,
                "ctrlKey" to keyEvent.isCtrlPressed,
                "altKey" to keyEvent.isAltPressed,
                "functionKey" to keyEvent.isFunctionPressed,
                "action" to if (keyEvent.action == KeyEvent.ACTION_UP) "up" else "down",
                "time" to keyEvent.eventTime,
                "deviceId" to keyEvent.deviceId
            )
        ) as? Boolean) == true

    private val packageInfo: PackageInfo
        get() = scope.context.packageManager.getPackageInfo(scope.context.packageName, 0)

    override fun onKeyDown(keyEvent: KeyEvent) = preventBackNavigation(keyEvent)

    /**
     * Because of `&&`, `backNavigation` is only notified for the back key. Other keys return
     * `false` without reaching the script.
     */
    open fun preventBackNavigation(keyEvent: KeyEvent) =
        (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && (scope.remoteObject(this)?.notify(
            "backNavigation"
        ) as? Boolean) == true)

    open fun registerTypeface(id: String, typeface: Typeface) {
        scope.typefaceRegistry.register(id, typeface)
    }

    /**
     * With no `restartUri` the scope is closed with a null action; otherwise it is closed with a
     * `Launch` of that URI.
     */
    open fun close(restartUri: String? = null) {
        scope.close(restartUri?.let { SubsequentAction.Launch(it) })
    }

    /**
     * Any exception from `startActivity`, such as no activity handling the URL, is passed to
     * `errorCallback` with its message. Because `successCallback` runs inside the same `try`, an
     * exception it throws also reaches `errorCallback`.
     */
    open fun launchExternalApp(url: String, successCallback: V8Function, errorCallback: V8Function) {
        try {
            scope.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            successCallback.call(scope)
        } catch (e: Exception) {
            errorCallback.call(scope, "No intent receiver found for url $url. ${e.message}")
        }
    }

    /**
     * The window token is null when the scope is not an `ActivityScope` or has no activity window.
     */
    open fun hideSoftInput() {
        ContextCompat.getSystemService(scope.context, InputMethodManager::class.java)?.hideSoftInputFromWindow(
            (scope as? ActivityScope)?.activity?.window?.decorView?.windowToken, 0
        )
    }

    /**
     * The API-level check, the exception `getWindow` throws for unsupported targets and a
     * `createBitmap` failure on a zero-sized view are all caught and passed to `onError`. The view
     * is chosen in this order: the `VideoHolder`'s video if it is a View, then the target itself
     * if it is a View, then the window's decor view. The bitmap matches that view's size.
     */
    fun capture(target: Any?, onSuccess: V8Function, onError: V8Function) {
        try {
            require(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { "App.capture() requires Android API Level 26 (Android 8.0)" }
            val window = getWindow(target)
            val video = when (target) {
                is VideoHolder -> target.video
                else -> null
            }
            val view = video as? View ?: (target as? View) ?: window?.decorView
            if (window != null && view != null) {
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val listener = Listener(scope, target, bitmap, onSuccess, onError)
                // A `SurfaceView` is copied from its own surface. Any other view is copied as its
                // `boundsInWindow` region of the window. In both cases the listener runs on
                // `scope.handler`.
                if (view is SurfaceView) {
                    PixelCopy.request(view, null, bitmap, listener, scope.handler)
                } else {
                    PixelCopy.request(window, view.boundsInWindow, bitmap, listener, scope.handler)
                }
            } else {
                onError.callAndClose(scope, "Can not capture $target. No Window available.")
            }
        } catch (e: Exception) {
            onError.callAndClose(scope, e.message)
        }
    }

    /**
     * The order of cases matters: `TabrisAlertDialog` and `DateDialog` must match before the
     * generic `Dialog` and `DialogFragment` cases. A View only resolves when its context is an
     * Activity itself; otherwise it yields null. A null target reaches `else` and throws.
     */
    private fun getWindow(target: Any?): Window? = when (target) {
        is TabrisAlertDialog -> target.alertDialog.window
        is DateDialog -> target.datePicker?.dialog?.window
        is Dialog -> target.window
        is DialogFragment -> target.dialog?.window
        is View -> (target.context as? Activity)?.window
        else -> throw RuntimeException("Can not capture $target. No Window available.")
    }

    /**
     * Keeps the destination bitmap and both callbacks alive until `PixelCopy` reports a result.
     */
    class Listener(
        private val scope: Scope,
        private val target: Any?,
        private val bitmap: Bitmap,
        val onSuccess: V8Function,
        private val onError: V8Function
    ): PixelCopy.OnPixelCopyFinishedListener {

        override fun onPixelCopyFinished(copyResult: Int) {
            if (copyResult == PixelCopy.SUCCESS) {
                // PNG compression runs on a separate thread. The result is posted back to the scope
                // handler.
                thread {
                    val pngBytes = ByteArrayOutputStream()
                    // For PNG the quality argument of 100 has no effect, since PNG is lossless.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngBytes)) {
                        scope.handler.postDelayed({ onSuccess.callAndClose(scope, pngBytes.toByteArray()) }, 0)
                    } else {
                        scope.handler.postDelayed({ onError.callAndClose(scope, "Could not compress bitmap captured from target $target.") }, 0)
                    }
                }
            } else {
                onError.callAndClose(scope, "Could not capture $target. ${copyResult.getResultMessage()}")
            }
        }

        /**
         * Turns `PixelCopy` error codes into messages for `onError`. Any code not listed gets the
         * generic message.
         */
        private fun Int.getResultMessage(): String = when (this) {
            PixelCopy.ERROR_DESTINATION_INVALID ->
                "The destination isn't a valid copy target. The bitmap might be to large to copy or the destination has been destroyed."
            PixelCopy.ERROR_SOURCE_INVALID ->
                "The target is an invalid source. This can happen if the source is hardware-protected or destroyed."
            PixelCopy.ERROR_SOURCE_NO_DATA ->
                "The source has nothing to copy from. When the source is a Video widget this means that no buffers have been queued yet. Wait for the source to produce a frame and try again."
            PixelCopy.ERROR_TIMEOUT ->
                "A timeout occurred while trying to acquire a buffer from the source to copy from."
            else ->
                "The reason for the failure is unknown."
        }
    }

    /**
     * Only an `ActivityScope` can share. Any other scope fails at once through `onError`.
     */
    open fun share(data: ShareData, onSuccess: V8Function, onError: V8Function) {
        if (scope is ActivityScope) {
            scope.share(data, onSuccess, onError)
        } else {
            onError.callAndClose(scope, "Sharing is only support from the ui context")
        }
    }

}
