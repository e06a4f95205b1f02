/*
 * Public-field holder for aircraft position, altitude and motion values, with no validation;
 * toString prints all five fields in declaration order for logging.
 */
package com.valdelix.macrochip.mode;

public class LGPlaneGpsBean2 {
    public int AirplaneLon;
    public int AirplaneLat;
    public short Altitude;
    public int Speed;
    public int Velocity;

    @Override
    public String toString() {
        return "LGPlaneGpsBean2{" +
                "AirplaneLon=" + AirplaneLon +
                ", AirplaneLat=" + AirplaneLat +
                ", Altitude=" + Altitude +
                ", Speed=" + Speed +
                ", Velocity=" + Velocity +
                '}';
    }
}
