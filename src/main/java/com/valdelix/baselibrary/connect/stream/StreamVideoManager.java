/*
 * Opens the video stream over USB, UDP or TCP, reassembles the received bytes into frames, and
 * feeds them through FrameCacheManager to a hardware decoder whose output goes to
 * OnUpdateFrameListener. connect and disconnect are synchronized and guarded by isConnect. connect
 * builds a fresh decoder and cache each time, and disconnect detaches them before closing.
 * Received data passes through onReceive, onNal and onFrame under the streamBuffer lock. A
 * VideoStreamHeartbeat fed by every frame triggers a disconnect and connect when frames stop
 * arriving.
 */
package com.valdelix.baselibrary.connect.stream;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.SocketConnection;
import com.valdelix.baselibrary.connect.buffer.StreamCircularBuffer;
import com.valdelix.baselibrary.connect.decode.NalUtils;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.decode.hard.DecodeHardManager;
import com.valdelix.baselibrary.connect.manager.StreamInfoManager;
import com.valdelix.baselibrary.connect.usb.MsgUsbConnection;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.connect.wifi.StreamTcpConnection;
import com.valdelix.baselibrary.connect.wifi.StreamUdpConnection;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;

import java.io.ByteArrayOutputStream;
import java.util.EnumSet;

/**
 * 视频流管理：按设备选 TCP 或 UDP 视频流连接（USB 链路时视频在 USB 连接上），切帧、缓存、解码，解码后的帧交给 OnUpdateFrameListener。
 * 视频流端口来自系统属性 drone.streamTcpPort / drone.streamUdpPort，地址为 BaseApplication.hostIp。
 */
public class StreamVideoManager implements OnStreamReceiveListener {

    private static final int DEFAULT_TCP_STREAM_PORT = 8092;
    private static final int DEFAULT_UDP_STREAM_PORT = 8093;
    /**
     * 走 UDP 视频流的设备
     */
    private static final EnumSet<PlayInfo.DeviceType> UDP_DEVICES = EnumSet.of(
            PlayInfo.DeviceType.UDP_1080, PlayInfo.DeviceType.UDP_2K, PlayInfo.DeviceType.UDP_2K_30,
            PlayInfo.DeviceType.UDP_2_7K, PlayInfo.DeviceType.UDP_4K);

    private static StreamVideoManager mInstance;

    private SocketConnection streamConnection;
    /**
     * USB 链路时收视频的 USB 连接
     */
    private MsgUsbConnection usbStream;
    private final StreamCircularBuffer streamBuffer = new StreamCircularBuffer();
    /**
     * NALs of the frame being collected, up to and including its slice.
     */
    private final ByteArrayOutputStream pendingFrame = new ByteArrayOutputStream();
    private FrameCacheManager frameCacheManager;
    private DecodeHardManager decodeManager;
    /**
     * Created on the first connect and kept across reconnects.
     */
    private VideoStreamHeartbeat videoStreamHeartbeat;
    private OnUpdateFrameListener onUpdateFrameListener;
    /**
     * Changed only under this object's monitor in connect and disconnect; the heartbeat callback
     * reads it to decide whether to reconnect.
     */
    private boolean isConnect;
    /**
     * 拍照后等待关键帧：在它到达前丢掉其他帧
     */
    private volatile boolean isRequestIFrame;

    public static synchronized StreamVideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new StreamVideoManager();
        }
        return mInstance;
    }

    private StreamVideoManager() {
    }

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    public void setRequestIFrame(boolean requestIFrame) {
        isRequestIFrame = requestIFrame;
    }

    /**
     * 打开视频流（主线程调用）；已打开时不做任何事
     */
    public synchronized void connect() {
        // Further calls are ignored until disconnect clears the flag.
        if (isConnect) return;
        isConnect = true;
        BaseApplication application = BaseApplication.getInstance();
        application.setCacheFrameInfo();
        // 码流类型由本次连接的参数集决定
        PlayInfo.streamType = null;
        // Uses the same lock as onReceive, so leftover bytes or a half-collected frame from the
        // previous connection cannot mix into the new one.
        synchronized (streamBuffer) {
            streamBuffer.clear();
            pendingFrame.reset();
        }
        decodeManager = new DecodeHardManager(application.setDecodeType(), onFrameDecoded);
        frameCacheManager = new FrameCacheManager();
        // The cache consumer captures this local rather than the field, so it keeps feeding this
        // connection's decoder after disconnect nulls the field.
        DecodeHardManager decoder = decodeManager;
        frameCacheManager.start(frame -> decoder.decode(frame, PlayInfo.streamType));
        if (videoStreamHeartbeat == null) {
            // The watchdog's Handler needs this (main) thread's looper.
            videoStreamHeartbeat = new VideoStreamHeartbeat();
            videoStreamHeartbeat.setOnHeartbeatListener(onHeartbeatListener);
        }
        videoStreamHeartbeat.connecting();
        // The USB branch returns early and leaves streamConnection null; disconnect relies on that
        // null to close the USB stream instead.
        if (application.isUsbConnection()) {
            // 视频帧随 USB 数据一起来: 接收视频帧并发视频流心跳
            usbStream = application.getUsbConnection();
            UsbWriteCommands.changeHeart();
            usbStream.setOnStreamReceiveListener(this);
            usbStream.openVideoStream();
            LogManager.getInstance().addDisplayLog("打开视频流: USB");
            return;
        } else if (UDP_DEVICES.contains(PlayInfo.deviceType)) {
            // Integer.getInteger reads a JVM system property and falls back to 8093 when it is
            // missing or not a number.
            StreamUdpConnection udpConnection = new StreamUdpConnection(
                    Integer.getInteger("drone.streamUdpPort", DEFAULT_UDP_STREAM_PORT), this);
            // The address is the int form WifiManager reports, or 0 when no Wi-Fi info is
            // available.
            udpConnection.setLocalIpAddress(getWifiIpAddress(application));
            streamConnection = udpConnection;
        } else {
            StreamTcpConnection tcpConnection = new StreamTcpConnection(BaseApplication.hostIp,
                    Integer.getInteger("drone.streamTcpPort", DEFAULT_TCP_STREAM_PORT), this);
            tcpConnection.changeHeartbeatData();
            streamConnection = tcpConnection;
        }
        streamConnection.connect();
        LogManager.getInstance().addDisplayLog("打开视频流: " + streamConnection.getClass().getSimpleName());
    }

    /**
     * 关闭视频流；未打开时不做任何事
     */
    public void disconnect() {
        SocketConnection connection;
        MsgUsbConnection usb;
        FrameCacheManager cacheManager;
        DecodeHardManager decoder;
        // The fields are taken and cleared under the lock and closed outside it, so a slow close
        // does not hold the monitor. A repeated disconnect sees isConnect false and returns.
        synchronized (this) {
            if (!isConnect) return;
            isConnect = false;
            connection = streamConnection;
            usb = usbStream;
            cacheManager = frameCacheManager;
            decoder = decodeManager;
            streamConnection = null;
            usbStream = null;
            frameCacheManager = null;
            decodeManager = null;
        }
        if (connection != null) {
            connection.disconnect();
        } else {
            usb.closeVideoStream();
            usb.setOnStreamReceiveListener(null);
        }
        // The cache is stopped before the decoder it feeds is released.
        cacheManager.stop();
        decoder.release();
        LogManager.getInstance().addDisplayLog("关闭视频流");
    }

    private static int getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns 0 when there is no WifiManager or no connection info.
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return 0;
        }
        return wifiManager.getConnectionInfo().getIpAddress();
    }

    /**
     * 视频流连接的读线程
     */
    @Override
    public void onReceive(byte[] data, int length) {
        // Copies only the first length bytes, so the buffer holds its own array rather than the
        // caller's read buffer.
        byte[] chunk = new byte[length];
        System.arraycopy(data, 0, chunk, 0, length);
        synchronized (streamBuffer) {
            streamBuffer.write(chunk);
            byte[] nal;
            // Every NAL that parseNextNal can return is handled before the lock is released.
            while ((nal = streamBuffer.parseNextNal()) != null) {
                onNal(nal);
            }
        }
    }

    private void onNal(byte[] nal) {
        if (PlayInfo.streamType == null) {
            // 第一个参数集之前的数据无法解码
            PlayInfo.streamType = NalUtils.streamTypeOf(nal);
            // A NAL that yields no stream type is dropped, and detection is tried again on the
            // next one.
            if (PlayInfo.streamType == null) return;
        }
        // NALs pile up until a slice NAL closes the frame. For SPS, PPS, then an IDR slice, all
        // three become one frame, and a following slice alone becomes the next frame.
        pendingFrame.write(nal, 0, nal.length);
        if (NalUtils.isSlice(nal, PlayInfo.streamType)) {
            byte[] frame = pendingFrame.toByteArray();
            pendingFrame.reset();
            onFrame(frame);
        }
    }

    private void onFrame(byte[] frame) {
        // Each frame counts as a heartbeat, so a reconnect follows from a lack of frames, not a
        // lack of bytes.
        if (videoStreamHeartbeat != null) videoStreamHeartbeat.heartbeat();
        StreamInfoManager.getInstance().addFrame(frame.length);
        // 裸流录制
        VideoManager.getInstance().commitVideoStream(frame, 0, frame.length);
        // Statistics and recording above still see every frame; only decoding skips frames until a
        // key frame clears the request.
        if (isRequestIFrame) {
            if (!NalUtils.isKeyFrame(frame, PlayInfo.streamType)) return;
            isRequestIFrame = false;
        }
        // Read once into a local because disconnect may null the field from another thread.
        FrameCacheManager cacheManager = frameCacheManager;
        if (cacheManager != null) cacheManager.put(frame);
    }

    /**
     * Reads the listener field on each decoded frame, so a later setOnUpdateFrameListener takes
     * effect without reconnecting. This one object is handed to every new decoder.
     */
    private final OnUpdateFrameListener onFrameDecoded = (width, height, bytes) -> {
        OnUpdateFrameListener listener = onUpdateFrameListener;
        if (listener != null) listener.onUpdateFrame(width, height, bytes);
    };

    private final OnHeartbeatListener onHeartbeatListener = new OnHeartbeatListener() {
        @Override
        public void onCommunicationSuccess() {
        }

        @Override
        public void onCommunicationLost() {
            // 视频流超时无数据：重新打开
            if (isConnect) {
                // Runs only while connected, so a timeout after an explicit disconnect does not
                // reopen the stream. Running disconnect then connect gives a fresh decoder, cache
                // and connection.
                disconnect();
                connect();
            }
        }

        @Override
        public void onCommunicationRestore() {
        }
    };
}
