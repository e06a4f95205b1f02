/*
 * Carries one set of control inputs as public fields with no checks or logic, plus a toString for
 * logging. Callers fill the fields directly, and nothing in the class validates ranges or links
 * one field to another. Every int field starts at zero, and the three short fields start at zero
 * too.
 */
package com.valdelix.macrochip.mode;

public class LGControlHyBean {
    public int rocker1;
    public int rocker2;
    public int rocker3;
    public int rocker4;
    public int leftRightTrim;
    public int upDownTrim;
    public int speed;
    public int noHead;
    public int roll;
    public int gpsMode;
    public int levelCor;
    public int magCor;
    public int lockUnlock;
    public int autoTakeoff;
    public int autoLand;
    public int goHome;
    public int stop;
    public int followMe;
    public int circleFly;
    public int popublicFly;
    public int photo;
    public int video;
    public int PTZ_H;
    public int PTZ_V;
    public int ctrlPanel;
    public int display;
    public int OpticalFlowOn;
    public int VisionFollow;
    public int Dis_valid;
    /**
     * Distance, Box_x and Box_y are short, unlike the int fields above, so they only hold -32768
     * to 32767; for example, assigning the int 40000 needs a cast and stores -25536.
     */
    public short Distance;
    public short Box_x;
    public short Box_y;

    @Override
    public String toString() {
        return "LGControlHyBean{" +
                "rocker1=" + rocker1 +
                ", rocker2=" + rocker2 +
                ", rocker3=" + rocker3 +
                ", rocker4=" + rocker4 +
                ", leftRightTrim=" + leftRightTrim +
                ", upDownTrim=" + upDownTrim +
                ", speed=" + speed +
                ", noHead=" + noHead +
                ", roll=" + roll +
                ", gpsMode=" + gpsMode +
                ", levelCor=" + levelCor +
                ", magCor=" + magCor +
                ", lockUnlock=" + lockUnlock +
                ", autoTakeoff=" + autoTakeoff +
                ", autoLand=" + autoLand +
                ", goHome=" + goHome +
                ", stop=" + stop +
                ", followMe=" + followMe +
                ", circleFly=" + circleFly +
                ", popublicFly=" + popublicFly +
                ", photo=" + photo +
                ", video=" + video +
                ", PTZ_H=" + PTZ_H +
                ", PTZ_V=" + PTZ_V +
                ", ctrlPanel=" + ctrlPanel +
                ", display=" + display +
                ", OpticalFlowOn=" + OpticalFlowOn +
                ", VisionFollow=" + VisionFollow +
                ", Dis_valid=" + Dis_valid +
                ", Distance=" + Distance +
                ", Box_x=" + Box_x +
                ", Box_y=" + Box_y +
                '}';
    }
}
