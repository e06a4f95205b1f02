/*
 * Holds one status snapshot as public fields: three short attitude angles followed by int flags
 * and values for sensor state, calibration, battery, alarms, flight state, GPS and camera. The
 * class does not parse or check anything; callers assign the fields directly. Both text methods
 * print all 34 fields in declaration order, one with Chinese labels and one with field names. Both
 * begin with the prefix LGPlaneHyBean{ rather than this class's name, so log searches must use
 * that prefix.
 */
package com.valdelix.macrochip.mode;

public class LGPlaneSjBean {
    /**
     * The three attitude fields are short while every later field is int, so these angles are
     * limited to -32768 to 32767.
     */
    public short AttitudeRoll;
    public short AttitudePitch;
    public short AttitudeYaw;
    public int InsInitOk;
    public int BaroInitOk;
    public int MagInitOk;
    public int GpsInitOk;
    public int FlowInitOk;
    public int InsCalib;
    public int MagXYCalib;
    public int MagZCalib;
    public int CalibProgress;
    public int BatVal;
    public int LowBat;
    public int TempOver;
    public int CurrOver;
    public int Armed;
    public int FlyMode;
    public int GoHomeStatu;
    public int Photo;
    public int Camera;
    public int VideoOn;
    public int Takeoff;
    public int AutoLand;
    public int LandFinish;
    public int GpsNum;
    public int GpsFine;
    public int GpsQuality;
    public int modeGps;
    public int RcFastMode;
    public int PTZadj;
    public int ForbidTakeOffSta;
    public int GaleWarn;
    public int Rescv2;

    /**
     * Prints each field with a Chinese label that names what the value means. Keep it in step with
     * toString when fields change, because the two methods list the fields independently.
     */
    public String toStrings() {
        return "LGPlaneHyBean{" +
                "横滚角=" + AttitudeRoll +
                ", 俯仰角=" + AttitudePitch +
                ", 偏航角=" + AttitudeYaw +
                ", 陀螺仪正常=" + InsInitOk +
                ", 气压计正常=" + BaroInitOk +
                ", 罗盘正常=" + MagInitOk +
                ", GPS正常=" + GpsInitOk +
                ", 光流正常=" + FlowInitOk +
                ", 加计校准指示=" + InsCalib +
                ", 罗盘X校准指示=" + MagXYCalib +
                ", 罗盘Y校准指示=" + MagZCalib +
                ", 校准进度=" + CalibProgress +
                ", 电池电压=" + BatVal +
                ", 低电报警=" + LowBat +
                ", 温度报警=" + TempOver +
                ", 堵转报警=" + CurrOver +
                ", 锁定状态=" + Armed +
                ", 飞行模式=" + FlyMode +
                ", 返航状态=" + GoHomeStatu +
                ", 拍照指令=" + Photo +
                ", 摄像指令=" + Camera +
                ", 摄像状态=" + VideoOn +
                ", 起飞指示=" + Takeoff +
                ", 自动降落状态=" + AutoLand +
                ", 降落完成=" + LandFinish +
                ", 卫星颗数=" + GpsNum +
                ", GPS定位=" + GpsFine +
                ", GPS质量=" + GpsQuality +
                ", 定点模式=" + modeGps +
                ", 遥控器快档模式=" + RcFastMode +
                ", 云台上下调节=" + PTZadj +
                ", 禁止起飞状态=" + ForbidTakeOffSta +
                ", 悬停风大警告=" + GaleWarn +
                ", 保留=" + Rescv2 +
                '}';
    }

    /**
     * Gives the same 34 values as toStrings, labelled with the raw field names, which suits
     * comparing the output against code.
     */
    @Override
    public String toString() {
        return "LGPlaneHyBean{" +
                "AttitudeRoll=" + AttitudeRoll +
                ", AttitudePitch=" + AttitudePitch +
                ", AttitudeYaw=" + AttitudeYaw +
                ", InsInitOk=" + InsInitOk +
                ", BaroInitOk=" + BaroInitOk +
                ", MagInitOk=" + MagInitOk +
                ", GpsInitOk=" + GpsInitOk +
                ", FlowInitOk=" + FlowInitOk +
                ", InsCalib=" + InsCalib +
                ", MagXYCalib=" + MagXYCalib +
                ", MagZCalib=" + MagZCalib +
                ", CalibProgress=" + CalibProgress +
                ", BatVal=" + BatVal +
                ", LowBat=" + LowBat +
                ", TempOver=" + TempOver +
                ", CurrOver=" + CurrOver +
                ", Armed=" + Armed +
                ", FlyMode=" + FlyMode +
                ", GoHomeStatu=" + GoHomeStatu +
                ", Photo=" + Photo +
                ", Camera=" + Camera +
                ", VideoOn=" + VideoOn +
                ", Takeoff=" + Takeoff +
                ", AutoLand=" + AutoLand +
                ", LandFinish=" + LandFinish +
                ", GpsNum=" + GpsNum +
                ", GpsFine=" + GpsFine +
                ", GpsQuality=" + GpsQuality +
                ", modeGps=" + modeGps +
                ", RcFastMode=" + RcFastMode +
                ", PTZadj=" + PTZadj +
                ", ForbidTakeOffSta=" + ForbidTakeOffSta +
                ", GaleWarn=" + GaleWarn +
                ", Rescv2=" + Rescv2 +
                '}';
    }
}
