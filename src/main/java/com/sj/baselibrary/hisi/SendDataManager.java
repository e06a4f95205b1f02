/*
 * Sends framed commands over UDP through BaseApplication and keeps each one in a map keyed by
 * command until a frame with the same command byte arrives. A single scheduled thread, started by
 * the first send, resends every pending frame each 500 ms. An entry already sent 3 times is logged
 * and dropped on the next tick. Sending the same command again replaces the waiting frame and
 * restarts its count. closeService stops the thread and forgets pending commands, and the next
 * send starts a new thread.
 */
package com.sj.baselibrary.hisi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 海思命令的发送: 经 UDP 发出, 每 500 ms 重发, 直到收到同一命令字的应答, 最多发 3 次。
 */
public class SendDataManager {

    private static final int MAX_SEND_TIMES = 3;
    private static final long RESEND_INTERVAL = 500;

    private static SendDataManager instance;

    /**
     * 等待应答的命令, by command; a newer command of the same kind replaces the older one
     */
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    private ScheduledExecutorService service;

    private static class Pending {
        final byte[] frame;
        /**
         * Counts writes, including the first one made by send.
         */
        int sendTimes;

        Pending(byte[] frame) {
            this.frame = frame;
        }
    }

    private SendDataManager() {
    }

    public static synchronized SendDataManager getInstance() {
        if (instance == null) {
            instance = new SendDataManager();
        }
        return instance;
    }

    public synchronized void send(int cmd, byte[] frame) {
        Pending p = new Pending(frame);
        // An earlier frame waiting for the same command is replaced, so only the newest one is
        // resent.
        pending.put(cmd, p);
        write(p);
        if (service == null) {
            service = Executors.newSingleThreadScheduledExecutor();
            // Fixed delay: with the first write at 0 ms, resends come at about 500 and 1000 ms,
            // and at about 1500 ms the count of 3 removes the entry.
            service.scheduleWithFixedDelay(this::resend, RESEND_INTERVAL, RESEND_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 收到的海思帧: 应答了的命令不再重发
     */
    public void processMessage(byte[] data) {
        if (HisiDataObserver.isHisiData(data)) {
            // The command byte at index 4 is read unsigned, so an answer to 0x1E clears key 30;
            // only the first frame in data is looked at.
            pending.remove(data[4] & 0xFF);
        }
    }

    public synchronized void closeService() {
        if (service != null) {
            // shutdownNow also interrupts a resend that is running.
            service.shutdownNow();
            service = null;
        }
        pending.clear();
    }

    private void resend() {
        Iterator<Map.Entry<Integer, Pending>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Pending> entry = it.next();
            if (entry.getValue().sendTimes >= MAX_SEND_TIMES) {
                LogUtils.e("海思命令无应答 " + entry.getKey());
                it.remove();
            } else {
                write(entry.getValue());
            }
        }
    }

    private void write(Pending p) {
        p.sendTimes++;
        try {
            BaseApplication.getInstance().writeUDPCmd(p.frame);
        } catch (Exception e) {
            // A failed write still counts as an attempt, because sendTimes was already
            // incremented.
            LogUtils.e("海思命令发送失败 " + e.getMessage());
        }
    }
}
