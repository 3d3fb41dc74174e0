/*
 * Connects JavaScript calls on a "tabris.FileSystem" object to a native FileSystem created from
 * the handler's scope. call picks a private helper by method name. Each helper reads its
 * arguments, such as "path", "data" or "options", from the V8 properties and forwards them to the
 * FileSystem. Helpers other than isFile and isDir first fetch the onSuccess and onError functions
 * through entangleCallbacks and pass that pair along. isFile and isDir return their Boolean
 * straight back to the caller.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

class FileSystemHandler(private val scope: Scope) : ObjectHandler<FileSystem> {

    override val type = "tabris.FileSystem"

    /**
     * The four directory properties this object type exposes, in the order the handler lists them.
     */
    override val properties: List<Property<*, *>> = listOf(
        CacheDirProperty,
        FilesDirProperty,
        ExternalCacheDirsProperty,
        ExternalFileDirsProperty
    )

    /**
     * The incoming properties are ignored, so each created object gets a fresh FileSystem bound
     * only to the scope.
     */
    override fun create(id: String, properties: V8Object): FileSystem {
        return FileSystem(scope)
    }

    /**
     * isFile and isDir return a Boolean. The other helpers return Unit, so a matched method yields
     * Unit rather than null.
     */
    override fun call(fileSystem: FileSystem, method: String, properties: V8Object): Any? {
        when (method) {
            "writeFile" -> return writeFile(fileSystem, properties)
            "appendToFile" -> return appendToFile(fileSystem, properties)
            "readFile" -> return readFile(fileSystem, properties)
            "readDir" -> return readDir(fileSystem, properties)
            "createDir" -> return createDir(fileSystem, properties)
            "remove" -> return remove(fileSystem, properties)
            "removeFile" -> return removeFile(fileSystem, properties)
            "removeDir" -> return removeDir(fileSystem, properties)
            "isFile" -> return isFile(fileSystem, properties)
            "isDir" -> return isDir(fileSystem, properties)
            "openFile" -> return openFile(fileSystem, properties)
        }
        // Any method name not listed above, including a misspelled one, falls through to null
        // without touching the file system.
        return null
    }

    // Resolves the success and error callbacks as unmanaged functions within one bridge entanglement
    private fun entangleCallbacks(properties: V8Object): List<V8Function> {
        return scope.bridge.entangle {
            // The list is in the order onSuccess then onError, which callers rely on when
            // destructuring. A missing callback makes the non-null cast throw instead of passing
            // null on.
            arrayOf("onSuccess", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
        }
    }

    private fun writeFile(fileSystem: FileSystem, properties: V8Object) {
        val (callbackSuccess, callbackError) = entangleCallbacks(properties)
        // writeFile and appendToFile differ only in this third argument: false here and true in
        // appendToFile.
        fileSystem.writeFile(
            properties.getString("path"),
            properties.getArrayBuffer("data"),
            false,
            callbackSuccess,
            callbackError
        )

    }

    private fun appendToFile(fileSystem: FileSystem, properties: V8Object) {
        val (callbackSuccess, callbackError) = entangleCallbacks(properties)
        fileSystem.writeFile(
            properties.getString("path"),
            properties.getArrayBuffer("data"),
            true,
            callbackSuccess,
            callbackError
        )
    }

    private fun readFile(fileSystem: FileSystem, properties: V8Object) {
        val (callbackSuccess, callbackError) = entangleCallbacks(properties)
        fileSystem.readFile(properties.getString("path"), callbackSuccess, callbackError)
    }

    private fun readDir(fileSystem: FileSystem, properties: V8Object) {
        val (callbackSuccess, callbackError) = entangleCallbacks(properties)
        fileSystem.readDir(properties.getString("path"), callbackSuccess, callbackError)
    }

    private fun createDir(fileSystem: FileSystem, properties: V8Object) {
        val (callbackSuccess, callbackError) = entangleCallbacks(properties)
        fileSystem.createDir(properties.getString("path"), callbackSuccess, callbackError)
    }

    private fun remove(fileSystem: FileSystem, properties: V8Object) {
        val (callbackSuccess, callbackError) = entangleCallbacks(properties)
        fileSystem.remove(properties.getString("path"), callbackSuccess, callbackError)
    }

    private fun removeFile(fileSystem: FileSystem, properties: V8Object) {
        val (callbackSuccess, callbackError) = entangleCallbacks(properties)
        fileSystem.removeFile(properties.getString("path"), callbackSuccess, callbackError)
    }

    private fun removeDir(fileSystem: FileSystem, properties: V8Object) {
        val (callbackSuccess, callbackError) = entangleCallbacks(properties)
        fileSystem.removeDir(properties.getString("path"), callbackSuccess, callbackError)
    }

    private fun isFile(fileSystem: FileSystem, properties: V8Object): Boolean {
        // No callbacks are entangled here. The check's result goes straight back through call.
        return fileSystem.isFile(properties.getString("path"))
    }

    private fun isDir(fileSystem: FileSystem, properties: V8Object): Boolean {
        return fileSystem.isDir(properties.getString("path"))
    }

    private fun openFile(fileSystem: FileSystem, properties: V8Object) {
        val options = properties.getObjectOrNull("options")
        val type = options?.getStringOrNull("type") ?: "*/*"
        val quantity = options
                ?.getStringOrNull("quantity")
                ?.let { FileSystem.Quantity.find(it) }
                ?: FileSystem.Quantity.SINGLE

        // openFile takes no "path". Callbacks are resolved only after the options have been
        // parsed.
        val (callbackSuccess, callbackError) = entangleCallbacks(properties)
        fileSystem.openFile(type, quantity, callbackSuccess, callbackError)
    }
}
