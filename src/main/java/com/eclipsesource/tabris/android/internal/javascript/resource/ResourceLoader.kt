/*
 * Resolves the path to a uri through the scope's uri builder, reads the bytes from the app's files
 * or over HTTP, and turns them into T with the adapter.
 */
package com.eclipsesource.tabris.android.internal.javascript.resource

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.boot.readAppFile
import java.io.IOException
import okhttp3.Request

/**
 * Loads a resource of the JS app: a path relative to the app, a file:///android_asset/ url, a
 * file:// url or an http(s) url. A resource that is not there gives null.
 */
class ResourceLoader<T>(private val scope: Scope, private val adapter: ResourceTypeAdapter<T>) {

  @Suppress("UNCHECKED_CAST")
  fun load(path: String): T = readBytes(path)?.let { adapter.convert(it) } as T

  private fun readBytes(path: String): ByteArray? {
    val uri = scope.uriBuilder.build(path)
    val uriPath = uri.path ?: ""
    return try {
      when {
        uri.scheme == "file" -> scope.context.readAppFile(uriPath)
        uri.scheme == "http" || uri.scheme == "https" -> {
          val request = Request.Builder().url(uri.toString()).build()
          // A response that is not successful counts as missing; use closes the response either
          // way.
          scope.httpClient.okHttpClient.newCall(request).execute().use { response ->
            if (response.isSuccessful) response.body?.bytes() else null
          }
        }
        else -> null
      }
    } catch (e: IOException) {
      null
    }
  }

}
