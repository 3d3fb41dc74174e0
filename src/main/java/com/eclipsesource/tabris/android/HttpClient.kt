package com.eclipsesource.tabris.android

import okhttp3.OkHttpClient

/**
 * The OkHttp client a scope's requests and web sockets share.
 */
class HttpClient(private val scope: Scope) {

  var okHttpClient: OkHttpClient = createClient()
    private set

  /**
   * Builds the client anew, so that changed certificate settings apply to the next request.
   */
  fun reset() {
    okHttpClient = createClient()
  }

  private fun createClient(): OkHttpClient = OkHttpClient.Builder().build()

}
