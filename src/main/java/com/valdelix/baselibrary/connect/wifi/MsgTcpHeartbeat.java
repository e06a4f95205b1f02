/*
 * Watchdog that turns incoming traffic into connection-state callbacks. Each heartbeat() call sets
 * the state to NORMAL and rearms an Android Handler timer for 10 s. If the timer fires first, the
 * listener gets onCommunicationLost, the state becomes LOST and the timer rearms. The first
 * heartbeat after LOST reports a restore, and the first one after construction reports success.
 * The Handler binds to the Looper of the thread that constructs this object, so timeouts run on
 * that thread.
 */
package com.valdelix.baselibrary.connect.wifi;

import android.os.Handler;

import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.log.LogManager;

public class MsgTcpHeartbeat {
    private static final long HEARTBEAT_NORMAL_TIMEOUT = 10000; // 正常心跳超时
    private static final long HEARTBEAT_LOST_TIMEOUT = 10000; // 心跳丢失后超时
    private static final long CONNECTION_TIMEOUT = 10000; // 连接时超时
    private HeartbeatState heartbeatState = HeartbeatState.HEARTBEAT_NONE;
    private final Handler watchdog = new Handler();
    private OnHeartbeatListener onHeartbeatListener;

    public void setOnHeartbeatListener(OnHeartbeatListener onHeartbeatListener) {
        this.onHeartbeatListener = onHeartbeatListener;
    }

    private final Runnable heartbeatTimeoutTask = () -> {
        Thread.currentThread().setName("Tcp_heartbeatTimeoutTask");
        onHeartbeatTimeout();
    };

    /**
     * The listener runs before the state change. In MsgTcpConnection it reconnects, which calls
     * connecting(), and the restartWatchdog below then replaces that timer.
     */
    private void onHeartbeatTimeout() {
        LogManager.getInstance().addDisplayLog("客户端视频流心跳：连接丢失");
        if (onHeartbeatListener != null)
            onHeartbeatListener.onCommunicationLost();
        heartbeatState = HeartbeatState.HEARTBEAT_LOST;
        restartWatchdog(HEARTBEAT_LOST_TIMEOUT);
    }

    public void heartbeat() {
        switch (heartbeatState) {
            case HEARTBEAT_LOST:
                LogManager.getInstance().addDisplayLog("客户端视频流心跳：连接断开后，重新恢复");
                if (onHeartbeatListener != null)
                    onHeartbeatListener.onCommunicationRestore();
                break;
            case HEARTBEAT_NONE:
                LogManager.getInstance().addDisplayLog("客户端视频流心跳：连接成功");
                if (onHeartbeatListener != null)
                    onHeartbeatListener.onCommunicationSuccess();
                break;
            default:
                break;
        }
        heartbeatState = HeartbeatState.HEARTBEAT_NORMAL;
        restartWatchdog(HEARTBEAT_NORMAL_TIMEOUT);
    }

    private void restartWatchdog(long timeoutMs) {
        // Removing first keeps at most one timeout pending, so each call pushes the deadline out
        // instead of adding another.
        watchdog.removeCallbacks(heartbeatTimeoutTask);
        watchdog.postDelayed(heartbeatTimeoutTask, timeoutMs);
    }

    public void connecting() {
        restartWatchdog(CONNECTION_TIMEOUT);
    }

    public void disconnect() {
        restartWatchdog(100);
    }

    public boolean hasHeartbeat() {
        return heartbeatState != HeartbeatState.HEARTBEAT_NONE;
    }

    public boolean isConnectionAlive() {
        return heartbeatState == HeartbeatState.HEARTBEAT_NORMAL;
    }

    enum HeartbeatState {
        HEARTBEAT_NONE, HEARTBEAT_NORMAL, HEARTBEAT_LOST
    }


}
