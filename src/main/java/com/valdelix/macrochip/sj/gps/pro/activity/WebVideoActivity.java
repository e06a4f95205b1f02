/*
 * Full-screen page that loads the URL carried in its start Intent into a WebView with JavaScript
 * enabled. Callers build that Intent with the static intent() helper, and the WebView is destroyed
 * together with the activity.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * 教学视频网页
 */
public class WebVideoActivity extends BaseActivity {

    /**
     * Extra key written by intent() and read in onCreate(); both sides must use this same key, or
     * getStringExtra yields null.
     */
    private static final String URL = "URL";
    private WebView webView;

    public static Intent intent(Context context, String url) {
        Intent intent = new Intent(context, WebVideoActivity.class);
        intent.putExtra(URL, url);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_web_video);
        webView = findViewById(R.id.web_view);
        // 网页播放器需要脚本；页面内跳转留在本界面
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // The URL comes only from the Intent, so starting this activity without intent() leaves it
        // null.
        webView.loadUrl(getIntent().getStringExtra(URL));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy() so the page and its player stop while
        // the activity is still being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
