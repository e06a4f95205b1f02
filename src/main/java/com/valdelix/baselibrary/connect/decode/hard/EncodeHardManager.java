/*
 * Encodes raw YUV frames to H.264 with a hardware MediaCodec in asynchronous callback mode and
 * writes the output into an MP4 file through MediaMuxer. A caller runs start with a path and a
 * frame size, feeds frames through put, and ends with stop. The input callback takes frames from a
 * shared queue and stamps each with the microseconds since start. The output callback adds the
 * muxer track on first use and writes each non-empty encoded sample. The isStarted flag gates put
 * and both buffer callbacks, and stop locks on the callback object so that teardown waits for any
 * synchronized output callback that is running.
 */
package com.valdelix.baselibrary.connect.decode.hard;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class EncodeHardManager {

    /**
     * selectColorFormat accepts only the formats listed here, so selectVideoCodec skips any
     * encoder that offers none of them.
     */
    protected static int[] recognizedFormats = new int[]{
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
    };

    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video


    /**
     * Bits per second; KEY_I_FRAME_INTERVAL is in seconds, so at 30 fps a key frame is requested
     * about every 5 × 30 = 150 frames.
     */
    private static final int BIT_RATE = 4000000;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 5;

    private static EncodeHardManager mInstance;

    /**
     * Frames from put wait here until the codec offers an input buffer; the queue has no bound, so
     * frames pile up if put is called faster than the codec consumes them.
     */
    private final ConcurrentLinkedQueue<byte[]> mInputQueue = new ConcurrentLinkedQueue<>();
    private Handler decodeHandler;
    private HandlerThread decodeHandlerThread;

    /**
     * Set only by onOutputFormatChanged, from the size the codec reports.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;

    private MediaCodec mCodec;
    private MediaMuxer mMediaMuxer;

    /**
     * Reset to -1 by start; whichever output callback runs first adds the track and starts the
     * muxer, so the muxer is started once per session.
     */
    private int mTrackIndex;

    private long lastTimeUS;

    //AtomicBoolean是基于CAS操作：
    //jdk的Unsafe类的compareAndSwapInt就是本地方法，效率很高；
    private final AtomicBoolean isStarted = new AtomicBoolean(false);

    private OnUpdateFrameListener onUpdateFrameListener;
    /**
     * System.nanoTime at start, the zero point for every presentation timestamp.
     */
    private long startTime;

    /**
     * Creates the single instance lazily on first call, checking again inside the class lock.
     */
    public static EncodeHardManager getInstance() {
        if (mInstance == null) {
            synchronized (EncodeHardManager.class) {
                if (mInstance == null) {
                    mInstance = new EncodeHardManager();
                }
            }
        }
        return mInstance;
    }


    private EncodeHardManager() {

    }


    // 异步编码回调
    MediaCodec.Callback mCallback = new MediaCodec.Callback() {

        /**
         * 回调方法: 输入数据准备好
         */
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // Once stop has cleared the flag, the buffer index is left unused while the codec is
            // torn down.
            if (!isStarted.get()) {
                LogUtils.e("onInputBufferAvailable MediaCodec stop");
                return;
            }
            byte[] rawData = mInputQueue.poll();
            long nowTime = System.nanoTime();
            //算出pts
            long ptsUS = (nowTime - startTime) / 1000;
            if (rawData != null) {
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                if (inputBuffer != null) {
                    //设置数据给ByteBuffer
                    inputBuffer.put(rawData, 0, rawData.length);
                    // 将输入好数据的数据BUffer塞回给MediaCodec
                    codec.queueInputBuffer(index, 0, rawData.length, ptsUS, 0);
                } else {
                    LogUtils.e("inputBuffer is null");
                }
            } else {
                // With no frame waiting, an empty buffer is queued so that the index goes back to
                // the codec, which offers it again later.
                codec.queueInputBuffer(index, 0, 0, ptsUS, 0);
            }
        }

        /**
         * 回调方法: 输出编码后的数据OutputBuffer
         */
        @Override
        public synchronized void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            if (!isStarted.get()) {
                LogUtils.e("onOutputBufferAvailable MediaCodec stop");
                return;
            }
            int flag = info.flags;
            // Covers the case where output arrives before onOutputFormatChanged has added the
            // track.
            if (mTrackIndex < 0) {
                mTrackIndex = mMediaMuxer.addTrack(codec.getOutputFormat());
                mMediaMuxer.start();
            }
            ByteBuffer outputBuffer = codec.getOutputBuffer(index);
            // Zero-size buffers carry no sample and are not written.
            if (outputBuffer != null && info.size > 0) {
                mMediaMuxer.writeSampleData(mTrackIndex, outputBuffer, info);
            }

            // 释放OutPutBuffer space
            codec.releaseOutputBuffer(index, false);
        }


        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            // Only logs the error; the codec is not stopped and isStarted stays set.
            LogManager.getInstance().addDisplayLog("异步解码错误 :" + e.getMessage());
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            frameWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            frameHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            LogUtils.i("onOutputFormatChanged: ", frameWidth, frameHeight);
            if (mTrackIndex < 0) {
                mTrackIndex = mMediaMuxer.addTrack(format);
                mMediaMuxer.start();
            }
        }
    };


    /**
     * Returns without starting if no suitable encoder exists. The muxer is created first, so the
     * IOException path can release it. setCallback must come before configure for asynchronous
     * mode. mTrackIndex is reset before mCodec.start so that callbacks see no track yet.
     */
    public void start(String fileName, int width, int height) {
        try {
            MediaCodecInfo mediaCodecInfo = selectVideoCodec(MIME_TYPE);
            if (mediaCodecInfo == null) {
                LogUtils.d("当前手机无法找到合适的编码器" + MIME_TYPE);
                return;
            }
            mMediaMuxer = new MediaMuxer(fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            //获取编码器对象
            mCodec = MediaCodec.createByCodecName(mediaCodecInfo.getName());

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            // The overload that takes a Handler needs API 23; on those versions the callbacks run
            // on a dedicated HandlerThread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 回调在独立的 HandlerThread 上执行
                decodeHandlerThread = new HandlerThread(EncodeHardManager.class.getSimpleName());
                decodeHandlerThread.start();
                decodeHandler = new Handler(decodeHandlerThread.getLooper());
                mCodec.setCallback(mCallback, decodeHandler);
            } else {
                mCodec.setCallback(mCallback);
            }
            startTime = System.nanoTime();
            // 配置  flag :CONFIGURE_FLAG_ENCODE 配置为编码器  0为解码器
            mCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mTrackIndex = -1;
            //开始
            mCodec.start();
            // Set only after the codec is running, so put drops frames until then.
            isStarted.set(true);
        } catch (IOException e) {
            LogManager.getInstance().addDisplayLog("硬编码创建失败 :" + MIME_TYPE + " error:" + e.getMessage());
            if (mMediaMuxer != null) {
                mMediaMuxer.release();
                mMediaMuxer = null;
            }
        }
    }

    public void stop() {
        try {
            // Cleared first so that callbacks arriving during teardown return early and put stops
            // queueing.
            isStarted.set(false);
            // Same monitor as the synchronized onOutputBufferAvailable, so an in-flight write
            // finishes before the muxer is stopped. The codec is stopped before the muxer so that
            // no further samples reach the muxer.
            synchronized (mCallback) {
                if (mCodec != null) {
                    mCodec.stop();
                    mCodec.release();
                    mCodec = null;
                }
                if (mMediaMuxer != null) {
                    mMediaMuxer.stop();
                    mMediaMuxer.release();
                    mMediaMuxer = null;
                }
            }
            if (decodeHandlerThread != null) {
                decodeHandlerThread.quitSafely();
                decodeHandlerThread = null;
            }
            if (decodeHandler != null) {
                decodeHandler = null;
            }
            mInputQueue.clear();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * The array itself is queued, so the caller should not refill it before it is encoded; its
     * length must fit the codec's input buffer.
     */
    public void put(byte[] yuvData) {
        if (!isStarted.get()) {
            return;
        }
        mInputQueue.offer(yuvData);
    }


    //=======================外部接口========================================

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    /**
     * returns the first codec capable of encoding the specified MIME type, or null if no
     * match was found
     */
    protected MediaCodecInfo selectVideoCodec(String mimeType) {

        // get the list of available codecs
        int numCodecs = MediaCodecList.getCodecCount();
        // Codecs are scanned in list order, and the first encoder that matches the MIME type
        // case-insensitively and has a recognized color format is returned.
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {    // skipp decoders
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                LogUtils.i("codec:" + codecInfo.getName() + ",MIME=" + types[j]);
                if (types[j].equalsIgnoreCase(mimeType)) {
                    //Check if codec supports either yuv420 color format
                    //检查编码器是否支持YUV420的颜色空间格式
                    int colorFormat = selectColorFormat(codecInfo, mimeType);
                    // 0 from selectColorFormat means that no listed color format matched.
                    if (colorFormat > 0) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }


    /**
     * returns a color format that is supported by the codec and by this code, or 0 if no
     * match is found
     */
    protected int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        LogUtils.i("selectColorFormat: ");
        //获取编码器的颜色空间格式
        MediaCodecInfo.CodecCapabilities capabilities;
        try {
            // The priority is raised only around the capability query and is then set to
            // NORM_PRIORITY, not back to its earlier value.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            capabilities = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        int colorFormat = 0;
        // 遍历所有的颜色空间格式
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int format = capabilities.colorFormats[i];
            // 验证对应颜色空间，是否与支持列表匹配，如果有一种匹配，记录该颜色空间的格式，并且退出循环
            if (isRecognizedViewFormat(format)) {
                colorFormat = format;
                break;
            }
        }
        if (colorFormat == 0) {
            LogUtils.e("couldn't find a good color format for " + codecInfo.getName()
                    + " / " + mimeType);
        }
        return colorFormat;
    }


    /**
     * 验证当前颜色空间是否匹配
     */
    private boolean isRecognizedViewFormat(int colorFormat) {
        LogUtils.i("isRecognized View Format:colorFormat=" + colorFormat);
        //可以识别的颜色空间格式
        int NUM_FORMATS = recognizedFormats != null ? recognizedFormats.length : 0;
        //如果与支持列表一致 返回
        for (int i = 0; i < NUM_FORMATS; i++) {
            if (recognizedFormats[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }


}
