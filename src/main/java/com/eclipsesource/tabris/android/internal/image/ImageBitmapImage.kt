/*
 * An image drawn from an ImageBitmap native object, with Image's optional dip size and scale.
 */
package com.eclipsesource.tabris.android.internal.image

import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap

class ImageBitmapImage(val imageBitmap: ImageBitmap, width: Float = 0f, height: Float = 0f, scale: Float = 0f) :
  Image(width, height, scale)
