/*
 * Extension helpers over J2V8 values that read JavaScript object and array entries as nullable
 * Kotlin values, build color ints and byte buffers, invoke JavaScript functions and format values
 * for logging. Most nullable readers funnel through the private getSafe overloads, which turn a
 * V8ResultUndefined throw or an undefined V8Value result into null. The "unmanaged" getters remove
 * the returned value from the bridge's reference tracker, so the caller takes over closing it.
 * Function invocation goes through the private call, which skips released functions, logs in dev
 * mode, swallows call errors and can close the function afterwards; the async variants post that
 * same call to the scope's handler. Buffer readers call clear() first, so they read from position
 * zero up to the capacity.
 */
package com.eclipsesource.tabris.android.internal.ktx

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8ResultUndefined
import com.eclipsesource.v8.V8TypedArray
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Maps the V8ResultUndefined thrown for this key to null instead of letting it propagate.
 */
fun V8Object.getBooleanOrNull(key: String): Boolean? {
    try {
        return getBoolean(key)
    } catch (undefined: V8ResultUndefined) {
        return null
    }
}

fun V8Object.getStringOrNull(key: String): String? {
    try {
        return getString(key)
    } catch (undefined: V8ResultUndefined) {
        return null
    }
}

fun V8Object.getIntegerOrNull(key: String): Int? {
    try {
        return getInteger(key)
    } catch (undefined: V8ResultUndefined) {
        return null
    }
}

/**
 * JavaScript numbers arrive as doubles, so the value is read as a double and truncated toward
 * zero, e.g. 1.9 becomes 1.
 */
fun V8Object.getLong(key: String): Long = getDouble(key).toLong()

fun V8Object.getLongOrNull(key: String): Long? = getSafe(key, V8Object::getLong)

fun V8Object.getDoubleOrNull(key: String): Double? = getSafe(key, V8Object::getDouble)

fun V8Object.getFloatOrNull(key: String): Float? = getSafe(key) { getDouble(it).toFloat() }

/**
 * A missing or undefined value yields defaultValue, which is 0f unless given.
 */
fun V8Object.getFloat(key: String, defaultValue: Float = 0f): Float = getFloatOrNull(key) ?: defaultValue

fun V8Object.getObjectOrNull(key: String): V8Object? = getSafe(key, V8Object::getObject)

fun V8Object.getArrayOrNull(key: String): V8Array? = getSafe(key, V8Object::getArray)

fun V8Object.getOrNull(key: String): Any? = getSafe(key, V8Object::get)

/**
 * Returns the raw value and, when it is a V8Value, drops it from the bridge's reference tracker,
 * so the caller becomes responsible for closing it.
 */
fun V8Object.getUnmanagedOrNull(scope: Scope, key: String): Any? {
    return getOrNull(key).also { value ->
        if (value is V8Value) {
            scope.bridge.referenceTracker.remove(value)
        }
    }
}

/**
 * The cast is unchecked by V8 itself, so a value that is not a function raises ClassCastException
 * rather than returning null.
 */
fun V8Object.getFunction(key: String): V8Function {
    return get(key) as V8Function
}

fun V8Object.getFunctionOrNull(key: String): V8Function? = getSafe(key, V8Object::getFunction)

fun V8Object.getUnmanagedFunction(scope: Scope, key: String): V8Function {
    return getFunction(key).also { scope.unmanage(it) }
}

fun V8Object.getUnmanagedFunctionOrNull(scope: Scope, key: String): V8Function? {
    return getFunctionOrNull(key)?.also { scope.unmanage(it) }
}

fun V8Object.getArrayBufferOrNull(key: String): V8ArrayBuffer? = getSafe(key, V8Object::getArrayBuffer)

fun V8Object.getArrayBuffer(key: String): V8ArrayBuffer {
    return get(key) as V8ArrayBuffer
}

/**
 * Each key is read untracked inside bridge.entangle, and results keep the order of keys; a missing
 * key yields null, which the cast to the non-null T rejects.
 */
internal inline fun <reified T : V8Value> V8Object.getEntangled(scope: Scope, vararg keys: String): List<T> {
    return scope.bridge.entangle {
        keys.map { key ->
            getUnmanagedOrNull(scope, key) as T
        }
    }
}

/**
 * Nested values recurse through Any?.toDebugString, e.g. {a: 1, b: "x"} prints as {a=1, b="x"}.
 */
fun V8Object.toDebugString(): String {
    return when {
        isUndefined -> "undefined"
        isReleased -> "released"
        else -> keys?.joinToString(prefix = "{", postfix = "}") { key -> "$key=${get(key).toDebugString()}" } ?: "{}"
    }
}

// Returns null when the value is missing or undefined instead of throwing
private inline fun <T> V8Object.getSafe(key: String, getter: V8Object.(String) -> T): T? {
    try {
        val result = getter(key)
        // Some getters return an undefined V8Value instead of throwing, so that case is also
        // mapped to null.
        if (result is V8Value && result.isUndefined) {
            return null
        }
        return result
    } catch (undefined: V8ResultUndefined) {
        return null
    }
}

// Removes the value from the bridge's reference tracking so it is not released automatically
private fun <T> Scope.unmanage(value: T): T {
    if (value is V8Value) {
        bridge.referenceTracker.remove(value)
    }
    return value
}

/**
 * Each value is cast to T, so a value of another type raises ClassCastException in the middle of
 * the loop.
 */
inline fun <reified T> V8Object.forEach(action: (String, T) -> Unit) {
    keys.forEach { key ->
        action(key, get(key) as T)
    }
}

/**
 * A LinkedHashMap keeps the entries in the order returned by keys.
 */
inline fun <reified T> V8Object.toMap(): Map<String, T> = keys.associateWithTo(LinkedHashMap<String, T>()) { get(it) as T }

/**
 * Components are packed as ARGB: [255, 0, 128] gives 0xFF0080 and, lacking a fourth entry, opaque
 * alpha, so 0xFFFF0080; [0, 0, 0, 128] gives 0x80000000.
 */
fun V8Array.toColorInt(): Int {
    val colorInt = when {
        length() !in 3..4 -> throw IllegalArgumentException("Color tuple must have length 3 or 4 but is [$this] with length ${length()}")
        else -> getInteger(0).toComponent(16) or getInteger(1).toComponent(8) or getInteger(2).toComponent(0)
    }
    return if (length() == 4) {
        colorInt or getInteger(3).toComponent(24)
    } else {
        colorInt or 0xFF000000.toInt()
    }
}

/**
 * Shifts a 0–255 value to the given bit offset; any value outside that range throws.
 */
private fun Int.toComponent(component: Int) = when (this) {
    in 0..255 -> (this and 0xFF) shl component
    else -> throw IllegalArgumentException("Color component value must be in range [0-255]")
}

/**
 * Any entry that is not stored as an integer, including 1.5, yields null instead of being
 * converted.
 */
fun V8Array.getIntegerOrNull(index: Int): Int? {
    return when (getType(index)) {
        V8Value.INTEGER -> getInteger(index)
        else -> null
    }
}

fun V8Array.getFloat(index: Int): Float {
    return getDouble(index).toFloat()
}

/**
 * Only an undefined entry falls back to defaultValue; other failures still throw.
 */
fun V8Array.getFloat(index: Int, defaultValue: Float?): Float? {
    return try {
        getFloat(index)
    } catch (undefined: V8ResultUndefined) {
        defaultValue
    }
}

fun V8Array.getFloatOrNull(index: Int): Float? {
    return getDoubleOrNull(index)?.toFloat()
}

fun V8Array.getDoubleOrNull(index: Int): Double? = getSafe(index, V8Array::getDouble)

private inline fun <T> V8Array.getSafe(index: Int, getter: V8Array.(Int) -> T): T? {
    return try {
        // Out-of-range indices, negative ones included, return null before the getter runs.
        if (index < 0 || index >= length()) return null
        getter(index)
    } catch (undefined: V8ResultUndefined) {
        null
    }
}

fun V8Array.forEach(action: (Any?) -> Unit) {
    // The length is read once, so entries added during iteration are not visited.
    val len = length()
    for (i in 0 until len) {
        action(get(i))
    }
}

fun V8Array.forEachIndexed(action: (Int, Any) -> Unit) {
    val len = length()
    for (i in 0 until len) {
        action(i, get(i))
    }
}

/**
 * hasNext re-reads length on every call, and next throws IndexOutOfBoundsException when get
 * returns null.
 */
operator fun V8Array.iterator(): Iterator<Any> = object : Iterator<Any> {
    private var index = 0
    override fun hasNext(): Boolean {
        return index < length()
    }

    override fun next(): Any {
        return get(index++) ?: throw IndexOutOfBoundsException()
    }
}

/**
 * The sequence is lazy; each element is cast to T only when consumed.
 */
inline fun <reified T> V8Array.asSequence(): Sequence<T> = Sequence { iterator() }.map { it as T }

inline fun <reified T> V8Array.toArray(): Array<T?> {
    return Array(length()) { index -> get(index) as T? }
}

inline fun <reified T> V8Array.toList(): List<T?> {
    return Array(length()) { index -> get(index) as T? }.asList()
}

fun V8Array.toDebugString(): String {
    // At most 32 elements are printed; longer arrays end with the joinToString truncation marker
    // "...".
    return (0 until length()).joinToString(prefix = "[", postfix = "]", limit = 32) { index -> get(index).toDebugString() }
}

fun Any?.toDebugString(): String {
    // V8Function and V8TypedArray are matched before the V8Object and V8Array branches, which
    // would also accept them.
    return when (this) {
        is V8ArrayBuffer -> toDebugString()
        is V8TypedArray -> toDebugString()
        is V8Function -> "function" + (getStringOrNull("name")?.let { " \"$it\"" } ?: "")
        is V8Array -> toDebugString()
        is V8Object -> toDebugString()
        is String -> "\"$this\""
        else -> this?.toString() ?: "null"
    }
}

fun V8Function.call(scope: Scope, vararg arguments: Any?): Any? {
    return call(scope, *arguments, autoClose = false)
}

fun V8Function.callAndClose(scope: Scope, vararg arguments: Any?): Any? {
    return call(scope, *arguments, autoClose = true)
}

/**
 * A released function is not called; call errors are logged and turned into null, and with
 * autoClose the function is closed in every case, close errors being ignored.
 */
private fun V8Function.call(scope: Scope, vararg arguments: Any?, autoClose: Boolean): Any? {
    return try {
        if (!isReleased) {
            log(scope, *arguments)
            // A null receiver calls the function without an explicit this.
            call(null, arguments.toV8Array(scope))
        } else {
            null
        }
    } catch (error: Throwable) {
        log(scope, *arguments, error = error)
        null
    } finally {
        if (autoClose) {
            try {
                close()
            } catch (ignore: Throwable) {
            }
        }
    }
}

fun V8Function.callAsync(scope: Scope, vararg arguments: Any?) {
    callAsync(scope, arguments, autoClose = false)
}

fun V8Function.callAsyncAndClose(scope: Scope, vararg arguments: Any?) {
    callAsync(scope, arguments, autoClose = true)
}

private fun V8Function.callAsync(scope: Scope, arguments: Array<out Any?>, autoClose: Boolean) {
    // A zero delay queues the call behind the handler's pending work; the shutdown check happens
    // when it runs, not when it is posted.
    scope.handler.postDelayed(
            {
                try {
                    if (!scope.bridge.shutdown) {
                        call(scope, *arguments, autoClose = autoClose)
                    }
                } catch (throwable: Throwable) {
                    scope.log.error(throwable)
                }
            },
            0)
}

private fun Array<out Any?>.toV8Array(scope: Scope): V8Array {
    val v8Array = v8Array(scope.bridge.v8)
    // Null arguments are dropped, so later ones shift left, e.g. (a, null, b) reaches JavaScript
    // as [a, b].
    this.filterNotNull()
            .forEach { argument -> V8ObjectUtils.pushValue(scope.bridge.v8, v8Array, argument) }
    return v8Array
}

private fun V8Function.log(scope: Scope, vararg arguments: Any?, error: Throwable? = null) {
    // Logging happens only in dev mode and for a live function; any failure while formatting is
    // swallowed so logging cannot affect the call.
    if (scope.devMode && !isReleased) {
        try {
            val args = arguments.joinToString(prefix = "[", postfix = "]") { value -> value.toDebugString() }
            val message = "Invoking ${(this as Any).toDebugString()} with arguments $args" +
                    (error?.let { error -> " failed: ${error.message}" } ?: "")
            scope.log.debug("outgoing-protocol", message)
            if (error != null) {
                scope.log.error(error)
            }
        } catch (ignore: Throwable) {
        }
    }
}

fun V8ArrayBuffer.toByteArray(): ByteArray {
    // clear() resets position to 0 and limit to capacity, so the whole buffer is copied regardless
    // of earlier reads, leaving the position at the limit.
    clear()
    return ByteArray(remaining()).also(this::get)
}

fun V8ArrayBuffer.asByteBuffer(): ByteBuffer = ByteBuffer.wrap(this.toByteArray())

fun ByteArray.asByteBuffer(): ByteBuffer = ByteBuffer.wrap(this)

fun V8ArrayBuffer.toByteBuffer(): ByteBuffer {
    // The bytes are copied into a direct buffer; rewind then sets its position to 0 so readers see
    // every byte.
    val buffer = ByteBuffer.allocateDirect(capacity())
    buffer.put(asByteBuffer())
    (buffer as Buffer).rewind()
    return buffer
}

fun V8ArrayBuffer.inputStream(): InputStream {
    val buffer = this
    buffer.clear()
    // The stream reads through the buffer's own position, so it shares that position with any
    // other reader of this buffer.
    return object : InputStream() {
        override fun read(): Int {
            return if (buffer.hasRemaining()) {
                // Masking with 0xFF maps bytes to 0–255, so a 0xFF byte returns 255 and is not
                // mistaken for the -1 end marker.
                buffer.get().toInt() and 0xFF
            } else {
                -1
            }
        }

        override fun read(bytes: ByteArray, offset: Int, length: Int) = if (buffer.hasRemaining()) {
            // Reads at most the bytes remaining; -1 is returned only when nothing is left.
            val readBytes = minOf(length, buffer.remaining())
            buffer.get(bytes, offset, readBytes)
            readBytes
        } else {
            -1
        }
    }
}

fun V8ArrayBuffer.toDebugString(): String {
    // Uses capacity and absolute get, so all bytes print regardless of the current position.
    return (0 until capacity()).joinToString(prefix = "[", postfix = "]", limit = 32) { index -> get(index).toDebugString() }
}

fun V8TypedArray.toDebugString(): String {
    return (0 until length()).joinToString(prefix = "[", postfix = "]", limit = 32) { index -> get(index).toDebugString() }
}

/**
 * Every V8Value in the array is closed after block, whether or not it threw; close failures are
 * added as suppressed to the block's error, or dropped if block succeeded.
 */
inline fun <T : V8Value?> Array<T>.use(block: () -> Unit) {
    var thrown: Throwable? = null
    try {
        block()
    } catch (error: Throwable) {
        thrown = error
        throw error
    } finally {
        val closeThrowable = thrown
        this.forEach { value ->
            if (value is V8Value) {
                try {
                    value.close()
                } catch (throwable: Throwable) {
                    closeThrowable?.addSuppressed(throwable)
                }
            }
        }
    }
}

/**
 * Array buffers and typed arrays become direct ByteBuffer copies, a typed array copying its entire
 * backing buffer rather than only its view; other values go to V8ObjectUtils.getValue.
 */
fun v8ValueToJavaType(data: Any?): Any? {
    return when (data) {
        is V8ArrayBuffer -> {
            data.toByteBuffer()
        }
        is V8TypedArray -> {
            data.buffer.toByteBuffer()
        }
        else -> {
            V8ObjectUtils.getValue(data)
        }
    }
}

fun v8Object(v8: V8) = V8Object(v8)
fun v8Array(v8: V8) = V8Array(v8)
fun v8Function(v8: V8, javaCallback: JavaCallback) = V8Function(v8, javaCallback)
fun v8ArrayBuffer(v8: V8, byteBuffer: ByteBuffer) = V8ArrayBuffer(v8, byteBuffer)
fun v8TypedArray(v8: V8, arrayBuffer: V8ArrayBuffer, type: Int, offset: Int, size: Int) = V8TypedArray(v8, arrayBuffer, type, offset, size)
