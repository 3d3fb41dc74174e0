/*
 * Lists the binary message forms a WebSocket supports.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

/**
 * The form JS wants binary messages in, by its JS name.
 */
enum class BinaryType(val id: String) {
  /**
   * Also the fallback for unknown names.
   */
  BLOB("blob"),
  ARRAY_BUFFER("arraybuffer")
}
