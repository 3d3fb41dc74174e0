/*
 * Reads typed values from a flat BackingStore through an index built from a signature of type
 * characters. createIndex parses a signature such as D[IS]B into one Position table per list,
 * giving every value a running slot within its type. createView attaches an index to this list
 * and, when chained after a previous view, shifts the per-type offsets past that view's values, so
 * consecutive views read consecutive blocks of one store. Access maps a list number and an index
 * to a Position, then reads the store at slot plus offset. Nested lists come back as a cached sub
 * list that shares the parent's index and offsets.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

// Data type codes: 0 double, 1 boolean, 2 string, 3 integer, 4 list, 5 unknown.
// The first four also index viewOffsets.
class ArrayBackedPrimitiveListImpl internal constructor(
  private val nestingLevel: Int, private val data: BackingStore
) : ArrayBackedPrimitiveList {

  /**
   * Set only by createView or by a parent's get; reading an element or size before that throws
   * because the property is uninitialized.
   */
  private lateinit var viewIndex: Index
  /**
   * Per-type start slots, indexed by type codes 0 to 3; a sub list receives this same array
   * object, not a copy.
   */
  private var viewOffsets = intArrayOf(0, 0, 0, 0)
  /**
   * Keeps the most recently returned nested list so repeated access to the same list number reuses
   * one object.
   */
  private var subList: ArrayBackedPrimitiveListImpl? = null

  override fun createView(lookup: Index, previousView: ArrayBackedPrimitiveList?): ArrayBackedPrimitiveList {
    // With a previous view, its totals are added in place, e.g. offsets 0,0,0,0 after a view with
    // signature DDS become 2,0,1,0; without one, offsets restart at zero.
    if (previousView != null) {
      if (previousView !is ArrayBackedPrimitiveListImpl) {
        throw IllegalStateException("Previous view must be an instance of ArrayBackedPrimitiveListImpl.")
      }
      // Inside run, viewIndex is the previous view's index, while the qualified this names the
      // view being updated.
      previousView.run {
        this@ArrayBackedPrimitiveListImpl.viewOffsets[0] += viewIndex.countDoubles()
        this@ArrayBackedPrimitiveListImpl.viewOffsets[1] += viewIndex.countBooleans()
        this@ArrayBackedPrimitiveListImpl.viewOffsets[2] += viewIndex.countStrings()
        this@ArrayBackedPrimitiveListImpl.viewOffsets[3] += viewIndex.countIntegers()
      }
    } else {
      viewOffsets = intArrayOf(0, 0, 0, 0)
    }
    viewIndex = lookup
    return this
  }

  override operator fun get(index: Int): Any? {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    // For type 4, arrayIndex is a list number, which becomes the sub list's nestingLevel.
    if (position.dataType == 4) {
      // the cached sub list is only reused for the same nested list
      val subList = if (this.subList != null && this.subList!!.nestingLevel == position.arrayIndex) this.subList!!
      else ArrayBackedPrimitiveListImpl(position.arrayIndex, data)
      subList.viewOffsets = viewOffsets
      subList.viewIndex = viewIndex
      this.subList = subList
      return this.subList!!
    } else if (position.dataType == 5) {
      throw IllegalArgumentException("Cannot access unknown value.")
    }
    // Slots are counted across the whole signature, nested lists included, and the view offset
    // shifts them into the current block.
    return data[position.dataType, position.arrayIndex + viewOffsets[position.dataType]]
  }

  /**
   * These components read indexes 1 to 6, each through getAsFloat, so each of those entries must
   * hold a double.
   */
  override fun component1() = getAsFloat(1)
  override fun component2() = getAsFloat(2)
  override fun component3() = getAsFloat(3)
  override fun component4() = getAsFloat(4)
  override fun component5() = getAsFloat(5)
  override fun component6() = getAsFloat(6)

  override fun getAsList(index: Int): PrimitiveList {
    if (viewIndex.lookupPosition(nestingLevel, index).dataType != 4) {
      throw IllegalArgumentException("Index $index is not a List.")
    }
    return get(index) as PrimitiveList
  }

  override fun getAsDouble(index: Int): Double {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != 0) {
      throw IllegalArgumentException("Index $index is not a double.")
    }
    return data.getDouble(position.arrayIndex + viewOffsets[0])
  }

  override fun getAsFloat(index: Int): Float {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != 0) {
      throw IllegalArgumentException("Index $index is not a double.")
    }
    return data.getDouble(position.arrayIndex + viewOffsets[0]).toFloat()
  }

  override fun getAsBoolean(index: Int): Boolean {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != 1) {
      throw IllegalArgumentException("Index $index is not a boolean.")
    }
    return data.getBoolean(position.arrayIndex + viewOffsets[1])
  }

  override fun getAsString(index: Int): String {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != 2) {
      throw IllegalArgumentException("Index $index is not a string.")
    }
    return data.getString(position.arrayIndex + viewOffsets[2])
  }

  override fun getAsInteger(index: Int): Int {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != 3) {
      throw IllegalArgumentException("Index $index is not an integer.")
    }
    return data.getInteger(position.arrayIndex + viewOffsets[3])
  }

  override fun toList(): List<Any?> {
    // Nested lists are converted recursively into plain lists; an unknown entry makes get throw
    // and aborts the whole conversion.
    return (0 until size()).map { i ->
      val o = get(i)
      if (o is PrimitiveList) o.toList() else o
    }
  }

  override fun size() = viewIndex.size(nestingLevel)

  /**
   * Parses the signature once at construction; lookup and size do not change afterwards.
   */
  private class IndexLookupImpl
  internal constructor(parameters: CharArray) : Index {

    private val lookup: Array<Array<Position?>?>

    private val size: IntArray

    // The count fields hold totals over the whole signature; the offset fields are running slot
    // counters used by populate and end equal to the counts.
    var booleanCount = 0
    var booleanOffset = 0
    var doubleCount = 0
    var doubleOffset = 0
    var intCount = 0
    var integerOffset = 0
    var stringCount = 0
    var stringOffset = 0
    var listOffset = 0

    init {
      lookup = initialize(parameters)
      size = computeSize(lookup)
    }

    override fun lookupPosition(listNumber: Int, index: Int): Position {
      val positions = lookup[listNumber]
      // A list number with no table yields a default Position; an index past the table's end
      // throws from the array access.
      return positions?.get(index) ?: Position()
    }

    override fun size(listNumber: Int): Int {
      return size[listNumber]
    }

    override fun countDoubles(): Int {
      return doubleCount
    }

    override fun countBooleans(): Int {
      return booleanCount
    }

    override fun countStrings(): Int {
      return stringCount
    }

    override fun countIntegers(): Int {
      return intCount
    }

    // Entry n is the element count of list n, or 0 if that list was never filled.
    private fun computeSize(lookup: Array<Array<Position?>?>) = IntArray(lookup.size) { lookup[it]?.size ?: 0 }

    private fun initialize(parameters: CharArray): Array<Array<Position?>?> {
      // One table for the top-level list plus one per '['.
      val result = arrayOfNulls<Array<Position?>?>(countLists(parameters))
      populate(result, 0, 0, parameters)

      for (p in parameters) {
        if (p == 'D') { doubleCount++ }
        else if (p == 'B') { booleanCount++ }
        else if (p == 'S') { stringCount++ }
        else if (p == 'I') { intCount++ }
      }

      return result
    }

    private fun populate(result: Array<Array<Position?>?>, startList: Int, startIndex: Int, parameters: CharArray): Int {
      val list: MutableList<Position?> = ArrayList()
      var currentList = startList
      var i = startIndex
      while (i < parameters.size) {
        val position = Position()
        if (parameters[i] == 'D') {
          position.dataType = 0
          position.arrayIndex = doubleOffset++
        } else if (parameters[i] == 'B') {
          position.dataType = 1
          position.arrayIndex = booleanOffset++
        } else if (parameters[i] == 'S') {
          position.dataType = 2
          position.arrayIndex = stringOffset++
        } else if (parameters[i] == 'I') {
          position.dataType = 3
          position.arrayIndex = integerOffset++
        } else if (parameters[i] == '[') {
          // Lists are numbered in the order their '[' appears; 0 is the top level.
          currentList = ++listOffset
          i += populate(result, currentList, i + 1, parameters)
          position.dataType = 4
          position.arrayIndex = currentList
        } else if (parameters[i] == ']') {
          result[startList] = list.toTypedArray()
          return i - startIndex + 1
        } else if (parameters[i] == '?') {
          position.dataType = 5
          // Unknown entries take no slot in any typed array.
          position.arrayIndex = 0
        }
        list.add(position)
        i++
      }
      result[startList] = list.toTypedArray()
      // Reaching the end without ']' still stores the list and reports the whole signature as
      // consumed.
      return parameters.size
    }

    private fun countLists(parameters: CharArray): Int {
      var count = 1
      for (c in parameters) {
        if (c == '[') {
          count += 1
        }
      }
      return count
    }
  }

  internal companion object {
    fun createIndex(parameters: CharArray): Index {
      return IndexLookupImpl(parameters)
    }
  }
}
