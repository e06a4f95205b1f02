/*
 * Turns the timing of incoming heartbeats into listener callbacks, using a watchdog timer posted
 * on a Handler. Each heartbeat() call sets the state to NORMAL and moves the deadline 15 s ahead.
 * If the deadline passes, the timeout task reports the loss, sets LOST and rearms itself.
 * connecting() arms a 10 s first deadline and disconnect() a 100 ms one. Nothing sets the state
 * back to NONE after construction.
 */
package com.valdelix.baselibrary.connect.stream;

import android.os.Handler;

import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.log.LogManager;

public class VideoStreamHeartbeat {

    private static final long HEARTBEAT_NORMAL_TIMEOUT = 15000;
    private static final long HEARTBEAT_LOST_TIMEOUT = 15000;
    private static final long CONNECTION_TIMEOUT = 10000;

    private OnHeartbeatListener onHeartbeatListener;

    public void setOnHeartbeatListener(OnHeartbeatListener onHeartbeatListener) {
        this.onHeartbeatListener = onHeartbeatListener;
    }

    // To track the heartbeat timeout
    private final Handler watchdog = new Handler();

    private HeartbeatState heartbeatState = HeartbeatState.HEARTBEAT_NONE;

    /**
     * Heartbeat timeout task
     */
    private final Runnable heartbeatTimeoutTask = () -> {
        // Runs on the Looper thread of the creating thread, because the Handler was built with no
        // arguments, so that thread is renamed each time the timeout fires.
        Thread.currentThread().setName("Video_heartbeatTimeoutTask");
        onHeartbeatTimeout();
    };


    private void onHeartbeatTimeout() {

        LogManager.getInstance().addDisplayLog("客户端视频流心跳：连接丢失");

        if (onHeartbeatListener != null) {
            onHeartbeatListener.onCommunicationLost();
        }
        heartbeatState = HeartbeatState.HEARTBEAT_LOST;
        // Rearming keeps a loss report coming every 15 s while heartbeats stay absent, and the
        // next heartbeat() then reports a restore.
        restartWatchdog(HEARTBEAT_LOST_TIMEOUT);
    }

    /**
     * The first call after construction fires onCommunicationSuccess and the first call after a
     * timeout fires onCommunicationRestore. Later calls only push the deadline back.
     */
    public void heartbeat() {

        switch (heartbeatState) {
            case HEARTBEAT_NONE:

                LogManager.getInstance().addDisplayLog("客户端视频流心跳：连接成功");

                if (onHeartbeatListener != null) {
                    onHeartbeatListener.onCommunicationSuccess();
                }
                break;
            case HEARTBEAT_LOST:

                LogManager.getInstance().addDisplayLog("客户端视频流心跳：连接断开后，重新恢复");

                if (onHeartbeatListener != null) {
                    onHeartbeatListener.onCommunicationRestore();
                }

                break;
            default:
                break;
        }
        heartbeatState = HeartbeatState.HEARTBEAT_NORMAL;
        restartWatchdog(HEARTBEAT_NORMAL_TIMEOUT);
    }

    private void restartWatchdog(long timeout) {
        this.watchdog.removeCallbacks(this.heartbeatTimeoutTask);
        this.watchdog.postDelayed(this.heartbeatTimeoutTask, timeout);
    }

    public void connecting() {
        restartWatchdog(CONNECTION_TIMEOUT); // start heartbeat timeout
    }

    public void disconnect() {
        restartWatchdog(100); // start heartbeat timeout
    }

    /**
     * Also true after a timeout when no heartbeat ever arrived, since a timeout moves the state
     * from NONE to LOST.
     */
    public boolean hasHeartbeat() {
        return heartbeatState != VideoStreamHeartbeat.HeartbeatState.HEARTBEAT_NONE;
    }

    public boolean isConnectionAlive() {
        return heartbeatState == VideoStreamHeartbeat.HeartbeatState.HEARTBEAT_NORMAL;
    }

    enum HeartbeatState {
        HEARTBEAT_NONE,
        HEARTBEAT_NORMAL,  // Heartbeat event normal
        HEARTBEAT_LOST     // Heartbeat event lost
    }

}
