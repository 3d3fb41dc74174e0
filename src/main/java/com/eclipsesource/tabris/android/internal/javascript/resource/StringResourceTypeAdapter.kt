/*
 * Decodes the bytes as UTF-8 text; a leading byte order mark is kept.
 */
package com.eclipsesource.tabris.android.internal.javascript.resource

class StringResourceTypeAdapter : ResourceTypeAdapter<String> {

  override fun convert(bytes: ByteArray) = String(bytes, Charsets.UTF_8)

}
