/*
 * UDP message link that sends a heartbeat about once a second to whatever host and port are stored
 * at that moment. The heartbeat task writes a one-byte marker and the four bytes made from the
 * integer given to setLocalIpAddress into a reused five-byte buffer, then hands it to
 * sendMessageQueue; until that address is set, each tick sends nothing. Closing the connection
 * also stops the heartbeat scheduler.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * UDP message link with a SERVER socket type. The destination is set by setHost or per send, and heartbeats
 * start only once the local address is known.
 */
public class MsgUdpConnection extends UdpConnection {
    private InetAddress hostAddress;
    private int hostPort;
    private byte[] localIpAddress;
    private final byte[] heartbeatData = new byte[5];
    private ScheduledExecutorService heartbeatService;

    public MsgUdpConnection(OnHandleDataListener onHandleDataListener) {
        super(UdpSocketType.SERVER);
        setOnHandleDataListener(onHandleDataListener);
    }

    private final Runnable heartbeatTask = () -> {
        Thread.currentThread().setName("udp_heartbeatTask");
        try {
            if (localIpAddress != null) {
                heartbeatData[0] = 9;
                // Copies exactly four bytes, so intToByte must return at least four. A shorter
                // array makes arraycopy throw; the catch below logs it and skips only that tick.
                System.arraycopy(localIpAddress, 0, heartbeatData, 1, 4);
                sendMessageQueue(heartbeatData);
            }
        } catch (Exception e) {
            LogUtils.e("MsgUdpConnection:heartbeatTask " + e.getMessage());
        }
    };

    @Override
    protected InetAddress loadHostAddress() {
        return hostAddress;
    }

    @Override
    protected int loadHostPort() {
        return hostPort;
    }

    @Override
    protected int loadServerPort() {
        return 0;
    }

    @Override
    protected void closeConnection() throws IOException {
        closeHeartbeat();
        super.closeConnection();
    }

    public void setLocalIpAddress(int ipAdress) {
        localIpAddress = ObjectUtils.intToByte(ipAdress);
    }

    public void setHost(InetAddress inetAddress, int port) {
        hostAddress = inetAddress;
        hostPort = port;
    }

    /**
     * Overwrites the same fields that loadHostAddress and loadHostPort return, so later heartbeats
     * also go to this host and port.
     */
    public void sendMessage(byte[] data, InetAddress inetAddress, int port) throws Exception {
        hostAddress = inetAddress;
        hostPort = port;
        sendMessageQueue(data);
    }

    @Override
    protected boolean isSendTaskAllowed() {
        return true;
    }

    public void startHeartbeat() {
        if (heartbeatService == null || heartbeatService.isShutdown()) {
            heartbeatService = Executors.newSingleThreadScheduledExecutor();
            // Fixed rate: the first run is after 100 ms, then runs aim for every 1000 ms counted
            // from start times, unlike the fixed delay in the TCP classes.
            heartbeatService.scheduleAtFixedRate(heartbeatTask, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void closeHeartbeat() {
        if (heartbeatService != null) {
            heartbeatService.shutdown();
            heartbeatService = null;
        }
    }

}
