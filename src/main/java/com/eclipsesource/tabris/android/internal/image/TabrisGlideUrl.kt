package com.eclipsesource.tabris.android.internal.image

import com.bumptech.glide.load.model.GlideUrl
import com.eclipsesource.tabris.android.Scope

/**
 * An http(s) image, fetched with the scope's http client.
 */
class TabrisGlideUrl(val scope: Scope, url: String) : GlideUrl(url)
