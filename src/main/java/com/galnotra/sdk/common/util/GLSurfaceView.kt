/*
 * A GL view that installs GLSurfaceViewRenderer when it is constructed. It exposes three
 * process-wide GPU strings as companion properties, and these stay null until something assigns
 * them.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.util.AttributeSet

/**
 * 用于探测 GPU 信息的 GLSurfaceView：渲染器在 surface 创建时把 GPU 厂商、版本、型号记到这里
 */
class GLSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.opengl.GLSurfaceView(context, attrs) {

    init {
        // GLSurfaceView accepts setRenderer only once and only before the view is attached, so the
        // call sits in init.
        setRenderer(GLSurfaceViewRenderer(context))
    }

    companion object {
        @JvmStatic
        var gpuName: String? = null

        @JvmStatic
        var gpuVersion: String? = null

        @JvmStatic
        var gpuRenderer: String? = null
    }
}
