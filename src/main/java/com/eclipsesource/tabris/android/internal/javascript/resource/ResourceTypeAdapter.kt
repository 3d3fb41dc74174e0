/*
 * ResourceLoader calls convert only with bytes it has actually read.
 */
package com.eclipsesource.tabris.android.internal.javascript.resource

/**
 * Turns the bytes of a loaded resource into the value a ResourceLoader hands out.
 */
interface ResourceTypeAdapter<T> {
  fun convert(bytes: ByteArray): T
}
