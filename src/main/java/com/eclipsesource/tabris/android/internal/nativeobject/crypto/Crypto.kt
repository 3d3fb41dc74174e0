/*
 * Each call stands alone: digests and ciphers are new JCA instances, and the only shared state is
 * one SecureRandom. encrypt and decrypt check the key's usages before they build an AES-GCM
 * cipher.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.crypto

import com.eclipsesource.tabris.android.internal.nativeobject.cryptokey.CryptoKey
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * The native side of the JS crypto object: random values, digests, AES-GCM ciphers and key export.
 */
class Crypto {

  /**
   * id is the MessageDigest name and hmac the matching Mac name. find needs the exact id, so
   * "sha-256" gives null.
   */
  enum class DigestAlgorithm(val id: String, val hmac: String) {
    SHA_1("SHA-1", "HMACSHA1"),
    SHA_256("SHA-256", "HMACSHA256"),
    SHA_384("SHA-384", "HMACSHA384"),
    SHA_512("SHA-512", "HMACSHA512");

    companion object {
      fun find(id: String) = values().find { it.id == id }
    }
  }

  sealed class AlgorithmParameter {
    /**
     * The tag length is given in bits.
     */
    class AesGcmAlgorithmParameter(val iv: ByteArray, val tagLength: Int) : AlgorithmParameter()
  }

  private val random = SecureRandom()

  /**
   * A length of 0 gives an empty array, and a negative length throws.
   */
  fun getRandomValues(byteLength: Int): ByteArray = ByteArray(byteLength).also(random::nextBytes)

  fun digest(algorithm: DigestAlgorithm, data: ByteArray): ByteArray = MessageDigest.getInstance(algorithm.id).digest(data)

  fun encrypt(key: CryptoKey, data: ByteArray, parameter: AlgorithmParameter.AesGcmAlgorithmParameter): ByteArray =
    cipher(Cipher.ENCRYPT_MODE, CryptoKey.KeyUsage.ENCRYPT, key, parameter).doFinal(data)

  fun decrypt(key: CryptoKey, data: ByteArray, parameter: AlgorithmParameter.AesGcmAlgorithmParameter): ByteArray =
    cipher(Cipher.DECRYPT_MODE, CryptoKey.KeyUsage.DECRYPT, key, parameter).doFinal(data)

  /**
   * require throws IllegalArgumentException when the key lacks the usage. The tag length is in
   * bits: with 128, encrypting 10 bytes yields 26 bytes because the 16 tag bytes are appended, and
   * decrypting checks that tag in doFinal.
   */
  private fun cipher(mode: Int, usage: CryptoKey.KeyUsage, key: CryptoKey, parameter: AlgorithmParameter.AesGcmAlgorithmParameter): Cipher {
    require(usage in key.keyUsages) { "CryptoKey does not support usage '${usage.id}'" }
    return Cipher.getInstance("AES/GCM/NoPadding").apply {
      init(mode, key.key, GCMParameterSpec(parameter.tagLength, parameter.iv))
    }
  }

  /**
   * The key's own encoding must be the requested format: raw for secret keys, spki for public and
   * pkcs8 for private keys.
   */
  fun exportKey(key: CryptoKey, format: CryptoKey.EncodedKeyFormat): ByteArray {
    require(key.extractable) { "CryptoKey is not extractable" }
    // These are the names Key.getFormat reports. An AES secret key reports "RAW", so asking for
    // SPKI fails the check below.
    val encoding = when (format) {
      CryptoKey.EncodedKeyFormat.RAW -> "RAW"
      CryptoKey.EncodedKeyFormat.PKCS8 -> "PKCS#8"
      CryptoKey.EncodedKeyFormat.SPKI -> "X.509"
    }
    require(key.key.format == encoding) { "CryptoKey can not be exported in format '${format.id}'" }
    return key.key.encoded
  }

}
