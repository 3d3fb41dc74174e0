/*
 * find maps an id string to its value, returning null for null or an id that matches nothing.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

/**
 * Which tools may draw: any, only a stylus, or none.
 */
enum class InkInputMethod(val id: String) {
  ANY("any"), PEN("pen"), NONE("none");

  companion object {
    fun find(id: String?) = values().find { it.id == id }
  }
}
