/*
 * Holds one decoded flight-status record as ten int fields, read through getters only, and a
 * toString that prints every field in declaration order for logging.
 */
package com.sj.convert.model;

/**
 * No constructor or setter in this class assigns the fields, so plain Java code only ever sees
 * their default of zero; DataUtils.convertGetFlyInfo is the shown method that returns instances of
 * this type.
 */
public class FlyInfo {

    // 是否为定高模式
    // 值[1:定高，2:自稳，3:自动，8:悬停]
    // tag 需要取反做判断
    private int UD;

    // 机头模式
    // 值[0:相对模式，1:...]
    // tag 需要取反做判断
    private int LRS;

    // 是否水平静止
    // 值[0:"摇杆推动",1:"水平静止"]
    private int FB;

    // 是否垂直静止[控制前后左右]
    // 值[0:"非垂直静止",1:"垂直静止"]
    private int LR;

    // 帧头[评估]
    private int ZTP;

    // 是否有信号
    // 值[0:"有信号"，1:"无信号"]
    // -1 时 android无效
    private int UZ;

    // 视频录制
    // 值[0:"停止"，1:"录制中"]
    private int Vido;

    // 拍照按钮
    // 值[0:"停止"，1:"拍照中"]
    private int Photo;

    // 缩放倍数
    // -1 时 android无效
    private int ZoomInOut;

    // 数组下标，主要确认数据有效性
    private int PlacSt;

    public int getUD() {
        return UD;
    }

    public int getLRS() {
        return LRS;
    }

    public int getFB() {
        return FB;
    }

    public int getLR() {
        return LR;
    }

    public int getZTP() {
        return ZTP;
    }

    public int getUZ() {
        return UZ;
    }

    public int getVido() {
        return Vido;
    }

    public int getPhoto() {
        return Photo;
    }

    public int getZoomInOut() {
        return ZoomInOut;
    }

    public int getPlacSt() {
        return PlacSt;
    }

    @Override
    public String toString() {
        // Field names are printed exactly as declared, so the log text keeps the same odd
        // spellings such as Vido and PlacSt.
        return "FlyInfo{" +
                "UD=" + UD +
                ", LRS=" + LRS +
                ", FB=" + FB +
                ", LR=" + LR +
                ", ZTP=" + ZTP +
                ", UZ=" + UZ +
                ", Vido=" + Vido +
                ", Photo=" + Photo +
                ", ZoomInOut=" + ZoomInOut +
                ", PlacSt=" + PlacSt +
                '}';
    }
}
