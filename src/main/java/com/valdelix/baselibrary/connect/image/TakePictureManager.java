/*
 * Saves the frame DrawerManager is currently drawing as a full-quality JPEG under
 * BaseApplication.SAVE_PATH, one picture at a time. takePicture checks the isSaving flag and
 * whether a frame exists, then asks DrawerManager for a capture on a single daemon worker thread.
 * The capture callback queues save back onto that same thread. save posts a 640-wide preview to
 * the main thread, writes and indexes the file, posts progress, completion and success, and
 * finally clears isSaving so the next call is accepted.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 手机端拍照：取 DrawerManager 的当前画面，JPEG 保存到 BaseApplication.SAVE_PATH。
 * 回调都在主线程：onStartAnim（缩略图）-> onProgress -> onComplete，然后 OnPhotographListener.onSuccess。
 */
public class TakePictureManager {

    private static final int PREVIEW_WIDTH = 640;

    private static TakePictureManager mInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread runs both the capture request and the save, so saves run one after another
     * and never keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TakePicture");
        thread.setDaemon(true);
        return thread;
    });
    private OnSavePicturesListener mOnSavePicturesListener;
    /**
     * Set by takePicture and cleared by save on each of its exits, including a null bitmap; while
     * it is true, takePicture returns false.
     */
    private volatile boolean isSaving;

    private TakePictureManager() {
    }

    public static synchronized TakePictureManager getInstance() {
        if (mInstance == null) {
            mInstance = new TakePictureManager();
        }
        return mInstance;
    }

    public void setOnSavePicturesListener(OnSavePicturesListener listener) {
        mOnSavePicturesListener = listener;
    }

    /**
     * 保存当前画面。width/height 为 0 时用视频帧尺寸。
     *
     * @return 没有画面或上一张还在保存时返回 false
     */
    public boolean takePicture(final int width, final int height, final OnPhotographListener listener) {
        if (isSaving) return false;
        if (!DrawerManager.getInstance().hasFrame()) {
            LogManager.getInstance().addDisplayLog("没有视频画面，无法拍照");
            return false;
        }
        // Set before the capture is queued, so a second call made during capture or saving is
        // refused.
        isSaving = true;
        mExecutor.execute(() -> DrawerManager.getInstance().capture(width, height,
                bitmap -> mExecutor.execute(() -> save(bitmap, listener))));
        return true;
    }

    private void save(Bitmap bitmap, OnPhotographListener listener) {
        if (bitmap == null) {
            isSaving = false;
            return;
        }
        // The height keeps the aspect ratio: a 1920x1080 frame gives 640*1080/1920 = 360. The max
        // keeps it at least 1 for very wide frames.
        final Bitmap preview = Bitmap.createScaledBitmap(bitmap, PREVIEW_WIDTH,
                Math.max(1, PREVIEW_WIDTH * bitmap.getHeight() / bitmap.getWidth()), true);
        mMainHandler.post(() -> {
            if (mOnSavePicturesListener != null) mOnSavePicturesListener.onStartAnim(preview);
        });
        File file = FileUtils.createImageFile(BaseApplication.SAVE_PATH);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        boolean saved;
        try (OutputStream out = new FileOutputStream(file)) {
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtils.e("save picture failed", e.getMessage());
            saved = false;
        }
        // Recycled only after compress has read its pixels.
        bitmap.recycle();
        final boolean success = saved;
        if (success) {
            LogManager.getInstance().addLog("拍照: " + file.getAbsolutePath());
            FileUtils.refreshDatabase(file.getAbsolutePath());
        } else {
            // A failed write leaves no partial file behind.
            file.delete();
        }
        // onProgress and onComplete are posted whether or not the save worked; only onSuccess
        // depends on it.
        mMainHandler.post(() -> {
            if (mOnSavePicturesListener != null) {
                mOnSavePicturesListener.onProgress(100);
                mOnSavePicturesListener.onComplete();
            }
            if (success && listener != null) listener.onSuccess();
        });
        // Cleared on the worker thread once the file is written or deleted, so takePicture accepts
        // a new picture.
        isSaving = false;
    }
}
