/*
 * Holds the four arrays and reads single values by type and index: get returns them boxed, and the
 * typed getters return them unboxed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

/**
 * The packed values of all operations of one draw call, one array per data type.
 */
class BackingStore(
  private val doubles: DoubleArray,
  private val booleans: BooleanArray,
  private val strings: Array<String>,
  private val ints: IntArray
) {

  /**
   * Data types: 0 double, 1 boolean, 2 string, 3 integer.
   */
  operator fun get(dataType: Int, index: Int): Any? = when (dataType) {
    // get(3, 2) reads ints[2]. An index past the end of an array throws.
    0 -> doubles[index]
    1 -> booleans[index]
    2 -> strings[index]
    3 -> ints[index]
    else -> throw IllegalArgumentException("Unknown data type $dataType")
  }

  fun getDouble(index: Int) = doubles[index]

  fun getBoolean(index: Int) = booleans[index]

  fun getString(index: Int) = strings[index]

  fun getInteger(index: Int) = ints[index]

}
