/*
 * Runs a single rendering pipeline shared by the whole app. Producer threads push I420 frames into
 * a locked slot, and requestRender posts at most one pending drawFrame to the GL HandlerThread.
 * That thread copies the slot, converts it to RGB in an offscreen framebuffer, runs the filter
 * group, and presents the result to the window surface. The output texture also goes to
 * VideoManager and the registered texture provider. Settings calls only set dirty flags, which the
 * next drawFrame consumes. The surface callbacks must arrive as created, changed, then destroyed,
 * and each GL resource is built and released on the GL thread.
 */
package com.valdelix.baselibrary.egl.drawer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.color.DisplayFilter;
import com.valdelix.baselibrary.egl.filter.core.YuvFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.EglHelper;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.YuvUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.listeners.GLTextureIdProvider;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 画面绘制：保存最近一帧 I420，在自己的 GL 线程里 YUV 转 RGB、过滤镜组（含缩放）、画到屏幕，
 * 并把滤镜输出交给录像和直播。没有 EGL 显示时只保存帧和参数，不绘制；录像此时直接取帧数据。
 */
public class DrawerManager {

    /**
     * Created lazily in getInstance under the class lock and never replaced.
     */
    private static DrawerManager mInstance;

    public interface OnCaptureListener {
        /**
         * @param bitmap 当前画面，没有画面时为 null
         */
        void onCaptured(Bitmap bitmap);
    }

    /* 最近一帧 */
    private final Object mFrameLock = new Object();
    /**
     * Guarded by mFrameLock; its length is always width * height * 3 / 2 of the last accepted
     * frame, and it is reused while that size stays the same.
     */
    private byte[] mFrame;
    private int mFrameWidth;
    private int mFrameHeight;

    /* GL 线程 */
    private HandlerThread mGlThread;
    /**
     * Volatile because requestRender and capture read it from other threads without taking the
     * instance lock.
     */
    private volatile Handler mGlHandler;
    /**
     * This field and the GL fields below it are touched only on the GL thread.
     */
    private EglHelper mEgl;
    private Surface mSurface;
    /**
     * True only between a successful initGl and releaseGl; other threads check it before posting
     * GL work.
     */
    private volatile boolean mGlReady;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private YuvFilter mYuvFilter;
    /**
     * Index 0 is bound as the framebuffer and index 1 is used as its colour texture, as drawFrame
     * uses them.
     */
    private int[] mInputFrameBuffer;
    /**
     * Size the input framebuffer and filters were last set up for; initGl zeroes it so the first
     * frame always rebuilds them.
     */
    private int mInputWidth;
    private int mInputHeight;
    private AFilterGroup mFilterGroup;
    /**
     * Filter the group currently holds, compared in applyFilter so changeFilter runs only when the
     * wanted type differs.
     */
    private FilterType mCurrentFilterType;
    private DisplayFilter mScreenFilter;
    /**
     * Separate from the screen filter, so updateDisplayCoord (which changes only the screen
     * filter's coordinates) never affects captured images.
     */
    private DisplayFilter mCaptureFilter;
    /**
     * Last texture shown on screen; readOutput draws it again for capture.
     */
    private int mOutputTexture = GlUtils.NO_TEXTURE;
    /**
     * GL-thread copy of the frame, so the YUV upload runs without holding mFrameLock.
     */
    private byte[] mDrawBuffer;

    /* 只用于这个画面的滤镜（相册播放），null 时用 ParamsManager 的全局滤镜 */
    private volatile FilterType mFilterType;
    /**
     * Both flags start true so the first drawFrame applies the filter and display coordinates.
     */
    private volatile boolean mFilterChanged = true;
    private volatile boolean mCoordChanged = true;
    /**
     * Set by startRecording and cleared by feedRecord once VideoManager reports it is no longer
     * recording.
     */
    private volatile boolean mRecording;
    /**
     * True while a drawFrame is queued, so a burst of frames queues only one draw.
     */
    private final AtomicBoolean mDrawPending = new AtomicBoolean();

    private DrawerManager() {
    }

    public static synchronized DrawerManager getInstance() {
        if (mInstance == null) {
            mInstance = new DrawerManager();
        }
        return mInstance;
    }

    /**
     * 新的一帧（I420）。数据会被复制，调用方可复用数组。
     */
    public void setFrameBuffer(byte[] data, int width, int height) {
        // For example, 640 x 480 gives 640 * 480 * 3 / 2 = 460800 bytes: a full luma plane plus
        // two quarter-size chroma planes.
        int size = width * height * 3 / 2;
        // Null data, non-positive sizes or a short array are ignored, and the previous frame
        // stays.
        if (data == null || width <= 0 || height <= 0 || data.length < size) return;
        synchronized (mFrameLock) {
            if (mFrame == null || mFrame.length != size) {
                mFrame = new byte[size];
            }
            System.arraycopy(data, 0, mFrame, 0, size);
            mFrameWidth = width;
            mFrameHeight = height;
        }
        // With GL the frame is drawn and recording is fed from drawFrame; without GL, feedRecord
        // is called with NO_TEXTURE so VideoManager can use the frame data instead.
        if (mGlReady) {
            requestRender();
        } else if (mRecording) {
            // 没有 GL：录像直接编码帧数据
            feedRecord(GlUtils.NO_TEXTURE, width, height);
        }
    }

    /**
     * 丢掉最近一帧（相册播放结束后直播画面和拍照不再用它）
     */
    public void clearFrame() {
        synchronized (mFrameLock) {
            // After this, drawFrame returns early, and capture without GL reports null.
            mFrame = null;
        }
    }

    public boolean hasFrame() {
        synchronized (mFrameLock) {
            return mFrame != null;
        }
    }

    public int getFrameWidth() {
        return mFrameWidth;
    }

    public int getFrameHeight() {
        return mFrameHeight;
    }

    /**
     * 最近一帧的位图（不含滤镜），没有帧时返回 null
     */
    public Bitmap getFrameBitmap() {
        byte[] copy;
        int width;
        int height;
        synchronized (mFrameLock) {
            if (mFrame == null) return null;
            // Cloned under the lock so the slow bitmap conversion can run without blocking new
            // frames.
            copy = mFrame.clone();
            width = mFrameWidth;
            height = mFrameHeight;
        }
        return YuvUtils.i420ToBitmap(copy, width, height);
    }

    /**
     * 把最近一帧复制（必要时缩放）到 dst
     *
     * @return 没有帧时 false
     */
    public boolean copyFrame(byte[] dst, int dstWidth, int dstHeight) {
        synchronized (mFrameLock) {
            if (mFrame == null) return false;
            // On equal sizes exactly mFrame.length bytes are copied, so dst must be at least that
            // long.
            if (mFrameWidth == dstWidth && mFrameHeight == dstHeight) {
                System.arraycopy(mFrame, 0, dst, 0, mFrame.length);
            } else {
                YuvUtils.scaleI420(mFrame, mFrameWidth, mFrameHeight, dst, dstWidth, dstHeight);
            }
            return true;
        }
    }

    public boolean isGlReady() {
        return mGlReady;
    }

    /**
     * 取当前画面：有 GL 时读滤镜输出，否则转换最近一帧。width/height 为 0 时用帧尺寸。
     * 回调在 GL 线程或调用线程。
     */
    public void capture(final int width, final int height, final OnCaptureListener listener) {
        Handler handler = mGlHandler;
        // If post fails (for example, the looper is quitting), control falls through and the
        // callback runs on the calling thread instead.
        if (mGlReady && handler != null && handler.post(() -> listener.onCaptured(readOutput(width, height)))) {
            return;
        }
        // Width or height of 0 keeps the frame's own size (see scale).
        listener.onCaptured(scale(getFrameBitmap(), width, height));
    }

    /**
     * 编码器准备好后开始把每帧交给 VideoManager
     */
    public void startRecording() {
        mRecording = true;
    }

    /**
     * 滤镜、缩放或平移变了，下一帧重新读取 ParamsManager
     */
    public void updateRealtimeFilter() {
        // Only marks the flag; the GL thread rereads ParamsManager on the next draw.
        mFilterChanged = true;
        requestRender();
    }

    /**
     * 只给这个画面换滤镜，不改 ParamsManager 的全局滤镜（相册播放用）；null 时回到全局滤镜
     */
    public void setFilterType(FilterType type) {
        mFilterType = type;
        updateRealtimeFilter();
    }

    /**
     * 画面用的滤镜
     */
    public FilterType getFilterType() {
        // Reads the volatile once so the null check and the returned value refer to the same
        // object.
        FilterType type = mFilterType;
        return type != null ? type : ParamsManager.getInstance().getFilterType();
    }

    /**
     * 显示坐标变了（旋转、裁剪）
     */
    public void updateDisplayCoord() {
        mCoordChanged = true;
        requestRender();
    }

    /* ---------------- 表面生命周期（DrawerSurfaceView 调用） ---------------- */

    public synchronized void onSurfaceCreated(final Surface surface) {
        // One GL thread is reused across surface re-creations and is only recreated if it has
        // died.
        if (mGlThread == null || !mGlThread.isAlive()) {
            mGlThread = new HandlerThread("DrawerGL");
            mGlThread.start();
            mGlHandler = new Handler(mGlThread.getLooper());
        }
        // EGL setup has to happen on the GL thread, which owns the context.
        mGlHandler.post(() -> initGl(surface));
    }

    public synchronized void onSurfaceChanged(final int width, final int height) {
        // Before the first onSurfaceCreated there is no GL thread, so the size is dropped.
        if (mGlHandler == null) return;
        mGlHandler.post(() -> {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            // Redraws right away so the new surface size takes effect without waiting for a frame.
            drawFrame();
        });
    }

    /**
     * 等 GL 线程放开这个表面后才返回
     */
    public void onSurfaceDestroyed(final Surface surface) {
        Handler handler;
        // Read under the same lock onSurfaceCreated uses to assign the handler.
        synchronized (this) {
            handler = mGlHandler;
        }
        if (handler == null) return;
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(() -> {
            // The surface check keeps a late destroy of an old surface from releasing GL that was
            // already set up on a newer one.
            if (surface == mSurface) releaseGl();
            latch.countDown();
        });
        try {
            // Waits at most 2 seconds and then returns even if the GL thread has not finished.
            latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void requestRender() {
        Handler handler = mGlHandler;
        // compareAndSet lets only the first caller post; later calls are absorbed until drawFrame
        // clears the flag.
        if (mGlReady && handler != null && mDrawPending.compareAndSet(false, true)) {
            handler.post(this::drawFrame);
        }
    }

    private void initGl(Surface surface) {
        // A new surface without a destroy first releases the old context before building a new
        // one.
        if (mEgl != null) releaseGl();
        EglHelper egl = new EglHelper();
        // The checks short-circuit, so any failed step leaves mGlReady false and frames are only
        // stored.
        if (!egl.init(null, false) || !egl.createWindowSurface(surface) || !egl.makeCurrent()) {
            // 没有 GL：保持帧和参数，不绘制
            LogUtils.e("DrawerManager: no GL, drawing skipped");
            egl.release();
            return;
        }
        mEgl = egl;
        mSurface = surface;
        mYuvFilter = new YuvFilter();
        // The filter group comes from FilterManager and is marked as SOURCE here, so applyFilter's
        // first run switches it to the wanted type.
        mFilterGroup = FilterManager.getFilterGroup();
        mCurrentFilterType = FilterType.SOURCE;
        mScreenFilter = new DisplayFilter();
        mCaptureFilter = new DisplayFilter();
        // Zeroed input size forces drawFrame to create the input framebuffer and size the filters.
        mInputWidth = 0;
        mInputHeight = 0;
        mFilterChanged = true;
        mCoordChanged = true;
        // Publishes the context so other components can share textures with it.
        ParamsManager.getInstance().setEglContext(egl.getContext());
        // Set only after every GL object exists, because other threads start posting draws once
        // they see it.
        mGlReady = true;
        // Draws the stored frame immediately if one exists, so the surface is not left blank.
        drawFrame();
    }

    private void releaseGl() {
        // Cleared first so requestRender and capture stop posting new GL work.
        mGlReady = false;
        if (mEgl == null) return;
        // The context must be current for the deletes below to act on its objects.
        mEgl.makeCurrent();
        mYuvFilter.release();
        mFilterGroup.release();
        mScreenFilter.release();
        mCaptureFilter.release();
        GlUtils.deleteFrameBuffer(mInputFrameBuffer);
        mInputFrameBuffer = null;
        mOutputTexture = GlUtils.NO_TEXTURE;
        mEgl.release();
        mEgl = null;
        mSurface = null;
        ParamsManager.getInstance().setEglContext(null);
    }

    private void drawFrame() {
        // Cleared before drawing, so a frame arriving during this draw queues another one.
        mDrawPending.set(false);
        if (!mGlReady) return;
        int width;
        int height;
        synchronized (mFrameLock) {
            // With no frame, nothing is drawn and the surface keeps its previous content.
            if (mFrame == null) return;
            if (mDrawBuffer == null || mDrawBuffer.length != mFrame.length) {
                mDrawBuffer = new byte[mFrame.length];
            }
            System.arraycopy(mFrame, 0, mDrawBuffer, 0, mFrame.length);
            width = mFrameWidth;
            height = mFrameHeight;
        }
        // If the context cannot be made current, the frame is skipped; a later frame tries again.
        if (!mEgl.makeCurrent()) return;
        // A new frame size rebuilds the input framebuffer, resizes both filters and forces
        // applyFilter to run again.
        if (width != mInputWidth || height != mInputHeight) {
            GlUtils.deleteFrameBuffer(mInputFrameBuffer);
            mInputFrameBuffer = GlUtils.createFrameBuffer(width, height);
            mYuvFilter.onInputSizeChanged(width, height);
            mFilterGroup.onInputSizeChanged(width, height);
            mInputWidth = width;
            mInputHeight = height;
            mFilterChanged = true;
        }
        // The filter group is skipped, and the input texture goes straight to the screen, when
        // ParamsManager reports no frame change and no per-view filter is set.
        if (mFilterChanged) {
            mFilterChanged = false;
            applyFilter();
        }
        ParamsManager params = ParamsManager.getInstance();
        if (mCoordChanged) {
            mCoordChanged = false;
            mScreenFilter.setCoord(params.getVertexCoordDisplay(), params.getTextureCoordDisplay());
        }
        // YUV -> RGB
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mInputFrameBuffer[0]);
        // The YUV pass renders at frame resolution into the input framebuffer, not at surface
        // size.
        GLES20.glViewport(0, 0, width, height);
        mYuvFilter.drawFrame(mDrawBuffer, width, height);
        // 滤镜组：原画且不缩放时跳过（画面自己的滤镜总要画）
        mOutputTexture = params.isFrameChange() || mFilterType != null
                ? mFilterGroup.drawFrameBuffer(mInputFrameBuffer[1]) : mInputFrameBuffer[1];
        // 屏幕
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // DOUBLE draws the same texture side by side; a 1080-wide surface gets two 540-wide
        // viewports.
        if (params.getDisplay() == Display.DOUBLE) {
            int half = mSurfaceWidth / 2;
            GLES20.glViewport(0, 0, half, mSurfaceHeight);
            mScreenFilter.drawFrame(mOutputTexture);
            GLES20.glViewport(half, 0, half, mSurfaceHeight);
            mScreenFilter.drawFrame(mOutputTexture);
        } else {
            GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
            mScreenFilter.drawFrame(mOutputTexture);
        }
        // Buffers are swapped before recording is fed, so glFinish below does not delay the
        // on-screen frame.
        mEgl.swapBuffers();
        if (mRecording) {
            // 录像线程用共享上下文读这个纹理
            GLES20.glFinish();
            // Recording gets the frame size, not the surface size.
            feedRecord(mOutputTexture, width, height);
        }
        GLTextureIdProvider provider = params.getTextureIdProvider();
        if (provider != null) {
            // The provider gets the context together with the texture id each frame, so it can
            // read the texture from a shared context.
            provider.onTextureId(mEgl.getContext(), mOutputTexture, width, height);
        }
    }

    private void feedRecord(int textureId, int width, int height) {
        VideoManager videoManager = VideoManager.getInstance();
        // The size is passed on each call so VideoManager always sees the current frame size.
        videoManager.setRecordSize(width, height);
        // 停止后仍要调用一次，让插帧定时器停下
        videoManager.drawRecordTextureId(textureId);
        // Recording ends here only once VideoManager reports it has stopped.
        if (!videoManager.isVideoRecoding()) {
            mRecording = false;
        }
    }

    /**
     * 按 ParamsManager 换滤镜并设置缩放矩阵
     */
    private void applyFilter() {
        ParamsManager params = ParamsManager.getInstance();
        FilterType type = getFilterType();
        // mCurrentFilterType changes only when changeFilter succeeds, so a failed switch is tried
        // again the next time the filter is marked changed.
        if (type != mCurrentFilterType && mFilterGroup.changeFilter(type)) {
            mCurrentFilterType = type;
        }
        float scale = params.getZoomScale();
        // A fresh identity matrix each time, so translation and scale never add up over calls.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (params.getZoom() == Zoom.CENTER_VARIABLE) {
            // 平移限制在放大后不露出黑边的范围内
            float max = Math.max(0f, scale - 1f);
            float x = Math.max(-max, Math.min(max, params.getTranslationX()));
            float y = Math.max(-max, Math.min(max, params.getTranslationY()));
            Matrix.translateM(matrix, 0, x, y, 0f);
        }
        // Applied after the translate, so each vertex is scaled first and then moved.
        Matrix.scaleM(matrix, 0, scale, scale, 1f);
        mFilterGroup.setMVPMatrix(matrix);
    }

    /**
     * GL 线程：把滤镜输出画进 width x height 的帧缓冲再读出
     */
    private Bitmap readOutput(int width, int height) {
        // Without a drawn output, the capture falls back to the unfiltered last frame.
        if (!mGlReady || mOutputTexture == GlUtils.NO_TEXTURE || !mEgl.makeCurrent()) {
            return scale(getFrameBitmap(), width, height);
        }
        // A requested size of 0 means the input frame size.
        int w = width > 0 ? width : mInputWidth;
        int h = height > 0 ? height : mInputHeight;
        // A temporary framebuffer lets capture use any size without touching the input framebuffer
        // or the screen.
        int[] frameBuffer = GlUtils.createFrameBuffer(w, h);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, w, h);
        mCaptureFilter.drawFrame(mOutputTexture);
        Bitmap bitmap = GlUtils.readPixels(w, h);
        // Rebinds the default framebuffer before deleting the temporary one, so the next screen
        // draw targets the window.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtils.deleteFrameBuffer(frameBuffer);
        return bitmap;
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        // Returns the input as is when it is null, the target size is not positive, or the size
        // already matches.
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The original is recycled only when createScaledBitmap returned a new object, so the
        // returned bitmap is never recycled.
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }
}
