/*
 * Parses incoming byte frames from three device protocols and passes each one on according to a
 * command byte at a fixed offset. Depending on the command, a parser forwards a payload slice to
 * the AnalysisListener under one of the NOTIFY_TYPE codes declared at the end, or posts an
 * EventBus EventMessage. Other commands write device state, such as versions and feature flags,
 * into static fields of SJBaseApplication. Two XOR checksum helpers check frames over different
 * byte ranges; the parsers here do not call them. All methods are static and keep no state of
 * their own.
 */
package com.sj.baselibrary.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.mode.SJHyGetSettingBean;
import com.valdelix.macrochip.mode.SJHyUUIDBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AnalysisUtils {
    /**
     * The XOR of every byte from index 2 up to the second-to-last must equal the last byte.
     * Example: {x, y, 0x01, 0x02, 0x03} gives 0x01^0x02 = 0x03, so it passes. For arrays of length
     * 1 to 3 the loop covers nothing, so the last byte must be 0. Bytes are sign-extended into the
     * int, but the cast back to byte keeps only the low 8 bits, so this is a plain byte XOR.
     */
    public static boolean sjCheck(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        int check = 0;
        for (int i = 2; i < data.length - 1; i++) {
            check = check ^ data[i];
        }
        return (byte) check == data[data.length - 1];
    }

    /**
     * Same rule as sjCheck, but the XOR starts at index 1 and so covers one more header byte.
     * Example: {h, 0x05, 0x03, 0x06} passes because 0x05^0x03 = 0x06.
     */
    public static boolean hackFlyCheck(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        int check = 0;
        for (int i = 1; i < data.length - 1; i++) {
            check = check ^ data[i];
        }
        return (byte) check == data[data.length - 1];
    }

    /**
     * Dispatches on the command byte at index 3; most cases read a single parameter byte at index
     * 4. Frames shorter than 5 bytes are ignored, which guarantees that index 4 exists. Cases that
     * read index 5 or beyond check the length themselves. A null listener is accepted, and the
     * cases that only notify the listener then do nothing.
     */
    public static void ptz(AnalysisListener listener, byte[] received) {
        if (received.length < 5) {
            return;
        }
        switch (received[3]) {
            case (byte) 0x15://位置
                if (listener != null && received.length > 5) {
                    // Only the byte at index 5 is forwarded, wrapped in a one-byte array.
                    listener.data(NOTIFY_TYPE_UPDATE_PTZ_ANGLE, new byte[]{received[5]});
                }
                break;
            case (byte) 0x11:
                EventBus.getDefault().post(new EventMessage(101));
                break;
            case (byte) 0x12://云台重启
                Toast.makeText(AppUtils.getApplicationContext(), R.string.reset_successful, Toast.LENGTH_SHORT).show();
                break;
            case (byte) 0x06://是否支持中继
                // Relay support needs at least 6 bytes with both index 4 and index 5 equal to
                // 0x01; any other reply sets it to false.
                SJBaseApplication.supportRelay = (received.length >= 6 && received[4] == 0x01 && received[5] == 0x01);
                LogRecordUtils.addLog("是否支持中继：" + SJBaseApplication.isSupportRelay());
                if (SJBaseApplication.isSupportRelay()) {
                    SJBaseApplication.getRelayVersion();
                }
                if (SJBaseApplication.isSupportRelay()) {//支持中继，最低版本要求4.0.8
                    // && binds tighter than ||, so deviceId 52 enables resolution change on its
                    // own, whatever the type and firmware. The firmware check is a plain string
                    // comparison: "V4.1.0" ranks above "V4.0.8" because '1' > '0' at the first
                    // difference.
                    SJBaseApplication.supportResolutionChange = PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280 && !TextUtils.isEmpty(PlayInfo.firmwareVer) && PlayInfo.firmwareVer.compareTo("V4.0.8") >= 0 || PlayInfo.deviceId == 52;
                } else {//不支持中继，最低版本要求3.9.0
                    // Same rule with the lower threshold: "V3.9.0" and later pass, while "V3.8.9"
                    // does not.
                    SJBaseApplication.supportResolutionChange = PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280 && !TextUtils.isEmpty(PlayInfo.firmwareVer) && PlayInfo.firmwareVer.compareTo("V3.9.0") >= 0 || PlayInfo.deviceId == 52;
                }
                break;
            case (byte) 0x40:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_REMOTE_CONTROL_NUM, new byte[]{received[4]});
                }
                break;
            case (byte) 0x0F:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_DIS_CALIBRATION_STATS, new byte[]{received[4]});
                }
                break;
            case (byte) 0x43://切换是否支持上传
                // The whole frame is passed on, not just the parameter byte.
                PtzUpdateManager.getInstance().changeUpload(received);
                break;
            case (byte) 0x24:
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_CLOSE_FIX_HACK, new byte[]{received[4]});
                }
                break;
            case (byte) 0x22:
                //WiFi密码返回
                int sjWifiPwdLen = received.length - 5;
                byte[] sjWifiPwdBuf = new byte[sjWifiPwdLen];
                System.arraycopy(received, 5, sjWifiPwdBuf, 0, sjWifiPwdLen);
                LogUtils.print("0x22", String.valueOf(sjWifiPwdLen));
                LogRecordUtils.addLog("0x22 length=" + sjWifiPwdLen);
                SJBaseApplication.wifiPassword = new String(sjWifiPwdBuf);
                if (received[4] == 0x01) {
                    EventBus.getDefault().post(new EventMessage(503));
                }
                break;
            case 0x23:
                EventMessage eventMessageClick = new EventMessage(102);
                eventMessageClick.data = ObjectUtils.toInt(received[4]);
                EventBus.getDefault().post(eventMessageClick);
                break;
            case 0x08:
                if (listener != null) {
                    listener.data(NOTIFY_WIFI_SIGNAL, new byte[]{received[4]});
                }
                break;
            case 0x07://云台预热状态
                LogUtils.i("预热状态", received[4]);
                if (listener != null) {
                    listener.data(NOTIFY_TYPE_UPDATE_PTZ_READY_STATS, new byte[]{received[4]});
                }
                break;
            case 0x02:
                // Only the value 0x02 at index 4 counts as true; any other value posts false with
                // event 100.
                boolean adjust = received[4] == 0x02;
                EventMessage eventMessage = new EventMessage(100);
                eventMessage.data = adjust;
                EventBus.getDefault().post(eventMessage);
                break;
            case 0x25:
                // Needs indices 4 through 9; a shorter frame returns without touching the stored
                // versions.
                if (received.length < 10) {
                    return;
                }
                //中继版本
                SJBaseApplication.relayVersion = String.format("%s.%s.%s", ObjectUtils.toInt(received[4]), ObjectUtils.toInt(received[5]), ObjectUtils.toInt(received[6]));
                SJBaseApplication.relayFirmwareVersion = String.format("%s.%s.%s", ObjectUtils.toInt(received[7]), ObjectUtils.toInt(received[8]), ObjectUtils.toInt(received[9]));
                String string = String.format("中继 应用：%s 固件：%s", SJBaseApplication.relayVersion, SJBaseApplication.relayFirmwareVersion);
                LogUtils.i(string);
                LogRecordUtils.addLog(string);
                break;
            case (byte) 0x44:
                // Like 0x43, hands the entire frame to the update manager.
                PtzUpdateManager.getInstance().uploadState(received);
                break;
            case 0x17:
                //云台版本号上报
                if (received.length > 5 && !(received[4] == 0x0 && received[5] == 0x0)) {
                    byte[] versionBytes = {received[4], received[5]};
                    SJBaseApplication.ptzVersion = ObjectUtils.bytesToHexString(versionBytes);
                    LogRecordUtils.addLog("云台版本:" + SJBaseApplication.ptzVersion);
                }
                break;
            case 0x16:
                // Receiving this command marks resolution change as supported, independent of the
                // firmware rules in case 0x06. The type at index 4 is saved to settings and posted
                // as event 104.
                SJBaseApplication.supportResolutionChange = true;
                int type = ObjectUtils.toInt(received[4]);
                LogUtils.i("0x16", type);
                SettingSPUtils.getInstance().setTFResolution(type);
                EventMessage eventMessages = new EventMessage(104);
                eventMessages.data = type;
                EventBus.getDefault().post(eventMessages);
                break;
        }
    }

    /**
     * Dispatches on the command byte at index 1. The payload passed on is everything from index 3
     * except the last byte: a 10-byte frame yields 6 bytes, indices 3 to 8. Frames under 4 bytes
     * are dropped because the payload length would be negative; a 4-byte frame gives an empty
     * payload.
     */
    public static void hackFly(AnalysisListener listener, byte[] received) {
        if (received.length < 4) {
            return;
        }
        int length = received.length - 4;
        byte[] data = new byte[length];
        System.arraycopy(received, 0x03, data, 0x00, length);
        switch (received[1]) {
            // The status commands in this group forward the payload unchanged, each under its own
            // code.
            case (byte) 0x84:
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_POINT_STATS, data);
                }
                break;
            case (byte) 0x8B:
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_STATS, data);
                }
                break;
            case (byte) 0x8C://8C
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_8C_STATS, data);
                }
                break;
            case (byte) 0x9B://9B
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_9B_STATS, data);
                }
                break;
            case (byte) 0x9C://9C
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_9C_STATS, data);
                }
                break;
            case (byte) 0x9A:
                // Drone name and version are stored only when the converter returns a bean; the
                // listener gets the raw payload either way.
                SJHyGetSettingBean sjHyGetSettingBean = LGDataUtils.convertSjHyGetSetInfo(data);
                if (sjHyGetSettingBean != null) {
                    SJBaseApplication.hyDroneInfo = sjHyGetSettingBean.getUavNameStr();
                    SJBaseApplication.hyDroneVersion = sjHyGetSettingBean.getUavVersionStr();
                    LogUtils.i(sjHyGetSettingBean.toString());
                    LogRecordUtils.addLog(sjHyGetSettingBean.toString());
                }

                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_SETTING, data);
                }
                break;
            case (byte) 0x9D://9D
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_9D_STATS, data);
                }
                break;
            case (byte) 0x9E://9E
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_9E_STATS, data);
                }
                break;
            case (byte) 0xAA://接收UUID
                // The drone UUID is kept in memory and also saved as the serial number, the same
                // setting the sjrc 09 command writes.
                SJHyUUIDBean sjHyUUIDBean = LGDataUtils.convertSjHyUUIDInfo(data);
                LogUtils.i(sjHyUUIDBean.toString());
                LogRecordUtils.addLog(sjHyUUIDBean.toString());
                SJBaseApplication.hyRcName = sjHyUUIDBean.getRcName();
                SJBaseApplication.hyDroneID = sjHyUUIDBean.getUavUUID();
                SJBaseApplication.hyRcVersion = sjHyUUIDBean.getRcVersion();
                SettingSPUtils.getInstance().saveDroneSerialNumber(SJBaseApplication.hyDroneID);
                break;
            case (byte) 0xFE:
                // The first 12 payload bytes are read as text; a shorter payload leaves the stored
                // value unchanged but is still forwarded.
                if (length >= 12) {
                    SJBaseApplication.hyDroneInfo = getBytesToString(data, 0, 12);
                    LogUtils.d("黑飞飞控版本号", SJBaseApplication.hyDroneInfo, SJBaseApplication.hyDroneVersion);
                }
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_CLOSE_UPDATE_REQUEST, data);
                }
                // falls through to the upgrade handling
            case (byte) 0xFD:
                // Gets the whole frame, not the payload, whether it arrives from 0xFE or 0xFD.
                HackFlyUpgradeUtils.getInstance().onResult(received);
                break;
            case (byte) 0xBF:
                if (listener != null) {
                    // Payloads of 20 bytes or fewer are not forwarded.
                    if (length > 20) {
                        listener.data(AnalysisUtils.NOTIFY_TYPE_FLY_INFO_BF, data);
                    }
                }
                break;
            case (byte) 0x8A://飞机类型
                if (received.length > 10) {
                    // Reads the 8 bytes at indices 3 to 10 directly from the frame, which needs at
                    // least 11 bytes.
                    SJBaseApplication.lgDroneType = new String(new byte[]{received[3], received[4], received[5], received[6], received[7], received[8], received[9], received[10]});
                }
                break;
            case (byte) 0xBE:
                // The payload is logged as text decoded with the platform default charset.
                String msg = new String(data);
                LogRecordUtils.addLog("飞控LOG:" + msg);
                break;
        }
    }

    /**
     * Copies length bytes starting at start and decodes them with the platform default charset.
     * The caller must make sure the range fits, as the 0xFE case does with its length check.
     */
    private static String getBytesToString(byte[] data, int start, int length) {
        byte[] b = new byte[length];
        System.arraycopy(data, start, b, 0x00, length);
        return new String(b);
    }

    /**
     * The command is the byte at index 3 turned into a hex string, so it must match the
     * two-character lowercase labels such as "0e". The payload runs from index 4 up to, but not
     * including, the last byte: a 20-byte frame gives 15 bytes. Frames under 5 bytes are ignored
     * because the payload length would be negative.
     */
    public static void sjrc(AnalysisListener listener, byte[] received) {
        if (received.length < 5) {
            return;
        }
        int length = received.length - 4 - 1;
        byte[] data = new byte[length];
        System.arraycopy(received, 0x04, data, 0x00, length);
        switch (ObjectUtils.bytesToHexString(new byte[]{received[3]})) {
            case "0e":
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_ROCKER, data);
                }
                break;
            case "01"://姿态
                // Needs at least 11 payload bytes: bytes 0-7 go out as position data, byte 8 as
                // GPS status and bytes 9-10 as angle. Longer payloads unlock more fields: 13 bytes
                // add the horizontal angle from bytes 11-12, and 14 bytes also add the GPS number
                // from byte 13.
                if (listener != null && length >= 11) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_GPS, new byte[]{data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]});
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_GPS_STATUS, new byte[]{data[8]});
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE, new byte[]{data[9], data[10]});
                    if (length > 12) {
                        listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE, new byte[]{data[11], data[12]});
                        if (length >= 14) {
                            listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_GPS_NUMBER, new byte[]{data[13]});
                        }
                    }
                }
                break;
            case "02":
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE, data);
                }
                break;
            case "05"://告警
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_ALERT, data);
                }
                break;
            case "08":
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_POINT, data);
                }
                break;
            case "0b":
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_SETTING, data);
                }
                break;
            case "0c":
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_DRONE_STATUS, data);
                }
                break;
            case "06":
                if (listener != null) {
                    // This command carries no payload, so the listener receives null.
                    listener.data(AnalysisUtils.NOTIFY_TYPE_CLOSE_FLY_ALERT, null);
                }
                break;
            case "09":
                LogRecordUtils.addLog("09bytes:" + ObjectUtils.bytesToHexString(data));
                //飞机ID 飞机版本
                StringBuilder builder = new StringBuilder();
                // Each field is parsed only when the payload is long enough: 10 bytes give the
                // model, 16 add the version and 28 add the ID. The builder logs whatever was
                // found, plus the full frame.
                if (length >= 10) {
                    byte[] sjDroneInfoBuf = new byte[10];
                    System.arraycopy(data, 0, sjDroneInfoBuf, 0, 10);
                    SJBaseApplication.sjDroneInfo = new String(sjDroneInfoBuf);
                    builder.append("飞机型号：").append(SJBaseApplication.sjDroneInfo);
                }
                builder.append("  ");
                if (length >= 16) {
                    int versionNum0 = ObjectUtils.toInt(data[10]);
                    int versionNum1 = ObjectUtils.toInt(data[11]);
                    int versionNum2 = ObjectUtils.toInt(data[12]);
                    int versionNum3 = ObjectUtils.toInt(data[13]);
                    int versionNum4 = ObjectUtils.toInt(data[14]);
                    int versionNum5 = ObjectUtils.toInt(data[15]);
                    builder.append("飞机版本：");
                    // The six bytes at indices 10-15 are each zero-padded to two digits and
                    // joined. For example, values 20, 22, 4, 21, 0, 0 give "202204210000", which
                    // compares above the threshold below.
                    SJBaseApplication.sjDroneVersion = String.format(Locale.getDefault(), "%02d%02d%02d%02d%02d%02d", versionNum0, versionNum1, versionNum2, versionNum3, versionNum4, versionNum5);
                    // This only ever sets the flag to true; a lower version leaves its current
                    // value as it was.
                    if (SJBaseApplication.sjDroneVersion.compareTo("202204200000") > 0) {//大于202204200000版本号支持锁定
                        SJBaseApplication.supportLockFunction = true;
                    }
                    builder.append(SJBaseApplication.sjDroneVersion);
                }
                if (length >= 28) {
                    builder.append("  ");
                    byte[] sjDroneIDBuf = new byte[12];
                    // Payload bytes 16-27 form the 12-byte ID, which is stored as a hex string and
                    // saved as the serial number.
                    System.arraycopy(data, 16, sjDroneIDBuf, 0, 12);
                    SJBaseApplication.sjDroneID = ObjectUtils.bytesToHexString(sjDroneIDBuf);
                    builder.append("飞机id：")
                            .append(SJBaseApplication.sjDroneID);
                    SettingSPUtils.getInstance().saveDroneSerialNumber(SJBaseApplication.sjDroneID);
                    LogUtils.i("飞机id：", SJBaseApplication.sjDroneID);
                }
                builder.append("  ");
                builder.append("完整数据：")
                        .append(ObjectUtils.bytesToHexString(received));
                LogUtils.i(builder);
                LogRecordUtils.addLog(builder.toString());
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_GET_DRONE_INFO, data);
                }
                break;
            case "04":
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_SEARCH_VIDEO, data);
                }
                break;
            case "03":
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO, data);
                }
                break;
            case "07"://接收跟随状态
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW, data);
                }
                break;
            case "00":
                //控制版 飞机版
                if (length < 2) {
                    return;
                }
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V, new byte[]{data[0]});
                    listener.data(AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V, new byte[]{data[1]});
                }
                break;
            case "20":
                if (listener != null) {
                    listener.data(AnalysisUtils.NOTIFY_TYPE_FLY_STUNT, data);
                }
                break;
        }
    }

    /**
     * Codes passed as the first argument of AnalysisListener.data, so the listener can tell which
     * payload it received. All values below are currently distinct, and they must stay that way,
     * since the code is the only thing that tells payloads apart.
     */
    public static final int NOTIFY_TYPE_POINT_STATS = 0xBBC;
    public static final int NOTIFY_TYPE_UPDATE_8C_STATS = 0xBBA;
    public static final int NOTIFY_TYPE_UPDATE_9B_STATS = 0xBBE;
    public static final int NOTIFY_WIFI_SIGNAL = 0xBBF;
    public static final int NOTIFY_TYPE_UPDATE_9C_STATS = 0xBBB;
    public static final int NOTIFY_TYPE_UPDATE_9D_STATS = 0xBC0;
    public static final int NOTIFY_TYPE_UPDATE_9E_STATS = 0xBC1;
    public static final int NOTIFY_TYPE_UPDATE_STATS = 0xBB9;
    public static final int NOTIFY_TYPE_SETTING = 0xBBD;
    public static final int NOTIFY_TYPE_GET_DRONE_INFO = 0x2E7DD;
    public static final int NOTIFY_TYPE_REMOTE_CONTROL_NUM = 0xFCC;
    public static final int NOTIFY_TYPE_UPDATE_DIS_CALIBRATION_STATS = 0xFC7;
    public static final int NOTIFY_TYPE_CLOSE_UPDATE_REQUEST = 0x13B3;
    public static final int NOTIFY_TYPE_CLOSE_FIX_HACK = 0x13B2;
    public static final int NOTIFY_TYPE_UPDATE_FLY_ALERT = 0xFBB;
    public static final int NOTIFY_TYPE_CLOSE_FLY_ALERT = 0xFBC;
    public static final int NOTIFY_TYPE_UPDATE_POINT = 0xFBD;
    public static final int NOTIFY_TYPE_UPDATE_SETTING = 0xFBE;
    public static final int NOTIFY_TYPE_DRONE_STATUS = 0xFBF;
    public static final int NOTIFY_TYPE_UPDATE_FLY_GPS_STATUS = 0xFC0;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 0xFC1;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 0xFC2;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 0xFC3;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE = 0xFC4;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ROCKER = 0xFC5;
    public static final int NOTIFY_TYPE_UPDATE_PTZ_READY_STATS = 0xFC6;
    public static final int NOTIFY_TYPE_UPDATE_PTZ_ANGLE = 0xFC8;
    public static final int NOTIFY_TYPE_UPDATE_GPS_NUMBER = 0xFC9;
    public static final int NOTIFY_TYPE_FLY_INFO_BF = 0xFCA;
    public static final int NOTIFY_TYPE_FLY_STUNT = 0xFCB;

    /**
     * Codes used by the sjrc commands 00, 03, 04 and 07.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 0x13B4;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V = 0x13B5;
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO = 0x13B6;
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_VIDEO = 0x13B7;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW = 0xC2;


}
