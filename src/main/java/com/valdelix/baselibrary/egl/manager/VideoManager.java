/*
 * Manages two recording paths through one shared instance. The encoder path takes GL texture ids
 * frame by frame and passes them to RecordManager. The raw H.264/H.265 path passes stream bytes to
 * VNDK. For the encoder path, onStartVideo configures RecordManager and hands it mEncoderListener,
 * whose callbacks set isVideoRecoding; that flag decides whether drawn frames reach the recorder.
 * When a recording is released without error and setMergeMusicPath was called before it started,
 * FFmpeg muxes the video with the music file, and the unmerged video is deleted on success.
 */
package com.valdelix.baselibrary.egl.manager;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.audio.AudioStreamManager;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.encoder.MediaEncoder;
import com.valdelix.baselibrary.helper.VideoPixelHelper;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.sdk.VNDK;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Describe:视频录制管理类
 */
public class VideoManager {

    /**
     * Created on the first getInstance call.
     */
    private static VideoManager mInstance;

    /**
     * For encoder recordings and merges the callbacks are posted to the main thread through
     * mHandler; the stream methods call them directly on the caller's thread.
     */
    public interface OnMediaListener {
        void onStarted();

        void onStopped();

        void onThrowable(Throwable e);
    }

    /**
     * Set by each onStartVideo and read by the encoder and merge callbacks, so it always belongs
     * to the latest encoder recording.
     */
    private OnMediaListener mOnMediaListener;
    /**
     * Becomes true only in onPrepared; cleared by onStopVideo, onStopped, onReleased and
     * onThrowable. It gates frame drawing and setRecordSize.
     */
    private boolean isVideoRecoding = false;
    /**
     * Becomes true only when VNDK.startRecordVideo returns 1, and it gates commitVideoStream.
     */
    private boolean isStreamRecoding = false;
    private String mVideoPath;


    /**************** 录制视频后合并音乐 ******************/
    private boolean isMergeVideo = false;
    /**
     * 加的音乐
     */
    private String mMusicPath;
    /**
     * 合并后的视频文件
     */
    private volatile String mMusicVideoMergePath;

    /**
     * Non-null from encoder preparation, when a merge was requested, until the merge finishes or
     * fails or the recording errors.
     */
    public String getMusicVideoMergePath() {
        return mMusicVideoMergePath;
    }

    public boolean isVideoRecoding() {
        return isVideoRecoding;
    }

    /**
     * Must be called before the encoder is prepared, because onPrepared is where the merge output
     * file is created. The request lasts until a merge ends or a recording fails.
     */
    public void setMergeMusicPath(String path) {
        isMergeVideo = true;
        mMusicPath = path;
    }

    private VideoManager() {

    }

    public static VideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoManager();
        }
        return mInstance;
    }

    /**
     * 视频相关配置
     */
    private boolean isRecdError = false;
    /**
     * Also sets the insert-frame timer period by integer division: 1000 / 25 = 40 ms. A value of 0
     * would throw ArithmeticException when that timer is created.
     */
    private int mFrameRate = 25;
    private boolean isInsertFrame = false;
    private boolean isTimeLapseRecord = false;
    /**
     * Counts frames since the last recorded one in time-lapse mode; it is tested with modulo
     * against timeLapseFrameStep, so a step of 0 throws ArithmeticException.
     */
    private int timeLapseFrameCount;
    private int timeLapseFrameStep;
    private boolean isSlowRecord = false;
    private int slowTimes = 5;

    /**
     * The settings are copied into RecordManager here, so later setter calls do not change this
     * recording. The exceptions are isInsertFrame and isTimeLapseRecord, which drawRecordTextureId
     * reads on every frame. The guard checks a flag that is only set later, in onPrepared.
     */
    public void onStartVideo(String path, boolean enableAudio, OnMediaListener listener) {
        if (isVideoRecoding) return;
        isRecdError = false;
        mOnMediaListener = listener;
        mVideoPath = path;
        ParamsManager.getInstance().setVideoPath(path);
        RecordManager.getInstance().initThread();
        RecordManager.getInstance().setInsertFrame(isInsertFrame);
        RecordManager.getInstance().setFrameRate(mFrameRate);
        RecordManager.getInstance().setTimeLapseRecord(isTimeLapseRecord);
        RecordManager.getInstance().setSlowRecord(isSlowRecord, slowTimes);
        RecordManager.getInstance().setEnableAudioRecording(enableAudio);
        RecordManager.getInstance().enableHighDefinition(false);
        // Every setting is applied before initRecorder, which receives the listener whose
        // callbacks drive this class's state.
        RecordManager.getInstance().initRecorder(VideoPixelHelper.PIXEL_WIDTH, VideoPixelHelper.PIXEL_HEIGHT, mEncoderListener);
        String log = "\n录制视频: [" +
                "\n滤镜 = " + ParamsManager.getInstance().getFilterType() +
                "\n缩放类型 = " + ParamsManager.getInstance().getZoom() +
                "\n缩放比例 = " + ParamsManager.getInstance().getZoomScale() +
                "\n视频路径 = " + path +
                "\n插值帧率 = " + isInsertFrame +
                "\n延时摄影 = " + isTimeLapseRecord +
                "\n慢动作 = " + isSlowRecord +
                "\n录音 = " + enableAudio + "\n]";
        LogUtils.d(log);
        LogManager.getInstance().addLog(log);
    }


    /**
     * The flag is cleared at once so drawing stops feeding frames; onStopped and onReleased arrive
     * later through the encoder listener.
     */
    public void onStopVideo() {
        isVideoRecoding = false;
        cancelInsertFrameTimer();
        RecordManager.getInstance().stopRecording();
    }


    /**
     * Any other stream type logs a display message and returns without calling the listener. A
     * native result of 1 means success; any other value is passed to onThrowable with its code.
     */
    public synchronized void startStreamVideo(String path,boolean enableAudio,OnMediaListener onMediaListener) {
        if (PlayInfo.streamType != PlayInfo.StreamType.H265 &&
                PlayInfo.streamType != PlayInfo.StreamType.H264) {
            LogManager.getInstance().addDisplayLog("裸流录制仅支持h264/h265");
            return;
        }
        ParamsManager.getInstance().setVideoPath(path);
        if (enableAudio) {
            AudioStreamManager.getInstance().start();
        }
        int result = VNDK.startRecordVideo(enableAudio, PlayInfo.streamType.getType(),
                path,
                VideoPixelHelper.PIXEL_WIDTH, VideoPixelHelper.PIXEL_HEIGHT);
        if (result == 1) {
            isStreamRecoding = true;
            if (onMediaListener != null) {
                onMediaListener.onStarted();
            }
        } else {
            if (onMediaListener != null) {
                onMediaListener.onThrowable(new Throwable("record stream start:" + result));
            }
        }
    }

    /**
     * The flag is cleared first so commitVideoStream drops data from this point on. The audio
     * stream is stopped even if it was never started.
     */
    public synchronized void stopStreamVideo(OnMediaListener onMediaListener) {
        isStreamRecoding = false;
        AudioStreamManager.getInstance().stop();
        int result = VNDK.stopRecordVideo();
        if (result == 1) {
            if (onMediaListener != null) {
                onMediaListener.onStopped();
            }
        } else {
            if (onMediaListener != null) {
                onMediaListener.onThrowable(new Throwable("record stream stop:" + result));
            }
        }
    }

    /**
     * Shares the instance lock with start and stop, so a commit never overlaps them.
     */
    public synchronized void commitVideoStream(byte[] data, int offset, int length) {
        if (!isStreamRecoding) {
            return;
        }
        VNDK.commitVideoStream(data, offset, length,
                PlayInfo.frameRate);
    }


    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MediaEncoder.MediaEncoderListener mEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            // DrawerManager.startRecording runs only when the flag is still false, so a repeated
            // onPrepared within one recording does not call it again.
            if (!isVideoRecoding) {
                DrawerManager.getInstance().startRecording();
            }
            isVideoRecoding = true;
            if (isMergeVideo) {
                // The merge output path is assigned when the encoder is prepared. mergeMusicVideo
                // reads it later.
                mMusicVideoMergePath = FileUtils.createVideoMergeMusicFile(BaseApplication.SAVE_PATH);
            }
        }

        @Override
        public void onStarted(MediaEncoder encoder) {
            mHandler.post(() -> {
                if (mOnMediaListener != null) {
                    mOnMediaListener.onStarted();
                }
            });
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            isVideoRecoding = false;
            mHandler.post(() -> {
                if (mOnMediaListener != null) {
                    mOnMediaListener.onStopped();
                }
            });
        }

        @Override
        public void onReleased(MediaEncoder encoder) {
            // The flag is cleared and the timer cancelled here too, which covers recordings that
            // end without onStopVideo.
            isVideoRecoding = false;
            cancelInsertFrameTimer();

            // A failed recording is deleted, and no music is merged into it. The error flag and
            // merge settings are cleared for the next recording.
            if (isRecdError) {
                FileUtils.deleteFile(getVideoPath());
                isRecdError = false;
                isMergeVideo = false;
                mMusicPath = null;
                mMusicVideoMergePath = null;
                return;
            } else {
                if (!TextUtils.isEmpty(getVideoPath())) {
                    FileUtils.refreshDatabase(getVideoPath());
                }
            }
            // Only reached when the recording had no error.
            if (isMergeVideo) {
                mergeMusicVideo();
            }
        }

        @Override
        public void onThrowable(final Throwable e) {
            // Makes onReleased delete the file. The two posts run in order on the main thread, so
            // the listener gets onStopped before onThrowable.
            isRecdError = true;
            isVideoRecoding = false;
            mHandler.post(() -> {
                if (mOnMediaListener != null) {
                    mOnMediaListener.onStopped();
                }
            });
            mHandler.post(() -> {
                if (mOnMediaListener != null) {
                    mOnMediaListener.onThrowable(e);
                }
            });
        }
    };


    private String getVideoPath() {
        return mVideoPath;
    }

    /**
     * 设置帧率
     *
     * @param frameRate 帧率
     */
    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    /**
     * 设置是否插帧
     *
     * @param insertFrame isTrue
     */
    public void setInsertFrame(boolean insertFrame) {
        this.isInsertFrame = insertFrame;
    }

    /**
     * 设置是否延时摄影
     *
     * @param timeLapseRecord isTrue
     */
    public void setTimeLapseRecord(boolean timeLapseRecord) {
        this.isTimeLapseRecord = timeLapseRecord;
    }

    /**
     * 设置延时摄影帧间隔
     *
     * @param step 间隔多少帧
     */
    public void setTimeLapseFrameStep(int step) {
        this.timeLapseFrameStep = step;
    }

    /**
     * 设置是否慢动作
     *
     * @param slowRecord isTrue
     */
    public void setSlowRecord(boolean slowRecord) {
        this.isSlowRecord = slowRecord;
    }

    /**
     * 设置慢动作倍速
     *
     * @param slowTimes 慢动作倍数
     */
    public void setSlowTimes(int slowTimes) {
        this.slowTimes = slowTimes;
    }

    /**
     * 录制尺寸
     *
     * @param width  纹理宽
     * @param height 纹理高
     */
    public void setRecordSize(int width, int height) {
        // Ignored unless recording; otherwise it forwards the texture size together with the fixed
        // output pixel size.
        if (!isVideoRecoding) return;
        RecordManager.getInstance().setTextureSize(width, height);
        RecordManager.getInstance().setDisplaySize(VideoPixelHelper.PIXEL_WIDTH, VideoPixelHelper.PIXEL_HEIGHT);
    }


    /**
     * The mode is chosen on every frame, and insert-frame wins over time-lapse. Slow motion has no
     * branch here; it only reaches RecordManager in onStartVideo.
     */
    public void drawRecordTextureId(int textureId) {
        if (isInsertFrame) {
            drawRecordInsertFrame(textureId);
        } else if (isTimeLapseRecord) {
            drawRecordTimeLapse(textureId);
        } else {
            drawRecord(textureId);
        }
    }

    private void drawRecord(int textureId) {
        if (!isVideoRecoding) return;
        RecordManager.getInstance().frameAvailable();
        RecordManager.getInstance().drawRecordTextureId(textureId);
    }

    private void drawRecordTimeLapse(int textureId) {
        if (!isVideoRecoding) return;
        timeLapseFrameCount++;
        // Example with step 3: counts 1 and 2 are skipped, and count 3 is drawn and reset to 0, so
        // one frame in three is recorded.
        if (timeLapseFrameCount % timeLapseFrameStep == 0) {
            timeLapseFrameCount = 0;
            RecordManager.getInstance().frameAvailable();
            RecordManager.getInstance().drawRecordTextureId(textureId);
        }
    }

    private Timer mTimer;

    /**
     * The field is cleared before cancelling, so the next insert-frame draw during a recording
     * creates a fresh timer.
     */
    private void cancelInsertFrameTimer() {
        Timer timer = mTimer;
        mTimer = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The first call during a recording starts a Timer that pushes a frame every 1000 / mFrameRate
     * ms (33 ms at 30 fps), however often the caller draws. It always reuses the texture id from
     * that first call; later calls only find the timer running.
     */
    private void drawRecordInsertFrame(final int textureId) {
        if (!isVideoRecoding) {
            // The timer is also cancelled by the first draw call that comes after recording has
            // stopped.
            cancelInsertFrameTimer();
            return;
        }
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the caller's.
                    RecordManager.getInstance().frameAvailable();
                    RecordManager.getInstance().drawRecordTextureId(textureId);
                }
            }, 0, 1000 / mFrameRate);
        }
    }

    /**
     * One subscriber is reused for every merge, and it reads the current field values when it
     * finishes.
     */
    private final RxFFmpegSubscriber ffmpegSubscriber = new RxFFmpegSubscriber() {
        @Override
        public void onFinish() {
            LogUtils.d("合并音乐完毕");
            if (!TextUtils.isEmpty(mMusicVideoMergePath)) {
                FileUtils.refreshDatabase(mMusicVideoMergePath);
            }
            // The unmerged recording is deleted once the merge has finished, and its path is then
            // passed to refreshDatabase.
            FileUtils.deleteFile(getVideoPath());
            FileUtils.refreshDatabase(getVideoPath());

            // Merge settings are cleared here after a successful merge.
            isMergeVideo = false;
            mMusicPath = null;
            mMusicVideoMergePath = null;
        }

        @Override
        public void onProgress(int progress, long progressTime) {
        }

        @Override
        public void onError(String message) {
            LogUtils.e("合并音乐异常", message);
            // On error the unmerged video is kept; only the merge request is cleared, and the
            // listener gets onThrowable with the FFmpeg message.
            isMergeVideo = false;
            mMusicPath = null;
            mMusicVideoMergePath = null;
            mHandler.post(() -> {
                if (mOnMediaListener != null) {
                    mOnMediaListener.onThrowable(new Throwable("merge music:" + message));
                }
            });
        }


        @Override
        public void onCancel() {
        }
    };


    /**
     * The video length in milliseconds is read from its metadata and falls back to 10000 when the
     * metadata is empty. If reading or parsing throws, the initial 10000 stays, and the retriever
     * is always released.
     */
    private void mergeMusicVideo() {
        int duration = 10 * 1000;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(getVideoPath());
            String s = mmr.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(ObjectUtils.isEmpty(s) ? "10000" : s);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(getVideoPath());
        cmdlist.append("-i");
        cmdlist.append(mMusicPath);
        cmdlist.append("-t");
        // Trims the output to the video length in seconds; for example 12345 ms becomes "12.345".
        // Locale.US keeps a dot as the decimal separator.
        cmdlist.append(String.format(Locale.US, "%.3f", duration / 1000f));
        cmdlist.append("-vcodec");//视频编码
        cmdlist.append("copy");//直接复制视频流
        cmdlist.append(mMusicVideoMergePath);
        LogUtils.d("开始添加音乐");
        // The video stream is copied without re-encoding, and the command runs asynchronously,
        // with its result delivered to ffmpegSubscriber.
        RxFFmpegInvoke.getInstance().runCommandAsync(cmdlist.build(), ffmpegSubscriber);
    }
}
