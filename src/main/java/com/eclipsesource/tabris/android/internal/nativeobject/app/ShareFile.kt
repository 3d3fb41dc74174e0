package com.eclipsesource.tabris.android.internal.nativeobject.app

import com.eclipsesource.v8.V8ArrayBuffer

/**
 * A file to share: its name, its mime type and its bytes.
 */
data class ShareFile(val name: String, val type: String?, val data: V8ArrayBuffer)
