/*
 * Configures Glide for the app: PDF pages decode to bitmaps through PdfPageLoader, and every
 * GlideUrl is fetched with OkHttp instead of Glide's default loaders. A TabrisGlideUrl carries its
 * Scope, so its request uses that scope's current client with its pins and trust settings. Other
 * urls share a default client. Fetching is a blocking call whose Call and Response are kept, so
 * Glide can cancel the request and later close the response.
 */
package com.eclipsesource.tabris.android.internal.image

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.module.AppGlideModule
import com.eclipsesource.tabris.android.internal.nativeobject.pdfview.PdfPage
import com.eclipsesource.tabris.android.internal.nativeobject.pdfview.PdfPageLoader
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream

/**
 * Makes Glide generate GlideApp, renders PDF pages and fetches http images with the http client of
 * the scope that asks for them.
 */
@GlideModule
class TabrisGlideModule : AppGlideModule() {

  override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    // Prepended, so this loader is tried before any other for PdfPage models.
    registry.prepend(PdfPage::class.java, Bitmap::class.java, PdfPageLoader.factory())
    registry.replace(GlideUrl::class.java, InputStream::class.java, object : ModelLoaderFactory<GlideUrl, InputStream> {
      override fun build(multiFactory: MultiModelLoaderFactory) = HttpLoader()
      override fun teardown() {}
    })
  }

  /**
   * Glide then ignores modules declared in the manifest.
   */
  override fun isManifestParsingEnabled() = false

}

private class HttpLoader : ModelLoader<GlideUrl, InputStream> {

  private val defaultClient by lazy { OkHttpClient() }

  /**
   * The client is looked up for each load, so a client rebuilt by HttpClient.reset serves later
   * loads.
   */
  override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options) =
    ModelLoader.LoadData(model, HttpFetcher((model as? TabrisGlideUrl)?.scope?.httpClient?.okHttpClient ?: defaultClient, model))

  override fun handles(model: GlideUrl) = true

}

/**
 * Runs on a Glide thread, so it fetches synchronously.
 */
private class HttpFetcher(private val client: OkHttpClient, private val url: GlideUrl) : DataFetcher<InputStream> {

  private var call: Call? = null
  private var response: Response? = null

  override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
    try {
      val response = client.newCall(Request.Builder().url(url.toStringUrl()).build()).also { call = it }.execute()
      this.response = response
      if (response.isSuccessful) {
        // The body stream stays open for Glide to read, and cleanup closes the response
        // afterwards.
        callback.onDataReady(response.body!!.byteStream())
      } else {
        // A non-2xx status fails the load with an IOException that names the code and the url.
        callback.onLoadFailed(IOException("HTTP ${response.code} for ${url.toStringUrl()}"))
      }
    } catch (e: IOException) {
      // Network failures and cancelled calls both arrive here as IOException.
      callback.onLoadFailed(e)
    }
  }

  override fun cleanup() {
    response?.close()
  }

  override fun cancel() {
    call?.cancel()
  }

  override fun getDataClass() = InputStream::class.java

  override fun getDataSource() = DataSource.REMOTE

}
