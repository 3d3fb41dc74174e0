/*
 * Lets callers reach a native object's video without knowing its concrete type.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

/**
 * A native object that shows a video; App.capture copies the pixels of its video view.
 */
interface VideoHolder {
  val video: Any?
}
