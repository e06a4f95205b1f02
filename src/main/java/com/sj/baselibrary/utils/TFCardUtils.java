/*
 * Requests TF card status or a format, sending the command through HisiCommandHelper when PlayInfo
 * reports a Hisi device and through the application's UDP writer otherwise. startRepeatTfStatus()
 * polls the status every 5 seconds, beginning after 5 seconds, on a Timer thread until
 * stopRepeatTfStatus() cancels it.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.hisi.HisiCommandHelper;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TFCardUtils {
    private static Timer repeatTimer;

    public static void getStatus() {
        if (PlayInfo.isHisi()) {
            HisiCommandHelper.getSDInfo();
        } else {
            LogUtils.i("--获取状态和容量--");
            SJBaseApplication.getInstance().writeUDPCmd(new byte[]{});
        }
    }


    public static void format() {
        if (PlayInfo.isHisi()) {
            HisiCommandHelper.formatSD();
        } else {
            SJBaseApplication.getInstance().writeUDPCmd(new byte[]{});
        }
    }

    public static void startRepeatTfStatus() {
        repeatTimer = new Timer();
        repeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getStatus();
            }
        }, 5000, 5000);
    }

    public static void stopRepeatTfStatus() {
        if (null != repeatTimer) {
            repeatTimer.cancel();
        }
        // Clearing the field after cancel means a repeated stop call finds no timer and only
        // resets the field.
        repeatTimer = null;
    }
}
