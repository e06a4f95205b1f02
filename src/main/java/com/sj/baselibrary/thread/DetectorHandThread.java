/*
 * Works as a single-slot handoff: setYuvInfo stores the newest frame under frameLock and wakes
 * run, which takes the frame, clears the slot and classifies it with detect. A frame that arrives
 * before the previous one is taken replaces it, so slow detection drops frames instead of queueing
 * them. lastGesture and stableCount are touched only by this thread, and the volatile flags are
 * the settings that other threads change.
 */
package com.sj.baselibrary.thread;

import android.os.Handler;

/**
 * 手势识别: 在视频帧 (I420: Y, then U and V at quarter size) 里找肤色的手, 数张开的手指:
 * 张开手掌 (4 根以上) 拍照, 两根手指 (V) 录像. The same gesture must hold for STABLE_FRAMES frames;
 * after a message the detector pauses until setAction(true).
 */
public class DetectorHandThread extends Thread {

    /**
     * 拍照手势: 倒计时后拍照
     */
    public static final int MSG_PHOTO_COUNT_DOWN = 180501;
    /**
     * 录像中的拍照手势: 立即拍照
     */
    public static final int MSG_PHOTO = 5012;
    /**
     * 录像手势: 开始/停止录像
     */
    public static final int MSG_RECORD = 180502;

    static final int GESTURE_NONE = -1;
    static final int GESTURE_VIDEO = 0;
    static final int GESTURE_PHOTO = 1;

    private static final int STABLE_FRAMES = 3;
    /**
     * 取样间隔 (pixels)
     */
    private static final int SAMPLE_STEP = 4;
    /**
     * 手至少占取样点的比例
     */
    private static final float MIN_HAND_AREA = 0.01f;

    private final Handler handler;
    private final Object frameLock = new Object();
    private byte[] yuvData;
    private int yuvWidth;
    private int yuvHeight;

    /**
     * -1 两种手势都识别, 0 只识别录像, 1 只识别拍照
     */
    private volatile int detectorType = -1;
    /**
     * This thread clears the flag when it sends a message; while it is false, frames are still
     * taken but dropped.
     */
    private volatile boolean action = true;
    private volatile boolean recording;
    private volatile boolean run = true;

    private int lastGesture = GESTURE_NONE;
    private int stableCount;

    public DetectorHandThread(Handler handler) {
        super("DetectorHandThread");
        this.handler = handler;
    }

    public void setDetectorType(int detectorType) {
        this.detectorType = detectorType;
    }

    /**
     * true 继续识别 (after the screen has handled the last gesture)
     */
    public void setAction(boolean action) {
        this.action = action;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setYuvInfo(byte[] data, int width, int height) {
        synchronized (frameLock) {
            yuvData = data;
            yuvWidth = width;
            yuvHeight = height;
            frameLock.notifyAll();
        }
    }

    public void cancel() {
        run = false;
        interrupt();
    }

    @Override
    public void run() {
        while (run) {
            byte[] data;
            int width, height;
            synchronized (frameLock) {
                // cancel sets run to false before interrupting, so the wait ends either when the
                // interrupt returns here or when the loop check fails.
                while (run && yuvData == null) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                data = yuvData;
                width = yuvWidth;
                height = yuvHeight;
                yuvData = null;
            }
            // Frames taken while paused are discarded without touching the stability count.
            if (!run || !action) {
                continue;
            }
            int gesture = detect(data, width, height);
            // Example with STABLE_FRAMES 3: photo, photo, photo sends on the third frame, while
            // photo, none, photo restarts the count at 1.
            if (gesture != GESTURE_NONE && gesture == lastGesture) {
                stableCount++;
            } else {
                lastGesture = gesture;
                stableCount = 1;
            }
            // A gesture that detectorType excludes keeps counting but never sends, and its count
            // resets only when the gesture changes.
            if (gesture != GESTURE_NONE && stableCount >= STABLE_FRAMES
                    && (detectorType < 0 || detectorType == gesture)) {
                lastGesture = GESTURE_NONE;
                stableCount = 0;
                action = false;
                // The photo gesture means an immediate shot while recording is set and a countdown
                // otherwise.
                if (gesture == GESTURE_VIDEO) {
                    handler.sendEmptyMessage(MSG_RECORD);
                } else if (recording) {
                    handler.sendEmptyMessage(MSG_PHOTO);
                } else {
                    handler.sendEmptyMessage(MSG_PHOTO_COUNT_DOWN);
                }
            }
        }
    }

    /**
     * 肤色 (YCbCr: Cb 77..127, Cr 133..173) 取样, 取手的外框, 在外框上部 1/4 处数手指。
     */
    static int detect(byte[] data, int width, int height) {
        if (data == null || data.length < width * height * 3 / 2) {
            return GESTURE_NONE;
        }
        // Example: a 640 by 480 frame gives 160 by 120 samples, 19200 in all, so at least 192 skin
        // samples are needed.
        int cols = width / SAMPLE_STEP;
        int rows = height / SAMPLE_STEP;
        boolean[] skin = new boolean[cols * rows];
        int count = 0;
        int left = cols, right = -1, top = rows, bottom = -1;
        // In the I420 layout, U starts after the full Y plane and V a quarter plane later; for 640
        // by 480 the offsets are 307200 and 384000.
        int uPlane = width * height;
        int vPlane = uPlane + width * height / 4;
        for (int r = 0; r < rows; r++) {
            int y = r * SAMPLE_STEP;
            for (int c = 0; c < cols; c++) {
                int x = c * SAMPLE_STEP;
                // Each chroma value covers 2 by 2 pixels, so pixel (x, y) reads row y/2 and column
                // x/2 of a plane width/2 wide.
                int uv = (y / 2) * (width / 2) + x / 2;
                int cb = data[uPlane + uv] & 0xFF;
                int cr = data[vPlane + uv] & 0xFF;
                if (cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173) {
                    skin[r * cols + c] = true;
                    count++;
                    left = Math.min(left, c);
                    right = Math.max(right, c);
                    top = Math.min(top, r);
                    bottom = Math.max(bottom, r);
                }
            }
        }
        // The bottom - top < 4 test rejects skin spanning fewer than five sample rows.
        if (count < cols * rows * MIN_HAND_AREA || bottom - top < 4) {
            return GESTURE_NONE;
        }
        int fingers = 0;
        boolean inFinger = false;
        int row = top + (bottom - top) / 4;
        // Counts runs of skin along one row, where each false-to-true step is a finger, so T T F T
        // F T F T gives 4, which is a photo.
        for (int c = left; c <= right; c++) {
            boolean s = skin[row * cols + c];
            if (s && !inFinger) {
                fingers++;
            }
            inFinger = s;
        }
        if (fingers >= 4) {
            return GESTURE_PHOTO;
        }
        if (fingers == 2) {
            return GESTURE_VIDEO;
        }
        return GESTURE_NONE;
    }
}
