/*
 * Converts a WebSocket's binary form to and from its JS name.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

import com.eclipsesource.tabris.android.Property

object BinaryTypeProperty : Property<WebSocket, String>("binaryType") {

  override fun set(target: WebSocket, value: String?) {
    // A null or unknown name falls back to BLOB.
    target.binaryType = BinaryType.values().firstOrNull { it.id == value } ?: BinaryType.BLOB
  }

  override fun get(target: WebSocket) = target.binaryType.id

}
