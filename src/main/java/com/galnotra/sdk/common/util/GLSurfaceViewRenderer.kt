/*
 * A renderer whose only work happens when the GL surface is created. It reads the vendor, version
 * and renderer strings into static fields on the package's GLSurfaceView class. When a context was
 * given, it also stores these values through SPUtil and logs them. Any failure in that step is
 * caught and logged at debug level.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

internal class GLSurfaceViewRenderer(private val context: Context?) : android.opengl.GLSurfaceView.Renderer {
    override fun onSurfaceCreated(gl10: GL10, eglConfig: EGLConfig) {
        try {
            GLSurfaceView.gpuName = gl10.glGetString(GL10.GL_VENDOR)
            GLSurfaceView.gpuVersion = gl10.glGetString(GL10.GL_VERSION)
            GLSurfaceView.gpuRenderer = gl10.glGetString(GL10.GL_RENDERER)
            // The context is never used beyond this check; it only decides whether the values are
            // persisted.
            if (context != null) {
                SPUtil.put("gpu_version", GLSurfaceView.gpuVersion)
                // gpu_name joins vendor and renderer with a comma, whereas gpu_info below
                // concatenates version, vendor and renderer with no separator.
                SPUtil.put("gpu_name", "${GLSurfaceView.gpuName},${GLSurfaceView.gpuRenderer}")
                LLog.e(
                    "MyGLSurfaceView",
                    "onSurfaceCreated: ${GLSurfaceView.gpuVersion} gpuName : ${GLSurfaceView.gpuName} gpuRenderer : ${GLSurfaceView.gpuRenderer}"
                )
                SPUtil.put(
                    "gpu_info",
                    "${GLSurfaceView.gpuVersion}${GLSurfaceView.gpuName}${GLSurfaceView.gpuRenderer}"
                )
            }
        } catch (e: Exception) {
            LLog.d("GLSurfaceView", "onSurfaceCreated fail", e)
        }
    }

    override fun onSurfaceChanged(gl10: GL10, width: Int, height: Int) {}

    override fun onDrawFrame(gl10: GL10) {}
}
