/*
 * Builds and holds the OkHttpClient of a scope, configured from the first App native object in the
 * scope's registry. The App's pins go into a CertificatePinner, and its trusted certificates
 * extend the system trust. A scope without strict SSL accepts any certificate and host name.
 * createClient runs when the HttpClient is made and again on each reset, so changed App settings
 * take effect only through a new client.
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * The OkHttp client a scope's requests and web sockets share. It honours the App's pinned
 * certificates (a pin is "<algorithm>/<hash>", e.g. sha256 and the base64 hash of the public key)
 * and trusted certificates (DER, trusted besides the system's), and trusts any server when the
 * scope's SSL is not strict.
 */
class HttpClient(private val scope: Scope) {

  /**
   * reset swaps this client, so a caller that kept an old reference keeps the old settings.
   */
  var okHttpClient: OkHttpClient = createClient()
    private set

  /**
   * Builds the client anew, so that changed certificate settings apply to the next request.
   */
  fun reset() {
    okHttpClient = createClient()
  }

  private fun createClient(): OkHttpClient {
    // When no App is registered, no pins and no extra trusted certificates apply.
    val app = scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()
    val builder = OkHttpClient.Builder()
    app?.pinnedCertificates?.let { pins ->
      val pinner = CertificatePinner.Builder()
      pins.forEach { pinner.add(it.host, "${it.algorithm}/${it.hash}") }
      builder.certificatePinner(pinner.build())
    }
    val trusted = app?.trustedCertificates.orEmpty()
    // A non-strict scope wins over trusted certificates. A null result leaves OkHttp's default
    // trust and socket factory in place.
    val trustManager = when {
      !scope.strictSsl -> TrustAllManager
      trusted.isNotEmpty() -> CombinedTrustManager(trustManager(null), trustManager(keyStoreOf(trusted)))
      else -> null
    }
    trustManager?.let {
      val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(it), null) }
      builder.sslSocketFactory(sslContext.socketFactory, it)
    }
    if (!scope.strictSsl) {
      // Accepts every host name, so a certificate issued for another host passes as well.
      builder.hostnameVerifier { _, _ -> true }
    }
    return builder.build()
  }

  private fun keyStoreOf(certificates: List<ByteArray>): KeyStore {
    val factory = CertificateFactory.getInstance("X.509")
    return KeyStore.getInstance(KeyStore.getDefaultType()).apply {
      // Loading with null creates an empty key store, and the certificates get the aliases
      // trusted0, trusted1 and so on.
      load(null, null)
      certificates.forEachIndexed { index, der ->
        setCertificateEntry("trusted$index", factory.generateCertificate(der.inputStream()))
      }
    }
  }

  // A null key store gives the system's trust manager.
  private fun trustManager(keyStore: KeyStore?): X509TrustManager =
    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
      .apply { init(keyStore) }
      .trustManagers.filterIsInstance<X509TrustManager>().first()

  private class CombinedTrustManager(
    private val system: X509TrustManager,
    private val trusted: X509TrustManager
  ) : X509TrustManager {

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
      system.checkClientTrusted(chain, authType)

    // A chain that the system rejects is checked against the trusted certificates. If they reject
    // it too, their exception ends the handshake.
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
      try {
        system.checkServerTrusted(chain, authType)
      } catch (e: CertificateException) {
        trusted.checkServerTrusted(chain, authType)
      }
    }

    // Lists the issuers of both managers, while client chains in checkClientTrusted go to the
    // system manager alone.
    override fun getAcceptedIssuers() = system.acceptedIssuers + trusted.acceptedIssuers

  }

  private object TrustAllManager : X509TrustManager {

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}

    override fun getAcceptedIssuers() = arrayOf<X509Certificate>()

  }

}
