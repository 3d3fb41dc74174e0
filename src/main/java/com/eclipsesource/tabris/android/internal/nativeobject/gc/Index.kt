/*
 * Declares lookups into numbered lists of packed values: positions, list sizes and per-type
 * counts.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

interface Index {
  fun lookupPosition(listNumber: Int, index: Int): Position
  fun size(listNumber: Int): Int
  fun countIntegers(): Int
  fun countDoubles(): Int
  fun countBooleans(): Int
  fun countStrings(): Int
}
