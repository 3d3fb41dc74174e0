/*
 * Connects the JavaScript "tabris.App" object to a native App instance. The handler creates the
 * App and, when the scope is an ActivityScope, registers it as a listener on that activity's
 * events. Property getters read App values, and property setters turn V8 values into App fields.
 * The certificate setters also reset the shared HTTP client. The call method dispatches each named
 * method to an App operation, getting the JavaScript callbacks for capture and share as unmanaged
 * functions inside scope.bridge.entangle.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import android.graphics.Typeface
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.V8FunctionProperty
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceLoader
import com.eclipsesource.tabris.android.internal.javascript.resource.TypefaceResourceTypeAdapter
import com.eclipsesource.tabris.android.internal.ktx.asSequence
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.getFunction
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getLong
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedFunction
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

internal open class AppHandler @JvmOverloads constructor(
    private val scope: Scope,
    private val resourceLoader: ResourceLoader<Typeface> = ResourceLoader(scope, TypefaceResourceTypeAdapter(scope.context))
) : ObjectHandler<App> {

    override val type: String = "tabris.App"
    override val properties: List<Property<App, *>> = listOf(
        AnyProperty("tabrisJsVersion") { tabrisJsVersion },
        AnyProperty("version") { version },
        AnyProperty("versionId") { versionId },
        AnyProperty("appId") { identifier },
        AnyProperty("debugBuild") { (scope.context.applicationInfo.flags and FLAG_DEBUGGABLE) != 0 },
        AnyProperty("resourceBaseUrl") { resourceBaseUri },
        AnyProperty("signatures") { signatures },
        V8ArrayProperty("pinnedCertificates", { array ->
            pinnedCertificates = array?.asSequence<V8Object>()?.map {
                // Each array entry must be an object with host, hash and algorithm strings, and a
                // null array sets pinnedCertificates to null.
                App.PinnedCertificate(it.getString("host"), it.getString("hash"), it.getString("algorithm"))
            }?.toList()
            // The HTTP client is reset on every assignment, including a null one.
            scope.httpClient.reset()
        }),
        V8ArrayProperty("trustedCertificates", { array ->
            trustedCertificates = array?.let { buffers ->
                Array(buffers.length()) { index -> buffers.get(index) as V8ArrayBuffer }
            }?.asList()?.map { it.toByteArray() }
            // Every element is cast to V8ArrayBuffer and its bytes are copied with toByteArray, so
            // a non-buffer element fails the cast.
            scope.httpClient.reset()
        }),
        V8FunctionProperty("encodeColor", { encodeColor = it }),
        V8FunctionProperty("encodeFont", { encodeFont = it }),
        BooleanProperty("idleTimeoutEnabled", {
            // A null value falls back to true, so clearing the property turns the idle timeout
            // back on.
            idleTimeoutEnabled = it ?: true
        }),
        DefaultThemeColorsProperty(scope)
    )

    override fun create(id: String, properties: V8Object): App {
        // The id and the initial properties are not used here. Only an ActivityScope makes the App
        // listen to activity state, key-down and dispatched key events, and in other scopes it
        // gets none of these.
        val app = App(scope)
        (scope as? ActivityScope)?.events?.let {
            it.addActivityStateListener(app)
            it.addKeyDownListener(app)
            it.addDispatchKeyEventListener(app)
        }
        return app
    }

    /**
     * An unknown method returns null, and cancelTimer without an integer id does nothing and also
     * returns null.
     */
    override fun call(app: App, method: String, properties: V8Object): Any? {
        return when (method) {
            "startTimer" -> startTimer(app, properties)
            "cancelTimer" -> properties.getIntegerOrNull("id")?.let { id -> app.cancelTimer(id) }
            "launch" -> launchApp(app, properties)
            "reload" -> {
                // When no url is given, reload closes with the scope's base URI as the target.
                val url = properties.getStringOrNull("url") ?: scope.baseUri.toString()
                app.close(url)
            }
            "close" -> app.close()
            "share" -> share(app, properties)
            "registerFont" -> {
                registerTypeface(app, properties)
            }
            "capture" -> {
                // Both callbacks are required, because a missing key yields null and the non-null
                // cast to V8Function then fails.
                val (onSuccess, onError) = scope.bridge.entangle {
                    arrayOf("onSuccess", "onError").map { key ->
                        properties.getUnmanagedOrNull(scope, key) as V8Function
                    }
                }
                val objectRegistry = scope.objectRegistry
                val target = properties.getString("target")
                // A target id that is not in the registry gives a null view, which is still passed
                // to capture.
                val view = objectRegistry.registryById.getSafe(target)?.nativeObject
                app.capture(view, onSuccess, onError)
            }

            "hideKeyboard" -> {
                app.hideSoftInput()
            }

            else -> null

        }
    }

    /**
     * The id, delay, repeat and callback values are all read as required, and the callback is
     * taken as an unmanaged function tied to the scope.
     */
    private fun startTimer(app: App, properties: V8Object) {
        app.startTimer(
            properties.getInteger("id"),
            properties.getLong("delay"),
            properties.getBoolean("repeat"),
            properties.getUnmanagedFunction(scope, "callback")
        )
    }

    private fun registerTypeface(app: App, properties: V8Object) {
        val alias = properties.getString("alias")
        // The file is loaded through the resource loader first, and the resulting Typeface is then
        // registered under the alias.
        val typeface = resourceLoader.load(properties.getString("file"))
        app.registerTypeface(alias, typeface)
    }

    private fun launchApp(app: App, properties: V8Object) {
        // The callbacks here are read with getFunction, unlike capture and share, which take
        // unmanaged functions inside entangle.
        app.launchExternalApp(
            properties.getString("url"),
            properties.getFunction("onSuccess"),
            properties.getFunction("onError")
        )
    }

    private fun share(app: App, properties: V8Object) {
        // The data object is required, while title, text, url and files may each be missing. Each
        // files entry is cast to V8Object and needs a name and a data buffer, but its type may be
        // null.
        val data = properties.getObject("data").let {
            ShareData(
                title = it.getStringOrNull("title"),
                text = it.getStringOrNull("text"),
                url = it.getStringOrNull("url"),
                files = it.getArrayOrNull("files")?.let { files ->
                    Array(files.length()) { index -> files.get(index) as V8Object }
                }?.asList()?.map { file ->
                    ShareFile(
                        name = file.getString("name"),
                        type = file.getStringOrNull("type"),
                        data = file.getArrayBuffer("data")
                    )
                }
            )
        }
        // The callbacks are taken the same way as for capture, so both onSuccess and onError must
        // be present.
        val (onSuccess, onError) = scope.bridge.entangle {
            arrayOf("onSuccess", "onError").map { key ->
                properties.getUnmanagedOrNull(scope, key) as V8Function
            }
        }
        app.share(data, onSuccess, onError)
    }

}
