/*
 * Each pointer kind holds its lowercase string id.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

/**
 * The tool that drew a stroke.
 */
enum class InkPointer(val id: String) {
  PEN("pen"), TOUCH("touch")
}
