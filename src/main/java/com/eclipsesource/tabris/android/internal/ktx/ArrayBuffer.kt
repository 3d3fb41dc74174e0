/*
 * Turns byte arrays and byte buffers into runtime ArrayBuffers and typed arrays, always through a
 * fresh direct copy.
 */
package com.eclipsesource.tabris.android.internal.ktx

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8TypedArray
import java.nio.ByteBuffer

fun ByteArray.toV8ArrayBuffer(scope: Scope): V8ArrayBuffer = ByteBuffer.wrap(this).toV8ArrayBuffer(scope)

/**
 * Copies the remaining bytes into a new buffer of the runtime.
 */
fun ByteBuffer.toV8ArrayBuffer(scope: Scope): V8ArrayBuffer {
  val buffer = ByteBuffer.allocateDirect(remaining())
  // duplicate() leaves the source's position untouched; rewind makes the copy readable from its
  // start.
  buffer.put(duplicate())
  buffer.rewind()
  return v8ArrayBuffer(scope.bridge.v8, buffer)
}

fun ByteArray.toV8TypedArray(scope: Scope, type: Int): V8TypedArray =
  v8TypedArray(scope.bridge.v8, toV8ArrayBuffer(scope), type, 0, size)
