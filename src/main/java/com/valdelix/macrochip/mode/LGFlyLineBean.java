/*
 * Plain holder of one waypoint's settings; callers fill the public fields directly before
 * conversion.
 */
package com.valdelix.macrochip.mode;

// 航点参数（LGDataUtils.convertFlyLine 转成 12 字节）
public class LGFlyLineBean {
    public float PointGpsLon;
    public float PointGpsLat;
    public int PointNum;
    public int PointAltitude;
    public int PointSpeed;
    public int PointTime;
}
