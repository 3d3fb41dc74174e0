package com.eclipsesource.tabris.android.internal.image

import com.eclipsesource.v8.V8ArrayBuffer

/**
 * An image encoded as PNG, JPEG or another format Android decodes.
 */
class ArrayBufferImage(val arrayBuffer: V8ArrayBuffer, width: Float = 0f, height: Float = 0f, scale: Float = 0f) :
  Image(width, height, scale)
