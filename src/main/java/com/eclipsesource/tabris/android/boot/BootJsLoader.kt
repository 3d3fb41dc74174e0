/*
 * Finds and reads the boot script through readAppFile. Nothing is read until the returned flow is
 * collected, and the flow emits exactly one resource.
 */
package com.eclipsesource.tabris.android.boot

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

/**
 * Loads what boots a runtime: the "main" script that the JS app's package.json names.
 */
class BootJsLoader(private val context: Context) {

  fun load(baseUri: String): Flow<BootJsResource> = flow {
    val base = if (baseUri.endsWith("/")) baseUri else "$baseUri/"
    val packageJson = JSONObject(read("${base}package.json"))
    // Without "main", index.js is used, and "./dist/app.js" becomes "dist/app.js", resolved
    // against the base.
    val main = packageJson.optString("main", "index.js").removePrefix("./")
    val path = "$base$main"
    emit(BootJsResource(path, read(path)))
  }

  private fun read(url: String): String {
    // A url without a path fails as a missing file.
    val path = Uri.parse(url).path ?: throw FileNotFoundException(url)
    return String(context.readAppFile(path), Charsets.UTF_8)
  }

}
