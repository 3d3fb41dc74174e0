/*
 * Connects a V8 JavaScript runtime to the native side. The runtime is created with a signature
 * provider that reads a base64 signature next to each script. The class installs a global console
 * object and a native bridge object whose methods forward to a ProtocolHandler. Native code starts
 * the JavaScript side by handing the bridge to tabris._start, and afterwards delivers events
 * through tabris._notify. Each registered callback ends by closing the references held by the
 * ReferenceTracker. Values returned to JavaScript are removed from the tracker first so they stay
 * open. After shutdown releases the runtime, notifyEvent returns null.
 */
package com.eclipsesource.tabris.android.internal.javascript

import android.util.Base64

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceLoader
import com.eclipsesource.tabris.android.internal.javascript.resource.StringResourceTypeAdapter
import com.eclipsesource.tabris.android.internal.ktx.v8Array
import com.eclipsesource.tabris.android.internal.ktx.v8Object
import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.JavaVoidCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils

internal class V8Bridge(
  private val scope: Scope,
  val resourceLoader: ResourceLoader<String> =
    ResourceLoader(scope, StringResourceTypeAdapter()),
  val v8: V8 = V8.createV8Runtime("global").also { v8 ->
    v8.setSignatureProvider { path ->
      val signatureFile = "$path.sig.base64"
      // For a script at path "a.js", the signature is read from "a.js.sig.base64". If that file is
      // missing, the provider throws, so the script is not loaded.
      val base64Signature = resourceLoader.load(signatureFile) as String?
      return@setSignatureProvider base64Signature?.let { Base64.decode(it, Base64.DEFAULT) }
        ?: throw Exception("Required signature file $signatureFile not found")
    }
  },
  private val protocolHandler: ProtocolHandler = ProtocolHandler(scope)
) {

  // Collects the V8 handles created during a call so that closeReferences can close them all at
  // once.
  val referenceTracker: ReferenceTracker = ReferenceTracker(v8)
  val entanglementHandlers: MutableList<EntanglementHandler> = mutableListOf()
  val console: V8Object = createConsole()
  val nativeBridge: V8Object = createNativeBridge()

  private fun createNativeBridge(): V8Object {
    val nativeBridge = v8Object(v8)
    nativeBridge.registerJavaMethod(LoadAndExecuteCallback(this), "loadAndExecute")
    nativeBridge.registerJavaMethod(ExecuteCallback(this), "execute")
    nativeBridge.registerJavaMethod(
      JavaCallback { _, args ->
        val loaded = resourceLoader.load(args.getString(0))
        // Both the converted value and the raw loaded value are removed from the tracker, so
        // closeReferences does not close what is handed back to JavaScript.
        val v8Result = V8ObjectUtils.getV8Result(v8, loaded)
        (v8Result as? V8Value)?.let { referenceTracker.remove(it) }
        (loaded as? V8Value)?.let { referenceTracker.remove(it) }
        referenceTracker.closeReferences()
        return@JavaCallback v8Result
      },
      "load"
    )
    // These methods pass their positional JavaScript arguments straight to the ProtocolHandler
    // call of the same name.
    nativeBridge.registerVoidMethod("listen") { args ->
      protocolHandler.listen(args.getString(0), args.getString(1), args.getBoolean(2))
    }
    nativeBridge.registerReturnMethod("get") { args ->
      protocolHandler.get(args.getString(0), args.getString(1))
    }
    nativeBridge.registerVoidMethod("set") { args ->
      protocolHandler.set(args.getString(0), args.getObject(1))
    }
    nativeBridge.registerVoidMethod("destroy") { args ->
      protocolHandler.destroy(args.getString(0))
    }
    nativeBridge.registerVoidMethod("create") { args ->
      protocolHandler.create(args.getString(0), args.getString(1), args.getObject(2))
    }
    nativeBridge.registerReturnMethod("call") { args ->
      protocolHandler.call(args.getString(0), args.getString(1), args.getObject(2))
    }
    nativeBridge.registerVoidMethod("flush") { args ->
      val messages = args.getArray(0)
      // The array is taken out of the tracker because use closes it when the block ends.
      referenceTracker.remove(messages)
      messages.use {
        for (i in 0 until it.length()) {
          // Entries that are not arrays are skipped. Only create, set, listen and destroy are
          // handled, and any other operation name has no effect.
          val message = it[i] as? V8Array
          if (message != null) {
            when (message.getString(0)) {
              "create" -> protocolHandler.create(
                message.getString(1),
                message.getString(2),
                message.getObject(3)
              )
              "set" -> protocolHandler.set(message.getString(1), message.getObject(2))
              "listen" -> protocolHandler.listen(
                message.getString(1),
                message.getString(2),
                message.getBoolean(3)
              )
              "destroy" -> protocolHandler.destroy(message.getString(1))
            }
          }
        }
      }
    }
    return nativeBridge
  }

  private fun createConsole(): V8Object {
    val console = v8Object(v8)
    console.registerJavaMethod(
      scope.console,
      "print",
      "print",
      arrayOf<Class<*>>(String::class.java, String::class.java)
    )
    // Registered as the global console, so a script calling console.print with two strings reaches
    // scope.console.print.
    v8.add("console", console)
    return console
  }

  fun startTabris() {
    val tabris = v8.getObject("tabris")
    val params = v8Array(v8)
    params.push(nativeBridge)
    // JavaScript receives the native bridge here; the handles tracked during the call are closed
    // afterwards.
    tabris.executeVoidFunction("_start", params)
    referenceTracker.closeReferences()
  }

  fun notifyEvent(id: String, eventType: String, arguments: Any): Any? {
    // Once the runtime is released, events are dropped.
    if (shutdown) {
      return null
    }
    return try {
      scope.log.debug("outgoing-protocol", "\"Notify\" $id of \"$eventType\" with arguments $arguments")
      val tabris: V8Object = v8.getObject("tabris")
      val v8Args = v8Array(v8)
      try {
        v8Args.push(id)
        v8Args.push(eventType)
        V8ObjectUtils.pushValue(v8, v8Args, arguments)
        // An undefined V8 result becomes null. Other V8 values are returned as they are and are
        // not closed here.
        when (val result = tabris.executeFunction("_notify", v8Args)) {
          is V8Value -> if (result.isUndefined) null else result
          else -> result
        }
      } finally {
        // release both handles, errors while closing are ignored
        for (value in arrayOf<V8Value>(tabris, v8Args)) {
          // Each handle is closed separately, so a failure closing one still lets the other be
          // closed.
          try {
            value.close()
          } catch (ignored: Throwable) {
          }
        }
      }
    } catch (e: Exception) {
      scope.log.error(e)
    }
  }

  fun <T> entangle(block: () -> List<T>): List<T> {
    val handler = EntanglementHandler(this)
    val result = block()
    handler.perceptive = false
    return result
  }

  fun destroy(nativeObject: Any) {
    // A native object with no registered remote object is ignored.
    val remoteObject = scope.objectRegistry.findRemoteObject(nativeObject)
    if (remoteObject != null) {
      protocolHandler.destroy(remoteObject.id)
    }
  }

  fun shutdown() {
    try {
      // Tracked references and the two owned objects are closed before the runtime is released.
      // Any exception is logged instead of thrown.
      referenceTracker.closeReferences()
      nativeBridge.close()
      console.close()
      v8.release(false)
    } catch (e: Exception) {
      scope.log.error("Error during shutdown", e)
    }
  }

  val shutdown: Boolean
    get() = v8.isReleased()

  init {
    // Only on build ID 2 is the JavaScript stack trace limit raised to 256 frames.
    if (V8.getBuildID() == 2L) {
      v8.executeScript("Error.stackTraceLimit = 256", V8Bridge::class.qualifiedName)
    }
  }

  // Wraps a lambda as a void callback that closes all tracked references after it runs, so handles
  // created from the arguments do not outlive the call.
  private inline fun V8Object.registerVoidMethod(name: String, crossinline method: (V8Array) -> Unit) {
    registerJavaMethod(
      JavaVoidCallback { _, args ->
        method(args)
        referenceTracker.closeReferences()
      },
      name
    )
  }

  private inline fun V8Object.registerReturnMethod(name: String, crossinline method: (V8Array) -> Any?) {
    registerJavaMethod(
      JavaCallback { _, args ->
        val result = method(args)
        // The result is converted to a V8 value, then it and the raw result are kept out of the
        // tracker before the other tracked references are closed.
        val v8Result = V8ObjectUtils.getV8Result(this@V8Bridge.v8, result)
        // values handed back to JavaScript must not be closed by the tracker
        (v8Result as? V8Value)?.let { referenceTracker.remove(it) }
        (result as? V8Value)?.let { referenceTracker.remove(it) }
        referenceTracker.closeReferences()
        return@JavaCallback v8Result
      },
      name
    )
  }
}
