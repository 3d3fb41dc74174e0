/*
 * Selects how a response body is converted before it is delivered.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

/**
 * The form in which the response body is handed to JS: text or an ArrayBuffer.
 */
enum class ResponseType {
  STRING,
  ARRAY_BUFFER
}
