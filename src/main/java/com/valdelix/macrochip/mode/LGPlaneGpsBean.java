/*
 * Holds position, height, distance and speed values as public fields, with two text forms of the
 * same data. Coordinates and speeds are int, while Altitude and Distance are short.
 */
package com.valdelix.macrochip.mode;

public class LGPlaneGpsBean {
    public int AirplaneLon;
    public int AirplaneLat;
    /**
     * Altitude and Distance are short, so only -32768 to 32767 fits; 40000 stored with a cast
     * reads back as -25536.
     */
    public short Altitude;
    public short Distance;
    public int Speed;
    public int Velocity;

    /**
     * Prints the same six fields in the same order as toString, but with Chinese labels for human
     * reading instead of the field names.
     */
    public String toStrings() {
        return "LGPlaneGpsBean{" +
                "飞机GPS经度=" + AirplaneLon +
                ", 飞机GPS纬度=" + AirplaneLat +
                ", 距起飞点高度=" + Altitude +
                ", 距起飞点距离=" + Distance +
                ", 水平速度=" + Speed +
                ", 垂直速度=" + Velocity +
                '}';
    }

    @Override
    public String toString() {
        return "LGPlaneGpsBean{" +
                "AirplaneLon=" + AirplaneLon +
                ", AirplaneLat=" + AirplaneLat +
                ", Altitude=" + Altitude +
                ", Distance=" + Distance +
                ", Speed=" + Speed +
                ", Velocity=" + Velocity +
                '}';
    }
}
