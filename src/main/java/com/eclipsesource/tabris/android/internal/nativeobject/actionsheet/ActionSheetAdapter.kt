/*
 * Renders each Action as a RecyclerView row and reports taps back. onBindViewHolder fills a row's
 * title, text color and leading image from the action at its position, while the holder's click
 * listener sends a "select" event with that position to the ActionSheet's remote object and then
 * dismisses the sheet.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil

class ActionSheetAdapter(
  private val scope: Scope,
  private val actionSheet: ActionSheet,
  private val actions: List<Action> = emptyList()
) : RecyclerView.Adapter<ActionSheetAdapter.ItemViewHolder>() {

  private val textColor = ThemeUtil.getColorValue(scope.context, android.R.attr.textColorPrimary)
  /**
   * Fixed color for destructive actions, used instead of the theme's primary text color.
   */
  private val destructiveTextColor = 0xFFE53935.toInt()

  override fun getItemCount() = actions.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    return ItemViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.action_sheet_item, parent, false)
    )
  }

  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    val action = actions[position]
    holder.titleTextView.let { titleTextView ->
      titleTextView.text = action.title
      val defaultColor = if (action.style == Action.Style.DESTRUCTIVE) {
        destructiveTextColor
      } else {
        textColor
      }
      titleTextView.setTextColor(defaultColor)
      // The loaded image is shown in front of the title
      scope.imageLoader.load(action.image) { drawable ->
        titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
      }
    }
  }

  inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleTextView: TextView = itemView.findViewById(R.id.action_sheet_item_title)

    init {
      titleTextView.setOnClickListener {
        // bindingAdapterPosition is read at click time, so it reflects the row's current binding;
        // without a remote object no event is sent, but the sheet still closes.
        scope.remoteObject(actionSheet)?.notify("select", "index", bindingAdapterPosition)
        actionSheet.dismiss()
      }
    }

  }

}
