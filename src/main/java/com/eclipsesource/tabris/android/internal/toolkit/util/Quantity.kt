/*
 * Chooses between picking a single file and picking several files.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util

enum class Quantity { SINGLE, MULTIPLE }
