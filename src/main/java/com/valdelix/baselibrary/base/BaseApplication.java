/*
 * Application root that owns the control link to the aircraft. onCreate reads the host and ports,
 * creates a device watchdog and the TCP and UDP connections, and opens them. It optionally
 * registers a USB connection and reopens the Wi-Fi links when the phone's network comes back.
 * Every connection reports data through onHandleDataListener, which moves it to the main thread,
 * records which link the device spoke over, feeds the watchdog and dispatches by connection type.
 * When the watchdog first finds the device, or finds it again, initDeviceConfig requests device
 * info and sets the frame cache.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.SocketConnection;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.manager.NetworkManager;
import com.valdelix.baselibrary.connect.usb.MsgUsbConnection;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.connect.wifi.MsgTcpConnection;
import com.valdelix.baselibrary.connect.wifi.MsgTcpHeartbeat;
import com.valdelix.baselibrary.connect.wifi.MsgUdpConnection;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.ExternalStorage;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * 应用基类: 保存路径, 以及与飞机的控制连接(TCP/UDP, 心跳与看门狗)。
 * 飞机地址与端口来自系统属性 drone.host / drone.tcpPort / drone.udpPort。
 */
public class BaseApplication extends Application {

    /**
     * Used when the drone.* system properties are not set.
     */
    private static final String DEFAULT_HOST = "192.168.0.1";
    private static final int DEFAULT_TCP_PORT = 8090;
    private static final int DEFAULT_UDP_PORT = 8080;
    /**
     * 图传模块信息, UDP: 请求 {11}; 回复 {11, 类型, id, n, 固件版本(n 字节 ASCII)},
     * 类型 = PlayInfo.DeviceType 的序号, id 0..255
     */
    static final byte DEVICE_INFO = 11;

    /**
     * Folder where files such as panoramas are saved; initMainSaveFilePath sets it to a DCIM
     * subfolder.
     */
    public static String SAVE_PATH;
    /**
     * 飞机地址
     */
    public static String hostIp = DEFAULT_HOST;
    /**
     * Overwritten in onCreate from system properties, so code that reads these before onCreate
     * sees the defaults.
     */
    public static int TCP_PORT = DEFAULT_TCP_PORT;
    public static int UDP_PORT = DEFAULT_UDP_PORT;
    /**
     * TF卡剩余/总空间
     */
    public static long TF_CARD_REMAIN_SPACE;
    public static long TF_CARD_TOTAL_SPACE;

    /**
     * Assigned first in onCreate, so getInstance returns null only before the application has been
     * created.
     */
    private static BaseApplication instance;

    protected AnalysisListener analysisListener;
    /**
     * 当前设备的连接方式, 由收到数据的连接决定
     */
    protected ExternalDevType externalDevType = ExternalDevType.WIFI;
    /**
     * USB连接(插入USB设备时设置)
     */
    protected MsgUsbConnection usbConnection;

    private Handler mainHandler;
    private MsgTcpConnection msgTcpConnection;
    private MsgUdpConnection msgUdpConnection;
    /**
     * Resolved from hostIp on each openWifiLink. If resolution fails, the previous value is kept,
     * which is null if it never succeeded, and sendUdp then skips default UDP writes.
     */
    private InetAddress hostAddress;
    /**
     * 设备看门狗: 任一连接收到数据即喂狗, 超时则认为设备断开
     */
    private MsgTcpHeartbeat deviceHeartbeat;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // Must exist before any connection is opened, because every received packet is posted
        // through it.
        mainHandler = new Handler(Looper.getMainLooper());
        ExternalStorage.initMainSaveFilePath(this);
        // Integer.getInteger falls back to the default when the property is missing or is not a
        // number.
        hostIp = System.getProperty("drone.host", DEFAULT_HOST);
        TCP_PORT = Integer.getInteger("drone.tcpPort", DEFAULT_TCP_PORT);
        UDP_PORT = Integer.getInteger("drone.udpPort", DEFAULT_UDP_PORT);
        deviceHeartbeat = new MsgTcpHeartbeat();
        deviceHeartbeat.setOnHeartbeatListener(deviceHeartbeatListener);
        msgTcpConnection = new MsgTcpConnection(onHandleDataListener, hostIp, TCP_PORT);
        msgUdpConnection = new MsgUdpConnection(onHandleDataListener);
        openWifiLink();
        if (ConfigureInfo.USB_TRANSPORT) {
            MsgUsbConnection usb = new MsgUsbConnection(onHandleDataListener, null);
            usb.register(this);
            usbConnection = usb;
        }
        // 手机重新连上Wi-Fi时重开连接
        NetworkManager.getInstance().init(this, () -> mainHandler.post(this::openWifiLink));
    }

    @Override
    public void onTerminate() {
        onExitApp();
        super.onTerminate();
    }

    /**
     * 打开TCP/UDP控制连接, 已连接的不受影响
     */
    private void openWifiLink() {
        // Returns early if called before onCreate has created the connections.
        if (msgTcpConnection == null || msgUdpConnection == null) {
            return;
        }
        try {
            hostAddress = InetAddress.getByName(hostIp);
        } catch (UnknownHostException e) {
            LogUtils.e("drone host: " + e.getMessage());
        }
        msgTcpConnection.connect();
        msgUdpConnection.connect();
        // 心跳一开始就发往飞机, 飞机由此知道回复的地址
        msgUdpConnection.setHost(hostAddress, UDP_PORT);
        msgUdpConnection.setLocalIpAddress(getWifiIpAddress());
        msgUdpConnection.startHeartbeat();
    }

    private int getWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // 0 means no address when the Wi-Fi service or its connection info is missing;
        // getIpAddress packs the IPv4 address into an int.
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return 0;
        }
        return wifiManager.getConnectionInfo().getIpAddress();
    }

    /**
     * 连接线程收到的数据转到主线程处理
     */
    protected final OnHandleDataListener onHandleDataListener = (connectionType, devType, data) ->
            mainHandler.post(() -> {
                // The latest sender decides externalDevType, which isUsbConnection and the write
                // methods use to choose between USB and the network.
                externalDevType = devType;
                // Fed before dispatch, so even packets that the handlers ignore keep the device
                // counted as online.
                deviceHeartbeat.heartbeat();
                if (connectionType == ConnectionType.TCP) {
                    onTcpReceiveData(data);
                } else {
                    onUdpReceiveData(data);
                }
            });

    private final OnHeartbeatListener deviceHeartbeatListener = new OnHeartbeatListener() {
        @Override
        public void onCommunicationSuccess() {
            LogUtils.i("发现设备: " + externalDevType);
            // 看门狗状态在回调返回后才变为正常, 所以延后执行
            mainHandler.post(() -> initDeviceConfig(externalDevType));
        }

        @Override
        public void onCommunicationLost() {
            LogUtils.i("设备断开");
        }

        @Override
        public void onCommunicationRestore() {
            LogUtils.i("设备恢复: " + externalDevType);
            // Recovery after a loss repeats the same device setup as the first discovery.
            mainHandler.post(() -> initDeviceConfig(externalDevType));
        }
    };

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    public void onTcpReceiveData(byte[] data) {
    }

    public void onUdpReceiveData(byte[] data) {
        // Only replies that start with DEVICE_INFO are handled here; other UDP messages are
        // ignored.
        if (data.length > 0 && data[0] == DEVICE_INFO) {
            parseDeviceInfo(data);
        }
    }

    /**
     * 图传模块信息回复写入 PlayInfo; 长度不符或类型未知时不改
     */
    static boolean parseDeviceInfo(byte[] data) {
        PlayInfo.DeviceType[] types = PlayInfo.DeviceType.values();
        // The reply must be exactly 4 bytes plus the version length held in byte 3, and the type
        // index must name a DeviceType. E.g. {11, t, 5, 3, 'a', 'b', 'c'} is 7 bytes and passes
        // the length check, while the same bytes with n = 4 are rejected. Masking with 0xFF keeps
        // values above 127 from turning negative.
        if (data.length < 4 || data.length != 4 + (data[3] & 0xFF) || (data[1] & 0xFF) >= types.length) {
            LogUtils.e("device info: bad reply, " + data.length + " bytes");
            return false;
        }
        PlayInfo.deviceType = types[data[1] & 0xFF];
        PlayInfo.deviceId = data[2] & 0xFF;
        PlayInfo.firmwareVer = new String(data, 4, data.length - 4, StandardCharsets.US_ASCII);
        return true;
    }

    public void writeTCPCmd(byte[] cmd) {
        // While the device last spoke over USB, commands go through UsbWriteCommands instead of
        // the TCP link.
        if (isUsbConnection()) {
            UsbWriteCommands.writeTCPCmd(cmd);
            return;
        }
        try {
            if (msgTcpConnection != null) {
                // Send errors are caught and logged, not passed on to the caller.
                msgTcpConnection.sendMessageQueue(cmd);
            }
        } catch (Exception e) {
            LogUtils.e("writeTCPCmd: " + e.getMessage());
        }
    }

    public void writeUDPCmd(byte[] cmd) {
        if (isUsbConnection()) {
            UsbWriteCommands.writeUDPCmd(cmd);
            return;
        }
        sendUdp(cmd, hostAddress, UDP_PORT);
    }

    /**
     * Sends to an explicit address whatever the USB state; an ip that cannot be resolved is logged
     * and nothing is sent.
     */
    public void writeUDPCmd(String ip, int port, byte[] cmd) {
        try {
            sendUdp(cmd, InetAddress.getByName(ip), port);
        } catch (UnknownHostException e) {
            LogUtils.e("writeUDPCmd: " + e.getMessage());
        }
    }

    private void sendUdp(byte[] cmd, InetAddress address, int port) {
        try {
            // With a null address, e.g. before the host has ever resolved, the command is dropped
            // without a log entry.
            if (msgUdpConnection != null && address != null) {
                msgUdpConnection.sendMessage(cmd, address, port);
            }
        } catch (Exception e) {
            LogUtils.e("writeUDPCmd: " + e.getMessage());
        }
    }

    public void sendUsbMessage(byte[] data) {
        try {
            if (usbConnection != null) {
                usbConnection.sendMessageQueue(data);
            }
        } catch (Exception e) {
            LogUtils.e("sendUsbMessage: " + e.getMessage());
        }
    }

    public MsgUsbConnection getUsbConnection() {
        return usbConnection;
    }

    public boolean isUsbConnection() {
        return externalDevType == ExternalDevType.USB;
    }

    /**
     * 设备是否在线(看门狗时间内收到过数据)
     */
    public boolean hasDevice() {
        // False before onCreate has created the watchdog.
        return deviceHeartbeat != null && deviceHeartbeat.isConnectionAlive();
    }

    /**
     * @return true 硬解码, false 软解码
     */
    public boolean setDecodeType() {
        // Always true here; VideoPlayFilterActivity passes this value to DecodeHardManager.
        return true;
    }

    /**
     * 按帧率设置视频帧缓存
     */
    public void setCacheFrameInfo() {
        FrameCacheManager.CACHE_FRAME_SIZE = 3;
        // Frame interval in microseconds from the frame rate, e.g. 30 fps gives 33333;
        // PlayInfo.frameRate must be non-zero for this division.
        FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
    }

    /**
     * 发现设备后调用(主线程)
     */
    protected void initDeviceConfig(ExternalDevType externalDevType) {
        LogUtils.i("initDeviceConfig " + externalDevType);
        // 问图传模块的类型、id与固件版本(视频流按类型选TCP/UDP), 回复见 onUdpReceiveData
        writeUDPCmd(new byte[]{DEVICE_INFO});
        setCacheFrameInfo();
    }

    /**
     * 退出应用: 关闭所有连接
     */
    protected void onExitApp() {
        // Stops the heartbeat before the UDP link is disconnected, then closes TCP and USB.
        // Pending main-thread posts are removed, so no received data is handled after exit.
        if (msgUdpConnection != null) {
            msgUdpConnection.closeHeartbeat();
            msgUdpConnection.disconnect();
        }
        if (msgTcpConnection != null) {
            msgTcpConnection.disconnect();
        }
        if (usbConnection != null) {
            usbConnection.disconnect();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 默认保存路径: DCIM/应用名
     */
    public void initMainSaveFilePath() {
        // The folder is named after the app label under the public DCIM directory; a failed mkdirs
        // is only logged, and SAVE_PATH is set either way.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getAppName());
        if (!file.exists() && !file.mkdirs()) {
            LogUtils.e("SAVE_PATH 创建失败 " + file);
        }
        SAVE_PATH = file.getAbsolutePath();
    }

    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public int onGetPhotoOrder() {
        return nextOrder("photo_order");
    }

    public int onGetVideoOrder() {
        return nextOrder("video_order");
    }

    /**
     * 文件序号, 每次加一并保存
     */
    private synchronized int nextOrder(String key) {
        // Each key keeps its own counter in the file_order preferences, e.g. a stored 41 returns
        // and saves 42. apply writes in the background, and the synchronized method stops
        // concurrent callers in this process from getting the same number.
        SharedPreferences sp = getSharedPreferences("file_order", MODE_PRIVATE);
        int order = sp.getInt(key, 0) + 1;
        sp.edit().putInt(key, order).apply();
        return order;
    }
}
