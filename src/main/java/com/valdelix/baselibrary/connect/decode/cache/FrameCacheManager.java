package com.valdelix.baselibrary.connect.decode.cache;

import java.util.ArrayDeque;

/**
 * 视频帧缓存：收到的帧先进缓存，再按 FRAME_INTERVAL_TIME 的节奏交给解码器。
 * 缓存超过 CACHE_FRAME_SIZE 帧时不再等待，立即送出，直到回到 CACHE_FRAME_SIZE，延时不会累积。
 * Both statics are read on every poll, so SJBaseApplication.setCacheFrameInfo takes effect at once.
 */
public class FrameCacheManager {
    /**
     * 缓存帧数
     */
    public static int CACHE_FRAME_SIZE = 3;
    /**
     * 帧间隔(微秒)
     */
    public static int FRAME_INTERVAL_TIME = 33333;

    public interface OnFrameOutListener {
        void onFrameOut(byte[] frame);
    }

    private final ArrayDeque<byte[]> mFrames = new ArrayDeque<>();
    /**
     * Time of the last frame handed out, -1 before the first one.
     */
    private long mLastOutTimeUs = -1;
    private volatile boolean isRunning;
    private Thread mOutThread;

    public synchronized void put(byte[] frame) {
        mFrames.offer(frame);
        notifyAll();
    }

    /**
     * 取出到时间的下一帧：第一帧立即出，之后每隔 FRAME_INTERVAL_TIME 出一帧；缓存多于 CACHE_FRAME_SIZE 时立即出。
     * 没有帧或未到时间时返回 null。
     */
    public synchronized byte[] poll(long nowUs) {
        if (mFrames.isEmpty()) return null;
        if (mLastOutTimeUs < 0
                || mFrames.size() > CACHE_FRAME_SIZE
                || nowUs - mLastOutTimeUs >= FRAME_INTERVAL_TIME) {
            mLastOutTimeUs = nowUs;
            return mFrames.poll();
        }
        return null;
    }

    /**
     * 在自己的线程上按节奏把帧交给 listener
     */
    public synchronized void start(OnFrameOutListener listener) {
        if (isRunning) return;
        isRunning = true;
        mOutThread = new Thread(() -> {
            while (isRunning) {
                byte[] frame;
                synchronized (this) {
                    long now = nowUs();
                    frame = poll(now);
                    if (frame == null) {
                        long waitUs = mFrames.isEmpty() ? 20000 : mLastOutTimeUs + FRAME_INTERVAL_TIME - now;
                        try {
                            wait(Math.max(1, waitUs / 1000));
                        } catch (InterruptedException e) {
                            break;
                        }
                        continue;
                    }
                }
                listener.onFrameOut(frame);
            }
        }, "FrameCacheManager");
        mOutThread.start();
    }

    public void stop() {
        Thread thread;
        synchronized (this) {
            isRunning = false;
            thread = mOutThread;
            mOutThread = null;
            mFrames.clear();
            mLastOutTimeUs = -1;
            notifyAll();
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static long nowUs() {
        return System.nanoTime() / 1000;
    }
}
