/*
 * Extends V8Bridge with the boot step that TabrisActivity runs for each resource BootJsLoader
 * emits.
 */
package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.tabris.android.boot.BootJsResource

/**
 * Runs the signed boot script, which defines the global tabris object, then starts tabris.
 */
internal fun V8Bridge.boot(resource: BootJsResource) {
  v8.executeSignedScript(resource.script, resource.path)
  startTabris()
}
