/*
 * Plays short sound effects through one shared SoundPool of five streams. Playing is done by
 * loading a sound resource; the load-complete listener then plays the sample once at full volume.
 * The static canPlay flag gates each play method, and the periodic warning loop checks it at each
 * tick, so setCanPlay(false) silences the warning without stopping its timer.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SoundPoolUtils {
    private static SoundPool instance;
    private static int lastPlayMusic;
    private static Timer oaTimer;
    private static boolean canPlay = true;
    private static boolean isPlaying;

    public static SoundPool getInstance() {
        if (null == instance) {
            // API 21 and later use the builder; older versions fall back to the constructor on the
            // system stream.
            if (Build.VERSION.SDK_INT >= 21) {
                instance = new SoundPool.Builder().setMaxStreams(5).build();
            } else {
                instance = new SoundPool(5, AudioManager.STREAM_SYSTEM, 1);
            }

            instance.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                soundPool.play(sampleId, 1, 1, 0, 0, 1);
                // each play loads its sample anew: unloaded now, it is freed once it has played out
                soundPool.unload(sampleId);
            });
        }
        return instance;
    }

    public static void play(Context context, int resID) {
        if (canPlay) {
            getInstance().load(context, resID, 1);
        }
    }

    public static void play(int resID) {
        // isPlaying debounces: a call within 1500 ms of the last accepted one is ignored, and a
        // new Timer thread clears the flag afterwards.
        if (canPlay && !isPlaying) {
            isPlaying = true;
            SoundPool instance = getInstance();
            instance.stop(lastPlayMusic);
            lastPlayMusic = instance.load(AppUtils.getApplicationContext(), resID, 1);

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isPlaying = false;
                }
            }, 1500);
        }
    }

    public static void setCanPlay(boolean canPlay) {
        SoundPoolUtils.canPlay = canPlay;
    }

    public static void startPlayOAWarning(int model) {
        oaTimer = new Timer();
        SoundPool soundPool = getInstance();
        // First load happens at once, then every 5000 ms; model 1 picks oa_warning1 and any other
        // value oa_warning2.
        oaTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (canPlay) {
                    soundPool.load(AppUtils.getApplicationContext(), model == 1 ? R.raw.oa_warning1 : R.raw.oa_warning2, 1);
                }
            }
        }, 0, 5000);
    }

    public static void stopPlayOAWarning() {
        if (null != oaTimer) {
            oaTimer.cancel();
        }
    }

}
