/*
 * Probes the GPU by building a minimal EGL setup step by step: display, ES2 pbuffer config,
 * context and a 1x1 surface. The setup is made current on the calling thread. Each step stores its
 * handle only after success, so a failure leaves the later fields null. model reads GL_RENDERER
 * only when the surface exists, and terminate releases whatever was stored. model must run on the
 * thread that called initialize, since eglMakeCurrent binds the context to that thread.
 */
package com.galnotra.sdk.base;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

/**
 * Reads the GPU renderer name through an off-screen EGL context: initialize, model, terminate.
 * Without a GL driver (no native EGL library) the probe stays empty and model() gives "".
 */
public class GPUProbe {

    private final Context mContext;
    /**
     * Set once eglInitialize succeeds; terminate uses it to decide whether any cleanup is due.
     */
    private EGLDisplay mDisplay;
    private EGLContext mEglContext;
    private EGLSurface mSurface;

    public GPUProbe(Context context) {
        mContext = context;
    }

    public void initialize() {
        // LinkageError covers a missing native EGL library; the fields are reset so model returns
        // "" and terminate does nothing.
        try {
            createContext();
        } catch (LinkageError e) {
            mDisplay = null;
            mEglContext = null;
            mSurface = null;
        }
    }

    private void createContext() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // Each early return keeps the handles set so far, so terminate can still release them.
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // eglInitialize writes the major version into version[0] and the minor into version[1].
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return;
        }
        mDisplay = display;
        // Asks for an ES 2 renderable config that supports pbuffer surfaces; the attribute list
        // must end with EGL_NONE.
        int[] attribs = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is requested; count[0] of 0 means nothing matched.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            return;
        }
        // Client version 2 matches the ES2 bit requested in the config.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            return;
        }
        mEglContext = context;
        // A 1x1 pbuffer is enough because nothing is drawn; it only lets the context be made
        // current.
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribs, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        mSurface = surface;
        // Binds the context to the calling thread, which glGetString in model needs.
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    /**
     * The GL renderer string, or "" when no context could be made current.
     */
    public String model() {
        // No surface means createContext stopped early or hit a LinkageError.
        if (mSurface == null) {
            return "";
        }
        try {
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            return renderer == null ? "" : renderer;
        } catch (LinkageError e) {
            return "";
        }
    }

    public void terminate() {
        if (mDisplay == null) {
            return;
        }
        try {
            // Unbinds the context first so the surface and context are no longer current when they
            // are destroyed below.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mSurface != null) {
                EGL14.eglDestroySurface(mDisplay, mSurface);
            }
            if (mEglContext != null) {
                EGL14.eglDestroyContext(mDisplay, mEglContext);
            }
            EGL14.eglTerminate(mDisplay);
        } catch (LinkageError ignored) {
            // no driver: nothing was created
        } finally {
            // Fields are cleared even on error, so a second terminate returns at the null check.
            mDisplay = null;
            mEglContext = null;
            mSurface = null;
        }
    }
}
