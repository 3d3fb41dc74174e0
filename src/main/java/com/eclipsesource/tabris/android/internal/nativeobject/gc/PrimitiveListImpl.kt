/*
 * Wraps a plain list and checks each value's runtime type on read, throwing
 * IllegalArgumentException on a mismatch. An index outside the list fails in the underlying list.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

class PrimitiveListImpl(private val list: List<*>) : PrimitiveList {

  override fun size(): Int {
    return list.size
  }

  /**
   * Accepts any Number and converts it, so a Double 2.7 yields 2 here and 2.7f from getAsFloat.
   */
  override fun getAsInteger(index: Int): Int {
    val value = list[index]
    if (value !is Number) {
      throw IllegalArgumentException("The value at index '$index' is not a Number. Got: $value")
    }
    return value.toInt()
  }

  override fun getAsString(index: Int): String {
    val value = list[index]
    if (value !is String) {
      throw IllegalArgumentException("The value at index $index' is not a String. Got: $value")
    }
    return value
  }

  override fun getAsBoolean(index: Int): Boolean {
    val value = list[index]
    if (value !is Boolean) {
      throw IllegalArgumentException("The value at index '$index' is not a Boolean. Got: $value")
    }
    return value
  }

  override fun getAsDouble(index: Int): Double {
    val value = list[index]
    if (value !is Number) {
      throw IllegalArgumentException("The value at index '$index' is not a Number. Got: $value")
    }
    return value.toDouble()
  }

  override fun getAsFloat(index: Int): Float {
    val value = list[index]
    if (value !is Number) {
      throw IllegalArgumentException("The value at index '$index' is not a Number. Got: $value")
    }
    return value.toFloat()
  }

  /**
   * The nested list is wrapped in a new instance without copying it.
   */
  override fun getAsList(index: Int): PrimitiveList {
    val value = list[index]
    if (value !is List<*>) {
      throw IllegalArgumentException("The value at index '$index' is not a List. Got: $value")
    }
    return PrimitiveListImpl(value);
  }

  /**
   * Returns the raw value unchecked, which may be null.
   */
  override fun get(index: Int): Any? {
    return list[index]
  }

  /**
   * The component functions start at element 1 and skip element 0: destructuring [name, 10, 20,
   * 30, 40] into (x, y, w, h) gives 10, 20, 30, 40.
   */
  override fun component1(): Float {
    return getAsFloat(1)
  }

  override fun component2(): Float {
    return getAsFloat(2)
  }

  override fun component3(): Float {
    return getAsFloat(3)
  }

  override fun component4(): Float {
    return getAsFloat(4)
  }

  override fun component5(): Float {
    return getAsFloat(5)
  }

  override fun component6(): Float {
    return getAsFloat(6)
  }

  /**
   * Returns the wrapped list itself, not a copy.
   */
  override fun toList(): List<*> {
    return list
  }
}
