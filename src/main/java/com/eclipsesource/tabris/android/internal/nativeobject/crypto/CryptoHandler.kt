/*
 * Bridges JavaScript calls on a "tabris.Crypto" object to a Crypto instance: call picks a helper
 * by method name, and each helper reads its arguments from the V8 properties object. Random values
 * and the sync digest return a V8 value straight away. Digest, encrypt, decrypt and key export
 * read their inputs first, then launch a coroutine in the instance's scope. That coroutine runs
 * the crypto work on the injected dispatcher and passes the result to the onSuccess callback,
 * while failures go to onError through the exception handler. Keys are looked up by id in the
 * object registry and must be CryptoKey native objects.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.crypto

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.ktx.launchWithExceptionHandler
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.toV8TypedArray
import com.eclipsesource.tabris.android.internal.nativeobject.cryptokey.CryptoKey
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray
import com.eclipsesource.v8.V8Value
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CryptoHandler @JvmOverloads constructor(private val scope: Scope, private val dispatcher: CoroutineDispatcher = Dispatchers.Default) : ObjectHandler<Crypto> {
  override val type: String = "tabris.Crypto"

  override fun create(id: String, properties: V8Object): Crypto = Crypto()

  override fun call(crypto: Crypto, method: String, properties: V8Object): Any? {
    // An unknown method name returns null instead of throwing.
    return when (method) {
      "subtleDigestSync" -> subtleDigestSync(crypto, properties)
      "subtleDigest" -> subtleDigestAsync(crypto, properties)
      "subtleExportKey" -> subtleExportKey(crypto, properties)
      "getRandomValues" -> getRandomValues(crypto, properties)
      "subtleEncrypt" -> subtleEncrypt(crypto, properties)
      "subtleDecrypt" -> subtleDecrypt(crypto, properties)
      else -> null
    }
  }

  private fun getRandomValues(instance: Crypto, properties: V8Object): V8TypedArray {
    // byteLength is passed on as the byte count, so a request for 16 yields a 16-element
    // Int8Array.
    val byteSize = properties.getInteger("byteLength")
    return instance.getRandomValues(byteSize).toV8TypedArray(scope, V8Value.INT_8_ARRAY)
  }

  private fun subtleDigestAsync(instance: Crypto, properties: V8Object) {
    val algorithmName = properties.getString("algorithm")
    val data = properties.getArrayBuffer("data").toByteArray()
    // Both callbacks must be present: a null from getUnmanagedOrNull fails the cast to V8Function
    // before anything is launched.
    val (onSuccess, onError) = scope.bridge.entangle {
      arrayOf("onSuccess", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
    }
    // If the instance has no coroutine scope, nothing is launched and neither callback ever runs.
    // Here the algorithm lookup happens inside the coroutine, so an unsupported name reaches
    // onError rather than the caller.
    scope.coroutineScope(instance)?.launchWithExceptionHandler(scope, onError) {
      val algorithm = Crypto.DigestAlgorithm.find(algorithmName)
        ?: throw IllegalArgumentException("Hash algorithm '$algorithmName' is not supported")
      // Only the hashing runs on the dispatcher; converting to an ArrayBuffer and calling
      // onSuccess happen back in the launching coroutine's context.
      val digest = withContext(dispatcher) {
        instance.digest(algorithm, data)
      }
      val result = digest.toV8ArrayBuffer(scope)
      onSuccess.callAndClose(scope, result)
    }
  }

  private fun subtleDigestSync(instance: Crypto, properties: V8Object): V8ArrayBuffer {
    val algorithmName = properties.getString("algorithm")
    // Unlike the async path, an unsupported name throws straight out of call.
    val algorithm = Crypto.DigestAlgorithm.find(algorithmName)
      ?: throw IllegalArgumentException("Hash algorithm '$algorithmName' is not supported")
    val data = properties.getArrayBuffer("data").toByteArray()
    return instance.digest(algorithm, data)
      .toV8ArrayBuffer(scope)
  }

  private fun subtleDecrypt(instance: Crypto, properties: V8Object) {
    val algorithm = properties.getObject("algorithm")
    // Parameters, key and data are resolved before launching, so bad input here throws from call
    // rather than reaching onError.
    val parameter = algorithm.findAlgorithmParameter()
    val keyId = properties.getString("key")
    // A missing registry entry and an entry that is not a CryptoKey both produce the same
    // exception.
    val cryptoKey = scope.objectRegistry.registryById.getSafe(keyId)?.nativeObject as? CryptoKey
      ?: throw IllegalArgumentException("Could not find CryptoKey for id $keyId")
    val data = properties.getArrayBuffer("data").toByteArray()
    val (onSuccess, onError) = scope.bridge.entangle {
      arrayOf("onSuccess", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
    }
    scope.coroutineScope(instance)?.launchWithExceptionHandler(scope, onError) {
      val decrypt = withContext(dispatcher) {
        instance.decrypt(cryptoKey, data, parameter)
      }
      val result = decrypt.toV8ArrayBuffer(scope)
      onSuccess.callAndClose(scope, result)
    }
  }

  private fun subtleEncrypt(instance: Crypto, properties: V8Object) {
    val algorithm = properties.getObject("algorithm")
    val parameter = algorithm.findAlgorithmParameter()
    val keyId = properties.getString("key")
    val cryptoKey = scope.objectRegistry.registryById.getSafe(keyId)?.nativeObject as? CryptoKey
      ?: throw IllegalArgumentException("Could not find CryptoKey for id $keyId")
    val data = properties.getArrayBuffer("data").toByteArray()
    val (onSuccess, onError) = scope.bridge.entangle {
      arrayOf("onSuccess", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
    }
    scope.coroutineScope(instance)?.launchWithExceptionHandler(scope, onError) {
      val encrypt = withContext(dispatcher) {
        instance.encrypt(cryptoKey, data, parameter)
      }
      val result = encrypt.toV8ArrayBuffer(scope)
      onSuccess.callAndClose(scope, result)
    }
  }

  /**
   * AES-GCM is the only algorithm accepted. Any other name throws.
   */
  private fun V8Object.findAlgorithmParameter(): Crypto.AlgorithmParameter.AesGcmAlgorithmParameter {
    return when (val algorithmName = getString("name")) {
      "AES-GCM" -> {
        val iv = getArrayBuffer("iv").toByteArray()
        // An absent tagLength defaults to 128, so { name: "AES-GCM", iv } builds a parameter with
        // tag length 128.
        val tagLength = getIntegerOrNull("tagLength") ?: 128
        Crypto.AlgorithmParameter.AesGcmAlgorithmParameter(iv, tagLength)
      }
      else -> throw IllegalArgumentException("Algorithm parameters for algorithm $algorithmName are not supported")
    }
  }

  private fun subtleExportKey(instance: Crypto, properties: V8Object) {
    val formatName = properties.getString("format")
    // An unknown format fails before the key lookup and before the callbacks are read.
    val format = CryptoKey.EncodedKeyFormat.find(formatName)
      ?: throw IllegalArgumentException("Key format '$formatName' is not support in key export")
    val keyId = properties.getString("key")
    val cryptoKey = scope.objectRegistry.registryById.getSafe(keyId)?.nativeObject as? CryptoKey
      ?: throw IllegalArgumentException("Could not find CryptoKey for id $keyId")

    val (onSuccess, onError) = scope.bridge.entangle {
      arrayOf("onSuccess", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
    }
    scope.coroutineScope(instance)?.launchWithExceptionHandler(scope, onError) {
      // The exported key bytes come back from the dispatcher and are wrapped as an ArrayBuffer for
      // onSuccess.
      val export = withContext(dispatcher) {
        instance.exportKey(cryptoKey, format)
      }
      val result = export.toV8ArrayBuffer(scope)
      onSuccess.callAndClose(scope, result)
    }
  }

}
