/*
 * A Runnable with two jobs, picked by which public constructor built it; the constructor stores
 * mode 0 or 1 next to three untyped slots. Mode 0 copies the renderer's current frame into a
 * caller's buffer and then releases a waiting thread through the latch. Mode 1 waits for the
 * camera provider and binds the given use cases to the back camera for the activity's lifecycle.
 */
package runnables

import android.opengl.GLES31
import androidx.activity.ComponentActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import app.render.RenderThread
import com.google.common.util.concurrent.ListenableFuture
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

/**
 * Mode 0, on the render thread: reads the shown frame's pixels. Mode 1: binds the camera use cases
 * to the activity once the camera provider is ready.
 */
internal class PostedTask private constructor(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val mode: Int
) : Runnable {
    constructor(renderer: RenderThread, pixels: ByteBuffer, latch: CountDownLatch) : this(renderer, pixels, latch, 0)
    constructor(future: ListenableFuture<ProcessCameraProvider>, activity: ComponentActivity, useCases: Array<UseCase>) :
        this(future, activity, useCases, 1)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        if (mode == 0) {
            val renderer = first as RenderThread
            try {
                // Pixels are read from the renderer's first target framebuffer rather than the
                // window. Binding 0 afterwards restores the default read target.
                GLES31.glBindFramebuffer(GLES31.GL_READ_FRAMEBUFFER, renderer.targetFramebufferIds[0])
                // The buffer needs width × height × 4 bytes; a 1080×1920 viewport fills 8,294,400.
                GLES31.glReadPixels(0, 0, renderer.viewport.width(), renderer.viewport.height(),
                    GLES31.GL_RGBA, GLES31.GL_UNSIGNED_BYTE, second as ByteBuffer)
                GLES31.glBindFramebuffer(GLES31.GL_READ_FRAMEBUFFER, 0)
            } finally {
                (third as CountDownLatch).countDown()
            }
        } else {
            // get() blocks until the provider future completes, so calling this before then stalls
            // the running thread.
            val provider = (first as ListenableFuture<ProcessCameraProvider>).get()
            // Unbinding first keeps use cases from an earlier run from staying bound alongside the
            // new ones.
            provider.unbindAll()
            provider.bindToLifecycle(second as ComponentActivity, CameraSelector.DEFAULT_BACK_CAMERA, *(third as Array<UseCase>))
        }
    }
}
