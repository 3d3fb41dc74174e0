package com.eclipsesource.tabris.android.boot

/**
 * A boot script: its url, which its signature is found beside, and its text.
 */
data class BootJsResource(val path: String, val script: String)
