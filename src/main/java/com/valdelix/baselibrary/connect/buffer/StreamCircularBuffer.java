package com.valdelix.baselibrary.connect.buffer;

import com.valdelix.baselibrary.connect.decode.NalUtils;

/**
 * Wi-Fi 视频流缓冲区：按 Annex B 起始码切出 NAL
 */
public class StreamCircularBuffer extends CircularBuffer {

    // 缓冲区容量（4MB）
    private static final int BUF_CAPACITY = 4 * 1024 * 1024;

    /**
     * Bytes after the current NAL's start that were already searched for the next start code.
     */
    private int mScanned;

    public StreamCircularBuffer() {
        super(BUF_CAPACITY);
    }

    /**
     * 取出下一个完整的 NAL（含起始码）；要等到下一个起始码到达才算完整，不够时返回 null
     */
    public byte[] parseNextNal() {
        byte[] data = peek(getAvailableSize());
        if (data == null || data.length < 4) return null;
        int start = NalUtils.findStartCode(data, 0, data.length);
        if (start < 0) {
            // 没有起始码：丢掉旧数据，只留可能是半个起始码的末尾 3 字节
            consumeReadLength(data.length - 3);
            mScanned = 0;
            return null;
        }
        int header = NalUtils.headerOffset(data, start);
        int next = NalUtils.findStartCode(data, Math.max(header, start + mScanned - 3), data.length);
        if (next < 0) {
            mScanned = data.length - start;
            if (start > 0) consumeReadLength(start);
            return null;
        }
        mScanned = 0;
        consumeReadLength(start);
        return read(next - start);
    }

    @Override
    public void clear() {
        super.clear();
        mScanned = 0;
    }
}
