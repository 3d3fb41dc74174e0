/*
 * Provides a read-only `defaultThemeColors` property for App. It resolves twelve colour roles from
 * theme attributes of the scope's context, and each role becomes a red, green, blue, alpha list,
 * or null when `getColorFromAttrOrNull` returns null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import android.graphics.Color
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttrOrNull

class DefaultThemeColorsProperty(private val scope: Scope) : AnyProperty<App>("defaultThemeColors") {

    /**
     * The `nativeObject` argument is not used. Colours are resolved again from the context on
     * every read.
     */
    override fun get(nativeObject: App) = mapOf(
        "primary" to color(R.attr.colorPrimary),
        "primaryVariant" to color(R.attr.colorPrimaryVariant),
        "secondary" to color(R.attr.colorSecondary),
        "secondaryVariant" to color(R.attr.colorSecondaryVariant),
        "background" to color(android.R.attr.colorBackground),
        "surface" to color(R.attr.colorSurface),
        "error" to color(R.attr.colorError),
        "onPrimary" to color(R.attr.colorOnPrimary),
        "onSecondary" to color(R.attr.colorOnSecondary),
        "onBackground" to color(R.attr.colorOnBackground),
        "onSurface" to color(R.attr.colorOnSurface),
        "onError" to color(R.attr.colorOnError)
    )

    /**
     * The components are listed in RGBA order, not the ARGB order of the packed int. For example,
     * `0x80FF0000` becomes `[255, 0, 0, 128]`.
     */
    private fun color(resId: Int): List<Int>? {
        return scope.context.getColorFromAttrOrNull(resId)?.let {
            listOf(Color.red(it), Color.green(it), Color.blue(it), Color.alpha(it))
        }
    }

}
