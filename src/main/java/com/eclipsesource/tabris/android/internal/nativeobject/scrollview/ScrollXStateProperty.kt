package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View
import com.eclipsesource.tabris.android.CallbackProperty

/**
 * Read only: "rest", "drag" or "scroll".
 */
internal object ScrollXStateProperty : CallbackProperty<View, String>("scrollXState", getter = {
  (this as? TabrisHorizontalScrollView)?.scrollStateTracker?.scrollState?.id
})
