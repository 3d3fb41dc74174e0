/*
 * Typed read access by index to a list of values, with operator functions that let callers
 * destructure up to six floats in one statement.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

interface PrimitiveList {

  fun size(): Int

  fun getAsInteger(index: Int): Int

  fun getAsString(index: Int): String

  fun getAsBoolean(index: Int): Boolean

  fun getAsDouble(index: Int): Double

  fun getAsFloat(index: Int): Float

  fun getAsList(index: Int): PrimitiveList

  operator fun get(index: Int): Any?

  operator fun component1(): Float

  operator fun component2(): Float

  operator fun component3(): Float

  operator fun component4(): Float

  operator fun component5(): Float

  operator fun component6(): Float

  /**
   * Gives the underlying values as a plain list.
   */
  fun toList(): List<*>

}
