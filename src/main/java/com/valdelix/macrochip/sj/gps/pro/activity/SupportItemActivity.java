/*
 * Shows a two-row support menu and, when a row is tapped, opens the screen for that row; the back
 * button closes this screen.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * 支持：教学视频、App 常见问题
 */
public class SupportItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_support_item);
        // The order of this array decides which screen each position opens in the click handler
        // below, so a reordered or extended array must be matched there.
        String[] items = {getString(R.string.support_tutorial_videos), getString(R.string.support_app_problems)};
        ListView contentLv = findViewById(R.id.content_lv);
        contentLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first string, the tutorial videos, and opens
                // QuickStartActivity; every other position, here only 1, opens
                // AppProblemsActivity.
                if (position == 0) {
                    startActivity(QuickStartActivity.class);
                } else {
                    startActivity(AppProblemsActivity.class);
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
}
