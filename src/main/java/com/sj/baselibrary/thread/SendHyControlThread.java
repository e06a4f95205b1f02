/*
 * Drives the flight controller with frames that begin with byte 104. Every 100 ms, run sends a
 * control frame encoded from LGControlHyBean and then an extension frame encoded from
 * HyExtendBean. Flag values come from BaseControlThread plus the extra fields and setters here.
 * The constructor sets the starting stick and trim values once, and each control frame copies the
 * current flags into that same bean before LGDataUtils encodes it. Each frame is three header
 * bytes, the encoded payload and an XOR of everything after the first byte.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

public class SendHyControlThread extends BaseControlThread {

    private LGControlHyBean bean;
    /**
     * Redeclares the base field; the overriding setFollowValue writes this copy, which controlData
     * reads, and the inherited field is no longer reached through the setter.
     */
    private int followValue = 0;/*跟随飞行*/
    private int aroundValue = 0;
    private int pointValue = 0;
    private int cancelValue = 0;
    private int videoValue = 0;
    private int forbidTakeOff = 0;
    private boolean isVisionFollow;

    //extendMsg拓展标志位
    private int sportMode = 0;
    public int skyFly = 0;
    public int farFly = 0;
    public int spiralFly = 0;
    public int magCor = 0;
    public int ptzV = 0;

    public SendHyControlThread() {
        initControl();
        initEx();
    }

    private void initControl() {
        // Starting values, kept between frames; rocker4 is overwritten with rotate * 2 on every
        // control frame.
        bean = new LGControlHyBean();
        bean.rocker1 = 128;
        bean.rocker2 = 128;
        bean.rocker3 = 128;
        bean.rocker4 = 128;
        bean.leftRightTrim = 32;
        bean.upDownTrim = 32;
        bean.ctrlPanel = 0;
        bean.display = 0;
    }

    private void initEx() {
        sportMode = 0;
        skyFly = 0;
        farFly = 0;
        spiralFly = 0;
    }

    private void controlData() {
        byte[] frame = new byte[17];
        frame[0] = 104;
        frame[1] = 1;
        // The length byte is the frame size minus four; the payload fills bytes 3 to 15, and the
        // checksum goes at index 16.
        frame[2] = 13;

        bean.goHome = goHome;
        bean.stop = stopValue;
        bean.autoTakeoff = toFlyValue;
        bean.autoLand = toLandValue;
        bean.lockUnlock = lockValue;
        bean.circleFly = aroundValue;
        bean.popublicFly = pointValue;
        bean.gpsMode = cancelValue;
        bean.followMe = followValue;
        bean.video = videoValue;
        bean.magCor=magCor;
        bean.PTZ_V=ptzV;
        // With the default rotate of 64 this restores the starting 128.
        bean.rocker4 = rotate * 2;

        // Either the shared static TrackThread.isImageFollow or this thread's own isVisionFollow
        // sets both fields to 1; both must be false to send 0.
        if (TrackThread.isImageFollow || isVisionFollow) {
            bean.ctrlPanel = 1;
            bean.VisionFollow = 1;
        } else {
            bean.ctrlPanel = 0;
            bean.VisionFollow = 0;
        }
        byte[] controlData = LGDataUtils.convertHyControl(bean);

        System.arraycopy(controlData, 0, frame, 3, controlData.length);

        byte xor = 0;
        // Unlike the 0x5A 0x55 frames, the XOR starts at index 1, so it covers the type byte as
        // well as the length and payload.
        for (int i = 1; i < frame.length - 1; i++) {
            xor = (byte) (frame[i] ^ xor);
        }
        frame[frame.length - 1] = xor;
        SJBaseApplication.getInstance().writeUDPCmd(frame);
    }

    private void extendData() {
        byte[] frame = new byte[12];
        frame[0] = 104;
        frame[1] = 11;
        // Length 8 leaves bytes 3 to 10 for the encoded extension, with the checksum at 11.
        frame[2] = 8;

        HyExtendBean extendBean = new HyExtendBean();
        extendBean.SkyFly = skyFly;
        extendBean.FarFly = farFly;
        extendBean.SpiralFly = spiralFly;
        extendBean.SportMode = sportMode;
        extendBean.ForbidTakeOff = forbidTakeOff;

        byte[] data = LGDataUtils.convertExtend(extendBean);

        System.arraycopy(data, 0, frame, 3, data.length);

        byte xor = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            xor = (byte) (frame[i] ^ xor);
        }
        frame[frame.length - 1] = xor;

        SJBaseApplication.getInstance().writeUDPCmd(frame);
    }

    @Override
    public void run() {
        while (isRun) {
            controlData();
            extendData();

            try {
                sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setFollowValue(int followValue) {
        this.followValue = followValue;
    }

    public void setAroundValue(int aroundValue) {
        this.aroundValue = aroundValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }

    public void setCancelValue(int cancelValue) {
        this.cancelValue = cancelValue;
    }

    public void setVideoValue(int videoValue) {
        this.videoValue = videoValue;
    }

    public void setVisionFollow(boolean isVisionFollow) {
        this.isVisionFollow = isVisionFollow;
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }
    public void setMagCor(int magCor) {
        this.magCor = magCor;
    }
    public void setSkyFly(int skyFly) {
        this.skyFly = skyFly;
    }
    public void setFarFly(int farFly) {
        this.farFly = farFly;
    }
    public void setSpiralFly(int spiralFly) {
        this.spiralFly = spiralFly;
    }
    public void setPtzV(int ptzV){this.ptzV=ptzV;}
    public int getForbidTakeOff() {
        return forbidTakeOff;
    }

    public void setForbidTakeOff(int forbidTakeOff) {
        this.forbidTakeOff = forbidTakeOff;
    }


}
