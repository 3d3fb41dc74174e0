package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View
import com.eclipsesource.tabris.android.CallbackProperty

/**
 * Read only: "rest", "drag" or "scroll".
 */
internal object ScrollYStateProperty : CallbackProperty<View, String>("scrollYState", getter = {
  (this as? TabrisVerticalScrollView)?.scrollStateTracker?.scrollState?.id
})
