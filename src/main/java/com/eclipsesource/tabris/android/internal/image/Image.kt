package com.eclipsesource.tabris.android.internal.image

/**
 * An image as the JS app gives it. width and height are in dip, 0 where not given; scale is the
 * pixel density the image was made for, 0 where not given.
 */
abstract class Image(val width: Float = 0f, val height: Float = 0f, val scale: Float = 0f)
