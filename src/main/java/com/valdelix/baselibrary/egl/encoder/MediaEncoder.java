/*
 * Records H.264 video and optional mono AAC audio into an MPEG-4 file. The call order is prepare,
 * then start, then encodeFrame or frameAvailable for each frame, then stop, which ends by calling
 * release. Video is fed and drained on the caller's thread, while audio is encoded in the
 * AudioStreamManager listener. mMuxerLock guards the muxer and its track state between the two.
 * The muxer starts only once every expected track has reported its format; samples that arrive
 * earlier are dropped.
 */
package com.valdelix.baselibrary.egl.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.Surface;

import com.valdelix.baselibrary.connect.audio.AudioStreamManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MP4 录像编码：H.264 视频（输入为 Surface 或 I420 数据）加可选的麦克风 AAC，写入 MediaMuxer。
 * 视频的输入和输出都在调用线程（录像线程）处理，音频在 AudioStreamManager 的采集线程处理。
 */
public class MediaEncoder {

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStarted(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);

        void onReleased(MediaEncoder encoder);

        void onThrowable(Throwable e);
    }

    /**
     * Polling timeout for codec buffers, 10 ms.
     */
    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    /**
     * Audio bit rate, 64 kbit/s.
     */
    private static final int AUDIO_BIT_RATE = 64000;
    private static final long TIMEOUT_US = 10000;

    private final String mPath;
    private final int mWidth;
    private final int mHeight;
    private final int mFrameRate;
    private final int mBitRate;
    private final boolean mSurfaceInput;
    private final boolean mAudio;
    private final MediaEncoderListener mListener;

    private MediaCodec mVideoCodec;
    private MediaCodec mAudioCodec;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private final Object mMuxerLock = new Object();
    /**
     * Track indices stay -1 until the matching codec reports its output format.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    /**
     * Read and written only while holding mMuxerLock.
     */
    private boolean mMuxerStarted;
    /**
     * Volatile because the audio capture thread checks it without taking the lock.
     */
    private volatile boolean mAudioRunning;
    /**
     * Audio timestamps are measured from this moment, taken in start.
     */
    private long mAudioStartNs;
    /**
     * Last queued video timestamp; the end-of-stream buffer uses it plus one.
     */
    private long mLastInputPts = -1;
    private final MediaCodec.BufferInfo mVideoInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo mAudioInfo = new MediaCodec.BufferInfo();
    /**
     * Last video timestamp written to the muxer; it stays -1 if no video sample was written, which
     * stop treats as a failed recording.
     */
    private long mLastVideoPts = -1;

    /**
     * One listener instance, so removeListener in stop removes the same object that start added.
     */
    private final AudioStreamManager.OnAudioDataListener mAudioListener = this::encodeAudio;

    public MediaEncoder(String path, int width, int height, int frameRate, int bitRate,
                        boolean surfaceInput, boolean audio, MediaEncoderListener listener) {
        mPath = path;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mBitRate = bitRate;
        mSurfaceInput = surfaceInput;
        mAudio = audio;
        mListener = listener;
    }

    /**
     * 配置编码器和文件，成功后回调 onPrepared
     */
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, mWidth, mHeight);
        // Surface input needs the surface colour format; data input expects planar YUV420 laid out
        // like the I420 frames passed to encodeFrame.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mSurfaceInput
                ? MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // Requests a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mVideoCodec = MediaCodec.createEncoderByType(VIDEO_MIME);
        mVideoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        if (mSurfaceInput) {
            // MediaCodec allows an input surface only after configure and before start.
            mInputSurface = mVideoCodec.createInputSurface();
        }
        if (mAudio) {
            // Mono at AudioStreamManager's sample rate.
            MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, AudioStreamManager.SAMPLE_RATE, 1);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
            mAudioCodec = MediaCodec.createEncoderByType(AUDIO_MIME);
            mAudioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        File parent = new File(mPath).getParentFile();
        // Creates missing parent folders; MediaMuxer itself creates the file.
        if (parent != null && !parent.exists()) parent.mkdirs();
        mMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mListener.onPrepared(this);
    }

    /**
     * Surface 输入时 EGL 画到这里
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    public boolean isSurfaceInput() {
        return mSurfaceInput;
    }

    public void start() {
        mVideoCodec.start();
        if (mAudioCodec != null) {
            mAudioCodec.start();
            // The audio time base is set just before capture starts, so the first audio timestamps
            // are near zero.
            mAudioStartNs = System.nanoTime();
            mAudioRunning = true;
            // The listener is added before capture starts so the first PCM buffers reach the
            // encoder.
            AudioStreamManager.getInstance().addListener(mAudioListener);
            AudioStreamManager.getInstance().start();
        }
        mListener.onStarted(this);
    }

    /**
     * 数据输入：一帧 I420（mWidth x mHeight）
     */
    public void encodeFrame(byte[] i420, long ptsUs) {
        // Waits up to 10 ms for an input buffer; if none frees up, the frame is dropped, but
        // output is still drained.
        int index = mVideoCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer buffer = mVideoCodec.getInputBuffer(index);
            // Data longer than the codec buffer is cut off at the buffer's remaining space.
            int length = Math.min(i420.length, buffer.remaining());
            buffer.put(i420, 0, length);
            mVideoCodec.queueInputBuffer(index, 0, length, ptsUs, 0);
            mLastInputPts = ptsUs;
        }
        // Non-blocking drain: it returns at the first "try again later".
        drainVideo(false);
    }

    /**
     * Surface 输入：一帧已画完，取走已编码的数据
     */
    public void frameAvailable() {
        // Does nothing after release, because release nulls the codec.
        if (mVideoCodec != null) drainVideo(false);
    }

    /**
     * 结束输入，写完剩余数据，关闭文件，依次回调 onStopped、onReleased（没有画面时 onThrowable、onReleased）
     */
    public void stop() {
        try {
            if (mAudioCodec != null) {
                AudioStreamManager.getInstance().removeListener(mAudioListener);
                AudioStreamManager.getInstance().stop();
                synchronized (mMuxerLock) {
                    // Taking the lock waits for any audio sample write that holds it.
                    mAudioRunning = false;
                }
            }
            if (mSurfaceInput) {
                // Surface input ends with a signal; data input ends with an empty buffer flagged
                // end of stream.
                mVideoCodec.signalEndOfInputStream();
            } else {
                // Waits up to 100 ms for a buffer to carry the end-of-stream flag.
                int index = mVideoCodec.dequeueInputBuffer(TIMEOUT_US * 10);
                if (index >= 0) {
                    // The timestamp is one past the last input so timestamps keep rising.
                    mVideoCodec.queueInputBuffer(index, 0, 0, mLastInputPts + 1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }
            // Blocks until the end-of-stream buffer appears or about 2 seconds pass.
            drainVideo(true);
            mVideoCodec.stop();
            if (mAudioCodec != null) mAudioCodec.stop();
            synchronized (mMuxerLock) {
                // 一帧画面也没写入: 算作录像失败 (监听删掉文件)
                if (mLastVideoPts < 0) throw new IllegalStateException("no picture recorded");
                // The muxer is stopped only if it was started; the finally block releases it
                // either way.
                if (mMuxerStarted) mMuxer.stop();
                mMuxerStarted = false;
            }
            mListener.onStopped(this);
        } catch (Exception e) {
            LogUtils.e("MediaEncoder stop", e.getMessage());
            mListener.onThrowable(e);
        } finally {
            // Runs on success and failure alike, so onReleased always follows stop.
            release();
        }
    }

    /**
     * 释放编码器和文件，回调 onReleased（stop 之后自动调用；启动失败时由调用方调用）
     */
    public void release() {
        // Codecs are released before the muxer; each reference is nulled afterwards so later calls
        // find nothing.
        if (mVideoCodec != null) mVideoCodec.release();
        if (mAudioCodec != null) mAudioCodec.release();
        if (mInputSurface != null) mInputSurface.release();
        synchronized (mMuxerLock) {
            if (mMuxer != null) {
                try {
                    mMuxer.release();
                } catch (Exception e) {
                    LogUtils.e("MediaMuxer release", e.getMessage());
                }
            }
            // Cleared under the lock so a late audio write sees null and skips writing.
            mMuxer = null;
        }
        mVideoCodec = null;
        mAudioCodec = null;
        mInputSurface = null;
        mListener.onReleased(this);
    }

    private void drainVideo(boolean endOfStream) {
        // 结束时最多等约 2 秒
        int tries = 0;
        while (true) {
            int index = mVideoCodec.dequeueOutputBuffer(mVideoInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside end of stream, the first empty poll ends the drain; at end of stream it
                // keeps polling until the tries run out.
                if (!endOfStream || ++tries > 200) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                synchronized (mMuxerLock) {
                    // The video track is added once the codec reports its format, and the muxer
                    // starts if audio is also ready or not used.
                    mVideoTrack = mMuxer.addTrack(mVideoCodec.getOutputFormat());
                    startMuxerIfReady();
                }
            } else if (index >= 0) {
                writeSample(mVideoCodec, index, mVideoInfo, true);
                // The end-of-stream sample ends the drain.
                if ((mVideoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    /**
     * 采集线程：PCM 送入 AAC 编码器并取走输出
     */
    private void encodeAudio(byte[] pcm, int length) {
        // Returns at once after stop has cleared the flag, without touching the codec.
        if (!mAudioRunning) return;
        try {
            int index = mAudioCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer buffer = mAudioCodec.getInputBuffer(index);
                int size = Math.min(length, buffer.remaining());
                buffer.put(pcm, 0, size);
                // The timestamp is wall-clock time since start, not a sample count, so capture
                // gaps show up as gaps in audio time.
                long ptsUs = (System.nanoTime() - mAudioStartNs) / 1000;
                mAudioCodec.queueInputBuffer(index, 0, size, ptsUs, 0);
            }
            while (mAudioRunning) {
                // A timeout of 0 makes this a non-blocking poll of output that is already ready.
                int out = mAudioCodec.dequeueOutputBuffer(mAudioInfo, 0);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    synchronized (mMuxerLock) {
                        mAudioTrack = mMuxer.addTrack(mAudioCodec.getOutputFormat());
                        startMuxerIfReady();
                    }
                } else if (out >= 0) {
                    writeSample(mAudioCodec, out, mAudioInfo, false);
                } else {
                    // Any other negative code, such as "try again later", ends this drain until
                    // the next PCM buffer.
                    break;
                }
            }
        } catch (IllegalStateException e) {
            // 停止过程中编码器已关闭
            LogUtils.e("audio encode", e.getMessage());
        }
    }

    private void startMuxerIfReady() {
        // Needs the video track, plus the audio track when audio is on; it starts only once.
        if (mMuxerStarted || mVideoTrack < 0 || (mAudio && mAudioTrack < 0)) return;
        mMuxer.start();
        mMuxerStarted = true;
        if (mAudio) {
            // 等音频轨道时丢掉的视频从下一个关键帧接上
            Bundle params = new Bundle();
            // Video encoded before the muxer started was dropped, so a key frame is requested for
            // the file's first video sample.
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mVideoCodec.setParameters(params);
        }
    }

    private void writeSample(MediaCodec codec, int index, MediaCodec.BufferInfo info, boolean video) {
        ByteBuffer buffer = codec.getOutputBuffer(index);
        // Codec config buffers are skipped; the track format already carries that data.
        boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        synchronized (mMuxerLock) {
            // 两条轨道都加入前的数据丢掉；编解码配置已在格式里
            if (mMuxerStarted && buffer != null && info.size > 0 && !config && mMuxer != null) {
                if (video) {
                    // Keeps video timestamps strictly increasing: a last value of 1000 and a new
                    // value of 1000 give 1001.
                    if (info.presentationTimeUs <= mLastVideoPts) info.presentationTimeUs = mLastVideoPts + 1;
                    mLastVideoPts = info.presentationTimeUs;
                }
                // Narrows the buffer to exactly this sample before handing it to the muxer.
                buffer.position(info.offset);
                buffer.limit(info.offset + info.size);
                mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, buffer, info);
            }
        }
        // The output buffer is returned to the codec whether or not the sample was written.
        codec.releaseOutputBuffer(index, false);
    }
}
