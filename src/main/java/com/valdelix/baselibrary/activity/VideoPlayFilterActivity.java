package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sj.baselibrary.view.FilterDialog;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.helper.FunctionHelper;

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
        // 滤镜与控制界面相同：FilterDialog 选择，FunctionHelper 应用
        FilterDialog.getInstance().setOnFilterListener(new FilterDialog.OnFilterListener() {
            @Override
            public void onSelected(FilterType type) {
                FunctionHelper.setFilterType(type);
            }
        });
        findViewById(R.id.filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterDialog.getInstance().show(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        videoVv.stopPlayback();
        // 下次取用时重新创建，不再持有本界面的监听
        FilterDialog.reset();
        super.onDestroy();
    }
}
