/*
 * Maps aliases to typefaces. Registering an alias again replaces its typeface, and an unknown
 * alias yields null.
 */
package com.eclipsesource.tabris.android

import android.graphics.Typeface

/**
 * Typefaces registered by the JS app under an alias, to be used as font family.
 */
class TypefaceRegistry {

  private val typefaces = mutableMapOf<String, Typeface>()

  fun register(id: String, typeface: Typeface) {
    typefaces[id] = typeface
  }

  fun get(id: String): Typeface? = typefaces[id]

}
