/*
 * Reads a USB link, feeds its raw bytes into a VNDK stream, then pulls whole frames back out on a
 * worker thread and routes them by command. openConnection creates the stream once and starts a
 * two-thread scheduler that runs the parse loop and a one-second heartbeat sender. closeConnection
 * stops the threads and releases the stream. Video frames with command 3 can be gathered into one
 * large buffer and passed on in batches; other frames go to onParseData.
 */
package com.valdelix.baselibrary.connect.usb;

import android.os.Handler;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.VNDK;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 解析2D板的数据流
 */
public class MsgUsbConnection extends UsbConnection {

    private final Handler mNoticeHandler;  //消息返回到界面的句柄

    public MsgUsbConnection(OnHandleDataListener onHandleDataListener, Handler handler) {

        this.mNoticeHandler = handler;  //通知发送线程接收到命令字
        setOnHandleDataListener(onHandleDataListener);

    }

    public final static int UNCREATED = 0;
    public final static int CREATED = 1;
    /**
     * Guards the VNDK stream so it is created once per open and released once per close;
     * compareAndSet keeps a repeated open or close from repeating the call.
     */
    private final AtomicInteger mCreateUsb = new AtomicInteger(UNCREATED);


    @Override
    protected void openConnection() throws IOException {
        super.openConnection();
        if (mCreateUsb.compareAndSet(UNCREATED, CREATED)) {
            VNDK.createUsbStream();  //创建解码库
        }
        // A new scheduler is made only when none is running, so a repeated open does not start a
        // second parse loop. One thread holds the parse loop for as long as the connection lasts.
        // The other sends heartbeats 10 ms after start and then 1000 ms after each run ends.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            //2、 解析数据线程
            mExecutorService = Executors.newScheduledThreadPool(2);
            mExecutorService.submit(parseDataTask);
            //3， 发送心跳包
            mExecutorService.scheduleWithFixedDelay(heartbeatTask, 10, 1000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onHandleData(int length, byte[] data) {
        // Bytes that arrive before the stream exists are dropped. Only the first length bytes are
        // passed on.
        if (mCreateUsb.get() != CREATED) {
            return;
        }
        VNDK.addUsbStream(Arrays.copyOf(data, length), length);
    }

    @Override
    protected void closeConnection() throws IOException {
        super.closeConnection();
        try {
            // The executor has not been shut down before this wait, so it cannot terminate: the
            // wait runs its full 100 ms and returns false. shutdownNow then interrupts both tasks
            // and the stream is released.
            if (mExecutorService != null && !mExecutorService.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                mExecutorService.shutdownNow();

                if (mCreateUsb.compareAndSet(CREATED, UNCREATED)) {
                    VNDK.releaseUsbStream();  //关闭解码库
                    LogUtils.i("关闭USB通信");
                }
            }
        } catch (Exception e) {
            if (mExecutorService != null) {
                mExecutorService.shutdownNow();
            }
            reportError(e);
            Thread.currentThread().interrupt();
        } finally {
            if (mExecutorService != null) {
                mExecutorService = null;
            }
        }
    }

    /**
     * Filled by VNDK.getUsbOneFrame; its entries are read as id, valid length and command.
     */
    private final int[] header = new int[3];
    private boolean isVideoStream = false;

    public void openVideoStream() {
        isVideoStream = true;
    }

    public void closeVideoStream() {
        isVideoStream = false;
    }

    private ScheduledExecutorService mExecutorService;
    /**
     * 2 MB batch buffer for command-3 frames when useUsbDelayAccumulation is set. slen is the
     * filled length and startTime is when the current batch began.
     */
    private final byte[] videoData = new byte[1024 * 1024 * 2];
    private int slen = 0;
    private long startTime;
    private OnStreamReceiveListener onStreamReceiveListener;
    /**
     * 解析数据任务
     */
    private final Runnable parseDataTask = () -> {

        Thread.currentThread().setName("parseDataTask");
        try {

            while (isConnected() && mCreateUsb.get() == CREATED) {

                byte[] data = VNDK.getUsbOneFrame(header);
                if (data != null) {
                    // Frames pile up and are handed over as one copy in two cases: when the space
                    // left drops below max(10240, frame length), or once 30 ms have passed since
                    // the batch began. Example: with slen at 2,090,000 only 7,152 bytes remain,
                    // which is under 10,240, so the batch flushes before even a 500-byte frame is
                    // added.
                    if (header[2] == 3 && ConfigureInfo.useUsbDelayAccumulation) {
                        if (slen == 0) {
                            startTime = System.currentTimeMillis();
                        }
                        if (videoData.length - slen < Math.max(10240, header[1])) {
                            if (onStreamReceiveListener != null) {
                                byte[] temData = Arrays.copyOf(videoData, slen);
                                onStreamReceiveListener.onReceive(temData, temData.length);
                            }
                            slen = 0;
                            startTime = System.currentTimeMillis();
                        }
                        // header[1] must fit in the space left. The check above flushes the
                        // buffer first when it would not.
                        System.arraycopy(data, 0, videoData, slen, header[1]);
                        slen += header[1];

                        // The age is checked only when a frame arrives, so a batch can wait longer
                        // than 30 ms if the stream pauses.
                        if (System.currentTimeMillis() - startTime >= 30) {
                            if (onStreamReceiveListener != null) {
                                byte[] temData = Arrays.copyOf(videoData, slen);
                                onStreamReceiveListener.onReceive(temData, temData.length);
                            }
                            slen = 0;
                        }
                    } else {
                        onParseData(data, header[0], header[1], header[2]);
                    }
                } else {
                    try {
                        // A short sleep when no frame is ready keeps the loop from spinning. An
                        // interrupt here is only printed, so the loop ends only through its own
                        // condition.
                        TimeUnit.MILLISECONDS.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace(System.err);
                    }
                }
            }
        } catch (Exception e) {
            // A single frame longer than the whole buffer makes arraycopy throw and lands here, as
            // does any other exception in the loop; the connection is then dropped.
            e.printStackTrace();
            reportError(e);
            disconnect();
        }
    };

    /**
     * 向飞行器发送心跳包任务
     */
    private final Runnable heartbeatTask = () -> {

        Thread.currentThread().setName("usb_heartbeatTask");

        // 通信心跳包
        UsbWriteCommands.writeHeartbeat();

        // TCP心跳包
        UsbWriteCommands.writeTcpHeartbeat();

        // 视频流心跳包
        if (isVideoStream) {
            UsbWriteCommands.writeVideoHeartbeat();
        }
    };

    /**
     * Commands 3 and 10 go to the stream listener with validLen as the length. Commands 5 and 6 go
     * to onHandleDataListener tagged TCP or UDP. Any other command is posted to mNoticeHandler as
     * message 103, with the command in arg1 and the frame in obj.
     */
    private void onParseData(byte[] data, int id, int validLen, int cmd) {

        switch (cmd) {
            case 3:
            case 10:
                if (onStreamReceiveListener != null) {
                    onStreamReceiveListener.onReceive(data, validLen);
                }
                break;
            case 5: //板子TCP传输过来的命令
                onHandleDataListener.onHandleData(ConnectionType.TCP, getExternalDevType(), data);
                break;

            case 6: //板子UDP传输过来的命令
                onHandleDataListener.onHandleData(ConnectionType.UDP, getExternalDevType(), data);
                break;

            default:
                if (mNoticeHandler != null) {
                    mNoticeHandler.sendMessage(mNoticeHandler.obtainMessage(103, cmd, 0, data));
                }
                break;
        }
    }

    public void setOnStreamReceiveListener(OnStreamReceiveListener onStreamReceiveListener) {
        this.onStreamReceiveListener = onStreamReceiveListener;
    }


}
