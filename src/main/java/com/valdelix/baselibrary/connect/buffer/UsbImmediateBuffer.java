/*
 * Splits a raw byte array into fixed 512-byte frames, logs the payload of each frame whose first
 * three bytes match the marker, and logs and drops any other frame. The work is done by the static
 * write2 on its own heap ByteBuffer of DATA_SIZE bytes rather than on the inherited ring; the
 * constructor only sizes the inherited ring. Header fields are decoded with
 * ObjectUtils.bytesToInt, and the payload is copied from offset HEAD_LENGTH within the frame.
 */
package com.valdelix.baselibrary.connect.buffer;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.nio.ByteBuffer;

/**
 * Usb立即拼包缓冲区
 */
public class UsbImmediateBuffer extends CircularBuffer {

    // 数据缓冲区容量（40KB）
    private static final int DATA_SIZE = 10240 * 4;

    private static final int HEAD_LENGTH = 11;

    private static final int READ_FRAME_SIZE = 512;

    public UsbImmediateBuffer() {
        super(DATA_SIZE);

    }

    public static void write2(byte[] src) {
        try {
            // A new buffer is allocated on each call; a src longer than 40960 bytes makes put
            // throw BufferOverflowException, which the catch below logs.
            ByteBuffer mBuffer = ByteBuffer.allocate(DATA_SIZE);

            // The body runs once, since src is set to null at its end.
            while (src != null) {
                int srcLength = src.length;

                // 如果数据长度小于头大小，则忽略
                if (srcLength < HEAD_LENGTH) {
                    return;
                }

                // 将源数组放入缓冲区
                mBuffer.put(src);
                // Switches the buffer from filling to reading, with limit at the end of the data
                // just put.
                mBuffer.flip();

                boolean parse = true;
                while (parse) {
                    parse = false;
                    // 检查缓冲区中是否有足够的数据来解析一个完整的消息
                    if (mBuffer.remaining() >= READ_FRAME_SIZE) {
                        // Example: a 1100-byte src yields two 512-byte frames and leaves 76 bytes.
                        byte[] frame = new byte[READ_FRAME_SIZE];
                        mBuffer.get(frame);

                        if (frame[0] == (byte) 0xFF && frame[1] == 0x56 && frame[2] == 0x53) {//验证命令头

                            byte[] order = {frame[3], frame[4]};
                            int order_value = ObjectUtils.bytesToInt(order);
                            byte[] length = {frame[5], frame[6]};
                            int length_value = ObjectUtils.bytesToInt(length);
                            byte[] msgid = {frame[7], frame[8]};
                            int msgid_value = ObjectUtils.bytesToInt(msgid);

                            byte[] content = new byte[length_value];//获取内容长度
                            // A length_value above 501 overruns the frame, so arraycopy throws and
                            // the catch ends processing of this src.
                            System.arraycopy(frame, HEAD_LENGTH, content, 0, length_value);

                            LogUtils.d("数据", ObjectUtils.bytesToHexString(content));

                        } else {
                            LogUtils.print("丢弃异常数据", ObjectUtils.bytesToHexString(frame));
                        }


                        // When every byte has been taken the buffer is cleared; otherwise the loop
                        // looks for another frame.
                        if (mBuffer.position() == mBuffer.limit()) {
                            mBuffer.clear();
                        } else {
                            parse = true;
                        }
                    } else if (mBuffer.remaining() > 0) {//如果缓冲区中的空间剩余
                        // Fewer than 512 bytes remain, so they are moved to the front and the
                        // buffer is left in fill mode after them.
                        byte[] temp = new byte[mBuffer.remaining()];
                        mBuffer.get(temp);
                        mBuffer.clear();
                        mBuffer.put(temp);
                    }
                }
                src = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }
}
