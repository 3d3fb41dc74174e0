/*
 * Tracks the default display's rotation and maps it to strings such as "portrait-primary".
 * lastKnownRotation is set at construction and afterwards changes only through RotationListener,
 * which exists only while onOrientationChanged is non-null, so orientation stays at the
 * construction-time value until a callback is set. Assigning the callback registers a display
 * listener and clearing it unregisters that listener. The mapping depends on whether
 * getDefaultOrientation judges the device to be naturally landscape.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.device

import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Surface
import android.view.WindowManager
import androidx.core.content.ContextCompat

open class OrientationProvider(private val context: Context) {

    /**
     * Declared inner so it can read and update the outer lastKnownRotation and callback.
     */
    inner class RotationListener : DisplayManager.DisplayListener {
        override fun onDisplayChanged(id: Int) {
            val rotation = rotation
            // Display changes also fire for reasons other than rotation, and the comparison lets
            // only real rotation changes through; going from ROTATION_0 to ROTATION_90 on a phone
            // sends "landscape-primary", and a repeat at ROTATION_90 sends nothing.
            if (rotation != lastKnownRotation) {
                lastKnownRotation = rotation
                onOrientationChanged?.invoke(getOrientationString(rotation))
            }
        }

        override fun onDisplayAdded(id: Int) {}
        override fun onDisplayRemoved(id: Int) {}
    }

    var onOrientationChanged: ((String) -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                rotationListener = RotationListener()
                // A null handler delivers display events on the looper of the calling thread.
                ContextCompat.getSystemService(context, DisplayManager::class.java)?.registerDisplayListener(rotationListener, null)
            } else {
                // Unregistering has to come before the field is nulled, because
                // unregisterRotationListener reads that field.
                unregisterRotationListener()
                rotationListener = null
            }
        }

    internal var rotationListener: DisplayManager.DisplayListener? = null
    private val display = ContextCompat.getSystemService(context, WindowManager::class.java)?.defaultDisplay
    /**
     * Without a WindowManager this starts at -1, which maps to "unknown".
     */
    internal var lastKnownRotation = rotation
    private val rotation get() = display?.rotation ?: -1

    val orientation get() = getOrientationString(lastKnownRotation)

    @Suppress("ComplexMethod")
    private fun getOrientationString(rotation: Int) =
        when (getDefaultOrientation()) {
            // On a naturally landscape tablet, ROTATION_90 means the device is held upright, so it
            // maps to "portrait-primary".
            Configuration.ORIENTATION_LANDSCAPE -> when (rotation) {
                Surface.ROTATION_0 -> "landscape-primary"
                Surface.ROTATION_90 -> "portrait-primary"
                Surface.ROTATION_180 -> "landscape-secondary"
                Surface.ROTATION_270 -> "portrait-secondary"
                else -> "unknown"
            }
            else -> when (rotation) {
                Surface.ROTATION_0 -> "portrait-primary"
                Surface.ROTATION_90 -> "landscape-primary"
                Surface.ROTATION_180 -> "portrait-secondary"
                Surface.ROTATION_270 -> "landscape-secondary"
                else -> "unknown"
            }
        }

    // A device whose natural orientation is landscape reports landscape at rotation 0/180
    private fun getDefaultOrientation() =
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Above API 28 the natural orientation is inferred; a landscape configuration at
            // ROTATION_0, for example, means the device is naturally landscape. On older versions
            // it is assumed to be portrait.
            val rotation = rotation
            val config = context.resources.configuration
            if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) ||
                (config.orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))
            ) {
                Configuration.ORIENTATION_LANDSCAPE
            } else {
                Configuration.ORIENTATION_PORTRAIT
            }
        } else {
            Configuration.ORIENTATION_PORTRAIT
        }

    internal fun unregisterRotationListener() {
        // Does nothing when no listener exists; the field itself is cleared only by the callback
        // setter.
        rotationListener?.let { rotationListener ->
            ContextCompat.getSystemService(context, DisplayManager::class.java)?.unregisterDisplayListener(rotationListener)
        }
    }
}
