/*
 * Holds one cryptographic key together with its usages and extractable flag, and fills it in one
 * of four ways: importing encoded bytes, ECDH key agreement, HKDF derivation, or generating an EC
 * key pair. The no-argument constructor leaves everything unset, so one of these methods, or the
 * three-argument constructor, must run before key, keyUsages or extractable is read. The nested
 * sealed interfaces carry the algorithm parameters, and the algorithm string of a KeyGenParameter
 * names the type of the resulting key. Each method overwrites whatever state an earlier call set.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cryptokey

import com.eclipsesource.tabris.android.internal.nativeobject.crypto.Crypto
import com.google.crypto.tink.subtle.Hkdf
import java.security.Key
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.KeyAgreement
import javax.crypto.spec.SecretKeySpec
import kotlin.properties.Delegates

class CryptoKey() {

  /**
   * find returns null for an id outside the listed ones, so "jwk" gives null.
   */
  enum class EncodedKeyFormat(val id: String) {
    RAW("raw"),
    PKCS8("pkcs8"),
    SPKI("spki")
    ;

    companion object {
      fun find(id: String) = EncodedKeyFormat.values().find { it.id == id }
    }
  }

  /**
   * The default algorithm of each variant is the JCA name used for the produced key or generator,
   * for example "AES" for AesGcmKeyGenParameter.
   */
  sealed interface KeyGenParameter {
    val algorithm: String

    data class HkdfKeyGenParameter(override val algorithm: String = "HKDF") : KeyGenParameter
    data class AesGcmKeyGenParameter(val length: Int = 256, override val algorithm: String = "AES") : KeyGenParameter
    data class ECKeyGenParameter(val namedCurve: String, override val algorithm: String = "EC") : KeyGenParameter
  }

  sealed interface DeriveParameter {
    val algorithm: String

    data class HkdfDeriveParameter(val digestAlgorithm: Crypto.DigestAlgorithm, val salt: ByteArray, val info: ByteArray) : DeriveParameter {
      override val algorithm: String = "HKDF"

      // Arrays are compared by content, not by reference
      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as HkdfDeriveParameter
        if (algorithm != other.algorithm) return false
        if (digestAlgorithm != other.digestAlgorithm) return false
        if (!salt.contentEquals(other.salt)) return false
        if (!info.contentEquals(other.info)) return false
        return true
      }

      /**
       * Uses contentHashCode so that two parameters with equal salt and info bytes hash alike,
       * which keeps hashCode consistent with equals.
       */
      override fun hashCode(): Int {
        var result = algorithm.hashCode()
        result = 31 * result + digestAlgorithm.hashCode()
        result = 31 * result + salt.contentHashCode()
        result = 31 * result + info.contentHashCode()
        return result
      }
    }

    /**
     * Its algorithm "ECDH" is passed straight to KeyAgreement.getInstance in deriveEcdh.
     */
    data class EcdhDeriveParameter(val publicKey: CryptoKey) : DeriveParameter {
      override val algorithm: String = "ECDH"
    }
  }

  enum class KeyUsage(val id: String) {
    ENCRYPT("encrypt"),
    DECRYPT("decrypt"),
    ;

    companion object {
      fun find(id: String) = values().find { it.id == id }
    }
  }

  /**
   * Reading key, keyUsages or extractable before it is assigned throws IllegalStateException, from
   * lateinit or from the notNull delegate.
   */
  lateinit var keyUsages: List<KeyUsage>
  lateinit var key: Key
  /**
   * Only generateKey assigns keyPair.
   */
  var keyPair: KeyPair? = null
  var extractable: Boolean by Delegates.notNull()

  constructor(key: Key, keyUsages: List<KeyUsage>, extractable: Boolean) : this() {
    this.key = key
    this.keyUsages = keyUsages
    this.extractable = extractable
  }

  /**
   * For PKCS8 and SPKI, algorithmName selects the KeyFactory. For RAW, it only labels the bytes.
   */
  fun import(format: EncodedKeyFormat, keyData: ByteArray, extractable: Boolean, keyUsages: List<KeyUsage>, algorithmName: String) {
    val key = when (format) {
      EncodedKeyFormat.PKCS8 -> {
        KeyFactory.getInstance(algorithmName).generatePrivate(PKCS8EncodedKeySpec(keyData))
      }

      EncodedKeyFormat.SPKI -> {
        KeyFactory.getInstance(algorithmName).generatePublic(X509EncodedKeySpec(keyData))
      }

      EncodedKeyFormat.RAW -> {
        // The raw bytes are wrapped without any check of their length or content.
        SecretKeySpec(keyData, algorithmName)
      }
    }
    // Fields are assigned only after the key is built, so a failing KeyFactory call leaves the
    // earlier state untouched.
    this.key = key
    this.extractable = extractable
    this.keyUsages = keyUsages
  }

  fun deriveEcdh(deriveParameter: DeriveParameter.EcdhDeriveParameter, privateKey: CryptoKey, keyGenParameter: KeyGenParameter, extractable: Boolean, keyUsages: List<KeyUsage>) {
    val keyAgreement = KeyAgreement.getInstance(deriveParameter.algorithm)
    // privateKey must hold a private key and the peer's CryptoKey a public key. A single doPhase
    // call with lastPhase true completes the two-party agreement.
    keyAgreement.init(privateKey.key)
    keyAgreement.doPhase(deriveParameter.publicKey.key, true)
    // Yields a SecretKey labelled with keyGenParameter's algorithm, for example "AES".
    val secret = keyAgreement.generateSecret(keyGenParameter.algorithm)
    this.key = secret
    this.extractable = extractable
    this.keyUsages = keyUsages
  }

  fun deriveHkdf(deriveParameter: DeriveParameter.HkdfDeriveParameter, privateKey: CryptoKey, keyGenParameter: KeyGenParameter, extractable: Boolean, keyUsages: List<KeyUsage>) {
    // The encoded bytes of privateKey serve as the input keying material. keyGenParameter must be
    // an AesGcmKeyGenParameter, otherwise the cast throws ClassCastException, and its length is
    // passed as the requested output size.
    val keyMaterial = Hkdf.computeHkdf(deriveParameter.digestAlgorithm.hmac, privateKey.key.encoded, deriveParameter.salt, deriveParameter.info, (keyGenParameter as KeyGenParameter.AesGcmKeyGenParameter).length)
    this.key = SecretKeySpec(keyMaterial, keyGenParameter.algorithm)
    this.extractable = extractable
    this.keyUsages = keyUsages
  }

  fun generateKey(keyGenParameter: KeyGenParameter, extractable: Boolean, keyUsages: List<KeyUsage>) {
    // Only EC key-pair generation is supported here. HKDF and AES parameters are rejected.
    if (keyGenParameter !is KeyGenParameter.ECKeyGenParameter) {
      throw IllegalArgumentException("Can not generate key for algorithm '${keyGenParameter.algorithm}")
    }
    val kpg = KeyPairGenerator.getInstance(keyGenParameter.algorithm)
    val algorithmParameterSpec = ECGenParameterSpec(keyGenParameter.namedCurve)
    kpg.initialize(algorithmParameterSpec)
    // The generated pair is stored only in keyPair, and key is left unassigned.
    keyPair = kpg.generateKeyPair()
    this.extractable = extractable
    this.keyUsages = keyUsages
  }

}
