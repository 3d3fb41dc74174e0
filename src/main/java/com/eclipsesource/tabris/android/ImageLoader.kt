/*
 * Loads images through Glide either into an ImageView or as a Drawable handed to a callback,
 * sizing each request to the image's width and height in pixels and applying
 * DensityTransformation. The request source depends on the Image subtype: a bitmap, a byte array,
 * or a URI. A URI is first made absolute, then resolved as a drawable resource, an http(s) URL or
 * a plain URI. The Glide request manager is created on first use and logs a warning for every
 * failed load. A null image clears the view or calls back with null, and no request is made.
 */
package com.eclipsesource.tabris.android

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.eclipsesource.tabris.android.internal.image.ArrayBufferImage
import com.eclipsesource.tabris.android.internal.image.DensityTransformation
import com.eclipsesource.tabris.android.internal.image.GlideApp
import com.eclipsesource.tabris.android.internal.image.GlideRequest
import com.eclipsesource.tabris.android.internal.image.GlideRequests
import com.eclipsesource.tabris.android.internal.image.Image
import com.eclipsesource.tabris.android.internal.image.ImageBitmapImage
import com.eclipsesource.tabris.android.internal.image.TabrisGlideUrl
import com.eclipsesource.tabris.android.internal.image.UriImage
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import kotlin.math.roundToInt

class ImageLoader(private val scope: Scope) {

  /**
   * ActivityScope binds the requests to the activity, other scopes to the context; the default
   * listener runs for every request, alongside any per-load listener.
   */
  private val glide: GlideRequests by lazy {
    when (scope) {
      is ActivityScope -> GlideApp.with(scope.activity)
      else -> GlideApp.with(scope.context)
    }.addDefaultRequestListener(LogErrorListener(scope))
  }

  /**
   * The callback gets the drawable on success and null on failure, while Glide still sets the
   * result on the ImageView.
   */
  fun load(image: Image?, imageView: ImageView, requestCallback: (Drawable?) -> Unit) {
    if (image != null) {
      createRequest(image)
        .addListener(CallbackRequestListener(requestCallback))
        .into(imageView)
    } else {
      // The callback is not invoked in this case.
      imageView.setImageDrawable(null)
    }
  }

  fun load(image: Image?, targetCallback: (Drawable?) -> Unit) {
    if (image != null) {
      createRequest(image)
        .into(CallbackTarget(targetCallback))
    } else {
      targetCallback(null)
    }
  }

  /**
   * Tying the target to the view lets clear(view) cancel this load.
   */
  fun load(image: Image?, view: View, targetCallback: (Drawable?) -> Unit) {
    if (image != null) {
      createRequest(image)
        .into(CallbackViewTarget(view, targetCallback))
    } else {
      targetCallback(null)
    }
  }

  /**
   * If toPixel gives 35.5 for a width, roundToInt asks Glide for 36 pixels.
   */
  private fun createRequest(image: Image): RequestBuilder<Drawable> {
    return createRequestBuilder(image)
      .override(
        image.width.toPixel(scope).roundToInt(),
        image.height.toPixel(scope).roundToInt()
      )
      .transform(DensityTransformation(image))
  }

  @Suppress("INACCESSIBLE_TYPE")
  internal fun createRequestBuilder(image: Image): GlideRequest<Drawable> {
    // Any other Image subtype reaches the else branch and throws.
    return when (image) {
      is ImageBitmapImage -> glide.load(image.imageBitmap.bitmap)
      is ArrayBufferImage -> glide.load(image.arrayBuffer.toByteArray())
      is UriImage -> {
        val uri = normalizeUri(image.uri)
        val scheme = uri.scheme
        if (scheme == "android-drawable") {
          // The host part of the uri names the drawable resource
          val identifier = scope.context.resources?.getIdentifier(
            uri.host,
            "drawable",
            scope.context.packageName)
          glide.load(identifier)
        } else if (scheme?.startsWith("http") == true) {
          glide.load(TabrisGlideUrl(scope, uri.toString()))
        } else {
          // Other absolute URIs, for example file or content, go to Glide unchanged.
          glide.load(uri)
        }
      }
      else -> {
        throw IllegalArgumentException("Can not load image $image")
      }
    }
  }

  private fun normalizeUri(url: String): Uri {
    var uri = Uri.parse(url)
    if (!uri.isAbsolute) {
      if (isLocalFile(url)) {
        uri = Uri.parse("file://$url")
      } else {
        uri = scope.uriBuilder.build(url)
      }
    }
    return uri
  }

  /**
   * Null directories, e.g. a missing external cache, are skipped; dataDir is only checked from API
   * 24.
   */
  private fun isLocalFile(url: String): Boolean {
    val context = scope.context
    return mutableListOf(
      context.filesDir,
      context.cacheDir,
      context.externalCacheDir,
      context.codeCacheDir
    ).apply {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        add(scope.context.dataDir)
      }
    }.any { it != null && url.startsWith(it.absolutePath) }
  }

  fun clear(view: View) {
    glide.clear(view)
  }

  /**
   * Returning false leaves the target to handle the result as usual.
   */
  private class CallbackRequestListener(private val callback: (Drawable?) -> Unit) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
      callback(null)
      return false
    }

    override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
      callback(drawable)
      return false
    }

  }

  /**
   * Clearing reports null so the receiver drops its reference to the recycled drawable.
   */
  private class CallbackTarget(private val callback: (Drawable?) -> Unit) : CustomTarget<Drawable?>() {

    override fun onLoadFailed(errorDrawable: Drawable?) {
      callback(errorDrawable)
    }

    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable?>?) {
      callback(drawable)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
      callback(null)
    }

  }

  /**
   * Same callback contract as CallbackTarget, but bound to a view so the load can be cleared
   * through it.
   */
  private class CallbackViewTarget(
          view: View,
          val callback: (Drawable?) -> Unit)
    : CustomViewTarget<View, Drawable>(view) {

    override fun onLoadFailed(errorDrawable: Drawable?) {
      callback(errorDrawable)
    }

    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable?>?) {
      callback(drawable)
    }

    override fun onResourceCleared(placeholder: Drawable?) {
      callback(null)
    }

  }

  private class LogErrorListener(val scope: Scope) : RequestListener<Any> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>?, isFirstResource: Boolean): Boolean {
      // model is the loaded source, such as a bitmap, a byte array, a TabrisGlideUrl or a Uri,
      // printed via toString.
      scope.console.print(Console.LogLevel.WARN, "Image '$model' could not be loaded.")
      return false
    }

    override fun onResourceReady(resource: Any?, model: Any?, target: Target<Any>?, source: DataSource?, isFirstResource: Boolean): Boolean {
      return false
    }

  }

}
