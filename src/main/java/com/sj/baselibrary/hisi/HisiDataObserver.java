/*
 * Parses frames in HisiCommandHelper's layout out of received bytes and delivers each complete,
 * checksum-valid frame to one static listener on the main looper. build walks frames back to back
 * from offset 0 and stops at the first position that is not a valid frame, so bytes after it are
 * dropped. isHisiData checks only the first frame.
 */
package com.sj.baselibrary.hisi;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/**
 * 海思相机通道的应答: 从 UDP 数据里找出海思帧 (HisiCommandHelper 的格式), 在主线程交给控制界面。
 */
public class HisiDataObserver {

    public interface HisiDataListener {
        /**
         * @param data 一整帧: [4] 是命令字, [5] 起是数据
         */
        void onReceiveData(byte[] data);
    }

    /**
     * One listener for the whole process: setting another replaces it, and null stops delivery.
     */
    private static HisiDataListener hisiDataListener;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setHisiDataListener(HisiDataListener listener) {
        hisiDataListener = listener;
    }

    /**
     * 是否以一个完整且校验正确的海思帧开头
     */
    public static boolean isHisiData(byte[] orig) {
        return frameLength(orig, 0) > 0;
    }

    /**
     * 拆出每一帧交给监听; 遇到不完整或校验错的数据就停止
     */
    public static void build(byte[] orig) {
        int offset = 0;
        int length;
        while ((length = frameLength(orig, offset)) > 0) {
            // Each frame is copied into its own array before posting, so the listener does not see
            // orig.
            final byte[] frame = Arrays.copyOfRange(orig, offset, offset + length);
            mainHandler.post(() -> {
                // The listener is read when the post runs, so one cleared after posting receives
                // nothing.
                HisiDataListener listener = hisiDataListener;
                if (listener != null) {
                    listener.onReceiveData(frame);
                }
            });
            offset += length;
        }
    }

    /**
     * 从 offset 起一帧的长度, 不是完整的正确帧返回 0
     */
    static int frameLength(byte[] data, int offset) {
        if (data == null || data.length - offset < HisiCommandHelper.FRAME_OVERHEAD
                || data[offset] != HisiCommandHelper.SYNC_1 || data[offset + 1] != HisiCommandHelper.SYNC_2) {
            return 0;
        }
        // Total size is the 6 overhead bytes plus the data length, read unsigned: a length byte of
        // 0x03 gives 9.
        int length = HisiCommandHelper.FRAME_OVERHEAD + (data[offset + 3] & 0xFF);
        if (data.length - offset < length) {
            return 0;
        }
        // XOR from the sequence byte through the last data byte, compared with the frame's final
        // byte.
        byte check = HisiCommandHelper.check(data, offset + 2, offset + length - 1);
        return check == data[offset + length - 1] ? length : 0;
    }
}
