/*
 * Holds one status snapshot as public int fields covering battery, GPS, limits, obstacle sensing,
 * modes, return steps and autonomous mode states. Nothing is parsed or checked here; callers
 * assign the fields. toStrings labels each value with its meaning in Chinese for human reading,
 * and toString uses the raw field names. Both methods list all the fields in declaration order and
 * must be kept in step by hand.
 */
package com.valdelix.macrochip.mode;

public class SJHyInfo9CBean {
    public int MagInterference;                //地磁环境干扰量

    public int BatVal;                //电池实际电压 单位mv

    public int GpsQuality;                //GPS精度 单位cm

    public int IndoorMode;                //室内模式标志

    public int BatPer;                //电量百分比

    public int IsUseLongDis;                //显示使用距离为0-8191m

    public int Distance;                //距起飞点距离

    /**
     * toStrings labels this value with a percent sign, so it is read as the remote's battery
     * percentage.
     */
    public int RmoteVol;                //遥控器电量

    /**
     * toStrings prints this value under the label IMU, with no further meaning given.
     */
    public int IMUAccFlag;

    public int YawRotate;                //旋转

    public int MagErr;                //地磁异常

    public int HeighLimt;                //达到高度限制

    public int DistanceLimit;                //达到距离限制

    public int WiFiTestMode;                //1-进入WiFi测试模式    0-正常模式

    public int OAWarn;                //障碍物报警

    public int OADis;                //避障传感器距离，单位M(米)

    public int MagNeedCal;                //1-飞机需要地磁校准    0-正常状态

    public int SportMode;                //运动模式标志

    public int OASensor;                //1-避障传感器正常

    public int ZoomInOut;                //图像放大缩小，0-正常  1-缩小   2-放大

    public int AutoMode;                //自动模式类型

    public int RtlSetp;                //返航步骤0未启动
    //1爬升中
    //2航向对准起飞点中
    //3返航中
    //4下降
    //5悬停在起飞点
    //6落地中
    //7成功落地
    //8航向恢复解锁前角度

    public int Resv;                //保留

    /**
     * The 0 to 3 state coding here is repeated in the toStrings labels for FarFlySta and
     * SpiralSta.
     */
    public int SkyFlySta;                //自主冲天模式状态 0：未启动 1：冲天 2：结束 3:返回


    /**
     * toStrings documents the same coding as SkyFlySta: 0 not started, 1 active, 2 ended, 3
     * returning.
     */
    public int FarFlySta;                //自主渐远模式状态


    /**
     * Uses the same four-state coding as FarFlySta according to its toStrings label.
     */
    public int SpiralSta;                        //自主螺旋模式状态

    /**
     * toStrings labels this as a battery-genuine flag, where 0 means not genuine and 1 means
     * genuine.
     */
    public int BatLegal;

    /**
     * Each label repeats the meaning and value coding given for its field. For example, RtlSetp=7
     * appears under the label that lists step 7 as a successful landing, so readers can decode a
     * value without the source.
     */
    public String toStrings() {
        return "SJHyInfo9CBean{" +
                "地磁环境干扰量=" + MagInterference +
                ", 电池实际电压 单位mv=" + BatVal +
                ", GPS精度 单位cm=" + GpsQuality +
                ", 室内模式标志=" + IndoorMode +
                ", 电量百分比=" + BatPer +
                ", 显示使用距离为0-8191m=" + IsUseLongDis +
                ", 距起飞点距离=" + Distance +
                ", 遥控器电量 %=" + RmoteVol +
                ", IMU=" + IMUAccFlag +
                ", 旋转=" + YawRotate +
                ", 1地磁异常=" + MagErr +
                ", 达到高度限制=" + HeighLimt +
                ", 达到距离限制=" + DistanceLimit +
                ", 1进入WiFi测试模式0正常模式=" + WiFiTestMode +
                ", 障碍物报警=" + OAWarn +
                ", 避障传感器距离单位m=" + OADis +
                ", 1飞机需要地磁校准0正常状态=" + MagNeedCal +
                ", 运动模式标志=" + SportMode +
                ", 1避障传感器正常=" + OASensor +
                ", 图像放大缩小0正常，1缩小，2放大=" + ZoomInOut +
                ", 自动模式类型=" + AutoMode +
                ", 返航步骤0未启动1爬升中2航向对准起飞点中3返航中4下降5悬停在起飞点6落地中7成功落地8航向恢复解锁前角度=" + RtlSetp +
                ", 保留=" + Resv +
                ", 自主冲天模式状态 0：未启动 1：冲天 2：结束 3:返回=" + SkyFlySta +
                ", 自主渐远模式状态 0：未启动 1：渐远 2：结束 3:返回=" + FarFlySta +
                ", 自主螺旋模式状态 0：未启动 1：螺旋 2：结束 3:返回=" + SpiralSta +
                ", 是否正版电池 0非正版 1正版 =" + BatLegal +
                '}';
    }

    /**
     * Gives the same values as toStrings, keyed by field name, for comparing the output against
     * code.
     */
    @Override
    public String toString() {
        return "SJHyInfo9CBean{" +
                "MagInterference=" + MagInterference +
                ", BatVal=" + BatVal +
                ", GpsQuality=" + GpsQuality +
                ", IndoorMode=" + IndoorMode +
                ", BatPer=" + BatPer +
                ", IsUseLongDis=" + IsUseLongDis +
                ", Distance=" + Distance +
                ", RmoteVol=" + RmoteVol +
                ", IMUAccFlag=" + IMUAccFlag +
                ", YawRotate=" + YawRotate +
                ", MagErr=" + MagErr +
                ", HeighLimt=" + HeighLimt +
                ", DistanceLimit=" + DistanceLimit +
                ", WiFiTestMode=" + WiFiTestMode +
                ", OAWarn=" + OAWarn +
                ", OADis=" + OADis +
                ", MagNeedCal=" + MagNeedCal +
                ", SportMode=" + SportMode +
                ", OASensor=" + OASensor +
                ", ZoomInOut=" + ZoomInOut +
                ", AutoMode=" + AutoMode +
                ", RtlSetp=" + RtlSetp +
                ", Resv=" + Resv +
                ", SkyFlySta=" + SkyFlySta +
                ", FarFlySta=" + FarFlySta +
                ", SpiralSta=" + SpiralSta +
                ", BatLegal=" + BatLegal +
                '}';
    }
}
