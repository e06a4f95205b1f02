/*
 * Carries the EGL context with the texture id, since the id only means something in that context
 * or one sharing with it.
 */
package com.valdelix.baselibrary.listeners;

import android.opengl.EGLContext;

/**
 * 每帧滤镜输出的纹理（在 GL 线程回调）
 */
public interface GLTextureIdProvider {
    void onTextureId(EGLContext eglContext, int textureId, int width, int height);
}
