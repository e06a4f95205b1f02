/*
 * Sets up the app process: it stores itself in a static field for global lookup, then selects
 * ExoPlayer as the video player library's playback and cache engine. The TCP and UDP command
 * writers just pass through to the base class.
 */
package com.valdelix.macrochip.sj.gps.pro.app;

import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.sj.baselibrary.base.SJBaseApplication;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class MyApplication extends SJBaseApplication {

    /**
     * Null until onCreate has run.
     */
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void writeTCPCmd(byte[] cmd) {
        super.writeTCPCmd(cmd);
    }

    @Override
    public void writeUDPCmd(byte[] cmd) {
        super.writeUDPCmd(cmd);
    }
}
