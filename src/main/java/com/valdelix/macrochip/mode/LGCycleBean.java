/*
 * Plain holder of circle-flight settings; callers set the public fields directly before
 * conversion.
 */
package com.valdelix.macrochip.mode;

// 环绕飞行参数（LGDataUtils.convertCycle 转成 12 字节）
public class LGCycleBean {
    public float CircleGpsLon;
    public float CircleGpsLat;
    public byte CircleSpeed;
    public short CircleAltitude;
    public short CircleRadius;
    public byte CircleNumber;
}
