/*
 * Publishes "externalCacheDirs", read from the FileSystem's getExternalCacheDirs().
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import com.eclipsesource.tabris.android.AnyProperty

object ExternalCacheDirsProperty : AnyProperty<FileSystem>("externalCacheDirs", { getExternalCacheDirs() })
