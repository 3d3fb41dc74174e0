package com.eclipsesource.tabris.android.internal.image

/**
 * An image by url: relative to the app, a file path, http(s) or android-drawable://name.
 */
class UriImage(val uri: String, width: Float = 0f, height: Float = 0f, scale: Float = 0f) : Image(width, height, scale)
