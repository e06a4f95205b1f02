/*
 * Parses frames out of the ring buffer. Each frame starts with an 11-byte header: three fixed
 * marker bytes, then four little-endian 16-bit fields (order, payload length, msgid, check),
 * followed by the payload. parseNextData scans the unread bytes for the marker, drops what
 * precedes it, and returns the payload once header and payload are both present. parseNextData2
 * instead assumes the stream is cut into 512-byte frames and advances the read index only in whole
 * 512-byte steps. Both return the same reused UsbData instance, overwriting its fields on each
 * successful parse, and return null when more data is needed or a frame is discarded.
 */
package com.valdelix.baselibrary.connect.buffer;

import com.valdelix.baselibrary.utils.LogUtils;

import java.util.Locale;

/**
 * Usb 数据缓冲区
 */
public class UsbCircularBuffer extends CircularBuffer {

    // 缓冲区容量（10MB = 10 * 1024 * 1024 字节）
    private static final int BUF_CAPACITY = 10 * 1024 * 1024; // 10MB

    /**
     * 3 marker bytes plus four 2-byte fields.
     */
    private static final int HEADER_LEN = 11;
    private static final byte[] HEADER_BYTE = {(byte) 0xFF, 0x56, 0x53}; // 帧头：0xFF 0x56 0x53
    private static final int READ_FRAME_SIZE = 512;

    /**
     * Shared by every successful parse, so a caller that keeps a returned UsbData sees its fields
     * replaced by the next parse.
     */
    private UsbData mUsbData;

    public UsbCircularBuffer() {
        super(BUF_CAPACITY);
        mUsbData = new UsbData();
    }

    /**
     * 从缓存区查找帧头并解析出下一条数据
     */
    public UsbData parseNextData() {

        if (mAvailableSize < HEADER_LEN) return null;

        // Holding the write lock while taking a peek snapshot keeps writers out between the copy
        // and the scan; peek's read lock can still be acquired by this thread.
        writeLock.lock();
        // 查找帧头位置
        int[] headPos = {mReadPosition}, len = {0};
        // On return headPos holds the last offset examined and len holds the header's offset, or
        // the snapshot length when no marker is found; both are relative to the read index.
        boolean isHeadOk = findFrameHead(peek(mAvailableSize), headPos, len);

        // Example: 20 unread bytes with no marker give len[0] = 20, so 18 bytes are dropped and 2
        // kept.
        if (!isHeadOk) {
            writeLock.unlock();

            LogUtils.e(String.format(Locale.ENGLISH, "未找到有效的帧头 1 mReadPosition == %d,capacity == %d,size == %d",
                    mReadPosition,
                    mBufferCapacity,
                    mAvailableSize
            ));
            // Drops the scanned bytes except the last two, which may start a header split across chunks.
            consumeReadPosition(len[0] - 2, len[0] - 2);
            LogUtils.e(String.format(Locale.ENGLISH, "未找到有效的帧头 2 mReadPosition == %d,capacity == %d,size == %d",
                    mReadPosition,
                    mBufferCapacity,
                    mAvailableSize
            ));
            return null;
        }

        writeLock.unlock();

        // When found, both outputs equal the marker's offset, e.g. a marker at offset 5 advances
        // the read index by 5 and the unread count drops by 5, leaving the marker at the read
        // index.
        consumeReadPosition(headPos[0], len[0]);

        // 解析帧头
        byte[] bytes = peek(HEADER_LEN);
        // At least the 3 marker bytes remain here, but fewer than 11 make peek return null; the
        // marker stays at the read index and the next call finds it at offset 0.
        if (bytes == null) {
            // 帧头之后的数据不足一个头长度，等待更多数据
            return null;
        }
        boolean isFrameHead = isFrameHead(bytes[0], bytes[1], bytes[2]);
        if (!isFrameHead) {
            LogUtils.e(String.format(Locale.ENGLISH, "未找到帧头 mReadPosition == %d,capacity == %d,size == %d",
                    mReadPosition,
                    mBufferCapacity,
                    mAvailableSize
            ));
            return null;
        }

        // 解析长度（2字节，小端序）
        int order = (bytes[3] & 0xFF) | ((bytes[4] & 0xFF) << 8);
        len[0] = (bytes[5] & 0xFF) | ((bytes[6] & 0xFF) << 8);
        int msgid = (bytes[7] & 0xFF) | ((bytes[8] & 0xFF) << 8);
        int check = (bytes[9] & 0xFF) | ((bytes[10] & 0xFF) << 8);

        int totalDataLen = len[0] + HEADER_LEN;
        // Nothing past the junk before the marker has been consumed, so the header is parsed again
        // once more data arrives.
        if (mAvailableSize < totalDataLen) {//数据不完整
            // buffer中的数据空间不足，无法解析完整数据，需要等待更多数据
            return null;
        }

        // The header is dropped first so that read then returns exactly the payload bytes.
        consumeReadLength(HEADER_LEN);

        // 读取数据
        byte[] data = read(len[0]);
        if (data == null) {//如果数据为空
            LogUtils.e("如果数据为空", len[0], mAvailableSize);
            return null;
        }

        // 填充数据对象
        mUsbData.order = order;
        mUsbData.len = len[0];
        mUsbData.msgid = msgid;
        mUsbData.check = check;
        mUsbData.data = data;

        LogUtils.print(String.format(Locale.ENGLISH, "内容数据 order == %d,len == %d,mReadPosition == %d,capacity == %d,size == %d",
                order,
                len[0],
                mReadPosition,
                mBufferCapacity,
                mAvailableSize
        ));


        return mUsbData;
    }


    /**
     * 按固定 512 字节帧从缓存区解析出下一条数据
     */
    public UsbData parseNextData2(OnUsbParseDataCallback callback) {

        // Works only on whole 512-byte frames, so fewer unread bytes means waiting.
        if (mAvailableSize < READ_FRAME_SIZE) return null;

        // 解析帧头
        byte[] bytesHead = peek(HEADER_LEN);
        // The marker is expected at the very start of each frame; no scanning is done in this
        // mode.
        boolean isFrameHead = isFrameHead(bytesHead[0], bytesHead[1], bytesHead[2]);
        if (!isFrameHead) {
            LogUtils.e(String.format(Locale.ENGLISH, "未找到帧头 mReadPosition == %d,capacity == %d,size == %d",
                    mReadPosition,
                    mBufferCapacity,
                    mAvailableSize
            ));

            // A frame without the marker is discarded whole, keeping the read index aligned to
            // 512-byte frame boundaries.
            consumeReadLength(READ_FRAME_SIZE);
            return null;
        }
        // 解析长度（2字节，小端序）
        int order = (bytesHead[3] & 0xFF) | ((bytesHead[4] & 0xFF) << 8);
        int len = (bytesHead[5] & 0xFF) | ((bytesHead[6] & 0xFF) << 8);
        int msgid = (bytesHead[7] & 0xFF) | ((bytesHead[8] & 0xFF) << 8);
        int check = (bytesHead[9] & 0xFF) | ((bytesHead[10] & 0xFF) << 8);

        int totalDataLen = len + HEADER_LEN;
        // The header is left unconsumed, so the same frame is retried on the next call.
        if (mAvailableSize < totalDataLen) {//数据不完整
            // buffer中的数据空间不足，无法解析完整数据，需要等待更多数据
            LogUtils.e(String.format(Locale.ENGLISH, "数据不完整，等待 mReadPosition == %d,len == %d,HEADER_LEN == %d,totalDataLen == %d,size == %d",
                    mReadPosition,
                    len,
                    HEADER_LEN,
                    totalDataLen,
                    mAvailableSize
            ));
            return null;
        }

        // Header 11 bytes plus move 501 bytes makes exactly one 512-byte frame consumed per parsed
        // frame, e.g. len 100 copies 100 payload bytes and skips them together with the padding.
        consumeReadLength(HEADER_LEN);
        // 跳过本帧除帧头外的剩余部分
        int move = READ_FRAME_SIZE - HEADER_LEN;
        // 读取数据
        byte[] data = peek(len);
        // peek copies the payload without consuming it; the later consumeReadLength(move) skips it
        // along with the rest of the frame.
        if (data == null) {//如果数据为空
            LogUtils.e("如果数据为空", len, mAvailableSize);
            consumeReadLength(move);
            return null;
        }

        // 填充数据对象
        mUsbData.order = order;
        mUsbData.len = len;
        mUsbData.msgid = msgid;
        mUsbData.check = check;
        mUsbData.data = data;

        consumeReadLength(move);

        LogUtils.print(String.format(Locale.ENGLISH, "内容数据 order == %d,len == %d,mReadPosition == %d,capacity == %d,size == %d",
                order,
                len,
                mReadPosition,
                mBufferCapacity,
                mAvailableSize
        ));


        return mUsbData;
    }


    /**
     * 查找帧头
     *
     * @param data  数据
     * @param start 输出：最后检查的偏移
     * @param end   输出：帧头偏移，未找到时为数据长度
     */
    private boolean findFrameHead(byte[] data, int[] start, int[] end) {

        int len = data.length;
        if (len < 3) return false;

        // Stops two bytes before the end so data[i + 2] stays in range; e.g. 20 bytes test offsets
        // 0..17.
        for (int i = 0; i < len - 2; i++) {
            start[0] = i;
            if (isFrameHead(data[i], data[i + 1], data[i + 2])) {
                end[0] = i;
                return true;
            }
        }
        end[0] = len;
        return false;
    }

    private static boolean isFrameHead(byte p1, byte p2, byte p3) {
        return p1 == HEADER_BYTE[0] && p2 == HEADER_BYTE[1] && p3 == HEADER_BYTE[2];
    }


    /**
     * Usb 数据结构
     */
    public static class UsbData {
        public int order;
        public int len;
        public int msgid;
        public int check;
        public byte[] data;

        @Override
        public String toString() {
            // The payload bytes are not included in the text.
            return "UsbData{" +
                    ", order=" + order +
                    ", len=" + len +
                    ", msgid=" + msgid +
                    ", check=" + check +
                    '}';
        }
    }

    public interface OnUsbParseDataCallback {
        void onUsbParseData(UsbData data);
    }
}
