/*
 * Keeps a TCP message link to a fixed IP and port alive with a heartbeat in each direction. Once
 * the connection opens, a single-thread scheduler sends a fixed byte pattern about once a second.
 * Every read from the socket that returns bytes is reported to a MsgTcpHeartbeat watchdog. If the
 * watchdog sees no incoming data before its timeout, the listener here logs, disconnects if still
 * connected and calls connect again, which rearms the watchdog for the new attempt. Closing stops
 * the sender before the socket is closed.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MsgTcpConnection extends TcpConnection {

    private final byte[] heartbeatData = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, '%', '%'};
    private final String serverIp;
    private final int serverPort;
    private ScheduledExecutorService heartbeatService;

    private final MsgTcpHeartbeat tcpHeartbeat;

    public MsgTcpConnection(OnHandleDataListener onHandleDataListener, String ip, int port) {
        serverIp = ip;
        serverPort = port;
        setOnHandleDataListener(onHandleDataListener);
        tcpHeartbeat = new MsgTcpHeartbeat();
        // The listener field is already set here because instance field initializers run before
        // the constructor body, even though it is declared further down.
        tcpHeartbeat.setOnHeartbeatListener(onHeartbeatListener);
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
    protected void readHeartbeat(int length) {
        // TcpConnection.readBuffer calls this for every read that returned bytes, so any incoming
        // data resets the watchdog, not only a heartbeat reply; the length is ignored.
        if (tcpHeartbeat != null)
            tcpHeartbeat.heartbeat();
    }

    @Override
    public void connect() {
        super.connect();
        if (tcpHeartbeat != null)
            tcpHeartbeat.connecting();
    }

    @Override
    protected void openConnection() throws IOException {
        super.openConnection();
        LogManager.getInstance().addDisplayLog("MsgTcpConnection: 打开TCP通信");
        startHeartbeat();
    }

    @Override
    protected void closeConnection() throws IOException {
        closeHeartbeat();
        super.closeConnection();
        LogUtils.i("关闭TCP通信");
        LogManager.getInstance().addDisplayLog("MsgTcpConnection: 关闭TCP通信");
    }

    private void startHeartbeat() {
        if (heartbeatService == null || heartbeatService.isShutdown()) {
            heartbeatService = Executors.newSingleThreadScheduledExecutor();
            // First send comes after 100 ms, then 1000 ms after each send finishes (fixed delay,
            // not fixed rate).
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
        Thread.currentThread().setName("tcp_heartbeatTask");
        try {
            sendMessageQueue(heartbeatData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    private final OnHeartbeatListener onHeartbeatListener = new OnHeartbeatListener() {
        @Override
        public void onCommunicationSuccess() {
            addDisplayLog("数据流TCP连接成功");
        }

        @Override
        public void onCommunicationLost() {
            addDisplayLog("数据流TCP丢失,重新连接TCP,先断开，再重连 ConnectionStatus = " + getConnectionStatus());
            if (isConnected()) {
                disconnect();
            }
            connect();
        }

        @Override
        public void onCommunicationRestore() {
            addDisplayLog("数据流TCP恢复");
        }
    };


    @Override
    protected boolean isSendTaskAllowed() {
        return true;
    }
}
