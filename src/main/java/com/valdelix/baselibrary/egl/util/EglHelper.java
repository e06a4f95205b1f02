/*
 * Wraps one EGL14 display, one OpenGL ES 2 context and at most one window surface for a render
 * thread. The order of calls is init, then createWindowSurface, then makeCurrent before drawing
 * and swapBuffers after each frame. setPresentationTime goes before the swap when the surface
 * feeds an encoder. A null mDisplay marks a helper that was never initialized or has been
 * released, and every method checks it before touching EGL. releaseSurface drops only the surface
 * so a new one can be attached to the same context, while release tears down everything.
 */
package com.valdelix.baselibrary.egl.util;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * EGL14 环境：显示、上下文（可共享）、窗口表面。没有 EGL 显示时 init 返回 false，调用方不画。
 */
public class EglHelper {

    /**
     * Attribute key added to the config request only when recordable is true.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mDisplay;
    private EGLContext mContext;
    private EGLConfig mConfig;
    private EGLSurface mSurface;

    /**
     * @param shared    共享的上下文，可为 null
     * @param recordable 表面要给 MediaCodec 输入时为 true
     */
    public boolean init(EGLContext shared, boolean recordable) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // The display is nulled on failure so later calls treat the helper as uninitialized and
        // return false.
        if (mDisplay == null || mDisplay == EGL14.EGL_NO_DISPLAY) {
            LogUtils.e("no EGL display");
            mDisplay = null;
            return false;
        }
        int[] version = new int[2];
        // Major and minor version go into slots 0 and 1 of the same array and are not read
        // afterward.
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            LogUtils.e("eglInitialize failed");
            mDisplay = null;
            return false;
        }
        // When recordable is false that slot holds EGL_NONE, which ends the list there, so the
        // following 1 and the final EGL_NONE are ignored.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                recordable ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        // At most one matching config is requested; num[0] below 1 means none matched, so
        // everything set up so far is released.
        if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] < 1) {
            LogUtils.e("eglChooseConfig failed");
            release();
            return false;
        }
        mConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Sharing a context lets textures created there be sampled in this one; a null shared
        // context gives an unshared context.
        mContext = EGL14.eglCreateContext(mDisplay, mConfig,
                shared != null ? shared : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
            LogUtils.e("eglCreateContext failed");
            // Nulled before release so release does not try to destroy EGL_NO_CONTEXT.
            mContext = null;
            release();
            return false;
        }
        return true;
    }

    public boolean createWindowSurface(Object surface) {
        if (mDisplay == null) return false;
        int[] attribs = {EGL14.EGL_NONE};
        // Needs a successful init because it uses mConfig; surface must be an object EGL accepts
        // as a window, such as an android.view.Surface.
        mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, attribs, 0);
        if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
            LogUtils.e("eglCreateWindowSurface failed");
            mSurface = null;
            return false;
        }
        return true;
    }

    public boolean makeCurrent() {
        if (mDisplay == null || mSurface == null) return false;
        // Binds the surface for both drawing and reading, plus the context, to the calling thread;
        // GL calls made before this have no target.
        return EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
    }

    public boolean swapBuffers() {
        if (mDisplay == null || mSurface == null) return false;
        return EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    public void setPresentationTime(long nsecs) {
        if (mDisplay == null || mSurface == null) return;
        // Sets the time, in nanoseconds, that the next swapped frame carries when the surface
        // feeds an encoder.
        EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, nsecs);
    }

    public EGLContext getContext() {
        return mContext;
    }

    public void releaseSurface() {
        if (mDisplay != null && mSurface != null) {
            // Everything is unbound from the thread first so the surface is not destroyed while
            // still current.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mDisplay, mSurface);
        }
        mSurface = null;
    }

    /**
     * Tears down in order: surface, then context, then the thread binding, then the display; the
     * fields end up null, so a second call does nothing.
     */
    public void release() {
        releaseSurface();
        if (mDisplay != null) {
            if (mContext != null) EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }
        mDisplay = null;
        mContext = null;
    }
}
