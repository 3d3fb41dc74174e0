/*
 * Parses the font object sent from JS into a Font. Missing or null family entries are dropped,
 * size is rounded to whole dip, and style counts as italic only when it is exactly "italic".
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.getDoubleOrNull
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.toList
import com.eclipsesource.v8.V8Object
import kotlin.math.roundToInt

/**
 * A font as JS describes it: {family: [names], size (dip), weight (name or 100..900), style}.
 */
data class Font(val family: List<String>, val size: Int?, val weight: Int, val italic: Boolean) {

  companion object {

    private val weights = mapOf("thin" to 100, "light" to 300, "normal" to 400, "medium" to 500, "bold" to 700, "black" to 900)

    /**
     * A numeric weight is truncated, so 650.9 becomes 650. A name maps through weights, and an
     * unknown name or no weight gives 400. A size of 13.5 rounds to 14.
     */
    fun fromV8Object(v8Object: V8Object) = Font(
      v8Object.getArrayOrNull("family")?.toList<String>()?.filterNotNull() ?: emptyList(),
      v8Object.getDoubleOrNull("size")?.roundToInt(),
      when (val weight = v8Object.getOrNull("weight")) {
        is Number -> weight.toInt()
        else -> weights[weight] ?: 400
      },
      v8Object.getStringOrNull("style") == "italic"
    )

  }

}
