/*
 * Replays an H.265 stream from the app's assets through a UsbCircularBuffer so its parsing can be
 * watched in the log. start() opens the asset and creates the buffer. It then runs two tasks on
 * one executor: a scheduled reader that pushes chunks of up to 512 bytes into the buffer, and a
 * long-running loop that pulls parsed units out and logs them as hex. The two tasks share only the
 * buffer, and release() stops both before closing the stream and clearing the buffer. Call start()
 * before release(), since every field is created there.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.buffer.UsbCircularBuffer;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FHFileParser {

    private boolean isStart = false;
    private FileStreamUtils fileStreamUtils;
    private UsbCircularBuffer usbCircularBuffer;
    private ScheduledExecutorService mExecutorService;

    private final int[] header = new int[3];
    private final int[] deInfo = new int[3];
    private final ByteBuffer deBuffer = ByteBuffer.allocateDirect(4 * 1024 * 1024);
    private byte[] deBytes = null;
    private int deWidth = -1;
    private int deHeight = -1;
    private int deSize;

    private InputStream inputStream = null;

    byte[] handshakePacket = {(byte) 0xFF, 0x56, 0x53, 0x00, 0x01, 0x09, 0x00, 0x01,
            0x00, 0x00, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09};
    byte[] commandResponsePacket = {(byte) 0xFF, 0x56, 0x53, 0x00, 0x01, 0x03, 0x00, 0x01,
            0x00, 0x00, 0x00, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xEE, (byte) 0xEE,
            (byte) 0xEE, (byte) 0xEE, (byte) 0xEE, (byte) 0xEE};
    byte[] heartBeatPacket = {(byte) 0xFF, 0x56, 0x53, 0x00, 0x01, 0x09, 0x00, 0x01,
            0x00, 0x00, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55,
            0x66, 0x77, (byte) 0x88, (byte) 0x99};
    int index = 0;

    byte[][] packets = new byte[][]{handshakePacket, commandResponsePacket, heartBeatPacket};


    public void start() {
        try {
            usbCircularBuffer = new UsbCircularBuffer();
            inputStream = BaseApplication.getInstance().getApplicationContext().getAssets().open("vs_stream_20240913_1249027.h265");
            // Two threads are needed because decodeTask never returns until it is interrupted and
            // so keeps one thread for good, which leaves the other thread for the scheduled reads.
            mExecutorService = Executors.newScheduledThreadPool(2);
            // With a fixed delay, the first read starts after 50 ms and each later read starts 5
            // ms after the previous one finishes.
            mExecutorService.scheduleWithFixedDelay(inputStreamTask, 50, 5, TimeUnit.MILLISECONDS);

            mExecutorService.submit(decodeTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private final Runnable inputStreamTask = new Runnable() {
        @Override
        public void run() {
            byte[] bytes = new byte[512];
            try {
                if (inputStream == null) {
                    return;
                }
                int count = inputStream.read(bytes);
                // At the end of the stream, read returns -1. The task still fires every 5 ms and
                // logs this each time until release() shuts the executor down.
                if (count <= 0) {
                    LogUtils.d("读完了");
                    return;
                }
                // The chunk is trimmed to count bytes, so the buffer never receives the unused
                // tail of the 512-byte array.
                byte[] realBytes = new byte[count];
                System.arraycopy(bytes, 0, realBytes, 0, count);
                LogUtils.d("write", ObjectUtils.bytesToHexString(realBytes));
                // release() sets this field to null, so the check avoids a NullPointerException
                // while teardown is in progress.
                if (usbCircularBuffer != null) {
                    usbCircularBuffer.write(realBytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            UsbCircularBuffer.UsbData usbData;
            // Loops until the thread is interrupted, which shutdownNow in release() does.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (usbCircularBuffer != null) {
                        usbData = usbCircularBuffer.parseNextData();
                        // A null result means no complete unit can be parsed yet; the 10 ms sleep
                        // keeps the loop from spinning while the reader adds more bytes.
                        if (usbData == null) {
                            TimeUnit.MILLISECONDS.sleep(10);
                            continue;
                        }
                        LogUtils.print("解析后", usbData.data.length, ObjectUtils.bytesToHexString(usbData.data));
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
        }
    };


    /**
     * shutdownNow stops further scheduled reads and interrupts running tasks, which ends the
     * decode loop.
     */
    public void release() {
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        // The buffer is emptied and dropped; a later start() creates a new one.
        if (usbCircularBuffer != null) {
            usbCircularBuffer.clear();
            usbCircularBuffer = null;
        }
    }


}
