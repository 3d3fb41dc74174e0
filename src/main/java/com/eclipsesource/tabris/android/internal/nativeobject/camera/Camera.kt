/*
 * Drives one camera through CameraX. Creating an instance starts an asynchronous provider lookup;
 * once the provider arrives on the main executor, the use cases are bound if the camera is active
 * and the CAMERA permission is granted. The bound set is one preview for each view finder operator
 * that yields one, plus a newly built image capture. Changing active, captureResolution or the
 * operator list unbinds everything and binds again while active. A capture requested before the
 * session is configured is held as the single pending request and replayed from onConfigured, and
 * a later request replaces an earlier one.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.util.Size
import android.view.Surface
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.tabris.android.internal.nativeobject.cameraview.ViewFinderOperator
import com.eclipsesource.v8.V8Function
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.util.concurrent.Executor

/**
 * The id is used for characteristics queries, while binding picks a camera only by the lens facing
 * derived from it.
 */
class Camera(private val scope: ActivityScope, private val cameraId: String) {

    /**
     * Stays null until the listener from ensureCameraProvider runs, so unbind calls before that do
     * nothing and binding returns null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> =
        ProcessCameraProvider.getInstance(scope.context)
    private val viewFinderOperators = mutableListOf<ViewFinderOperator>()
    private var camera: androidx.camera.core.Camera? = null
    /**
     * Replaced on every full bind; captureImage reads it and returns without calling back while it
     * is null.
     */
    var imageCapture: ImageCapture? = null

    data class PendingCaptureRequest(
        val options: CaptureOptions,
        val onResult: V8Function,
        val onError: V8Function
    )

    /**
     * Holds at most one request; captureImage overwrites it while not ready.
     */
    var pendingCaptureRequest: PendingCaptureRequest? = null
    /**
     * Set true only by the session's onConfigured callback, and cleared at the start of each full
     * bind and on configuration failure.
     */
    var ready = false

    companion object Factory {

        /**
         * Use this rather than the constructor so the provider listener is registered; without it
         * cameraProvider is never set.
         */
        fun newInstance(scope: ActivityScope, cameraId: String): Camera {
            return Camera(scope, cameraId).apply {
                ensureCameraProvider()
            }
        }
    }

    /**
     * Lists the sizes the camera can output to a SurfaceTexture as maps with width and height
     * keys; a missing CameraManager or stream map yields an empty list.
     */
    fun getAvailableCaptureResolutions(): List<Map<String, Int>> {
        val cameraManager = ContextCompat.getSystemService(scope.context, CameraManager::class.java)
        return cameraManager
            ?.getCameraCharacteristics(cameraId)
            ?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(SurfaceTexture::class.java)
            ?.map {
                mapOf(
                    "width" to it.width,
                    "height" to it.height
                )
            } ?: emptyList()
    }

    /**
     * Translates the camera2 facing constant into the CameraX one; anything but front, including a
     * missing value, maps to back.
     */
    val lensFacing: Int
        get() = ContextCompat.getSystemService(scope.context, CameraManager::class.java)
            ?.getCameraCharacteristics(cameraId)
            ?.get(CameraCharacteristics.LENS_FACING)
            ?.let {
                when (it) {
                    CameraCharacteristics.LENS_FACING_FRONT -> CameraSelector.LENS_FACING_FRONT
                    else -> CameraSelector.LENS_FACING_BACK
                }
            } ?: CameraSelector.LENS_FACING_BACK

    var captureResolution: Size? = null
        set(value) {
            // Rebinds only on a real change, so setting the same size again keeps the current
            // session.
            if (value != field) {
                field = value
                updateUseCases()
            }
        }

    /**
     * The listener runs on the main thread; when inactive or without permission binding is skipped
     * here and left to a later active change.
     */
    fun ensureCameraProvider() {
        cameraProviderFuture.addListener({
            try {
                // Camera provider is now guaranteed to be available
                cameraProvider = cameraProviderFuture.get()
                if (active && ContextCompat.checkSelfPermission(
                        scope.context,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    bindUseCases()
                }
            } catch (e: Exception) {
                // The camera stays unbound, and a pending capture request gets the error.
                pendingCaptureRequest?.let {
                    pendingCaptureRequest = null
                    it.onError.callAndClose(scope, e.message)
                }
            }
        }, ContextCompat.getMainExecutor(scope.context))
    }

    fun addViewFinderOperator(viewFinderOperator: ViewFinderOperator) {
        // The operator list changes while nothing is bound, so the following bind already sees it.
        updateUseCases {
            viewFinderOperators.add(viewFinderOperator)
        }
    }

    fun removeViewFinderOperator(viewFinderOperator: ViewFinderOperator) {
        updateUseCases {
            viewFinderOperators.remove(viewFinderOperator)
        }
    }

    /**
     * Unbinds everything first, runs the optional callback while nothing is bound, then binds the
     * full set again only if active.
     */
    fun updateUseCases(onAfterUnbind: (() -> Unit)? = null) {
        cameraProvider?.unbindAll()
        onAfterUnbind?.invoke()
        if (active) {
            bindUseCases()
        }
    }

    private fun bindUseCases() {
        // Cleared before binding so captures wait for the new session's onConfigured.
        ready = false
        // one preview per view finder plus a fresh image capture use case
        val useCases = mutableListOf<UseCase>()
        // Operators returning null from createPreview are left out; with no previews only image
        // capture is bound.
        viewFinderOperators.forEach {
            val preview = it.createPreview()
            if (preview != null) {
                useCases.add(preview)
            }
        }
        // imageCapture is assigned before binding so the session callback and captureImage see the
        // same instance.
        useCases += createImageCapture().also { imageCapture = it }
        camera = cameraXBindToLifecycle(useCases.toTypedArray())
    }

    /**
     * Unlike bindUseCases, this leaves previews bound and does not clear ready.
     */
    fun rebindImageCaptureUseCase() {
        imageCapture?.let { cameraProvider?.unbind(it) }
        imageCapture = null
        if (active) {
            cameraXBindToLifecycle(arrayOf(createImageCapture().also { imageCapture = it }))
        }
    }

    fun createImageCapture(): ImageCapture {
        return ImageCapture.Builder().apply {
            // Favors image quality over capture latency.
            setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            captureResolution?.let {
                // in natural orientation the requested resolution is given with width and height swapped
                when (currentDisplayRotation) {
                    // For example, a requested 4000x3000 becomes a 3000x4000 target at rotation 0
                    // or 180, and stays 4000x3000 at 90 or 270.
                    Surface.ROTATION_0,
                    Surface.ROTATION_180 -> setTargetResolution(Size(it.height, it.width))
                    else -> setTargetResolution(it)
                }
            }

            // Attaches the session callback to this builder, so each built capture drives ready
            // and the pending replay.
            registerReadyListener(this)
        }.build()
    }

    val currentDisplayRotation: Int
        get() {
            // Activity.display exists from API 30; older versions read the default display through
            // the window manager, and both fall back to rotation 0.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                scope.activity.display?.rotation ?: Surface.ROTATION_0
            } else {
                @Suppress("DEPRECATION")
                scope.activity.windowManager.defaultDisplay?.rotation ?: Surface.ROTATION_0
            }
        }

    private fun registerReadyListener(builder: ImageCapture.Builder) {
        val extender = Camera2Interop.Extender(builder)
        extender.setSessionStateCallback(object : CameraCaptureSession.StateCallback() {
            // Marks ready and replays a stored request, clearing it before the call so it is not
            // replayed twice.
            override fun onConfigured(session: CameraCaptureSession) {
                ready = true
                pendingCaptureRequest?.let {
                    pendingCaptureRequest = null
                    captureImage(it.options, it.onResult, it.onError)
                }
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                ready = false
            }
        })
    }

    /**
     * Binds to the activity's lifecycle so CameraX starts and stops the camera with it; returns
     * null while the provider is unknown.
     */
    internal fun cameraXBindToLifecycle(useCases: Array<UseCase>): androidx.camera.core.Camera? {
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        return cameraProvider?.bindToLifecycle(
            scope.activity,
            cameraSelector,
            *useCases
        )
    }

    fun captureImage(options: CaptureOptions, onResult: V8Function, onError: V8Function) {
        // Before readiness the request is stored instead of run, and the newest request replaces
        // any stored one.
        if (!ready) {
            pendingCaptureRequest = PendingCaptureRequest(options, onResult, onError)
            return
        }

        val imageCapture = imageCapture ?: return
        // The listener deletes this file after either success or error.
        val file = File.createTempFile("camera-image", ".jpg")

        @Suppress("DEPRECATION")
        imageCapture.setTargetRotation(scope.activity.windowManager.defaultDisplay.rotation)
        imageCapture.flashMode = options.flash.mode
        val outputFileOptionsBuilder = ImageCapture.OutputFileOptions.Builder(file)
        imageCapture.takePicture(
            outputFileOptionsBuilder.build(),
            MainThreadExecutor(scope.handler),
            ImageCapturedListener(scope, onResult, onError, file)
        )
    }

    class ImageCapturedListener(
        private val scope: Scope,
        private val onResult: V8Function,
        private val onError: V8Function,
        private val file: File
    ) : ImageCapture.OnImageSavedCallback {

        /**
         * Reads the saved JPEG's dimensions from EXIF and hands bytes, width and height to
         * onResult; the finally block deletes the file even when reading or the callback throws.
         */
        override fun onImageSaved(results: ImageCapture.OutputFileResults) {
            try {
                val (width, height) = getWidthAndHeight(ExifInterface(file.absolutePath))

                onResult.callAndClose(
                    scope,
                    mapOf(
                        "image" to file.readBytes().toV8ArrayBuffer(scope),
                        "width" to width,
                        "height" to height
                    )
                )
            } finally {
                file.delete()
            }
        }

        @Suppress("MagicNumber")
        private fun getWidthAndHeight(exif: ExifInterface): Pair<Int, Int> {
            // Missing dimension tags read as 0.
            var (width, height) = exif.getAttributeInt(
                ExifInterface.TAG_IMAGE_WIDTH,
                0
            ) to exif.getAttributeInt(
                ExifInterface.TAG_IMAGE_LENGTH,
                0
            )
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // orientations 6 and 8 are rotated by 90 degrees, so width and height swap
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                // Swaps the two values, so 4000x3000 with orientation 6 reports width 3000 and
                // height 4000.
                height = width.also { width = height }
            }
            return Pair(width, height)
        }

        /**
         * Deletes the temp file before passing the exception message to onError.
         */
        override fun onError(exception: ImageCaptureException) {
            file.delete()
            onError.callAndClose(scope, exception.message)
        }
    }

    /**
     * Any change unbinds everything; true binds again, and false leaves the camera unbound.
     */
    var active: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                updateUseCases()
            }
        }

    /**
     * Lets takePicture deliver callbacks by posting each command to the handler's queue.
     */
    class MainThreadExecutor(private val handler: Handler) : Executor {

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
