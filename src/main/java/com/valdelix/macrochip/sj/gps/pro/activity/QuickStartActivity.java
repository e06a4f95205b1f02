/*
 * Builds a full-screen list of tutorial titles from string resources and maps a tapped row's
 * position to a video address. A non-empty address opens WebVideoActivity, and the back button
 * finishes the screen. The list position is the only link between a title and its video, so TOPICS
 * and getUrl must stay aligned.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.model.VideoUrls;

/**
 * 快速入门：按主题列出教学视频，点击在 WebVideoActivity 中播放
 */
public class QuickStartActivity extends BaseActivity {

    /**
     * Same order as getUrl.
     */
    private static final int[] TOPICS = {
            R.string.quick_start_publicity,
            R.string.quick_start_unboxing,
            R.string.quick_start_remote_control,
            R.string.quick_start_first_flight,
            R.string.quick_start_aerial_photography,
            R.string.quick_start_multimedia_editing,
            R.string.quick_start_finding_aircraft,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_quick_start);
        String[] titles = new String[TOPICS.length];
        for (int i = 0; i < TOPICS.length; i++) {
            // Titles are resolved once in onCreate, so they reflect the locale at creation time.
            titles[i] = getString(TOPICS[i]);
        }
        ListView contentLv = findViewById(R.id.content_lv);
        // simple_list_item_1 shows each title as a single text row.
        contentLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 当前机型没有该视频时地址为空，不打开
                String url = getUrl(position);
                // isEmpty treats both null and an empty string as no video.
                if (!ObjectUtils.isEmpty(url)) {
                    startActivity(WebVideoActivity.intent(getContext(), url));
                }
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Position 6 and any higher index fall through to the finding-aircraft video, so a new topic
     * needs its own case above default, or it will play that video.
     */
    private String getUrl(int position) {
        switch (position) {
            case 0:
                return VideoUrls.getPublicity();
            case 1:
                return VideoUrls.getUnboxing();
            case 2:
                return VideoUrls.getRemoteControl();
            case 3:
                return VideoUrls.getFirstFlight();
            case 4:
                return VideoUrls.getAerialPhotography();
            case 5:
                return VideoUrls.getMultimediaEditing();
            default:
                return VideoUrls.getFindingAircraft();
        }
    }
}
