package com.valdelix.baselibrary.connect;

import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 连接基类: 每次连接在自己的线程里打开并循环读取, 发送经发送线程排队。
 * 连接一次一个地运行, 断开后旧连接不会再动新连接的socket。
 */
public abstract class SocketConnection {

    private static final int READ_BUFFER_SIZE = 64 * 1024;
    private static final long RECONNECT_DELAY = 1000;

    public enum ConnectionStatus {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    protected OnHandleDataListener onHandleDataListener;

    private final Object lock = new Object();
    private volatile ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    /**
     * 每次connect/disconnect加一, 读线程发现不等时即退出
     */
    private int generation;
    private Thread sessionThread;
    private ExecutorService sendExecutor;

    private ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, getClass().getSimpleName() + "_" + name);
            t.setDaemon(true);
            return t;
        };
    }

    public void setOnHandleDataListener(OnHandleDataListener onHandleDataListener) {
        this.onHandleDataListener = onHandleDataListener;
    }

    public void connect() {
        connect(0);
    }

    private void connect(long delay) {
        synchronized (lock) {
            if (connectionStatus != ConnectionStatus.DISCONNECTED) {
                return;
            }
            connectionStatus = ConnectionStatus.CONNECTING;
            final int gen = ++generation;
            final Thread previous = sessionThread;
            sessionThread = daemon("read").newThread(() -> {
                try {
                    // 等上一个连接的线程结束后再打开
                    if (previous != null) {
                        previous.join();
                    }
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
                runConnection(gen);
            });
            sessionThread.start();
        }
    }

    public void disconnect() {
        synchronized (lock) {
            if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                return;
            }
            generation++;
            connectionStatus = ConnectionStatus.DISCONNECTED;
            stopSendTask();
            closeQuietly();
        }
    }

    public boolean isConnected() {
        return connectionStatus == ConnectionStatus.CONNECTED;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    private void runConnection(int gen) {
        try {
            if (!isCurrent(gen)) {
                return;
            }
            loadPreferences();
            openConnection();
            synchronized (lock) {
                if (gen != generation) {
                    // 打开期间已被断开
                    closeQuietly();
                    return;
                }
                connectionStatus = ConnectionStatus.CONNECTED;
                if (isSendTaskAllowed()) {
                    sendExecutor = Executors.newSingleThreadExecutor(daemon("send"));
                }
            }
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            while (isCurrent(gen)) {
                int count = readBuffer(buffer);
                if (count < 0) {
                    throw new EOFException("connection closed by peer");
                }
                if (count > 0 && isCurrent(gen)) {
                    onHandleData(count, buffer);
                }
            }
        } catch (Exception e) {
            boolean reconnect = false;
            synchronized (lock) {
                if (gen == generation) {
                    reportError(e);
                    generation++;
                    connectionStatus = ConnectionStatus.DISCONNECTED;
                    stopSendTask();
                    closeQuietly();
                    reconnect = isReconnectionSupported();
                }
            }
            if (reconnect) {
                connect(RECONNECT_DELAY);
            }
        }
    }

    private boolean isCurrent(int gen) {
        synchronized (lock) {
            return gen == generation;
        }
    }

    private void closeQuietly() {
        try {
            closeConnection();
        } catch (Exception e) {
            LogUtils.e(getClass().getSimpleName() + " close: " + e.getMessage());
        }
    }

    private void stopSendTask() {
        if (sendExecutor != null) {
            sendExecutor.shutdownNow();
            sendExecutor = null;
        }
    }

    /**
     * 发送数据; 未连接时丢弃。isSendTaskAllowed为true时经发送线程按序发送, 否则在调用线程直接发送。
     */
    public void sendMessageQueue(byte[] data) throws Exception {
        if (data == null || !isConnected()) {
            return;
        }
        if (!isSendTaskAllowed()) {
            sendBuffer(data);
            return;
        }
        ExecutorService executor;
        synchronized (lock) {
            executor = sendExecutor;
        }
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            try {
                sendBuffer(data);
            } catch (IOException e) {
                reportError(e);
            }
        });
    }

    /**
     * 收到数据, 只有前length个字节有效
     */
    protected void onHandleData(int length, byte[] data) {
        if (onHandleDataListener != null) {
            byte[] copy = new byte[length];
            System.arraycopy(data, 0, copy, 0, length);
            onHandleDataListener.onHandleData(getConnectionType(), getExternalDevType(), copy);
        }
    }

    protected void onConnectionOpened() {
        addDisplayLog(getClass().getSimpleName() + ": " + getConnectionType() + " 连接已打开");
    }

    protected boolean isReconnectionSupported() {
        return false;
    }

    protected void reportError(Exception e) {
        LogUtils.e(getClass().getSimpleName() + ": " + e);
        addDisplayLog(getClass().getSimpleName() + " 异常: " + e.getMessage());
    }

    protected void addDisplayLog(String log) {
        LogManager.getInstance().addDisplayLog(log);
    }

    protected abstract void loadPreferences() throws IOException;

    protected abstract void openConnection() throws IOException;

    protected abstract void closeConnection() throws IOException;

    protected abstract int readBuffer(byte[] readBuffer) throws IOException;

    protected abstract void sendBuffer(byte[] buffer) throws IOException;

    protected abstract ConnectionType getConnectionType();

    protected abstract ExternalDevType getExternalDevType();

    protected abstract boolean isSendTaskAllowed();
}
