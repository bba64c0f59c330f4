/*
 * Static device queries. GetProp returns a shell command's output through CommandUtils.
 * GetGPUModel reads the GL renderer string by briefly making an off-screen OpenGL ES 2 context
 * current. Each method returns "" when an exception is thrown.
 */
package com.solravik.igame.tools;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

public class DeviceInfoUtils
{

    public static void Init()
    {
    }

    public static String GetProp(final String cmd)
    {
        try {
            return CommandUtils.execute(cmd);
        } catch (Exception e) {
            return "";
        }
    }

    /** Creates a temporary 1x1 pbuffer GL context to query the renderer string. */
    static public String GetGPUModel()
    {
        String model = "";

        try
        {
            // Requests an RGBA8888 config that OpenGL ES 2 can render to; only the first matching
            // config is used, for both the context and the surface.
            int[] configAttribs = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGLExt.EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE
            };

            EGLDisplay dpy = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(dpy, version, 0, version, 1);
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            EGL14.eglChooseConfig(dpy, configAttribs, 0, configs, 0, 1, numConfigs, 0);
            EGLConfig config = configs[0];
            int[] context_attribs = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            EGLContext context = EGL14.eglCreateContext(dpy, config, EGL14.EGL_NO_CONTEXT, context_attribs, 0);
            int[] surfaceAttribs = {
                    EGL14.EGL_WIDTH, 1,
                    EGL14.EGL_HEIGHT, 1,
                    EGL14.EGL_NONE
            };
            EGLSurface surface = EGL14.eglCreatePbufferSurface(dpy, config, surfaceAttribs, 0);
            // glGetString reads from the context current on the calling thread, so the query must
            // come after eglMakeCurrent.
            EGL14.eglMakeCurrent(dpy, surface, surface, context);
            model = GLES20.glGetString(GLES20.GL_RENDERER);
            // The context is unbound from this thread before the surface and context are destroyed
            // and the display is terminated, so nothing on this thread stays bound to the
            // destroyed objects.
            EGL14.eglMakeCurrent(dpy, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(dpy, surface);
            EGL14.eglDestroyContext(dpy, context);
            EGL14.eglTerminate(dpy);
        }
        catch (Exception ex)
        {
        }
        return  model;
    }
}
