/*
 * Counts the frames and bytes passed to addFrame. Starting one second after the first frame, it
 * logs them every second as fps and kbps and resets the counts. release cancels the timer and
 * zeroes the counts, so the next addFrame starts a fresh timer.
 */
package com.valdelix.baselibrary.connect.manager;

import com.valdelix.baselibrary.log.LogManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频流统计：每秒把收到的帧率和码率写入日志；release 停止并清零
 */
public class StreamInfoManager {

    private static StreamInfoManager mInstance;

    private long receivedBytes;
    private int receivedFrames;
    private Timer timer;

    public static synchronized StreamInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new StreamInfoManager();
        }
        return mInstance;
    }

    private StreamInfoManager() {
    }

    /**
     * 收到一个完整帧；第一次调用时开始每秒统计
     */
    public synchronized void addFrame(int length) {
        receivedBytes += length;
        receivedFrames++;
        if (timer == null) {
            // Daemon timer; the first report comes one second after the first frame.
            timer = new Timer("StreamInfoManager", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    report();
                }
            }, 1000, 1000);
        }
    }

    private void report() {
        long bytes;
        int frames;
        // The counters are read and zeroed under the lock and logged outside it, so logging does
        // not hold up addFrame.
        synchronized (this) {
            bytes = receivedBytes;
            frames = receivedFrames;
            receivedBytes = 0;
            receivedFrames = 0;
        }
        // Converts bytes per one-second window to kilobits: 250000 bytes gives 250000*8/1000 =
        // 2000 kbps.
        LogManager.getInstance().addLog(String.format(Locale.ENGLISH,
                "视频流: %d fps, %d kbps", frames, bytes * 8 / 1000));
    }

    public synchronized void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        receivedBytes = 0;
        receivedFrames = 0;
    }
}
