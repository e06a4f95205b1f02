/*
 * Static entry points for the video screen's user actions, each turned into settings on the
 * ParamsManager, VideoManager, DrawerManager and TakePictureManager singletons. Both recording
 * calls set every VideoManager mode flag before starting, so one mode never carries into the next.
 * Both then go through startRecord, which sizes the encoder from the current frame. Rotation and
 * portrait cropping share updateCoord, which rebuilds display and recording coordinates together
 * from the static isRev flag and PlayInfo.screenOrientation.
 */
package com.valdelix.baselibrary.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenOrientation;
import com.valdelix.baselibrary.utils.FileUtils;

import java.io.File;

/**
 * 画面功能入口：拍照、录像、延时摄影、缩放、滤镜、VR、旋转、横竖屏
 */
public class FunctionHelper {

    /**
     * 竖屏裁剪的宽高比
     */
    private static final float PORTRAIT_ASPECT = 9f / 16f;

    /**
     * Bound to the main looper, so switchRev's onEnd runs on the main thread whichever thread
     * called switchRev.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Current rotation state; it is toggled by switchRev and read by updateCoord, so orientation
     * changes keep it.
     */
    private static boolean isRev;

    /**
     * 按视频帧尺寸拍照
     */
    public static void photograph(OnPhotographListener listener) {
        // Passes 0 by 0 to TakePictureManager in place of a resolution.
        photograph(0, 0, listener);
    }

    /**
     * 按指定分辨率拍照
     */
    public static void photograph(MediaPixel pixel, OnPhotographListener listener) {
        photograph(pixel.getWidth(), pixel.getHeight(), listener);
    }

    /**
     * IMAGE_SAVE_TYPE：LOCAL/LOCAL_REMOTE 时手机保存当前画面；REMOTE/LOCAL_REMOTE 且 USB 连接时让设备端拍照
     */
    private static void photograph(int width, int height, OnPhotographListener listener) {
        RemoteImageHelper.SaveType type = ConfigureInfo.IMAGE_SAVE_TYPE;
        // LOCAL and LOCAL_REMOTE save on the phone, and in those modes TakePictureManager receives
        // the listener.
        if (type != RemoteImageHelper.SaveType.REMOTE) {
            TakePictureManager.getInstance().takePicture(width, height, listener);
        }
        // In REMOTE mode with no USB connection neither branch runs and the listener is not
        // called.
        if ((type == RemoteImageHelper.SaveType.REMOTE || type == RemoteImageHelper.SaveType.LOCAL_REMOTE)
                && BaseApplication.getInstance().isUsbConnection()) {
            UsbWriteCommands.photograph(true);
            // Only REMOTE reports success here, right after the command is sent.
            if (type == RemoteImageHelper.SaveType.REMOTE && listener != null) listener.onSuccess();
        }
    }

    /**
     * 录像：帧率取视频流帧率，不插帧
     */
    public static void recordByGL(boolean isRecord, boolean enableAudio, OnRecordListener listener) {
        recordByGL(isRecord, enableAudio, null, PlayInfo.frameRate, false, listener);
    }

    /**
     * @param path        null 时在 SAVE_PATH 下新建
     * @param frameRate   录像帧率
     * @param insertFrame 是否按帧率定时插帧（视频流帧率低于录像帧率时）
     */
    public static void recordByGL(boolean isRecord, boolean enableAudio, String path, int frameRate,
                                  boolean insertFrame, OnRecordListener listener) {
        VideoManager videoManager = VideoManager.getInstance();
        // Stopping ignores every other argument.
        if (!isRecord) {
            videoManager.onStopVideo();
            return;
        }
        videoManager.setFrameRate(frameRate);
        videoManager.setInsertFrame(insertFrame);
        // Both special modes are cleared so an earlier time-lapse or slow setting does not apply.
        videoManager.setTimeLapseRecord(false);
        videoManager.setSlowRecord(false);
        startRecord(path != null ? path : FileUtils.createVideoFile(savePath()), enableAudio, listener);
    }

    /**
     * 延时摄影：每 speed 帧录一帧，播放速度为实际的 speed 倍；不录音
     */
    public static void recordTimeLapse(boolean isRecord, String path, int speed, OnRecordListener listener) {
        VideoManager videoManager = VideoManager.getInstance();
        if (!isRecord) {
            videoManager.onStopVideo();
            return;
        }
        // The stream's own frame rate is used, so keeping one frame in every speed frames plays
        // back speed times faster.
        videoManager.setFrameRate(PlayInfo.frameRate);
        videoManager.setInsertFrame(false);
        videoManager.setSlowRecord(false);
        videoManager.setTimeLapseRecord(true);
        // A speed of 0 or below becomes 1, which keeps every frame.
        videoManager.setTimeLapseFrameStep(Math.max(1, speed));
        startRecord(path != null ? path : FileUtils.createTimeLapseVideoFile(savePath()), false, listener);
    }

    private static void startRecord(String path, boolean enableAudio, final OnRecordListener listener) {
        DrawerManager drawer = DrawerManager.getInstance();
        // With no frame yet, the previous size or the 1280 by 720 default stays.
        if (drawer.hasFrame()) {
            VideoPixelHelper.setPixel(drawer.getFrameWidth(), drawer.getFrameHeight());
        }
        VideoManager.getInstance().onStartVideo(path, enableAudio, new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (listener != null) listener.onStart();
            }

            @Override
            public void onStopped() {
                if (listener != null) listener.onStop();
            }

            @Override
            public void onThrowable(Throwable e) {
                // Failures are only logged, not passed to the caller's listener.
                LogManager.getInstance().addDisplayLog("录像失败: " + e.getMessage());
            }
        });
    }

    private static String savePath() {
        File folder = new File(BaseApplication.SAVE_PATH);
        // Creates the save folder on demand so the new file has a parent directory.
        if (!folder.exists()) folder.mkdirs();
        return BaseApplication.SAVE_PATH;
    }

    public static void setZoomScale(Zoom zoom, float scale) {
        ParamsManager.getInstance().setZoomScale(zoom, scale);
    }

    public static void setFilterType(FilterType type) {
        ParamsManager.getInstance().setFilterType(type);
    }

    /**
     * VR 左右分屏开关
     */
    public static void switchVRMode(OnSwitchVRModeListener listener) {
        ParamsManager params = ParamsManager.getInstance();
        // open is true when switching from a single view to the split view.
        boolean open = params.getDisplay() == Display.SINGLE;
        params.setDisplay(open ? Display.DOUBLE : Display.SINGLE);
        // Coordinates are rebuilt after the mode changes so the next frame uses the new layout.
        DrawerManager.getInstance().updateDisplayCoord();
        if (listener != null) {
            if (open) listener.onOpen();
            else listener.onClose();
        }
    }

    /**
     * 画面旋转 180°（显示和录像）。onStart 立即回调，lockTime 毫秒后回调 onEnd。
     */
    public static void switchRev(final OnRevListener listener, int lockTime) {
        isRev = !isRev;
        if (listener != null) listener.onStart();
        // Coordinates change between onStart and the delayed onEnd.
        updateCoord();
        // onEnd is posted lockTime milliseconds later; with no listener nothing is posted.
        if (listener != null) mHandler.postDelayed(listener::onEnd, lockTime);
    }

    /**
     * LANDSCAPE 显示整幅画面；PORTRAIT_CORP 从中间裁出 9:16 画面，居中显示
     */
    public static void switchScreenOrientation(ScreenOrientation orientation) {
        PlayInfo.screenOrientation = orientation;
        updateCoord();
    }

    private static void updateCoord() {
        float textureFraction = 1f;
        float vertexFraction = 1f;
        // Only PORTRAIT_CORP narrows anything; LANDSCAPE keeps both fractions at 1, putting the
        // full frame on the full viewport.
        if (PlayInfo.screenOrientation == ScreenOrientation.PORTRAIT_CORP) {
            DrawerManager drawer = DrawerManager.getInstance();
            // Without a frame, a 16:9 frame is assumed.
            float frameAspect = drawer.hasFrame() ? (float) drawer.getFrameWidth() / drawer.getFrameHeight() : 16f / 9f;
            DisplayMetrics metrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
            float screenAspect = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                    / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
            // A 1280 by 720 frame gives 0.5625 / 1.778 = 0.316 of its width; a 2400 by 1080 screen
            // gives 0.5625 / 2.222 = 0.253. The min with 1 keeps anything narrower than 9:16 from
            // being widened.
            textureFraction = Math.min(1f, PORTRAIT_ASPECT / frameAspect);
            vertexFraction = Math.min(1f, PORTRAIT_ASPECT / screenAspect);
        }
        ParamsManager params = ParamsManager.getInstance();
        params.updateDisplayCoordRenderer(TextureRotationUtils.getVertexCoord(vertexFraction),
                TextureRotationUtils.getTextureCoord(isRev, textureFraction));
        // Recording always takes the full frame on the full quad with only the rotation applied,
        // so the crop affects the display alone.
        params.updateDisplayCoordRecord(TextureRotationUtils.CubeVertices,
                TextureRotationUtils.getTextureCoord(isRev, 1f));
    }
}
