/*
 * Maps JS pages to Page views, dropping the inherited bounds property and adding title and image.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.page

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.action.ImageMapper
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.StackLayout
import com.eclipsesource.v8.V8Object

/**
 * A page fills its NavigationView's stack, so it takes no bounds.
 */
class PageHandler(private val scope: ActivityScope) : CompositeHandler<Page>(scope) {

  override val type = "tabris.Page"

  override val properties: List<Property<*, *>> by lazy {
    // The image value is mapped through ImageMapper and loaded asynchronously; the page's image is
    // set when the loader delivers the drawable.
    super.properties.filter { it.name != "bounds" } + listOf(
      StringProperty<Page>("title") { title = it },
      CallbackProperty<Page, Any>("image", { value -> scope.imageLoader.load(ImageMapper(scope)(value)) { image = it } })
    )
  }

  /**
   * Creation uses neither the id nor the properties.
   */
  override fun create(id: String, properties: V8Object) = Page(scope)

  /**
   * A page still in a stack leaves it as a removed page, so the toolbar shows the one below.
   */
  override fun destroy(view: Page) {
    (view.parent as? StackLayout)?.removePage(view)
    super.destroy(view)
  }

}
