package com.valdelix.baselibrary.connect.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.VNDK;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 手机麦克风采集：44.1kHz 单声道 16 位 PCM。每段数据交给监听者（录像编码器），
 * 并交给 VNDK（裸流录像时写入，未录制时 VNDK 不写）。
 */
public class AudioStreamManager {

    public static final int SAMPLE_RATE = 44100;

    public interface OnAudioDataListener {
        void onAudioData(byte[] pcm, int length);
    }

    private static AudioStreamManager mInstance;

    private final CopyOnWriteArrayList<OnAudioDataListener> mListeners = new CopyOnWriteArrayList<>();
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private volatile boolean isRunning;

    private AudioStreamManager() {
    }

    public static synchronized AudioStreamManager getInstance() {
        if (mInstance == null) {
            mInstance = new AudioStreamManager();
        }
        return mInstance;
    }

    public void addListener(OnAudioDataListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeListener(OnAudioDataListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 开始采集；已在采集时不重复开始。没有录音权限或麦克风时只记日志。
     */
    public synchronized void start() {
        if (isRunning) return;
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(minSize, 4096);
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                LogUtils.e("AudioRecord not initialized");
                mAudioRecord.release();
                mAudioRecord = null;
                return;
            }
            mAudioRecord.startRecording();
        } catch (RuntimeException e) {
            LogUtils.e("AudioRecord start failed", e.getMessage());
            mAudioRecord = null;
            return;
        }
        isRunning = true;
        final AudioRecord record = mAudioRecord;
        mThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            while (isRunning) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                for (OnAudioDataListener listener : mListeners) {
                    listener.onAudioData(buffer, read);
                }
                VNDK.commitAudioStream(buffer, 0, read);
            }
        }, "AudioStream");
        mThread.start();
    }

    public synchronized void stop() {
        if (!isRunning) return;
        isRunning = false;
        try {
            mThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mThread = null;
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
    }
}
