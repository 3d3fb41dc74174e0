/*
 * Writes the font bytes to a fresh temporary file in the cache directory, builds the typeface from
 * it and deletes the file even when loading fails.
 */
package com.eclipsesource.tabris.android.internal.javascript.resource

import android.content.Context
import android.graphics.Typeface
import java.io.File

/**
 * Typeface only reads fonts from files, so the bytes go through a temporary file.
 */
class TypefaceResourceTypeAdapter(private val context: Context) : ResourceTypeAdapter<Typeface> {

  override fun convert(bytes: ByteArray): Typeface {
    val file = File.createTempFile("font", null, context.cacheDir)
    try {
      file.writeBytes(bytes)
      return Typeface.createFromFile(file)
    } finally {
      file.delete()
    }
  }

}
