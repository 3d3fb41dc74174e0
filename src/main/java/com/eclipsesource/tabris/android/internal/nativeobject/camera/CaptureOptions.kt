/*
 * Turns the JS capture options into a flash mode whose value is one of CameraX's ImageCapture
 * flash constants. A null options object or a missing "flash" key gives OFF.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import androidx.camera.core.ImageCapture
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.v8.V8Object
import java.util.Locale

/**
 * The options of one capture: the flash mode is "auto", "on" or "off" (the default).
 */
class CaptureOptions(val flash: Flash = Flash.OFF) {

    enum class Flash(val mode: Int) {
        AUTO(ImageCapture.FLASH_MODE_AUTO),
        ON(ImageCapture.FLASH_MODE_ON),
        OFF(ImageCapture.FLASH_MODE_OFF)
    }

    companion object {

        /**
         * Matching ignores case, so "Auto" gives AUTO. A string that names no constant makes
         * valueOf throw.
         */
        fun from(options: V8Object?): CaptureOptions =
            CaptureOptions(options?.getStringOrNull("flash")?.let { Flash.valueOf(it.uppercase(Locale.ROOT)) } ?: Flash.OFF)
    }
}
