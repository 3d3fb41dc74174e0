/*
 * Immutable value built by ActionMapper; equality compares title, image and style.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.internal.image.Image

/**
 * One entry of an action sheet.
 */
data class Action(val title: String?, val image: Image?, val style: Style) {

  enum class Style { DEFAULT, DESTRUCTIVE }

}
