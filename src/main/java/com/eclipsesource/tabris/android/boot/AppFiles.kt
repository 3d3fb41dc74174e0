/*
 * Reads JS app files from the assets or from disk by path.
 */
package com.eclipsesource.tabris.android.boot

import android.content.Context
import java.io.File

private const val ASSET_PATH = "/android_asset/"

/**
 * Reads a local file of the JS app by the path of its file:// url: below /android_asset/ from the
 * app's assets, else from the file system. A file that is not there throws an IOException.
 */
fun Context.readAppFile(path: String): ByteArray =
  if (path.startsWith(ASSET_PATH)) {
    // For example, "/android_asset/app/index.js" opens the asset "app/index.js", and the stream is
    // closed after reading.
    assets.open(path.removePrefix(ASSET_PATH)).use { it.readBytes() }
  } else {
    File(path).readBytes()
  }
