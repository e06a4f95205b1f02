/*
 * Builds a panorama from I420 video frames while the aircraft turns in place. start() resets the
 * buffers and asks the listener to begin rotating. Each setYuvData call reduces a frame to a
 * per-column brightness profile and compares it with the last kept frame through findShift; the
 * frame is kept only when the view has moved at least a quarter of the width. After FRAME_COUNT
 * frames the state becomes STITCHING, rotation is stopped, and a background thread places the new
 * columns of each frame side by side, saves a JPEG and reports the result. State changes happen
 * under this object's monitor, and stop() uses them to abandon capture or stitching.
 */
package com.sj.baselibrary.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 全景: 飞机原地转动时从视频帧 (I420) 里取图, 每转过约 1/4 画面宽取一张, 取满 FRAME_COUNT 张后停转,
 * 按相邻两张的水平位移拼接, 存成 JPEG 到 SAVE_PATH. The listener is called on the main thread.
 */
public class PanoramicRotateManager {

    /**
     * Callbacks for capture and stitching, all delivered on the main thread through post. A start
     * gives onStartDrawing then onStitchRotate(true). A completed capture gives
     * onStitchRotate(false) then onStartStitch, followed by one onStitchPercentage per frame and a
     * final onStitchFinish.
     */
    public interface OnStateListener {
        void onStartDrawing();

        /**
         * @param percentage 0..1
         */
        void onStitchPercentage(float percentage);

        /**
         * true 开始转动, false 停止转动
         */
        void onStitchRotate(boolean rotate);

        void onStartStitch();

        void onStitchFinish(boolean success);
    }

    /**
     * Frames kept per panorama; FRAME_COUNT frames yield FRAME_COUNT - 1 shifts, and the panorama
     * width is the frame width plus their sum.
     */
    static final int FRAME_COUNT = 8;
    /**
     * column profile: every PROFILE_STEP-th row is summed
     */
    private static final int PROFILE_STEP = 4;

    /**
     * start only works from IDLE, frames are accepted only in CAPTURING, and the stitch thread
     * gives up once the state leaves STITCHING.
     */
    private static final int IDLE = 0;
    private static final int CAPTURING = 1;
    private static final int STITCHING = 2;

    private static PanoramicRotateManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStateListener onStateListener;
    /**
     * Volatile so the stitch thread and isStarted see changes made under the monitor by start,
     * stop and setYuvData.
     */
    private volatile int state = IDLE;
    private int width;
    private int height;
    /**
     * Copies of the kept frames in capture order; shifts[i] is the measured move between frames i
     * and i + 1, and lastProfile belongs to the last kept frame, null until the first one.
     */
    private final List<byte[]> frames = new ArrayList<>();
    private final List<Integer> shifts = new ArrayList<>();
    private float[] lastProfile;

    private PanoramicRotateManager() {
    }

    public static synchronized PanoramicRotateManager getInstance() {
        if (instance == null) {
            instance = new PanoramicRotateManager();
        }
        return instance;
    }

    public void setOnStateListener(OnStateListener listener) {
        onStateListener = listener;
    }

    public boolean isStarted() {
        return state != IDLE;
    }

    /**
     * Ignored unless IDLE, so a second call during capture or stitching does not wipe the buffers.
     */
    public synchronized void start() {
        if (state != IDLE) {
            return;
        }
        frames.clear();
        shifts.clear();
        lastProfile = null;
        state = CAPTURING;
        post(l -> {
            l.onStartDrawing();
            l.onStitchRotate(true);
        });
    }

    /**
     * The rotation stop is sent only while capturing, because once stitching starts setYuvData has
     * already sent it. Dropping to IDLE makes a running stitch thread return without its own
     * finish report, so the onStitchFinish(false) here is the only one.
     */
    public synchronized void stop() {
        if (state == CAPTURING) {
            post(l -> l.onStitchRotate(false));
        }
        if (state != IDLE) {
            state = IDLE;
            frames.clear();
            post(l -> l.onStitchFinish(false));
        }
    }

    /**
     * 每一帧 (I420)
     */
    public synchronized void setYuvData(byte[] data, int width, int height) {
        // Rejects frames outside capture and arrays too short for I420, which needs width*height
        // luma bytes plus a quarter of that per chroma plane; e.g. 640x480 needs 460800 bytes.
        if (state != CAPTURING || data == null || data.length < width * height * 3 / 2) {
            return;
        }
        // The first kept frame fixes the size; later frames of another size are dropped, because
        // profiles and stitching assume one width and height.
        if (frames.isEmpty()) {
            this.width = width;
            this.height = height;
        } else if (width != this.width || height != this.height) {
            return;
        }
        float[] profile = columnProfile(data, width, height);
        // A frame is kept only once the view has moved at least a quarter of the width since the
        // last kept frame. E.g. at width 1280 a shift of 319 is skipped and 320 is kept;
        // lastProfile stays on the older frame until enough rotation has accumulated.
        if (lastProfile != null) {
            int shift = findShift(lastProfile, profile);
            if (shift < width / 4) {
                return;
            }
            shifts.add(shift);
        }
        lastProfile = profile;
        // Cloned so the kept frame does not change if the caller's array is written later.
        frames.add(data.clone());
        if (frames.size() >= FRAME_COUNT) {
            state = STITCHING;
            post(l -> {
                l.onStitchRotate(false);
                l.onStartStitch();
            });
            // The stitch thread gets its own copies of the lists, so stop() clearing frames cannot
            // change them under the loop.
            final List<byte[]> stitchFrames = new ArrayList<>(frames);
            final List<Integer> stitchShifts = new ArrayList<>(shifts);
            new Thread(() -> stitch(stitchFrames, stitchShifts), "PanoramicStitch").start();
        }
    }

    /**
     * 每一列亮度的平均值
     */
    static float[] columnProfile(byte[] data, int width, int height) {
        // Averages the Y plane column by column over rows 0, 4, 8 and so on; e.g. height 480
        // samples 120 rows. Only the first width*height bytes are read, so chroma never enters the
        // profile.
        float[] profile = new float[width];
        int rows = 0;
        for (int y = 0; y < height; y += PROFILE_STEP) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                profile[x] += data[row + x] & 0xFF;
            }
            rows++;
        }
        for (int x = 0; x < width; x++) {
            profile[x] /= rows;
        }
        return profile;
    }

    /**
     * 画面向左移动的列数 s (previous[x + s] best matches current[x]), searched up to half the
     * width; 0 when nothing matches better than standing still.
     */
    static int findShift(float[] previous, float[] current) {
        int width = previous.length;
        int best = 0;
        double bestDiff = Double.MAX_VALUE;
        // Tries every shift from 0 to width/2 and keeps the one with the lowest mean absolute
        // difference over the width - s overlapping columns.
        for (int s = 0; s <= width / 2; s++) {
            double diff = 0;
            int n = width - s;
            for (int x = 0; x < n; x++) {
                diff += Math.abs(previous[x + s] - current[x]);
            }
            // Dividing by the overlap length keeps large shifts, which compare fewer columns,
            // comparable with small ones.
            diff /= n;
            // Only a strictly lower difference replaces the best, so ties keep the smaller shift.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best;
    }

    /**
     * Runs on the stitch thread. The first frame is copied whole, and each later frame adds only
     * its rightmost shift columns, the part not seen before. E.g. width 1280 with shifts 400 and
     * 350 gives 2030 columns: frame 1 is copied from column 880 and frame 2 from column 930.
     */
    private void stitch(List<byte[]> stitchFrames, List<Integer> stitchShifts) {
        int w = width;
        int h = height;
        int panoWidth = w;
        for (int s : stitchShifts) {
            panoWidth += s;
        }
        int[] argb = new int[panoWidth * h];
        int left = 0;
        for (int i = 0; i < stitchFrames.size(); i++) {
            // Checked once per frame, so stop() can abandon the conversion part way through.
            if (state != STITCHING) {
                return;
            }
            int from = i == 0 ? 0 : w - stitchShifts.get(i - 1);
            copyColumns(stitchFrames.get(i), w, h, from, argb, panoWidth, left);
            left += w - from;
            final float percentage = (i + 1f) / stitchFrames.size();
            post(l -> l.onStitchPercentage(percentage));
        }
        boolean success = false;
        // The file is written even if stop() arrives meanwhile; the locked check below decides
        // only whether the state is reset and a result reported.
        File file = FileUtils.createImageFile(BaseApplication.SAVE_PATH);
        Bitmap bitmap = Bitmap.createBitmap(argb, panoWidth, h, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.e("全景图保存失败 " + e.getMessage());
        }
        // Recycled right after compress, so the bitmap's pixel memory is released without waiting
        // for garbage collection.
        bitmap.recycle();
        // Under the monitor, so a stop() between the loop and here cannot be followed by a second
        // reset and a second finish report.
        synchronized (this) {
            if (state != STITCHING) {
                return;
            }
            state = IDLE;
            frames.clear();
        }
        if (success) {
            FileUtils.refreshDatabase(file.getAbsolutePath());
        }
        final boolean result = success;
        post(l -> l.onStitchFinish(result));
    }

    /**
     * 把 I420 帧从第 from 列起的部分转成 RGB 拷到全景图的第 left 列
     */
    private static void copyColumns(byte[] i420, int w, int h, int from, int[] argb, int panoWidth, int left) {
        // The U plane starts after the w*h luma bytes, and the V plane a quarter of that later.
        // Each 2x2 block of pixels shares one U and V sample, hence the halved row and column in
        // uv.
        int uPlane = w * h;
        int vPlane = uPlane + w * h / 4;
        for (int y = 0; y < h; y++) {
            for (int x = from; x < w; x++) {
                // Fixed-point conversion: luma is offset by 16 and chroma is centred on 128. The
                // coefficients are scaled by 256, and adding 128 before the shift rounds the
                // result.
                int c = (i420[y * w + x] & 0xFF) - 16;
                int uv = (y / 2) * (w / 2) + x / 2;
                int d = (i420[uPlane + uv] & 0xFF) - 128;
                int e = (i420[vPlane + uv] & 0xFF) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                // Frame column x lands at panorama column left + (x - from), so the copied part
                // starts exactly at left.
                argb[y * panoWidth + left + x - from] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
    }

    /**
     * Keeps each channel within 0..255, because the conversion overshoots for some YUV
     * combinations.
     */
    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }

    private interface Call {
        void on(OnStateListener listener);
    }

    /**
     * The listener is read when the message runs on the main thread, so a listener replaced or
     * cleared in the meantime gets or skips the call accordingly.
     */
    private void post(Call call) {
        mainHandler.post(() -> {
            OnStateListener listener = onStateListener;
            if (listener != null) {
                call.on(listener);
            }
        });
    }
}
