/*
 * Holds title, message and actions until onCreateView builds its content: a vertical layout with a
 * text view for each of title and message that is not null, followed by a list whose adapter gets
 * the actions and the sheet itself. Every dismissal, whatever its cause, reports "close" to the
 * remote object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet with an optional title and message above the list of its actions. JS learns with
 * "close" when it goes away.
 */
class ActionSheet(private val scope: ActivityScope) : BottomSheetDialogFragment() {

  var title: String? = null
  var message: String? = null
  /**
   * Read only when the view is created, so changes made after that do not reach a sheet already
   * shown.
   */
  var actions: List<Action> = emptyList()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val context = inflater.context
    val spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_normal)
    return LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      listOf(
        title to R.style.TextAppearance_MaterialComponents_Headline6,
        message to R.style.TextAppearance_MaterialComponents_Body2
      ).forEach { (text, appearance) ->
        text?.let {
          addView(TextView(context).apply {
            TextViewCompat.setTextAppearance(this, appearance)
            this.text = it
            setPadding(spacing, spacing, spacing, 0)
          })
        }
      }
      addView(RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = ActionSheetAdapter(scope, this@ActionSheet, actions)
      })
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    scope.remoteObject(this)?.notify("close")
  }

  /**
   * A sheet that was never shown has nothing to dismiss.
   */
  @Suppress("DEPRECATION")
  override fun dismiss() {
    // fragmentManager stays null until show adds the sheet, so this check tells a shown sheet
    // apart.
    if (fragmentManager != null) {
      super.dismiss()
    }
  }

}
