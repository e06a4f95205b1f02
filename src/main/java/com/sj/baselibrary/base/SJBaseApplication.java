/*
 * Application subclass that keeps the state of the connected drone link in public static fields,
 * parses incoming TCP and UDP frames, and builds outgoing command frames. onCreate sets
 * ConfigureInfo flags, starts helpers, then restores the drone type and user from preferences.
 * onTcpReceiveData picks a protocol branch from the buffer contents, records it in protocol, polls
 * for drone info with a rate limit, splits the buffer into frames and passes frames that pass
 * their check to AnalysisUtils with analysisListener. The static command methods all go through
 * getInstance(), so they need onCreate to have run first. setCacheFrameInfo tunes
 * FrameCacheManager from the stored resolution and device type.
 */
package com.sj.baselibrary.base;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import com.photoalbum.entity.Setting;
import com.sj.baselibrary.hisi.HisiDataObserver;
import com.sj.baselibrary.live.kwai.KwaiManager;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.music.MusicUtils;
import com.sj.baselibrary.remote.model.UserBean;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.SJBinUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.UserSPUtils;
import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.sj.baselibrary.hisi.SendDataManager;
import com.valdelix.baselibrary.log.RCLogUtils;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.mode.SJHySettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import java.util.Locale;

public class SJBaseApplication extends BaseApplication {
    /**
     * Read only by setCacheFrameInfo; while false, neither resolution-specific branch there can
     * run.
     */
    public static boolean supportResolutionChange = false;//是否支持下传动态分辨率。
    public static String sjDroneID;
    public static String sjDroneInfo;
    public static int showFirmwareVersion = 0;//显示的固件版本
    public static String sjDroneVersion;
    public static String hyDroneID;
    public static String hyDroneInfo;
    public static String hyDroneVersion;
    public static String hyRcName;
    public static String hyRcVersion;
    public static String SENSOR = "";//图传sensor类型
    /**
     * Three states: null means not yet known. isSupportRelay treats null the same as false.
     */
    public static Boolean supportRelay = null;
    public static String relayFirmwareVersion;
    public static String relayVersion;
    /**
     * The default 9 holds only until onCreate replaces it with the stored value from
     * SettingSPUtils.
     */
    public static int DRONE_TYPE = 9;//飞机型号
    public static String lgDroneType = "";
    public static boolean supportLockFunction = false;//蓝飞支持锁机操作。
    /**
     * Rewritten by onTcpReceiveData each time a frame is recognised. setPTZData reads it to choose
     * between the 0x68 frame layout and the 0x5A 0x55 layout.
     */
    public static ProtocolEnum protocol = ProtocolEnum.HACK_FLY;

    /**
     * Bounds for the trim fields below; 0 to 255 fits one byte, which is how setPTZTrim sends
     * them.
     */
    public static final int PTZ_MAX_TRIM = 255;
    public static final int PTZ_MIN_TRIM = 0;
    public static String ptzVersion;
    /**
     * 128 is the midpoint of 0..255. resetPTZ restores it, and setPTZTrim sends it through a byte
     * cast, so 128 goes out as bit pattern 0x80.
     */
    public static int PTZ_PITCH_TRIM = 128;//镜像前后配平值
    public static int PTZ_ROLL_TRIM = 128;//镜像左右配平值
    public static int PTZ_TRIM_VALUE = 5;//镜像步进值

    public static String wifiPassword;
    public static int BRIGHTNESS_WITH_VALUE = 128;
    public static int CONTRAST_WITH_VALUE = 128;
    public static int SATURATION_WITH_VALUE = 128;

    /**
     * Both statics are null until onCreate runs, so getInstance() and getContext() return null
     * before then.
     */
    public static Context mContext;
    public static SJBaseApplication instance;
    /**
     * One counter is shared by the SJ and HackFly branches of onTcpReceiveData, so requests from
     * both branches count toward each limit. Nothing shown resets it.
     */
    private int getDroneVersionCount = 0;
    private long lastGetDroneVersionTime = 0L;

    private UserBean userBean;

    @Override
    public void onCreate() {
        instance = this;
        mContext = this;
        // These flags are set before super.onCreate(), so they are already in place while the base
        // class starts up.
        ConfigureInfo.LOG_SHOW_DELETE_ALL = false;
        ConfigureInfo.LOG_SHOW_PASSWORD = true;
        ConfigureInfo.USB_TRANSPORT = true;
        super.onCreate();
        AppUtils.init(this);
        // Log output is turned on only when AppUtils reports a debug build.
        LogUtils.setShowLog(AppUtils.isDebug());
        MusicUtils.initMusicFile(this);  //解压音乐文件
        KwaiManager.getInstance().init(this);
        ConfigureInfo.IMAGE_SAVE_TYPE = RemoteImageHelper.SaveType.LOCAL_REMOTE;
        DRONE_TYPE = SettingSPUtils.getInstance().getDroneType();
        UserSPUtils spUtils = new UserSPUtils();
        // Loads the saved user once at startup; getUserBean returns this copy later.
        userBean = spUtils.getUserBean();


    }

    @Override
    public void onTcpReceiveData(byte[] orig) {
        super.onTcpReceiveData(orig);
        // Only the SJ branch works on this hex text; the other branches read the raw bytes.
        String origHex = ObjectUtils.bytesToHexString(orig);
        if (origHex.startsWith("")) {
            protocol = ProtocolEnum.SJ;
            // Sends at most 20 info requests while sjDroneInfo is still empty, with at least 500
            // ms between them. Example: data arriving at 0, 300 and 600 ms triggers requests at 0
            // and 600 only.
            if (getDroneVersionCount < 20 && ObjectUtils.isEmpty(sjDroneInfo)) {
                long now = System.currentTimeMillis();
                if (now - lastGetDroneVersionTime > 500) {
                    SJBaseApplication.getSjDroneInfo();
                    lastGetDroneVersionTime = now;
                    getDroneVersionCount += 1;
                }
            }
            String body = origHex.substring(origHex.indexOf(""));
            // Drops the first 4 hex characters, which are two bytes, before splitting into frames.
            body = body.substring(4);
            String[] orig2 = body.split("");
            try {
                for (String aOrig2 : orig2) {
                    // Each piece gets its prefix back so its indices line up with a whole frame.
                    String startAim = "" + aOrig2;
                    // Hex characters 4..6 are the third byte, read as the payload length. The
                    // frame needs length*2+8 hex characters. Example: length 0x03 gives 14
                    // characters, which is 7 bytes.
                    int lengthint = Integer.parseInt(startAim.substring(4, 6), 16);
                    int minLenth = (lengthint) * 2 + 8;
                    // A piece too short for its declared length is logged with the whole buffer
                    // and skipped.
                    if (startAim.length() < minLenth) {
                        LogRecordUtils.addLog("" + startAim + "" + origHex);
                        continue;
                    }
                    // Cuts off any characters beyond the declared frame length before converting
                    // back to bytes.
                    String aim = startAim.substring(0, minLenth);
                    byte[] sjOrig = ObjectUtils.hexStringToByte(aim);
                    // Only frames that pass sjCheck reach the listener.
                    if (AnalysisUtils.sjCheck(sjOrig)) {
                        AnalysisUtils.sjrc(analysisListener, sjOrig);
                        LogRecordUtils.addLog("" + ObjectUtils.bytesToHexString(orig));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (orig[0] == (byte) 0x58 && orig.length >= 5) {
            SJBinUtils.addLog(orig);
            RCLogUtils.addLog(orig);
            protocol = ProtocolEnum.HACK_FLY;
            // The limit here is 8, but the count is shared with the SJ branch. There is no check
            // on hyDroneInfo, so requests continue until the count is reached.
            if (getDroneVersionCount < 8) {
                long now = System.currentTimeMillis();
                if (now - lastGetDroneVersionTime > 500) {
                    SJBaseApplication.getHyDroneInfo();
                    lastGetDroneVersionTime = now;
                    getDroneVersionCount += 1;
                }
            }
            byte[] newOrig = orig;
            while (true) {
                // The third byte is the payload length, and the full frame is length + 4 bytes.
                // Example: newOrig[2] = 6 gives a 10-byte frame.
                int lengthint = ObjectUtils.toInt(newOrig[2]);
                // If the last frame is incomplete, the loop stops and those bytes are dropped.
                if ((newOrig.length) < lengthint + 4) {
                    break;
                }
                byte[] byte1 = new byte[lengthint + 4];
                System.arraycopy(newOrig, 0, byte1, 0, byte1.length);
                if (AnalysisUtils.hackFlyCheck(byte1)) {
                    AnalysisUtils.hackFly(analysisListener, byte1);
                } else {
                    LogRecordUtils.addLog("" + ObjectUtils.bytesToHexString(byte1));
                }
                // Fewer than 5 bytes left cannot hold another frame. Example: a 23-byte buffer
                // with lengths 6 and 9 yields frames of 10 and 13 bytes, leaving 0, so the loop
                // stops.
                if (newOrig.length - byte1.length < 5) {
                    break;
                }
                byte[] byte2 = new byte[newOrig.length - byte1.length];
                System.arraycopy(newOrig, byte1.length, byte2, 0, byte2.length);
                newOrig = byte2;
                // The next frame must also start with 0x58; otherwise the rest of the buffer is
                // ignored.
                if (!(newOrig[0] == (byte) 0x58 && newOrig.length >= 5)) {
                    break;
                }
            }
        } else if (orig.length >= 5 &&
                (byte) 0xff == orig[0] &&
                orig[1] == 0x53 &&
                orig[2] == 0x54) {
            AnalysisUtils.ptz(analysisListener, orig);
        }
    }

    @Override
    public void onUdpReceiveData(byte[] orig) {
        super.onUdpReceiveData(orig);
        // Hisi data goes to HisiDataObserver, and the same buffer is still checked for the PTZ
        // header afterward.
        if (HisiDataObserver.isHisiData(orig))
            HisiDataObserver.build(orig);
        if (orig.length >= 5 &&
                (byte) 0xff == orig[0] &&
                orig[1] == 0x53 &&
                orig[2] == 0x54) {
            AnalysisUtils.ptz(analysisListener, orig);
        }
    }


    @Override
    public void writeUDPCmd(byte[] orig) {
        // The base class sends the frame first. Only outgoing frames that start with 0x68 are also
        // written to the SJBinUtils log.
        super.writeUDPCmd(orig);
        if (orig != null && orig.length > 0
                && orig[0] == (byte) 0x68) {
            SJBinUtils.addLog(orig);
        }
    }

    @Override
    public void writeTCPCmd(byte[] orig) {
        super.writeTCPCmd(orig);
        if (orig != null && orig.length > 0
                && orig[0] == (byte) 0x68) {
            SJBinUtils.addLog(orig);
        }

    }

    @Override
    public boolean setDecodeType() {
        return false;
    }

    @Override
    public void setCacheFrameInfo() {
        super.setCacheFrameInfo();
        // Only the stored resolution codes 1 and 3 change anything here. Any other code leaves the
        // values that super.setCacheFrameInfo set.
        if (supportResolutionChange && PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280) {
            switch (SettingSPUtils.getInstance().getTFResolution()) {
                case 1: {
                    FrameCacheManager.CACHE_FRAME_SIZE = 4;
                    FrameCacheManager.FRAME_INTERVAL_TIME = 40000;
                    if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280) {
                        // For code 1, the 40000 interval can be replaced by 42426, depending on a
                        // firmware version string comparison.
                        if (isSupportRelay() && PlayInfo.firmwareVer.compareTo("") < 0) {
                            FrameCacheManager.FRAME_INTERVAL_TIME = 42426;
                        } else if (!isSupportRelay() && PlayInfo.firmwareVer.compareTo("") < 0) {
                            FrameCacheManager.FRAME_INTERVAL_TIME = 42426;
                        }
                    }
                    break;
                }
                case 3: {
                    FrameCacheManager.CACHE_FRAME_SIZE = 2;
                    FrameCacheManager.FRAME_INTERVAL_TIME = 66666;
                    break;
                }
            }
        } else if (supportResolutionChange && PlayInfo.deviceId == 52) {
            switch (SettingSPUtils.getInstance().getTFResolution()) {
                case 1: {
                    FrameCacheManager.CACHE_FRAME_SIZE = 4;
                    FrameCacheManager.FRAME_INTERVAL_TIME = 33333;
                    break;
                }
                case 3: {
                    FrameCacheManager.CACHE_FRAME_SIZE = 2;
                    FrameCacheManager.FRAME_INTERVAL_TIME = 50000;
                    break;
                }
            }
        } else if (isHisi()) {
            FrameCacheManager.CACHE_FRAME_SIZE = 8;
            FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
        }

        // Records whichever cache size and interval were finally chosen.
        LogRecordUtils.addLog(String.format("",
                FrameCacheManager.CACHE_FRAME_SIZE, FrameCacheManager.FRAME_INTERVAL_TIME));
    }

    /**
     * 是否是海思
     */
    public static boolean isHisi() {
        return PlayInfo.isHisi();
    }

    @Override
    protected void initDeviceConfig(ExternalDevType externalDevType) {
        super.initDeviceConfig(externalDevType);
        Locale locale = null;
        // On API 24 and above, the first entry of LocaleList is the user's top-preferred locale.
        // Older releases fall back to the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        Setting.getInstance()
                .locale(locale) // 如果不想跟随系统就打开这行代码设置 (默认跟随系统)
                .showRemoteAlbum(true)  // 显示云相册
                .mp4(VideoPlayFilterActivity.class);

        // The binary logger starts only when a device is already present. onExitApp releases it.
        if (hasDevice())
            SJBinUtils.init(this);
    }

    /**
     * Public entry point for the protected exit hook.
     */
    public void exitApp() {
        onExitApp();
    }

    @Override
    protected void onExitApp() {
        // Releases the logger and closes SendDataManager before the base class does its own
        // cleanup.
        SJBinUtils.release();
        SendDataManager.getInstance().closeService();
        super.onExitApp();
    }

    public boolean isConnected() {
        // Logs the device type, id and presence before returning the same presence flag.
        LogRecordUtils.addLog("" + PlayInfo.deviceType + "" + PlayInfo.deviceId + "" + hasDevice());
        return hasDevice();
    }

    /**
     * 发送云台控制数据
     */
    public static void setPTZData(int key) {
        // The cast keeps only the low 8 bits of key. The frame is sent over TCP.
        byte[] bytes = null;
        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            bytes = new byte[]{(byte) 0x68,
                    (byte) 0x07,
                    (byte) 1,
                    (byte) key,
                    0
            };
            // 校验不含帧头
            for (int x = 1; x < bytes.length - 1; x++) {
                // The last byte is the XOR of indices 1..3. Example: key 2 gives 0x07^0x01^0x02 =
                // 0x04.
                bytes[bytes.length - 1] ^= bytes[x];
            }
        } else {
            bytes = new byte[]{(byte) 0x5A,
                    (byte) 0x55,
                    (byte) 0x02,
                    (byte) 0x0e,
                    (byte) key,
                    0};
            // 校验不含帧头
            for (int x = 2; x < bytes.length - 1; x++) {
                // Here the XOR covers indices 2..4, skipping the two-byte header. Example: key 2
                // gives 0x02^0x0E^0x02 = 0x0E.
                bytes[bytes.length - 1] ^= bytes[x];
            }
        }
        getInstance().writeTCPCmd(bytes);
    }

    /**
     * 获取PTZ数据发送状态
     */
    public static void getPTZReadyStats() {
        byte[] bytes = new byte[]{
        };
        getInstance().writeUDPCmd(bytes);
    }

    /**
     * 设置镜像配平值
     */
    public static void setPTZTrim() {
        // Sends the current roll and pitch trims, in that order, over UDP. This frame has no
        // checksum byte.
        byte[] key = new byte[]{(byte) 0xFF,
                (byte) 0x53,
                (byte) 0x54,
                (byte) 0x10,
                (byte) PTZ_ROLL_TRIM,
                (byte) PTZ_PITCH_TRIM,
        };
        getInstance().writeUDPCmd(key);
    }

    /**
     * 设置方向配平值
     */
    public static void setPTZYawTrim(int yaw) {
        byte[] key = new byte[]{
        };
        getInstance().writeUDPCmd(key);

        LogUtils.i("", yaw);
    }

    /**
     * 开始AHRS陀螺仪校准
     */
    public static void startDisCalibration() {
        byte[] key = new byte[]{
        };
        getInstance().writeUDPCmd(key);
    }


    /**
     * 开启镜像防抖动
     */
    public static void openPTZShakeProof() {
        byte[] key = new byte[]{
        };
        getInstance().writeUDPCmd(key);
    }

    /**
     * 关闭镜像防抖动
     */
    public static void closePTZShakeProof() {
        byte[] key = new byte[]{
        };
        getInstance().writeUDPCmd(key);
    }

    /**
     * 重置云镜-发送重置指令给镜像
     */
    public static void resetPTZ() {
        byte[] key = new byte[]{
        };
        getInstance().writeUDPCmd(key);
        // The trims are reset locally only after the reset frame has been sent, so the next
        // setPTZTrim sends 128/128.
        PTZ_PITCH_TRIM = 128;
        PTZ_ROLL_TRIM = 128;
    }

    /**
     * setOnOff
     */
    public static void setPTZOnOff(boolean isOn) {
        byte[] key = new byte[]{};
        getInstance().writeUDPCmd(key);
    }

    /**
     * 获取PTZ角度数据
     */
    public static void getPTZAngle() {
        byte[] bytes = new byte[]{
        };
        getInstance().writeUDPCmd(bytes);
    }

    /**
     * Sends the stored distance, fly altitude and return altitude limits as a 0x68 frame over UDP.
     */
    public static void getHyDroneInfo() {
        byte[] bytes = new byte[]{
                (byte) 0x68,
                (byte) 0x1A,
                (byte) 0x06,
                0,
                0,
                0,
                0,
                0,
                0,
                0};
        int distance = SettingSPUtils.getInstance().getDistance();
        int flyAltitude = SettingSPUtils.getInstance().getFlyAltitude();
        int returnAltitude = SettingSPUtils.getInstance().getReturnAltitude();
        SJHySettingBean hySettingBean = new SJHySettingBean();
        // Narrowing casts to short: stored values above 32767 wrap around.
        hySettingBean.Limhigh = (short) flyAltitude;
        hySettingBean.Limdistance = (short) distance;
        hySettingBean.Gohomehigh = (short) returnAltitude;

        byte[] changeBytes = LGDataUtils.convertSJHySetInfo(hySettingBean);
        // The converted block is copied from index 3 and must fit within the 10-byte frame, or
        // arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(changeBytes, 0, bytes, 3, changeBytes.length);

        // 校验不含帧头
        for (int x = 1; x < bytes.length - 1; x++) {
            // Checksum is the XOR of indices 1..8, computed into the last byte and skipping the
            // 0x68 header.
            bytes[bytes.length - 1] ^= bytes[x];
        }
        getInstance().writeUDPCmd(bytes);
    }

    /**
     * 获取PTZ Debug端口是否支持中继功能。
     */
    public static void getSupportRelay() {
        getInstance().writeUDPCmd(new byte[]{});
    }

    /**
     * 开始ACC校准
     */
    public static void startACCCalibration() {
        getInstance().writeUDPCmd(new byte[]{});
    }

    /**
     * 获取PTZ更新状态
     */
    public static void getPTZVersion() {
        byte[] bytes = new byte[]{
        };
        getInstance().writeUDPCmd(bytes);
    }

    /**
     * 获取PTZ标定状态
     */
    public static void getPTZStatus() {
        getInstance().writeUDPCmd(new byte[]{});
    }

    /**
     * 修复老版本蓝飞遥控通讯协议问题
     */
    public static void fixedHackFly() {
        getInstance().writeUDPCmd(new byte[]{});
    }

    /**
     * 获取中继FW版本
     */
    public static void getRelayVersion() {
        byte[] bytes = new byte[]{
        };
        // Goes over USB when the link is USB; otherwise it is sent by UDP to the explicit port
        // 8086.
        if (getInstance().isUsbConnection())
            UsbWriteCommands.writeUDPCmd(bytes);
        else
            getInstance().writeUDPCmd("", 8086, bytes);
    }

    /**
     * 设置图传分辨率
     *
     * @param resolution 图传分辨率
     */
    public static void setTFResolution(int resolution) {
        byte[] bytes = new byte[]{
        };
        getInstance().writeUDPCmd(bytes);
    }

    /**
     * 获取图传分辨率
     */
    public static void getTFResolution() {
        getInstance().writeUDPCmd(new byte[]{});
    }

    /**
     * 获取Wifi密码
     */
    public static void getWifiPassword() {
        getInstance().writeUDPCmd(new byte[]{});
    }

    /**
     * 设置Wifi密码
     *
     * @param password wifi密码
     */
    public static void setWifiPassword(String password) {
        // getBytes uses the platform default charset, which is UTF-8 on Android. A null password
        // throws NullPointerException.
        byte[] src = password.getBytes();
        // Five header bytes followed by the raw password. There is no length field or checksum, so
        // the packet size carries the password length.
        byte[] bytes = new byte[src.length + 5];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 'S';
        bytes[2] = (byte) 'T';
        bytes[3] = (byte) 0x22;
        bytes[4] = (byte) 0x01;
        System.arraycopy(src, 0, bytes, 5, src.length);
        getInstance().writeUDPCmd(bytes);
    }

    /**
     * 飞机是否支持下传中继FW指令。
     */
    public static boolean isSupportRelay() {
        // Unboxing is guarded, so the unknown (null) state reads as false.
        return supportRelay != null && supportRelay;
    }

    /**
     * Like the three checks below, this is false while hyDroneInfo is null. Otherwise it tests
     * whether hyDroneInfo contains a marker substring.
     */
    public static boolean isF22() {
        return hyDroneInfo != null && hyDroneInfo.contains("");
    }

    public static boolean isSupportObstacleAvoidance() {
        return hyDroneInfo != null && hyDroneInfo.contains("");
    }

    public static boolean isF5003() {
        return hyDroneInfo != null && hyDroneInfo.contains("");
    }

    public static boolean isF5009() {
        return hyDroneInfo != null && hyDroneInfo.contains("");
    }

    /**
     * Requests SJ drone info over UDP. onTcpReceiveData calls it while sjDroneInfo is empty.
     */
    public static void getSjDroneInfo() {
        byte[] bytes = new byte[]{
                (byte) 0x5A,
                (byte) 0x55,
                (byte) 0x02,
                (byte) 0x04,
                (byte) 0x01,
                (byte) 0x07,
                0};
        // XOR of indices 2..5: 0x02^0x04^0x01^0x07 = 0x00, so the fixed checksum is always 0.
        for (int x = 2; x < bytes.length - 1; x++) {
            bytes[bytes.length - 1] ^= bytes[x];
        }
        getInstance().writeUDPCmd(bytes);
    }

    public UserBean getUserBean() {
        return userBean;
    }

    /**
     * Only replaces the in-memory reference. Nothing in this method writes the user back to
     * UserSPUtils.
     */
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    /**
     * Returns null until onCreate has assigned instance, so every static command method depends on
     * startup having finished.
     */
    public static SJBaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return mContext;
    }

}
