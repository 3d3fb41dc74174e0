/*
 * Drops one leading byte order mark character; other text is unchanged.
 */
package com.eclipsesource.tabris.android.internal.ktx

fun String.stripUtfBom(): String = removePrefix("\uFEFF")
