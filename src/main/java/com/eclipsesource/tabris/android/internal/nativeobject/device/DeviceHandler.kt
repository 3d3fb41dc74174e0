/*
 * Exposes device facts to the script side as properties of one Device object, and each getter
 * computes its value at the moment it is read. create returns that same Device for any id. listen
 * connects the orientation provider's callback to "orientationChanged" notifications, and destroy
 * removes the provider's display listener.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.device

import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.v8.V8Object
import java.util.Locale

/**
 * JvmOverloads adds a Java constructor that takes only the scope and builds an OrientationProvider
 * from scope.context.
 */
open class DeviceHandler @JvmOverloads constructor(
    private val scope: Scope,
    private val orientationProvider: OrientationProvider = OrientationProvider(scope.context)
) : ObjectHandler<Device> {

    override val type = "tabris.Device"
    override val properties: List<Property<Device, *>> = listOf(
        CamerasProperty(scope),
        AnyProperty<Device>("language", getter = {
            val locale = Locale.getDefault()
            "${locale.language}-${locale.country}"
        }),
        AnyProperty<Device>("model", getter = { Build.MODEL }),
        NameProperty(scope),
        AnyProperty<Device>("orientation", getter = { orientationProvider.orientation }),
        AnyProperty<Device>("platform", getter = { "Android" }),
        AnyProperty<Device>("scaleFactor", getter = { scope.context.resources.displayMetrics.density }),
        AnyProperty<Device>("screenHeight", getter = { displaySize.y.toDip(scope) }),
        AnyProperty<Device>("screenWidth", getter = { displaySize.x.toDip(scope) }),
        AnyProperty<Device>("vendor", getter = { Build.MANUFACTURER }),
        AnyProperty<Device>("version", getter = { Build.VERSION.SDK_INT.toString() })
    )

    /**
     * A new Point is filled on each read; if no WindowManager is available it stays 0,0, so both
     * screen sizes read 0.
     */
    private val displaySize get() = Point().also { point ->
        ContextCompat.getSystemService(scope.context, WindowManager::class.java)?.defaultDisplay?.getRealSize(point)
    }

    override fun create(id: String, properties: V8Object) = Device

    override fun listen(id: String, device: Device, event: String, listen: Boolean) {
        // Only "orientationChanged" is handled, and other event names are ignored without error.
        when (event) {
            "orientationChanged" -> listenToOrientationChanges(device, listen)
        }
    }

    private fun listenToOrientationChanges(device: Device, listen: Boolean) {
        if (listen) {
            // Assigning a callback makes the provider register its display listener, and assigning
            // null unregisters it.
            orientationProvider.onOrientationChanged = { orientation ->
                scope.remoteObject(device)?.notify("orientationChanged", "orientation", orientation)
            }
        } else {
            orientationProvider.onOrientationChanged = null
        }
    }

    override fun destroy(device: Device) {
        orientationProvider.unregisterRotationListener()
    }
}
