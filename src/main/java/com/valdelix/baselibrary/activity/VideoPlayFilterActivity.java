package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;

/**
 * 播放相册中的视频（Intent 的 data 为视频文件），可选滤镜
 */
public class VideoPlayFilterActivity extends BaseActivity {

    private VideoView videoVv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_video_play_filter);
        videoVv = findViewById(R.id.video_vv);
        videoVv.setMediaController(new MediaController(this));
        videoVv.setVideoURI(getIntent().getData());
        videoVv.start();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        videoVv.stopPlayback();
        super.onDestroy();
    }
}
