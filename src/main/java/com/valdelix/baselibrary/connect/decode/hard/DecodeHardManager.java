package com.valdelix.baselibrary.connect.decode.hard;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.valdelix.baselibrary.connect.decode.NalUtils;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaCodec 解码（同步模式）：decode 送入一帧，输出线程取出 YUV，转成 I420 交给 OnUpdateFrameListener。
 * 解码器在第一个关键帧到达时按它的参数集创建；hardDecode 为 false 时选纯软件解码器（没有时用默认解码器）。
 */
public class DecodeHardManager {

    private static final long TIMEOUT_US = 10000;
    private static final int DEFAULT_WIDTH = 1920;
    private static final int DEFAULT_HEIGHT = 1080;

    private final OnUpdateFrameListener onUpdateFrameListener;
    private final boolean hardDecode;
    private MediaCodec mCodec;
    private Thread outputThread;
    private volatile boolean isStarted;
    private long startTime;

    // 输出格式
    private int width, height, stride, sliceHeight, cropLeft, cropTop;
    private boolean semiPlanar;

    public DecodeHardManager(boolean hardDecode, OnUpdateFrameListener onUpdateFrameListener) {
        this.hardDecode = hardDecode;
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    /**
     * 送入一帧（起始码 + NAL）；解码器未创建时丢掉关键帧之前的帧
     */
    public synchronized void decode(byte[] frame, PlayInfo.StreamType streamType) {
        try {
            if (mCodec == null) {
                if (!NalUtils.isKeyFrame(frame, streamType) || !start(frame, streamType)) return;
            }
            int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                LogUtils.e("DecodeHardManager: no input buffer, frame dropped");
                return;
            }
            ByteBuffer inputBuffer = mCodec.getInputBuffer(index);
            if (inputBuffer == null || frame.length > inputBuffer.capacity()) {
                LogUtils.e("DecodeHardManager: frame larger than input buffer", frame.length);
                mCodec.queueInputBuffer(index, 0, 0, ptsUs(), 0);
                return;
            }
            inputBuffer.clear();
            inputBuffer.put(frame);
            mCodec.queueInputBuffer(index, 0, frame.length, ptsUs(), 0);
        } catch (Exception e) {
            LogManager.getInstance().addDisplayLog("硬解码错误 :" + e.getMessage());
        }
    }

    private boolean start(byte[] keyFrame, PlayInfo.StreamType streamType) throws Exception {
        MediaFormat format;
        if (streamType == PlayInfo.StreamType.H265) {
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, DEFAULT_WIDTH, DEFAULT_HEIGHT);
            // VPS + SPS + PPS 都在关键帧的 slice 之前
            int slice = sliceOffset(keyFrame, streamType);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(keyFrame, 0, slice).slice());
        } else {
            byte[] sps = NalUtils.getSps(keyFrame);
            byte[] pps = NalUtils.getPps(keyFrame);
            if (sps == null || pps == null) return false;
            int[] size = NalUtils.parseSpsSize(sps);
            if (size == null) size = new int[]{DEFAULT_WIDTH, DEFAULT_HEIGHT};
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size[0], size[1]);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        }
        MediaCodec codec = createDecoder(format.getString(MediaFormat.KEY_MIME));
        try {
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (RuntimeException e) {
            codec.release();
            throw e;
        }
        mCodec = codec;
        setOutputFormat(format);
        startTime = System.nanoTime();
        isStarted = true;
        outputThread = new Thread(this::drainOutput, "DecodeHardManager");
        outputThread.start();
        LogManager.getInstance().addDisplayLog("硬解码开始 :" + format);
        return true;
    }

    private MediaCodec createDecoder(String mime) throws IOException {
        if (!hardDecode) {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder() || !isSoftwareOnly(info)) continue;
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) return MediaCodec.createByCodecName(info.getName());
                }
            }
            LogUtils.i("DecodeHardManager: no software decoder for", mime);
        }
        return MediaCodec.createDecoderByType(mime);
    }

    private static boolean isSoftwareOnly(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return info.isSoftwareOnly();
        return info.getName().startsWith("OMX.google.") || info.getName().startsWith("c2.android.");
    }

    private static int sliceOffset(byte[] frame, PlayInfo.StreamType streamType) {
        int pos = NalUtils.findStartCode(frame, 0, frame.length);
        while (pos >= 0) {
            int header = NalUtils.headerOffset(frame, pos);
            if (NalUtils.nalType(frame[header], streamType) < 32) return pos;
            pos = NalUtils.findStartCode(frame, header, frame.length);
        }
        return frame.length;
    }

    private long ptsUs() {
        return (System.nanoTime() - startTime) / 1000;
    }

    /**
     * 输出线程：取出解码后的帧
     */
    private void drainOutput() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (isStarted) {
            try {
                int index = mCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    setOutputFormat(mCodec.getOutputFormat());
                } else if (index >= 0) {
                    ByteBuffer outputBuffer = mCodec.getOutputBuffer(index);
                    if (outputBuffer != null && info.size > 0) {
                        outputBuffer.position(info.offset);
                        outputBuffer.limit(info.offset + info.size);
                        byte[] i420 = toI420(outputBuffer);
                        if (i420 != null && onUpdateFrameListener != null) {
                            onUpdateFrameListener.onUpdateFrame(width, height, i420);
                        }
                    }
                    mCodec.releaseOutputBuffer(index, false);
                }
            } catch (Exception e) {
                if (isStarted) LogUtils.e("DecodeHardManager output: " + e.getMessage());
            }
        }
    }

    private void setOutputFormat(MediaFormat format) {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey("crop-right") && format.containsKey("crop-bottom")) {
            cropLeft = format.containsKey("crop-left") ? format.getInteger("crop-left") : 0;
            cropTop = format.containsKey("crop-top") ? format.getInteger("crop-top") : 0;
            width = format.getInteger("crop-right") - cropLeft + 1;
            height = format.getInteger("crop-bottom") - cropTop + 1;
        } else {
            cropLeft = 0;
            cropTop = 0;
        }
        stride = format.containsKey(MediaFormat.KEY_STRIDE) ? format.getInteger(MediaFormat.KEY_STRIDE) : 0;
        sliceHeight = format.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? format.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : 0;
        if (stride < width + cropLeft) stride = format.getInteger(MediaFormat.KEY_WIDTH);
        if (sliceHeight < height + cropTop) sliceHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        int colorFormat = format.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                ? format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        semiPlanar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
    }

    /**
     * 解码输出（I420 或 NV12，带 stride / slice-height / crop）转成紧凑的 I420
     */
    private byte[] toI420(ByteBuffer buffer) {
        int base = buffer.position();
        int chromaWidth = width / 2, chromaHeight = height / 2;
        int chromaStart = base + stride * sliceHeight;
        int need = semiPlanar
                ? stride * sliceHeight + stride * (sliceHeight / 2)
                : stride * sliceHeight + 2 * (stride / 2) * (sliceHeight / 2);
        if (buffer.remaining() < need - stride + width) return null;
        byte[] out = new byte[width * height * 3 / 2];
        for (int row = 0; row < height; row++) {
            buffer.position(base + (row + cropTop) * stride + cropLeft);
            buffer.get(out, row * width, width);
        }
        int u = width * height, v = u + chromaWidth * chromaHeight;
        if (semiPlanar) {
            byte[] line = new byte[chromaWidth * 2];
            for (int row = 0; row < chromaHeight; row++) {
                buffer.position(chromaStart + (row + cropTop / 2) * stride + cropLeft);
                buffer.get(line, 0, Math.min(line.length, buffer.remaining()));
                for (int i = 0; i < chromaWidth; i++) {
                    out[u++] = line[2 * i];
                    out[v++] = line[2 * i + 1];
                }
            }
        } else {
            int chromaStride = stride / 2;
            int vStart = chromaStart + chromaStride * (sliceHeight / 2);
            for (int row = 0; row < chromaHeight; row++) {
                int offset = (row + cropTop / 2) * chromaStride + cropLeft / 2;
                buffer.position(chromaStart + offset);
                buffer.get(out, u + row * chromaWidth, chromaWidth);
                buffer.position(vStart + offset);
                buffer.get(out, v + row * chromaWidth, chromaWidth);
            }
        }
        return out;
    }

    public void release() {
        Thread thread;
        synchronized (this) {
            isStarted = false;
            thread = outputThread;
            outputThread = null;
        }
        if (thread != null) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            if (mCodec != null) {
                try {
                    mCodec.stop();
                    mCodec.release();
                } catch (Exception e) {
                    LogUtils.e("DecodeHardManager release: " + e.getMessage());
                }
                mCodec = null;
            }
        }
    }
}
