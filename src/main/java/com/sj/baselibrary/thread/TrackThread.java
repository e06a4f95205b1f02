/*
 * Runs object tracking on its own thread: setYuvInfo hands in the latest frame, and the loop
 * passes it to the native tracker along with the follow flag and the target data. Each result goes
 * to the caller's Handler. An unprocessed frame is simply replaced by a newer one.
 */
package com.sj.baselibrary.thread;

import android.os.Handler;
import android.os.Message;

import com.valdelix.macrochip.sdk.JNIManage;

public class TrackThread extends Thread{
    /**
     * The same array is passed for every frame, so run() sends a clone that later frames cannot
     * change.
     */
    private int[] resultRect = new int[4];
    private int[] followData = new int[4];
    private volatile byte[] nowYuvData;
    private int yuvWidth;
    private int yuvHeight;
    private volatile boolean follow;
    public static boolean isImageFollow;
    private volatile boolean run = true;
    private Handler callBackHandler;

    public static final int TRACK_LOSE = 180600;
    public static final int TRACK_RESULT = 180601;
    public static final int TRACK_TIME = 180602;


    public TrackThread(Handler callBackHandler){
        this.callBackHandler = callBackHandler;
    }

    @Override
    public void run() {
        super.run();
        while (run){
            // Local copy so the frame cannot be cleared between the check and the use
            byte[] data = nowYuvData;
            if (data != null){
                boolean b = JNIManage.setYUVData(data, yuvWidth, yuvHeight, resultRect,follow,followData);
                if (b){
                    follow = false;
                    isImageFollow = false;
                    callBackHandler.sendEmptyMessage(TRACK_LOSE);
                }
                Message msg = new Message();
                msg.obj = resultRect.clone();
                msg.what = TRACK_RESULT;
                callBackHandler.sendMessage(msg);
                // Clears the frame only if setYuvInfo has not stored a newer one in the meantime;
                // both methods hold this lock.
                synchronized (this) {
                    if (nowYuvData == data) {
                        nowYuvData = null;
                    }
                }
            }
        }
    }

    public synchronized void setYuvInfo(byte[] data,int width,int height){
        yuvWidth = width;
        yuvHeight = height;
        nowYuvData = data;
    }

    /**
     * followData is written before the volatile follow flag, so a loop that sees follow as true
     * also sees the new array.
     */
    public void setFollowData(int[] datas){
        followData = datas;
        follow = true;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void cancel(){
        run = false;
        follow = false;
    }
}
