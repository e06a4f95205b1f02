/*
 * Runs a chain of filters, each drawing into its own frame buffer whose texture becomes the next
 * filter's input, and returns the last texture. onInputSizeChanged has to run before
 * drawFrameBuffer: it creates one frame buffer per filter, and the draw loop stops at the shorter
 * list. changeFilter swaps the filter in the slot FilterManager picks and sizes it to the group's
 * current size.
 */
package com.valdelix.baselibrary.egl.filter.base;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.type.FilterIndex;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.util.GlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜组：每个滤镜画进自己的帧缓冲，下一个滤镜以它为输入，返回最后一个纹理。
 * 每个位置（FilterIndex）放一个滤镜，changeFilter 按 FilterManager 的映射替换该位置。
 */
public abstract class AFilterGroup {

    protected final List<AFilter> mFilters = new ArrayList<>();
    private final List<int[]> mFrameBuffers = new ArrayList<>();
    private int mWidth;
    private int mHeight;

    protected void addFilter(AFilter filter) {
        mFilters.add(filter);
    }

    /**
     * 按类型换滤镜；映射到 NoneIndex 的类型不改变滤镜组
     *
     * @return 是否换了
     */
    public boolean changeFilter(FilterType type) {
        FilterIndex index = FilterManager.getIndex(type);
        int position = index.getIndex();
        // NoneIndex is -1, so those types stop here and the group is left as it was.
        if (position < 0 || position >= mFilters.size()) return false;
        AFilter old = mFilters.get(position);
        AFilter filter = FilterManager.getFilter(type);
        // The incoming filter gets the stored size here, because onInputSizeChanged returns early
        // while the size stays the same. The frame buffers are kept, since their size does not
        // depend on which filter fills the slot.
        filter.onInputSizeChanged(mWidth, mHeight);
        filter.onDisplaySizeChanged(mWidth, mHeight);
        mFilters.set(position, filter);
        old.release();
        return true;
    }

    public AFilter getFilter(FilterIndex index) {
        int position = index.getIndex();
        return position >= 0 && position < mFilters.size() ? mFilters.get(position) : null;
    }

    /**
     * 第一个滤镜的变换矩阵（缩放/平移）
     */
    public void setMVPMatrix(float[] matrix) {
        if (!mFilters.isEmpty()) mFilters.get(0).setMVPMatrix(matrix);
    }

    /**
     * 输入尺寸变化时重建帧缓冲
     */
    public void onInputSizeChanged(int width, int height) {
        // The count check forces a rebuild when filters were added after the last sizing, even if
        // the size is the same.
        if (width == mWidth && height == mHeight && mFrameBuffers.size() == mFilters.size()) return;
        mWidth = width;
        mHeight = height;
        destroyFrameBuffers();
        for (AFilter filter : mFilters) {
            filter.onInputSizeChanged(width, height);
            filter.onDisplaySizeChanged(width, height);
            // Each entry keeps the frame buffer id at [0] and its color texture at [1], which is
            // how drawFrameBuffer reads it.
            mFrameBuffers.add(GlUtils.createFrameBuffer(width, height));
        }
    }

    /**
     * @return 最后一个滤镜输出的纹理
     */
    public int drawFrameBuffer(int textureId) {
        int texture = textureId;
        // With no frame buffers yet, the loop is skipped and textureId comes back unchanged. With
        // two filters, filter 0 reads textureId into buffer 0, filter 1 reads buffer 0's texture
        // into buffer 1, and buffer 1's texture is returned.
        for (int i = 0; i < mFilters.size() && i < mFrameBuffers.size(); i++) {
            int[] frameBuffer = mFrameBuffers.get(i);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glViewport(0, 0, mWidth, mHeight);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mFilters.get(i).drawFrame(texture);
            texture = frameBuffer[1];
        }
        // Rebinds frame buffer 0 so that later drawing reaches the current EGL surface and not the
        // last filter's buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return texture;
    }

    /**
     * 最后一个帧缓冲（拍照读像素用），没有时返回 null
     */
    public int[] getOutputFrameBuffer() {
        return mFrameBuffers.isEmpty() ? null : mFrameBuffers.get(mFrameBuffers.size() - 1);
    }

    private void destroyFrameBuffers() {
        for (int[] frameBuffer : mFrameBuffers) {
            GlUtils.deleteFrameBuffer(frameBuffer);
        }
        mFrameBuffers.clear();
    }

    public void release() {
        destroyFrameBuffers();
        for (AFilter filter : mFilters) {
            filter.release();
        }
        // Once the list is cleared the group holds no filters; only addFilter can refill it before
        // it is sized again.
        mFilters.clear();
        mWidth = 0;
        mHeight = 0;
    }
}
