package com.eclipsesource.tabris.android.internal.nativeobject.app

/**
 * What the JS app hands to other apps through App.share.
 */
data class ShareData(val title: String?, val text: String?, val url: String?, val files: List<ShareFile>?)
