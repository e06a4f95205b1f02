/*
 * Lists the .mp4 files in the application save directory, newest first, and lets the user trim one
 * of them or merge two with FFmpegUtils. The file scan runs on a background thread. Its result,
 * the FFmpeg callbacks and a playback position poll all go through myHandler, so view updates
 * happen on the main thread. Picking one file starts looping playback inside the range chosen on
 * the edit view. When a clip or merge finishes, the screen returns to its idle state and rescans
 * so the new file appears.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.adapter.VideoAdapter;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.model.VideoEditBean;
import com.valdelix.macrochip.sj.gps.pro.view.VideoEditView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Description:Video Edit
 */
public class VideoEditActivity extends BaseActivity {
    @BindView(R.id.video_rv)
    RecyclerView videoRv;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.video_vv)
    VideoView videoVv;
    @BindView(R.id.edit_progress_view)
    VideoEditView editProgressView;
    @BindView(R.id.current_position_tv)
    TextView currentPositionTv;
    @BindView(R.id.reselect_btn)
    CustomButton reselectBtn;
    @BindView(R.id.clipping_btn)
    CustomButton clippingBtn;
    @BindView(R.id.hint_tv)
    TextView hintTv;
    private VideoAdapter adapter;
    /**
     * File now playing; the prepared listener passes it to createThumbnail, and the clip button
     * passes it to clipping.
     */
    private File playFile;

    private static final int LOAD_DATA_COMPLETE = 2001;
    private static final int UPDATE_CURRENT_POSITION = 2002;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Created on the main thread, so every message, including those posted by the scan thread and
     * the FFmpeg callbacks, is handled there.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DATA_COMPLETE:
                    // The scan thread hands over a fresh list, and replacing the adapter data here
                    // keeps all adapter access on the main thread.
                    List<VideoEditBean> data = (List<VideoEditBean>) msg.obj;
                    adapter.setNewData(data);
                    break;
                case UPDATE_CURRENT_POSITION:
                    // The poll reschedules itself every 500 ms only while playing, so it stops
                    // once playback halts and is restarted by a new single selection.
                    if (videoVv.isPlaying()) {
                        int cp = videoVv.getCurrentPosition();
                        // Keeps playback inside the trimmed range: with start 2000 and end 5000, a
                        // position of 5200 seeks back to 2000.
                        if (cp > editProgressView.getEndMsec()) {
                            videoVv.seekTo(editProgressView.getStartMsec());
                        }
                        // The label shows the position read before any seek, as mm:ss of elapsed
                        // and total time. Minutes wrap past an hour, so 3725000 ms shows 02:05.
                        currentPositionTv.setText(String.format("%s/%s", simpleDateFormat.format(new Date(cp)), simpleDateFormat.format(new Date(videoVv.getDuration()))));
                        sendEmptyMessageDelayed(UPDATE_CURRENT_POSITION, 500);
                    }
                    break;
                case FFmpegUtils.CREATE_THUMBNAIL_FINISH:
                    // Thumbnails have been written to SAVE_PATH, so the edit view can load them.
                    editProgressView.loadImages();
                    break;
                case FFmpegUtils.CLIPPING_FINISH:
                    // Same reset as the reselect button, followed by a rescan so the clipped file
                    // is listed.
                    videoVv.stopPlayback();
                    hintTv.setVisibility(View.VISIBLE);
                    ViewUtils.invisible(currentPositionTv, editProgressView);
                    ViewUtils.setEnabledByAlpha(false, clippingBtn, reselectBtn);
                    adapter.reselect();
                    showToast("剪切完成！");

                    loadFile();

                    break;
                case FFmpegUtils.MERGE_FINISH:
                    videoVv.stopPlayback();
                    hintTv.setVisibility(View.VISIBLE);
                    ViewUtils.invisible(currentPositionTv, editProgressView);
                    ViewUtils.setEnabledByAlpha(false, clippingBtn, reselectBtn);
                    adapter.reselect();
                    showToast("合并完成！");

                    loadFile();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_video_edit);
        ButterKnife.bind(this);

        videoRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new VideoAdapter(this);
        videoRv.setAdapter(adapter);

        ViewUtils.setEnabledByAlpha(false, clippingBtn, reselectBtn);

        // The first scan reads only MyApplication.SAVE_PATH, so it can start before the temp
        // folder exists.
        loadFile();


        // Temporary thumbnails and segments live in this subfolder. Being a directory, it is
        // skipped by the scan; mkdir creates only this last level.
        File file = new File(MyApplication.SAVE_PATH, ".editTemp");
        if (!file.exists()) {
            file.mkdir();
        }
        // Must be set before any selection triggers createThumbnail or merge, since both build
        // their paths from it.
        FFmpegUtils.SAVE_PATH = file.getAbsolutePath();

        simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // Positions are durations, so format them without the local time zone offset
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


        initListener();

    }

    /**
     * Each call starts its own thread and ends by posting one LOAD_DATA_COMPLETE, even when no
     * file matched.
     */
    private void loadFile() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                List<VideoEditBean> data = new ArrayList<>();
                File fileDir = new File(MyApplication.SAVE_PATH);

                File[] files = fileDir.listFiles();
                if (!ObjectUtils.isEmpty(files)) {
                    // Orders files newest first by modification time. With o1 at 2000 and o2 at
                    // 1000, time = 1000, which returns -1 so o1 comes first. Testing the sign
                    // avoids casting the long difference to int.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            long time = (o1.lastModified() - o2.lastModified());
                            if (time > 0) {
                                return -1;
                            } else if (time == 0) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });
                    for (File file : files) {
                        if (!file.isDirectory()) {
                            // Matching is case-insensitive because the name is lowercased first,
                            // so Trip.MP4 is accepted and shown as trip. Empty files are left out.
                            String fileName = file.getName().trim().toLowerCase();
                            if (fileName.endsWith(".mp4") && file.length() > 0) {
                                VideoEditBean bean = new VideoEditBean();
                                bean.setDate(new Date(file.lastModified()).toLocaleString());
                                bean.setFile(file);
                                bean.setName(fileName.replace(".mp4", ""));
                                data.add(bean);
                            }
                        }
                    }
                }

                Message message = new Message();
                message.what = LOAD_DATA_COMPLETE;
                message.obj = data;
                myHandler.sendMessage(message);
            }
        }.start();
    }

    private void initListener() {
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onClick(List<VideoEditBean> selectedList) {
                // One selection plays that file. Any other size takes the merge path with entries
                // 0 and 1, so that path expects at least two.
                if (selectedList.size() == 1) {
                    VideoEditBean bean = selectedList.get(0);
                    editProgressView.review();
                    // playFile is set before setVideoURI so that the prepared listener reads this
                    // file rather than the previous one.
                    playFile = bean.getFile();
                    videoVv.setVideoURI(Uri.fromFile(playFile));
                    videoVv.start();
                    editProgressView.cleanImages();
                    hintTv.setVisibility(View.GONE);
                    ViewUtils.visible(currentPositionTv, editProgressView);
                    ViewUtils.setEnabledByAlpha(true, clippingBtn, reselectBtn);

                    myHandler.sendEmptyMessageDelayed(UPDATE_CURRENT_POSITION, 500);
                } else {
                    FFmpegUtils.merge(selectedList.get(0).getFile(), selectedList.get(1).getFile(), myHandler);
                }
            }
        });

        videoVv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // getDuration is in milliseconds and createThumbnail wants seconds, so 8000
                // becomes 8.0; the edit view keeps milliseconds.
                FFmpegUtils.createThumbnail(playFile, videoVv.getDuration() / 1000.0, myHandler);
                editProgressView.setDuration(videoVv.getDuration());
            }
        });
        videoVv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts from the trim start rather than zero, so playback keeps looping within
                // the chosen range.
                int startPosition = editProgressView.getStartMsec();
                mp.seekTo(startPosition);
                mp.start();
            }
        });
        videoVv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would restart playback.
                videoVv.stopPlayback();
                hintTv.setVisibility(View.VISIBLE);
                ViewUtils.invisible(currentPositionTv, editProgressView);
                ViewUtils.setEnabledByAlpha(false, clippingBtn, reselectBtn);
                adapter.reselect();
                showToast("视频无法播放！");
                return true;
            }
        });
        editProgressView.setOnSeekListener(new VideoEditView.OnSeekListener() {
            // Both handles seek the player, so the frame under the dragged handle is shown.
            @Override
            public void onStartSeekTo(int msec) {
                videoVv.seekTo(msec);
            }

            @Override
            public void onEndSeekTo(int msec) {
                videoVv.seekTo(msec);
            }
        });
    }

    @OnClick({R.id.back_btn, R.id.reselect_btn, R.id.clipping_btn})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.reselect_btn:
                videoVv.stopPlayback();
                hintTv.setVisibility(View.VISIBLE);
                ViewUtils.invisible(currentPositionTv, editProgressView);
                ViewUtils.setEnabledByAlpha(false, clippingBtn, reselectBtn);
                adapter.reselect();
                break;
            case R.id.clipping_btn:
                // Cuts the range now set on the edit view from the playing file; the result
                // arrives as CLIPPING_FINISH or CLIPPING_ERROR.
                FFmpegUtils.clipping(playFile, editProgressView.getStartMsec(), editProgressView.getEndMsec(), myHandler);
                break;
        }
    }
}
