/*
 * Plays a local video through the same hardware decode and GL drawing path as the live feed.
 * onResume starts a MediaPlayer for sound and a play thread. The thread pulls video samples with
 * MediaExtractor, paces them by their timestamps and feeds them to a new DecodeHardManager.
 * Decoded frames come back through onUpdateFrame and go to DrawerManager. onPause stops the thread
 * and releases the decoder and player, so each return to the foreground restarts both from the
 * beginning. onDestroy restores the shared DrawerManager filter and clears the frame.
 */
package com.valdelix.baselibrary.activity;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.sj.baselibrary.view.FilterDialog;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.hard.DecodeHardManager;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 播放相册中的视频（Intent 的 data 为视频文件）：视频轨按时间送进 DecodeHardManager，解出的帧和直播画面一样由
 * DrawerManager 画（GL 滤镜）；选的滤镜只用于这段视频，直播画面的全局滤镜不变。声音由 MediaPlayer 播放。
 */
public class VideoPlayFilterActivity extends BaseActivity implements OnUpdateFrameListener {

    private Uri uri;
    private FilterDialog filterDialog;
    private DecodeHardManager decoder;
    private MediaPlayer soundPlayer;
    private Thread playThread;
    /**
     * Volatile because onPause clears it on the main thread while the play loop reads it.
     */
    private volatile boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_video_play_filter);
        uri = getIntent().getData();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 滤镜选择和控制界面相同，但用自己的弹窗，只换这段视频的滤镜；开始时原画
        DrawerManager.getInstance().setFilterType(FilterType.SOURCE);
        filterDialog = new FilterDialog();
        filterDialog.setOnFilterListener(new FilterDialog.OnFilterListener() {
            @Override
            public void onSelected(FilterType type) {
                DrawerManager.getInstance().setFilterType(type);
            }
        });
        findViewById(R.id.filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.show(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到前台从头播放
        soundPlayer = new MediaPlayer();
        // Sound errors are only logged, so a video whose audio cannot be played still shows its
        // picture.
        try {
            soundPlayer.setDataSource(this, uri);
            soundPlayer.prepare();
            soundPlayer.start();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            LogUtils.e("VideoPlayFilterActivity: no sound, " + e.getMessage());
        }
        // setDecodeType's boolean chooses the decode mode, and this activity is passed as the
        // frame listener that receives decoded frames.
        decoder = new DecodeHardManager(BaseApplication.getInstance().setDecodeType(), this);
        playing = true;
        playThread = new Thread(this::play, "VideoPlayFilter");
        playThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag ends the loop between samples, and the interrupt wakes a sleep that is
        // waiting for the next timestamp. join waits at most 500 ms before the decoder and player
        // are released.
        playing = false;
        playThread.interrupt();
        try {
            playThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        decoder.release();
        soundPlayer.release();
    }

    @Override
    protected void onDestroy() {
        filterDialog.dismiss();
        // 直播画面回到全局滤镜，也不再显示这段视频的最后一帧
        DrawerManager.getInstance().setFilterType(null);
        DrawerManager.getInstance().clearFrame();
        super.onDestroy();
    }

    @Override
    public void onUpdateFrame(int width, int height, byte[] bytes) {
        // Each decoded frame is handed to DrawerManager, which draws it with the filter chosen in
        // this screen.
        DrawerManager.getInstance().setFrameBuffer(bytes, width, height);
    }

    /**
     * 播放线程：取出视频轨的每一帧，到它的时间时送去解码；放完停在最后一帧
     */
    private void play() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(this, uri, null);
            MediaFormat format = null;
            // Takes the first track whose MIME type starts with video/ and selects only that
            // track, so readSampleData yields video samples only; the loop condition stops after
            // the first match.
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    format = extractor.getTrackFormat(i);
                    extractor.selectTrack(i);
                }
            }
            if (format == null) {
                LogUtils.e("VideoPlayFilterActivity: no video track in " + uri);
                return;
            }
            // HEVC maps to H265, and every other video MIME type is treated as H264.
            PlayInfo.StreamType type = MediaFormat.MIMETYPE_VIDEO_HEVC.equals(format.getString(MediaFormat.KEY_MIME))
                    ? PlayInfo.StreamType.H265 : PlayInfo.StreamType.H264;
            // 参数集（带起始码）接在每个关键帧前，解码器和视频流一样从关键帧取参数
            byte[] csd = concat(format.getByteBuffer("csd-0"), format.getByteBuffer("csd-1"));
            // The sample buffer uses the format's maximum input size when present, otherwise 1
            // MiB.
            ByteBuffer sample = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
            long start = SystemClock.uptimeMillis();
            while (playing) {
                sample.clear();
                int size = extractor.readSampleData(sample, 0);
                if (size < 0) break;
                // Sample time is in microseconds, so dividing by 1000 gives its millisecond
                // offset. E.g. a sample at 2,000,000 µs read 1,950 ms after start waits 50 ms,
                // while a late sample gets a negative wait and is sent at once.
                long wait = extractor.getSampleTime() / 1000 - (SystemClock.uptimeMillis() - start);
                if (wait > 0) Thread.sleep(wait);
                boolean key = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                // frame.length - size equals csd.length for a key frame and 0 otherwise, so the
                // arraycopy copies the parameter sets or nothing, and the sample bytes follow
                // them.
                byte[] frame = new byte[(key ? csd.length : 0) + size];
                System.arraycopy(csd, 0, frame, 0, frame.length - size);
                // The sample was written from offset 0, so reading starts there.
                sample.position(0);
                sample.get(frame, frame.length - size, size);
                decoder.decode(frame, type);
                extractor.advance();
            }
        } catch (IOException e) {
            LogUtils.e("VideoPlayFilterActivity: " + e.getMessage());
        } catch (InterruptedException e) {
            // onPause
        } finally {
            extractor.release();
        }
    }

    /**
     * Joins the two codec-specific data buffers into one array and treats a null buffer as empty.
     * duplicate() reads without moving the format's own buffer positions, so later reads still see
     * the same bytes.
     */
    private static byte[] concat(ByteBuffer first, ByteBuffer second) {
        int a = first == null ? 0 : first.remaining();
        int b = second == null ? 0 : second.remaining();
        byte[] out = new byte[a + b];
        if (first != null) first.duplicate().get(out, 0, a);
        if (second != null) second.duplicate().get(out, a, b);
        return out;
    }
}
