/*
 * Pairs an operation's name with its packed layout and with the code that applies it to a GC.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

/**
 * One drawing operation. parameters is its packed layout, one char per element: '?' the operation
 * itself, 'D' double, 'B' boolean, 'S' string, 'I' integer, '[' ... ']' a nested list.
 */
interface GcOperation {
  val name: String
  val parameters: CharArray
  /**
   * Index 0 of properties is the operation slot.
   */
  fun execute(gc: GC, properties: PrimitiveList)
}
