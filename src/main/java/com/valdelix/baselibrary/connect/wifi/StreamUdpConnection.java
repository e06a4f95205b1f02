/*
 * UDP receiver on a given port for stream data; each datagram is copied into an array of exact
 * length before it reaches the OnStreamReceiveListener. The heartbeat that starts when the
 * connection opens goes through BaseApplication.writeUDPCmd, not through this socket. Each
 * heartbeat is a one-byte marker followed by four bytes made from the integer given to
 * setLocalIpAddress, and nothing is sent until that integer is set.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamUdpConnection extends UdpConnection {

    private final int serverPort;
    private ScheduledExecutorService heartbeatService;
    private final byte[] heartbeatData = new byte[5];
    private byte[] localIpAddress;
    private final OnStreamReceiveListener onStreamReceiveListener;

    public StreamUdpConnection(int port, OnStreamReceiveListener onStreamReceiveListener) {
        super(UdpSocketType.CLIENT);
        serverPort = port;
        this.onStreamReceiveListener = onStreamReceiveListener;
    }

    @Override
    protected int loadHostPort() {
        return 0;
    }

    @Override
    protected InetAddress loadHostAddress() {
        return null;
    }

    @Override
    protected int loadServerPort() {
        return serverPort;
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
        LogUtils.i("关闭 Udp Video Stream通信");
    }
    @Override
    protected void onHandleData(int reads, byte[] readBufer) {
        if (onStreamReceiveListener != null) {
            // Copying trims the data to the bytes actually read: for example, 1200 bytes read into
            // a larger buffer give a 1200-element array. The copy also stays valid if the read
            // buffer is later reused.
            byte[] data = new byte[reads];
            System.arraycopy(readBufer, 0, data, 0, reads);
            onStreamReceiveListener.onReceive(data, data.length);
        }
    }



    @Override
    protected boolean isSendTaskAllowed() {
        return true;
    }

    public void setLocalIpAddress(int ipAdress){
        localIpAddress = ObjectUtils.intToByte(ipAdress);
    }

    public void startHeartbeat(){
        if (heartbeatService == null || heartbeatService.isShutdown()) {
            heartbeatService = Executors.newSingleThreadScheduledExecutor();
            // Fixed rate from 100 ms, every 1000 ms. The guard makes a repeated start a no-op
            // while a scheduler is active.
            heartbeatService.scheduleAtFixedRate(heartbeatTask, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void closeHeartbeat(){
        if (heartbeatService != null) {
            heartbeatService.shutdown();
            heartbeatService = null;
        }
    }

    private final Runnable heartbeatTask = () -> {
        Thread.currentThread().setName("stream_udp_heartbeatTask");
        try {
            if (localIpAddress != null) {
                heartbeatData[0] = 8;
                // Needs at least four bytes from intToByte; otherwise arraycopy throws, and that
                // tick is only logged.
                System.arraycopy(localIpAddress, 0, heartbeatData, 1, 4);
                BaseApplication.getInstance().writeUDPCmd(heartbeatData);
            }
        } catch (Exception e) {
            LogUtils.e("StreamUdpConnection:heartbeatTask " + e.getMessage());
        }
    };
}
