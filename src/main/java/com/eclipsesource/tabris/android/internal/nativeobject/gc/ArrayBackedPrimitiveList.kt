/*
 * The factories here build the lookup Index from an operation's layout, wrap the four value arrays
 * in a BackingStore and start a list over that store.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

/**
 * A PrimitiveList reading the packed operation arrays through an Index; each view covers the values
 * of one operation.
 */
interface ArrayBackedPrimitiveList : PrimitiveList {

  fun createView(lookup: Index, previousView: ArrayBackedPrimitiveList?): ArrayBackedPrimitiveList

  object IndexFactory {
    /**
     * parameters is a layout in the GcOperation form, for example ?DD for moveTo.
     */
    fun createIndex(parameters: CharArray): Index = ArrayBackedPrimitiveListImpl.createIndex(parameters)
  }

  object BackingStoreFactory {
    fun create(doubles: DoubleArray, booleans: BooleanArray, strings: Array<String>, ints: IntArray) =
      BackingStore(doubles, booleans, strings, ints)
  }

  object PrimitiveListFactory {
    fun create(store: BackingStore) = ArrayBackedPrimitiveListImpl(0, store)
  }

}
