/*
 * Holds a gimbal angle, a terrain distance in decimetres and a reserved value as public ints, with
 * a toString for logging.
 */
package com.valdelix.macrochip.mode;

public class SJ9EBean {
    public int GambalAngCmd;                //云台角度

    public int TerrainDistanceDm;                //地形距离 单位dm

    public int Resv;                        //保留


    /**
     * A terrain distance of 25 decimetres prints as TerrainDistanceDm=25; no unit conversion is
     * applied.
     */
    @Override
    public String toString() {
        return "SJ9EBean{" +
                "GambalAngCmd=" + GambalAngCmd +
                ", TerrainDistanceDm=" + TerrainDistanceDm +
                ", Resv=" + Resv +
                '}';
    }
}
