package com.eclipsesource.tabris.android

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.nativeobject.app.ShareData
import com.eclipsesource.v8.V8Function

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
   * Offers the data to other apps through the system chooser.
   */
  fun share(data: ShareData, onSuccess: V8Function, onError: V8Function) {
    try {
      val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        data.title?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
        listOfNotNull(data.text, data.url).joinToString("\n").let { putExtra(Intent.EXTRA_TEXT, it) }
      }
      activity.startActivity(Intent.createChooser(intent, data.title))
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
