/*
 * Base for named GC operations that keeps the name and parameter descriptor and offers a size
 * check that subclasses call before reading their properties.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

import java.text.MessageFormat

abstract class AbstractGcOperation(override val name: String, override val parameters: CharArray) : GcOperation {

  /**
   * The expected size includes element 0. The doubled single quotes in the MessageFormat pattern
   * print a literal quote, for example "The gc operation 'arc' has to be a 7 element tuple. Got a
   * 5 element tuple."
   */
  fun assertPropertiesSize(properties: PrimitiveList, expectedSize: Int) {
    if (properties.size() != expectedSize) {
      throw IllegalArgumentException(MessageFormat.format("The gc operation ''{0}'' has to be a {1} element tuple. Got a {2} element tuple.", name, expectedSize, properties.size()));
    }
  }
}
