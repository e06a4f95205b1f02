/*
 * Holds the album settings in one lazily created, process-wide instance; each setter returns that
 * instance, so calls chain, e.g. getInstance().locale(l).showRemoteAlbum(true). MediaActivity
 * reads the locale when its context attaches, the remote flag in onCreate, and the video activity
 * when a video is tapped.
 */
package com.photoalbum.entity;

import android.app.Activity;

import java.util.Locale;

/**
 * 相册设置（单例，链式设置）：语言、是否显示设备端相册、播放视频的界面
 */
public class Setting {
    private static Setting instance;

    private Locale locale;
    private boolean showRemoteAlbum;
    /**
     * The activity that plays videos; null makes MediaActivity fall back to a system viewer.
     */
    private Class<? extends Activity> mp4;

    public static synchronized Setting getInstance() {
        if (instance == null) {
            instance = new Setting();
        }
        return instance;
    }

    public Setting locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public Setting showRemoteAlbum(boolean show) {
        this.showRemoteAlbum = show;
        return this;
    }

    public Setting mp4(Class<? extends Activity> activity) {
        this.mp4 = activity;
        return this;
    }

    /**
     * null 表示跟随系统
     */
    public Locale getLocale() {
        return locale;
    }

    public boolean isShowRemoteAlbum() {
        return showRemoteAlbum;
    }

    public Class<? extends Activity> getMp4() {
        return mp4;
    }
}
