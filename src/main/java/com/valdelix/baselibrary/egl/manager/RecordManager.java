/*
 * Encodes video on a dedicated HandlerThread; every encoder and EGL call runs in a task posted to
 * it. initRecorder picks a path once. If the drawing GL context is ready, a shared EGL context
 * draws the given texture into the encoder's input surface. Otherwise DrawerManager copies its
 * latest frame into a byte buffer that is passed to encodeFrame. Settings must be set before
 * initRecorder, stopRecording tears down in posted order after queued frames, and nextPtsUs
 * supplies strictly increasing timestamps.
 */
package com.valdelix.baselibrary.egl.manager;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.encoder.MediaEncoder;
import com.valdelix.baselibrary.egl.filter.color.DisplayFilter;
import com.valdelix.baselibrary.egl.util.EglHelper;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录像线程：有绘制的 GL 上下文时，用共享上下文把滤镜输出纹理画进编码器的 Surface；
 * 没有 GL 时（NO_TEXTURE）把 DrawerManager 的最近一帧 I420 缩放后直接送进编码器。
 */
public class RecordManager {

    private static RecordManager mInstance;

    private HandlerThread mRecordThread;
    private Handler mRecordHandler;
    private MediaEncoder mEncoder;
    private EglHelper mEgl;
    private DisplayFilter mRecordFilter;
    /**
     * Byte-path frame, sized width × height × 3/2. Null on the surface path and after stop.
     */
    private byte[] mFrameBuffer;
    /**
     * Set true only after encoder.start succeeds, and false first thing in stop. Posted tasks
     * check it again because it can change between post and run.
     */
    private volatile boolean isStarted;
    /**
     * Tells the record thread to reload record coordinates from ParamsManager before its next
     * surface draw.
     */
    private volatile boolean mCoordChanged = true;
    /**
     * True while a draw task is queued and not yet started, so at most one draw waits on the
     * handler.
     */
    private final AtomicBoolean mDrawPending = new AtomicBoolean();

    private boolean isInsertFrame;
    private int mFrameRate = 25;
    private boolean isTimeLapseRecord;
    private boolean isSlowRecord;
    private int mSlowTimes = 1;
    private boolean isEnableAudio;
    private boolean isHighDefinition;
    private int mWidth;
    private int mHeight;
    private int mTextureWidth;
    private int mTextureHeight;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private long mStartNs;
    private long mFrameIndex;
    /**
     * −1 so the first frame's pts of 0 passes the increase check.
     */
    private long mLastPtsUs = -1;

    private RecordManager() {
    }

    public static synchronized RecordManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecordManager();
        }
        return mInstance;
    }

    /**
     * 启动录像线程（已有时沿用）
     */
    public synchronized void initThread() {
        // A thread that has quit is replaced, and its handler with it.
        if (mRecordThread == null || !mRecordThread.isAlive()) {
            mRecordThread = new HandlerThread("Record");
            mRecordThread.start();
            mRecordHandler = new Handler(mRecordThread.getLooper());
        }
    }

    public void setInsertFrame(boolean insertFrame) {
        isInsertFrame = insertFrame;
    }

    public void setFrameRate(int frameRate) {
        // Zero or negative falls back to 25 so nextPtsUs never divides by zero.
        mFrameRate = frameRate > 0 ? frameRate : 25;
    }

    public void setTimeLapseRecord(boolean timeLapseRecord) {
        isTimeLapseRecord = timeLapseRecord;
    }

    public void setSlowRecord(boolean slowRecord, int slowTimes) {
        isSlowRecord = slowRecord;
        // Values below 1 become 1, so slow mode can stretch time but never shrink it.
        mSlowTimes = Math.max(1, slowTimes);
    }

    public void setEnableAudioRecording(boolean enable) {
        isEnableAudio = enable;
    }

    /**
     * 高清：码率加倍
     */
    public void enableHighDefinition(boolean enable) {
        isHighDefinition = enable;
    }

    public void setTextureSize(int width, int height) {
        mTextureWidth = width;
        mTextureHeight = height;
    }

    public void setDisplaySize(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /**
     * 录像坐标变了（ParamsManager.updateDisplayCoordRecord）
     */
    public void updateDisplayCoord() {
        mCoordChanged = true;
    }

    /**
     * 在录像线程创建编码器：prepare 后回调 onPrepared，再 start 回调 onStarted；失败回调 onThrowable。
     * 文件路径取 ParamsManager.getVideoPath()。
     */
    public void initRecorder(final int width, final int height, final MediaEncoder.MediaEncoderListener listener) {
        initThread();
        final String path = ParamsManager.getInstance().getVideoPath();
        // Checked on the caller's thread at this moment. It picks surface input or byte input for
        // the whole recording.
        final EGLContext sharedContext = DrawerManager.getInstance().isGlReady()
                ? ParamsManager.getInstance().getEglContext() : null;
        // 偶数尺寸，编码器要求
        mWidth = width / 2 * 2;
        mHeight = height / 2 * 2;
        // Example: 721×1281 becomes 720×1280. The display size is reset to it, so the viewport
        // fills the recording until setDisplaySize changes it.
        mDisplayWidth = mWidth;
        mDisplayHeight = mHeight;
        mRecordHandler.post(() -> {
            // 720×1280 gives 720 × 1280 × 4 = 3,686,400, or 7,372,800 with high definition on.
            int bitRate = mWidth * mHeight * (isHighDefinition ? 8 : 4);
            MediaEncoder encoder = new MediaEncoder(path, mWidth, mHeight, mFrameRate, bitRate,
                    sharedContext != null, isEnableAudio, listener);
            try {
                mEncoder = encoder;
                encoder.prepare();
                if (sharedContext != null) {
                    mEgl = new EglHelper();
                    // The EGL window wraps the encoder's input surface, so it is set up after
                    // prepare and before start. Any failing step is turned into an exception for
                    // the catch below.
                    if (!mEgl.init(sharedContext, true) || !mEgl.createWindowSurface(encoder.getInputSurface())
                            || !mEgl.makeCurrent()) {
                        throw new IllegalStateException("record EGL surface failed");
                    }
                    mRecordFilter = new DisplayFilter();
                    mCoordChanged = true;
                } else {
                    // For 720×1280 that is 1,382,400 bytes.
                    mFrameBuffer = new byte[mWidth * mHeight * 3 / 2];
                }
                mFrameIndex = 0;
                mLastPtsUs = -1;
                // The start time is taken just before start so real-time timestamps begin near
                // zero.
                mStartNs = System.nanoTime();
                encoder.start();
                isStarted = true;
            } catch (Exception e) {
                LogUtils.e("record start failed", e.getMessage());
                releaseEgl();
                mEncoder = null;
                listener.onThrowable(e);
                encoder.release();
            }
        });
    }

    /**
     * 一帧已交给录像：取走编码器已编码的数据
     */
    public void frameAvailable() {
        if (!isStarted) return;
        mRecordHandler.post(() -> {
            // Checked again on the record thread because stopRecording may have run since the
            // post.
            if (isStarted && mEncoder != null) mEncoder.frameAvailable();
        });
    }

    /**
     * 录一帧：textureId 为 NO_TEXTURE（没有 GL）时录 DrawerManager 的最近一帧数据。
     * 上一帧还没录完时丢掉这一帧。
     */
    public void drawRecordTextureId(final int textureId) {
        // Frames that arrive while one draw is still queued are dropped here, on the caller's
        // thread.
        if (!isStarted || !mDrawPending.compareAndSet(false, true)) return;
        mRecordHandler.post(() -> {
            // Cleared as soon as the task starts, so the next frame can queue while this one is
            // being encoded.
            mDrawPending.set(false);
            if (!isStarted || mEncoder == null) return;
            // The timestamp is taken when the task runs on the record thread, not when the frame
            // was handed over.
            long ptsUs = nextPtsUs();
            if (mEncoder.isSurfaceInput()) {
                if (!mEgl.makeCurrent()) return;
                // Coordinates are read on the record thread, because the filter's GL state belongs
                // to the record context.
                if (mCoordChanged) {
                    mCoordChanged = false;
                    ParamsManager params = ParamsManager.getInstance();
                    mRecordFilter.setCoord(params.getVertexCoordRecord(), params.getTextureCoordRecord());
                }
                // Input size is passed every frame, since setTextureSize can change it at any
                // time.
                mRecordFilter.onInputSizeChanged(mTextureWidth, mTextureHeight);
                GLES20.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                mRecordFilter.drawFrame(textureId);
                // setPresentationTime takes nanoseconds, so the microsecond pts is multiplied by
                // 1000.
                mEgl.setPresentationTime(ptsUs * 1000);
                mEgl.swapBuffers();
                mEncoder.frameAvailable();
            } else if (DrawerManager.getInstance().copyFrame(mFrameBuffer, mWidth, mHeight)) {
                mEncoder.encodeFrame(mFrameBuffer, ptsUs);
            }
        });
    }

    /**
     * 停止：写完文件后回调 onStopped、onReleased
     */
    public void stopRecording() {
        // Before any initRecorder there is no handler, and nothing to stop.
        if (mRecordHandler == null) return;
        mRecordHandler.post(() -> {
            if (mEncoder == null) return;
            // The stop runs after any draw tasks already queued. Clearing isStarted first makes
            // tasks posted later return early.
            isStarted = false;
            MediaEncoder encoder = mEncoder;
            mEncoder = null;
            encoder.stop();
            // EGL is released after encoder.stop, so the surface it draws into is no longer fed.
            // The thread stays alive for reuse by initThread.
            releaseEgl();
            mFrameBuffer = null;
        });
    }

    /**
     * 插帧和延时摄影按帧序号算时间（每帧 1/帧率），慢动作把真实时间拉长 slowTimes 倍
     */
    private long nextPtsUs() {
        long pts;
        if (isInsertFrame || isTimeLapseRecord) {
            // At 25 fps, frames 0, 1 and 2 get 0, 40000 and 80000 µs, whatever the real timing.
            pts = mFrameIndex++ * 1000000L / mFrameRate;
        } else {
            pts = (System.nanoTime() - mStartNs) / 1000;
            // With slowTimes 2, one real second gives 2,000,000 µs, so playback takes twice as
            // long.
            if (isSlowRecord) pts *= mSlowTimes;
        }
        // Keeps timestamps strictly increasing. If two frames both compute 40000, the second gets
        // 40001.
        if (pts <= mLastPtsUs) pts = mLastPtsUs + 1;
        mLastPtsUs = pts;
        return pts;
    }

    private void releaseEgl() {
        // The filter is released first, while the context it was made in still exists.
        if (mRecordFilter != null) {
            mRecordFilter.release();
            mRecordFilter = null;
        }
        if (mEgl != null) {
            mEgl.release();
            mEgl = null;
        }
    }
}
