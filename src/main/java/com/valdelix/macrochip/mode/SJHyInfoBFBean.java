/*
 * Holds one telemetry record as public fields with a toString for logging. The types are mixed:
 * tick and status are float, the two distances and crc16 are short, and the rest are int.
 */
package com.valdelix.macrochip.mode;

public class SJHyInfoBFBean {
    public int fun;
    /**
     * Both float fields print in Java float form, so a tick of 5 shows as tick=5.0.
     */
    public float tick;
    public float status;
    /**
     * The two distances are short, so only -32768 to 32767 metres fit.
     */
    public short ground_distance_m;
    public short home_distance_m;
    public int bat;
    public int satellites_used;
    public int gps_accuracy;
    public int vel_xy_m_s;
    public int vel_z_m_s;
    public int rssi;
    /**
     * A checksum held in this short prints signed, so the 16-bit value 0xFFFF shows as crc16=-1.
     */
    public short crc16;

    @Override
    public String toString() {
        return "SJHyInfoBFBean{" +
                "fun=" + fun +
                ", tick=" + tick +
                ", status=" + status +
                ", ground_distance_m=" + ground_distance_m +
                ", home_distance_m=" + home_distance_m +
                ", bat=" + bat +
                ", satellites_used=" + satellites_used +
                ", gps_accuracy=" + gps_accuracy +
                ", vel_xy_m_s=" + vel_xy_m_s +
                ", vel_z_m_s=" + vel_z_m_s +
                ", rssi=" + rssi +
                ", crc16=" + crc16 +
                '}';
    }
}
