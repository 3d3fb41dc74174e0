/*
 * Binds a Scope to its AppCompatActivity and adds what an activity offers: the Events that the
 * activity feeds, the TabrisView it shows, sharing through the system chooser, and closing or
 * relaunching. share turns files into FileProvider uris, fills one intent and reports to exactly
 * one of two JS callbacks. close may start a new instance that reads the app url from its intent
 * data.
 */
package com.eclipsesource.tabris.android

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.nativeobject.app.ShareData
import com.eclipsesource.v8.V8Function
import java.io.File

/**
 * The scope of the UI runtime, bound to its activity.
 */
class ActivityScope(
  val activity: AppCompatActivity,
  baseUri: Uri,
  console: Console,
  strictSsl: Boolean = true,
  devMode: Boolean = false
) : Scope(activity, baseUri, console, strictSsl, devMode) {

  val events = Events()
  val tabrisView = TabrisView(activity)

  /**
   * Offers the data to other apps through the system chooser. Files are written to the cache and
   * handed out through the app's FileProvider.
   */
  fun share(data: ShareData, onSuccess: V8Function, onError: V8Function) {
    try {
      val files = data.files.orEmpty()
      // Each file is written to cache/share under its own name, and the FileProvider authority is
      // the package name plus ".fileprovider".
      val uris = ArrayList(files.map { file ->
        val shared = File(activity.cacheDir, "share").apply { mkdirs() }.resolve(file.name)
        shared.writeBytes(file.data.toByteArray())
        FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", shared)
      })
      // Several uris need ACTION_SEND_MULTIPLE with an array list extra, while zero or one uri use
      // ACTION_SEND.
      val intent = Intent(if (uris.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND).apply {
        type = if (files.isEmpty()) "text/plain" else files.singleOrNull()?.type ?: "*/*"
        data.title?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
        listOfNotNull(data.text, data.url).takeIf { it.isNotEmpty() }?.let { putExtra(Intent.EXTRA_TEXT, it.joinToString("\n")) }
        when (uris.size) {
          0 -> {}
          1 -> putExtra(Intent.EXTRA_STREAM, uris[0])
          else -> putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        // Lets the receiving app read the content uris.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }
      activity.startActivity(Intent.createChooser(intent, data.title))
      // Either path calls one callback and closes the other. Any exception, from writing a file to
      // starting the chooser, reaches onError with its message.
      onSuccess.callAndClose(this)
      onError.close()
    } catch (e: Exception) {
      onError.callAndClose(this, e.message)
      onSuccess.close()
    }
  }

  /**
   * Finishes the activity; a Launch starts it anew with the given JS app.
   */
  override fun close(subsequentAction: SubsequentAction?) {
    if (subsequentAction is SubsequentAction.Launch) {
      activity.startActivity(Intent(activity, activity.javaClass).setData(Uri.parse(subsequentAction.url)))
    }
    activity.finish()
  }

}
