/*
 * On a dropdown tap, stores the chosen position on the picker and sends a select event carrying
 * selectionIndex to the layout's remote object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.view.View
import android.widget.AdapterView
import com.eclipsesource.tabris.android.ActivityScope

class SelectionListener(private val scope: ActivityScope, private val pickerLayout: PickerLayout?) : AdapterView.OnItemClickListener {
  override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    // A null layout skips both the store and the event.
    pickerLayout?.picker?.selectedPosition = position
    scope.remoteObject(pickerLayout)?.notify("select", "selectionIndex", position)
  }
}
