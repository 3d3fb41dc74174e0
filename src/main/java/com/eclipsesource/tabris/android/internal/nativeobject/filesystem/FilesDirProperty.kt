/*
 * Publishes "filesDir", read from the FileSystem's getFilesDir().
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import com.eclipsesource.tabris.android.AnyProperty

object FilesDirProperty : AnyProperty<FileSystem>("filesDir", { getFilesDir() })
