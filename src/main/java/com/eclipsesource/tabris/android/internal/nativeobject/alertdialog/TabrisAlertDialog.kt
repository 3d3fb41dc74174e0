/*
 * Builds and shows a Material alert dialog from a title, a message and embedded text-input
 * widgets. The caller sets these properties before calling show. On each show, a content view is
 * inflated from the current property values and attached to the dialog, so properties and buttons
 * must be set before show to appear. Cancelling the dialog sends "close" to the remote
 * counterpart. Key events are passed to an App object found in the registry, if there is one.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.InputLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TabrisAlertDialog(private val scope: ActivityScope) {
  internal var alertDialog = MaterialAlertDialogBuilder(scope.activity)
    .setOnCancelListener { scope.remoteObject(this)?.notify("close") }
    // back key handling is delegated to the registered App object, if any
    .setOnKeyListener(fun(_: DialogInterface, _: Int, event: KeyEvent): Boolean {
      // The first App among the registered native objects decides through preventBackNavigation
      // whether the key is consumed; if no App is registered, false lets the dialog handle the key
      // itself.
      return scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()?.preventBackNavigation(event) ?: false
    })
    .create()

  var title: String? = null
  var message: String? = null
  var textInputs: List<String>? = null

  internal fun setButton(buttonId: Int, buttonText: String, listener: ButtonsProperty.ClickListener) {
    alertDialog.setButton(buttonId, buttonText, listener)
  }

  fun show(): AlertDialog {
    // The content view is rebuilt from the current title, message and textInputs on every call, so
    // changes made before a later show take effect then.
    alertDialog.setView(createView())
    alertDialog.show()
    return alertDialog
  }

  private fun createView(): View {
    val view = LayoutInflater.from(scope.activity).inflate(R.layout.alert_dialog, null)
    title?.let { view.findViewById<TextView>(R.id.alert_dialog_title)?.apply {
      visibility = View.VISIBLE
      text = it
    } }
    message?.let { view.findViewById<TextView>(R.id.alert_dialog_message)?.apply {
      visibility = View.VISIBLE
      text = it
    } }
    textInputs?.let {
      view.findViewById<ViewGroup>(R.id.alert_dialog_scroll_view)?.let { _ ->
        val formLayout = view.findViewById<ViewGroup>(R.id.alert_dialog_linear_layout)
        // An empty list keeps the form hidden, but the soft input mode below is still requested
        // whenever textInputs is non-null and the scroll view exists.
        if (it.isNotEmpty()) {
          formLayout.visibility = View.VISIBLE
        }
        createTextInputsForm(formLayout, it)
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
      }
    }
    return view
  }

  private fun createTextInputsForm(formLayout: ViewGroup, textInputs: List<String>) {
    // Ids that match no registered object, or whose native object is not an InputLayout, are
    // dropped; the remaining inputs keep list order.
    textInputs.mapNotNull {
      val remoteObject = scope.objectRegistry.registryById.getSafe(it)
      val nativeObject = remoteObject?.nativeObject
      nativeObject as? InputLayout
    }.forEach {
      val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      // Every input gets the same top margin, including the first, so there is a gap between the
      // form and the content above it.
      layoutParams.topMargin = getDimen(R.dimen.spacing_normal)
      formLayout.addView(it, layoutParams)
    }
  }

  private fun getDimen(id: Int): Int {
    return scope.context.resources.getDimensionPixelSize(id)
  }

  fun dismiss() {
    alertDialog.dismiss()
  }
}
