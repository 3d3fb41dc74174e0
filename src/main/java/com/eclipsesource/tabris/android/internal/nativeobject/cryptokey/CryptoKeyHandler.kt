/*
 * Backs the script-side CryptoKey type: it creates native key holders, either empty or as one half
 * of a parent key's key pair, and it dispatches the "import", "generate" and "derive" calls. Each
 * call reads and checks all its parameters from the V8 object first, so bad input throws
 * synchronously from call. Key references arrive as ids and are resolved through the object
 * registry. It then fetches the onSuccess/onError callbacks and runs the crypto work on the
 * dispatcher inside a coroutine tied to the target key, calling onSuccess once that work returns.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cryptokey

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.ktx.launchWithExceptionHandler
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.ktx.toDebugString
import com.eclipsesource.tabris.android.internal.nativeobject.crypto.Crypto.DigestAlgorithm
import com.eclipsesource.tabris.android.internal.nativeobject.cryptokey.CryptoKey.DeriveParameter.EcdhDeriveParameter
import com.eclipsesource.tabris.android.internal.nativeobject.cryptokey.CryptoKey.DeriveParameter.HkdfDeriveParameter
import com.eclipsesource.tabris.android.internal.nativeobject.cryptokey.CryptoKey.KeyGenParameter
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CryptoKeyHandler @JvmOverloads constructor(
    private val scope: Scope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ObjectHandler<CryptoKey> {
    override val type = "tabris.CryptoKey"
    /**
     * Both are read in create: "parent" is a registry id, and "type" picks which half of the
     * parent's key pair to expose.
     */
    override val createProperties = listOf("parent", "type")

    override fun create(id: String, properties: V8Object): CryptoKey {
        val parent = properties.getStringOrNull("parent")
        return if (parent != null) {
            // The parent must be a registered CryptoKey that already holds a keyPair, otherwise
            // requireNotNull throws IllegalArgumentException.
            val parentCryptoKey =
                requireNotNull(scope.objectRegistry.registryById.getSafe(parent)?.nativeObject as? CryptoKey)
            val keyPair = requireNotNull(parentCryptoKey.keyPair)
            // Any type other than "public", including a missing one, selects the private key.
            val isPublicKey = properties.getString("type") == "public"

            val key = if (isPublicKey) keyPair.public else keyPair.private
            // The public half is always extractable, while the private half inherits the parent's
            // flag: with a non-extractable parent, "public" gives true and "private" gives false.
            val extractable = if (isPublicKey) true else parentCryptoKey.extractable
            CryptoKey(key, parentCryptoKey.keyUsages, extractable)
        } else {
            CryptoKey()
        }
    }

    /**
     * Unknown method names return null without touching the key.
     */
    override fun call(cryptoKey: CryptoKey, method: String, properties: V8Object) =
        when (method) {
            "import" -> importKey(cryptoKey, properties)
            "generate" -> generateKey(cryptoKey, properties)
            "derive" -> deriveKey(cryptoKey, properties)
            else -> null
        }

    private fun importKey(cryptoKey: CryptoKey, parameter: V8Object) {
        val keyFormatValue = parameter.getString("format")
        // An unknown format name fails here, before any coroutine is started.
        val keyFormat = requireNotNull(
            CryptoKey.EncodedKeyFormat.find(keyFormatValue),
            { "Key format '$keyFormatValue' is not support in key import" }
        )
        val algorithm = parameter.get("algorithm")
        // Only the algorithm name is passed on, but building the full parameter still validates
        // the input, so for example an unsupported ECDH curve throws here.
        val algorithmName = createKeyGenParameter(algorithm).algorithm
        val keyData = parameter.getArrayBuffer("keyData").toByteArray()

        val extractable = parameter.getBoolean("extractable")
        // Each entry is cast to String, and names that KeyUsage.find does not recognise are
        // dropped silently rather than rejected.
        val keyUsages = parameter.getArray("keyUsages")
            .let { array -> Array(array.length()) { array.get(it) as String } }
            .asList()
            .mapNotNull { CryptoKey.KeyUsage.find(it) }

        // Destructuring follows list order, so the first result is onSuccess and the second is
        // onError. A missing callback makes the cast to V8Function throw before any work is
        // launched.
        val (onSuccess, onError) = scope.bridge.entangle {
            listOf("onSuccess", "onError").map {
                parameter.getUnmanagedOrNull(scope, it) as V8Function
            }
        }

        // The block runs with cryptoKey as its receiver, so import is the key's own method
        // executed on the dispatcher.
        cryptoKey.launchInPromiseCoroutine(scope, dispatcher, onSuccess, onError) {
            import(
                keyFormat,
                keyData,
                extractable,
                keyUsages,
                algorithmName
            )
        }
    }

    private fun deriveKey(cryptoKey: CryptoKey, parameter: V8Object) {
        val derivationAlgorithm = parameter.getObject("algorithm")
        val deriveParameter = createDeriveParameter(derivationAlgorithm)

        val derivedKeyAlgorithmValue = parameter.get("derivedKeyAlgorithm")
        val derivedKeyGenParameter = createKeyGenParameter(derivedKeyAlgorithmValue)

        val extractable = parameter.getBoolean("extractable")
        val keyUsages = parameter.getArray("keyUsages")
            .let { array -> Array(array.length()) { array.get(it) as String } }
            .asList()
            .mapNotNull { CryptoKey.KeyUsage.find(it) }

        val baseKeyRef = parameter.getString("baseKey")
        // The base key must be a registered CryptoKey; its id comes from "baseKey".
        val privateKey = (scope.objectRegistry.registryById.getSafe(baseKeyRef)?.nativeObject as? CryptoKey)
            ?: throw IllegalArgumentException("Could not find private CryptoKey for id $baseKeyRef")

        val (onSuccess, onError) = scope.bridge.entangle {
            listOf("onSuccess", "onError").map {
                parameter.getUnmanagedOrNull(scope, it) as V8Function
            }
        }
        cryptoKey.launchInPromiseCoroutine(scope, dispatcher, onSuccess, onError) {
            // These two branches cover both DeriveParameter types built by createDeriveParameter.
            when (deriveParameter) {
                is EcdhDeriveParameter ->
                    deriveEcdh(deriveParameter, privateKey, derivedKeyGenParameter, extractable, keyUsages)
                is HkdfDeriveParameter ->
                    deriveHkdf(deriveParameter, privateKey, derivedKeyGenParameter, extractable, keyUsages)
            }
        }
    }

    private fun generateKey(target: CryptoKey, parameter: V8Object) {
        val algorithm = parameter.get("algorithm")
        val keyGenParameter = createKeyGenParameter(algorithm)
        val extractable = parameter.getBoolean("extractable")
        val keyUsages = parameter.getArray("keyUsages")
            .let { array -> Array(array.length()) { array.get(it) as String } }
            .asList()
            .mapNotNull { CryptoKey.KeyUsage.find(it) }

        val (onSuccess, onError) = scope.bridge.entangle {
            listOf("onSuccess", "onError").map {
                parameter.getUnmanagedOrNull(scope, it) as V8Function
            }
        }
        target.launchInPromiseCoroutine(scope, dispatcher, onSuccess, onError) {
            // Inside the receiver block this three-argument call resolves to the key's own
            // generateKey, not to this two-argument handler method.
            generateKey(keyGenParameter, extractable, keyUsages)
        }
    }

    private fun createDeriveParameter(algorithm: V8Object) = when (val algorithmName = algorithm.getString("name")) {
        "ECDH" -> {
            // ECDH derivation needs the peer's public key, given as a registry id under "public".
            val publicKeyRef = algorithm.getString("public")
            val publicKey = (scope.objectRegistry.registryById.getSafe(publicKeyRef)?.nativeObject as? CryptoKey)
                ?: throw IllegalArgumentException("Could not find public CryptoKey for id $publicKeyRef")
            EcdhDeriveParameter(publicKey)
        }
        "HKDF" -> {
            // The hash name must map to a known DigestAlgorithm, and salt and info must both be
            // present as ArrayBuffers.
            val digestAlgorithm = algorithm.getString("hash").let { requireNotNull(DigestAlgorithm.find(it)) }
            val salt = algorithm.getArrayBuffer("salt").toByteArray()
            val info = algorithm.getArrayBuffer("info").toByteArray()
            HkdfDeriveParameter(digestAlgorithm, salt, info)
        }
        else -> throw IllegalArgumentException(
            "Given derive parameters for KeyAgreement with algorithm $algorithmName are not supported. " +
                "Received: ${algorithm.toDebugString()}"
        )
    }

    /**
     * The algorithm may be a V8Object with a "name" field or a bare name String; any other type is
     * rejected.
     */
    private fun createKeyGenParameter(algorithm: Any) = when (val algorithmName = when (algorithm) {
        is V8Object -> algorithm.getString("name")
        is String -> algorithm
        else -> throw IllegalArgumentException("KeyGenParameter algorithm format not supported. Received $algorithm")
    }) {
        "AES-GCM" -> {
            // The length is given in bits and stored in bytes with integer division, so 256
            // becomes 32 and 100 becomes 12; a missing length yields 255.
            val length = (algorithm as V8Object).getIntegerOrNull("length")?.let { it / Byte.SIZE_BITS } ?: 255
            KeyGenParameter.AesGcmKeyGenParameter(length)
        }
        "ECDH" -> {
            val namedCurve = (algorithm as V8Object).getString("namedCurve")
            // Maps the Web Crypto curve names to the standard curve names, so "P-384" becomes
            // "secp384r1"; any other curve throws.
            val curveName = when (namedCurve) {
                "P-256" -> "secp256r1"
                "P-384" -> "secp384r1"
                "P-521" -> "secp521r1"
                else -> null
            } ?: throw IllegalArgumentException("Can not generate key(s) for named curve '$namedCurve'")
            KeyGenParameter.ECKeyGenParameter(curveName)
        }
        "HKDF" -> KeyGenParameter.HkdfKeyGenParameter()
        else -> throw IllegalArgumentException("Key gen parameters for algorithm $algorithmName are not supported")
    }

    private fun CryptoKey.launchInPromiseCoroutine(
        scope: Scope,
        dispatcher: CoroutineDispatcher,
        onSuccess: V8Function,
        onError: V8Function,
        block: CryptoKey.() -> Unit
    ) {
        (scope.coroutineScope(this))?.launchWithExceptionHandler(scope, onError) {
            // withContext moves only the crypto block onto the dispatcher. An exception thrown by
            // the block propagates out of it, so onSuccess is skipped and the error goes to the
            // handler given onError.
            withContext(dispatcher) {
                this@launchInPromiseCoroutine.block()
            }
            // This runs only after the block has completed, back in the launching coroutine's
            // context.
            onSuccess.callAndClose(scope)
        }
    }
}
