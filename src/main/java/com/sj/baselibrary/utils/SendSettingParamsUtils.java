/*
 * Builds flight-limit settings (altitude limit, distance limit, return altitude, novice mode and
 * language flag) into a command frame and sends it to the aircraft over the application's TCP
 * channel. requestSet sends the stored values once. sendSetting stores new values in volatile
 * fields and starts a background thread that resends them every 2 seconds until sendSuccess is
 * called or five attempts have gone out. sendSuccess then saves the values, updates the map's
 * radius limit and posts an event so the settings screen can refresh. The frame layout depends on
 * the protocol and the drone type.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.view.CustomMapView;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.SJHySettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 发送设置
 */
public class SendSettingParamsUtils {

    /**
     * These pending sendSetting values are written on the caller's thread and read by
     * SendSetThread, which is why they are volatile.
     */
    private volatile int distance; // 前往home距离
    private volatile int altitude;// 起飞高度
    private volatile int returnAltitude; // 返航高度
    private volatile boolean isNovice;

    /**
     * Set by sendSuccess so the resend loop stops at its next check.
     */
    private volatile boolean sendSuccess;
    /**
     * Non-null only while a resend loop runs; it also decides whether sendSuccess accepts a reply.
     */
    private volatile SendSetThread sendSetThread;
    /**
     * The distance currently in effect, taken from storage in requestSet or from the last
     * confirmed sendSetting.
     */
    private int settingDistance;//返航室内外距离限制
    //是否在设置页面点击保存
    public static boolean isSetSave;
    /**
     * The language flag is read once when the instance is created, so a later language change does
     * not reach the frames.
     */
    private final boolean chinese = AppUtils.isChinese();

    private SettingSPUtils settingSPUtils;

    public SendSettingParamsUtils() {
        settingSPUtils = SettingSPUtils.getInstance();
    }

    /**
     * 发送初始化设置
     */
    public void requestSet() {
        //本地存储的设置
        boolean isNovice = settingSPUtils.isNovice();
        // The local isNovice shadows the field, so requestSet leaves the resend thread's pending
        // values untouched.
        int tmpDistance = settingSPUtils.getDistance();
        int tmpAltitude = settingSPUtils.getFlyAltitude();
        int tmpReturnAltitude = settingSPUtils.getReturnAltitude();
        byte[] setting;

        settingDistance = tmpDistance;
        // The map circle radius follows the distance limit but never exceeds 300.
        CustomMapView.CIRCLE_RADIUS = Math.min(tmpDistance, 300);

        String logString = String.format(Locale.ENGLISH, "初始化设置 = 协议:%s,型号:%s,参数: distance=%d，flyAltitude=%d，returnAltitude=%d",
                SJBaseApplication.protocol, SJBaseApplication.DRONE_TYPE, tmpDistance, tmpAltitude, tmpReturnAltitude);
        LogRecordUtils.addLog(logString);
        LogUtils.d(logString);

        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            // HACK_FLY frame: 3 header bytes, then the encoded settings copied at offset 3 (at
            // most 6 bytes fit), then an XOR checksum at byte 9.
            setting = new byte[10];
            setting[0] = 0x68;
            setting[1] = 0x1A;
            setting[2] = 0x06;

            SJHySettingBean sjHySettingBean = new SJHySettingBean();
            sjHySettingBean.Limhigh = (short) tmpAltitude;
            sjHySettingBean.Limdistance = (short) tmpDistance;
            sjHySettingBean.Gohomehigh = (short) tmpReturnAltitude;

            byte[] sjHySettback = LGDataUtils.convertSJHySetInfo(sjHySettingBean);

            System.arraycopy(sjHySettback, 0, setting, 3, sjHySettback.length);
            // setting[9] is still zero here, so the result equals the XOR of bytes 1 through 8,
            // the same as in the resend thread.
            setting[9] = (byte) (setting[1] ^ setting[2] ^ setting[3] ^ setting[4] ^ setting[5] ^ setting[6] ^ setting[7] ^ setting[8] ^ setting[9]);

        } else {
            if (SJBaseApplication.DRONE_TYPE == 2) {
                // Type 2 frame: altitude, distance and return altitude each take the first two
                // bytes from shortToByte, byte 10 is the language flag, and byte 11 is the XOR of
                // bytes 2 to 10.
                setting = new byte[12];
                setting[0] = 0x5a;
                setting[1] = 0x55;
                setting[2] = 0x08;
                setting[3] = 0x08;
                byte[] tmpA = TransformationUtils.shortToByte((short) tmpAltitude);
                setting[4] = tmpA[0];
                setting[5] = tmpA[1];
                byte[] tmpD = TransformationUtils.shortToByte((short) tmpDistance);
                setting[6] = tmpD[0];
                setting[7] = tmpD[1];
                byte[] tmpR = TransformationUtils.shortToByte((short) tmpReturnAltitude);
                setting[8] = tmpR[0];
                setting[9] = tmpR[1];
                if (chinese) {
                    setting[10] = 0x01;
                } else {
                    setting[10] = 0x00;
                }
                setting[11] = (byte) (setting[2] ^ setting[3] ^ setting[4] ^ setting[5] ^ setting[6] ^ setting[7] ^ setting[8] ^ setting[9] ^ setting[10]);
            } else {
                // Other drone types send only the low byte of altitude and of return altitude.
                setting = new byte[12];
                setting[0] = 0x5a;
                setting[1] = 0x55;
                setting[2] = 0x08;
                setting[3] = 0x06;
                setting[4] = (byte) tmpAltitude;
                // Distance is sent halved and capped at 250 (0xfa): 400 becomes 200, while 600
                // gives 300 and is capped to 250; the full distance also goes in bytes 9–10.
                if (tmpDistance / 2 > 250) {
                    setting[5] = (byte) 0xfa;
                } else {
                    setting[5] = (byte) (tmpDistance / 2);
                }
                setting[6] = (byte) tmpReturnAltitude;
                // Byte 7 holds one of two fixed values depending on novice mode.
                if (isNovice) {
                    setting[7] = (byte) 0x2f;
                } else {
                    setting[7] = 0x20;
                }

                if (chinese) {
                    setting[8] = 0x01;
                } else {
                    setting[8] = 0x00;
                }
                byte[] tmpD = TransformationUtils.shortToByte((short) tmpDistance);
                setting[9] = tmpD[0];
                setting[10] = tmpD[1];
                setting[11] = (byte) (setting[2] ^ setting[3] ^ setting[4] ^ setting[5] ^ setting[6] ^ setting[7] ^ setting[8] ^ setting[9] ^ setting[10]);
            }
        }
        SJBaseApplication.getInstance().writeTCPCmd(setting);
    }

    /**
     * Synchronized with the thread's exit check, so a call either reaches the running thread or
     * starts a new one; if a thread is already running, only the fields change, and the next
     * resend uses the new values while keeping the old attempt count.
     */
    public synchronized void sendSetting(boolean isNovice, int distance, int altitude, int returnHeight) {
        sendSuccess = false;
        this.isNovice = isNovice;
        this.distance = distance;
        this.altitude = altitude;
        this.returnAltitude = returnHeight;

        if (sendSetThread == null) {
            sendSetThread = new SendSetThread();
            sendSetThread.start();
        }
    }

    /**
     * A reply that arrives with no resend loop running is ignored, so nothing is stored unless a
     * sendSetting is still active.
     */
    public void sendSuccess() {
        if (sendSetThread == null) {
            return;
        }
        sendSuccess = true;

        // Saves the pending values as the confirmed settings.
        settingDistance = distance;
        settingSPUtils.setNovice(isNovice);
        settingSPUtils.setDistance(distance);
        settingSPUtils.setFlyAltitude(altitude);
        settingSPUtils.setReturnAltitude(returnAltitude);
        CustomMapView.CIRCLE_RADIUS = Math.min(distance, 300);

        //同步设置到设置界面
        EventBus.getDefault().post(new EventMessage(103));
    }

    public int getSettingDistance() {
        return settingDistance;
    }

    /**
     * Each pass builds the frame from the current volatile fields, so values changed mid-loop take
     * effect on the next send.
     */
    private class SendSetThread extends Thread {
        @Override
        public void run() {
            int count = 0;
            while (true) {
                synchronized (SendSettingParamsUtils.this) {
                    // count is checked before it is incremented, so frames go out for counts 0 to
                    // 4, five sends about 2 s apart, and the sixth check ends the thread;
                    // sendSetThread is cleared under the lock, which lets the next sendSetting
                    // start a new thread.
                    if (count++ >= 5 || sendSuccess) {
                        sendSetThread = null;
                        return;
                    }
                }
                byte[] setting;
                if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                    setting = new byte[10];
                    setting[0] = 0x68;
                    setting[1] = 0x1A;
                    setting[2] = 0x06;

                    SJHySettingBean sjHySettingBean = new SJHySettingBean();
                    sjHySettingBean.Limhigh = (short) altitude;
                    sjHySettingBean.Limdistance = (short) distance;
                    sjHySettingBean.Gohomehigh = (short) returnAltitude;

                    byte[] sjHySettback = LGDataUtils.convertSJHySetInfo(sjHySettingBean);

                    System.arraycopy(sjHySettback, 0, setting, 3, sjHySettback.length);
                    // The checksum is the XOR of bytes 1 to 8; the other frame types start their
                    // XOR at byte 2.
                    setting[9] = (byte) (setting[1] ^ setting[2] ^ setting[3] ^ setting[4] ^ setting[5] ^ setting[6] ^ setting[7] ^ setting[8]);

                } else {
                    if (SJBaseApplication.DRONE_TYPE == 2) {
                        setting = new byte[12];
                        setting[0] = 0x5a;
                        setting[1] = 0x55;
                        setting[2] = 0x08;
                        setting[3] = 0x08;
                        byte[] tmpA = TransformationUtils.shortToByte((short) altitude);
                        setting[4] = tmpA[0];
                        setting[5] = tmpA[1];
                        byte[] tmpD = TransformationUtils.shortToByte((short) distance);
                        setting[6] = tmpD[0];
                        setting[7] = tmpD[1];
                        byte[] tmpR = TransformationUtils.shortToByte((short) returnAltitude);
                        setting[8] = tmpR[0];
                        setting[9] = tmpR[1];
                        if (chinese) {
                            setting[10] = 0x01;
                        } else {
                            setting[10] = 0x00;
                        }
                        setting[11] = (byte) (setting[2] ^ setting[3] ^ setting[4] ^ setting[5] ^ setting[6] ^ setting[7] ^ setting[8] ^ setting[9] ^ setting[10]);
                    } else {
                        setting = new byte[12];
                        setting[0] = 0x5a;
                        setting[1] = 0x55;
                        setting[2] = 0x08;
                        setting[3] = 0x06;
                        setting[4] = (byte) altitude;
                        if (distance / 2 > 250) {
                            setting[5] = (byte) 0xfa;
                        } else {
                            setting[5] = (byte) (distance / 2);
                        }
                        setting[6] = (byte) returnAltitude;
                        if (isNovice) {
                            setting[7] = (byte) 0x2f;
                        } else {
                            setting[7] = 0x20;
                        }

                        if (chinese) {
                            setting[8] = 0x01;
                        } else {
                            setting[8] = 0x00;
                        }
                        byte[] tmpD = TransformationUtils.shortToByte((short) distance);
                        setting[9] = tmpD[0];
                        setting[10] = tmpD[1];
                        setting[11] = (byte) (setting[2] ^ setting[3] ^ setting[4] ^ setting[5] ^ setting[6] ^ setting[7] ^ setting[8] ^ setting[9] ^ setting[10]);
                    }
                }

                SJBaseApplication.getInstance().writeTCPCmd(setting);
                try {
                    // The 2-second gap is the wait for an acknowledgement before resending; an
                    // interrupt is only logged and the loop goes on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    private static SendSettingParamsUtils instance;

    /**
     * Lazily creates one shared instance, without locking.
     */
    public static SendSettingParamsUtils getInstance() {
        if (instance == null) {
            instance = new SendSettingParamsUtils();
        }
        return instance;
    }
}
