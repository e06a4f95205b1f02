/*
 * TCP link for a stream whose received bytes go straight to an OnStreamReceiveListener. While the
 * link is open, a scheduler sends one of two fixed heartbeat patterns about once a second.
 * changeHeartbeatData picks the pattern from PlayInfo.cameraIndex. Incoming reads feed no watchdog
 * here, and the connection reports that it supports reconnection.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamTcpConnection extends TcpConnection{

    private final String serverIp;

    private final int serverPort;

    private final byte[] heart28 = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 40, 40};
    private final byte[] heart30 = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 48, 48};



    private ScheduledExecutorService heartbeatService;

    /**
     * The heartbeat task reads this on every run, so a change made by changeHeartbeatData takes
     * effect from the next send.
     */
    private byte[] heartbeatData = heart28;

    private OnStreamReceiveListener onStreamReceiveListener;


    public StreamTcpConnection(String ip, int port, OnStreamReceiveListener onStreamReceiveListener) {
        serverIp = ip;
        serverPort = port;
        this.onStreamReceiveListener = onStreamReceiveListener;
    }

    @Override
    protected int loadServerPort() {
        return serverPort;
    }

    @Override
    protected String loadServerIP() {
        return serverIp;
    }

    @Override
    protected void openConnection() throws IOException {
        super.openConnection();
        startHeartbeat();

    }

    @Override
    protected void closeConnection() throws IOException {
        closeHeartbeat();
        super.closeConnection();
        LogUtils.i("关闭 Tcp Video Stream通信");

    }
    @Override
    protected void onHandleData(int reads, byte[] readBufer) {
        if (onStreamReceiveListener != null) {
            // The whole read buffer is passed with the count, so the listener must use only the
            // first reads bytes; StreamUdpConnection copies instead.
            onStreamReceiveListener.onReceive(readBufer, reads);
        }
    }
    @Override
    protected void readHeartbeat(int length) {

    }

    private void startHeartbeat() {
        if (heartbeatService == null || heartbeatService.isShutdown()) {
            heartbeatService = Executors.newSingleThreadScheduledExecutor();
            // Fixed delay: first send after 100 ms, then 1000 ms after each send ends. The guard
            // above makes a repeated start a no-op while a scheduler is active.
            heartbeatService.scheduleWithFixedDelay(heartbeatTask, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void closeHeartbeat() {
        if (heartbeatService != null) {
            heartbeatService.shutdown();
            heartbeatService = null;
        }
    }

    private final Runnable heartbeatTask = () -> {
        Thread.currentThread().setName("stream_tcp_heartbeatTask");
        try {
            sendMessageQueue(heartbeatData);
        } catch (Exception e) {
            // Swallowing the exception keeps the periodic task alive, because a scheduled task
            // that throws is not run again.
            e.printStackTrace();
        }
    };

    public void changeHeartbeatData(){
        // Index 0 selects heart28; any other value, negatives included, selects heart30.
        if (PlayInfo.cameraIndex == 0) {
            heartbeatData = heart28;
        }else{
            heartbeatData = heart30;
        }
    }


    @Override
    protected boolean isSendTaskAllowed() {
        return true;
    }

    @Override
    protected boolean isReconnectionSupported() {
        LogManager.getInstance().addDisplayLog("视频流TCP异常,，重新连接TCP");
        return true;
    }
}
