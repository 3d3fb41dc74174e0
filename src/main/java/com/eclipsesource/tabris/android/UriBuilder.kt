/*
 * Turns JS urls into Android Uris against the base uri.
 */
package com.eclipsesource.tabris.android

import android.net.Uri
import java.net.URI

/**
 * Resolves urls relative to the JS app's base uri.
 */
class UriBuilder(private val baseUri: Uri) {

  fun build(url: String): Uri {
    // The base ".../app/" with "img/a.png" gives ".../app/img/a.png", and absolute urls stay as
    // they are.
    val resolved = URI(baseUri.toString()).resolve(url).toString()
    // java.net.URI drops the empty authority of "file:///..."
    return Uri.parse(resolved.replaceFirst(Regex("^file:/(?!/)"), "file:///"))
  }

}
