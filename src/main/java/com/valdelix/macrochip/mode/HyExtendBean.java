/*
 * Holds a flat set of public int flags and values with no methods; callers set and read each field
 * directly, and every field starts at zero.
 */
package com.valdelix.macrochip.mode;

public class HyExtendBean {
    public int CruiseVerPec;
    public int CruiseHorPec;
    public int CruiseVerFlag;
    public int CruiseHorFlag;
    public int CloseTxCnt;
    public int CloseTx;
    public int Reserve0;
    public int ForbidTakeOff;
    public int HYVisualWarn;
    public int HYVisualOA;
    public int IndoorMode;
    public int SportMode;
    public int Reserve1;
    public int FarFly;
    public int SpiralFly;
    public int SkyFly;
    public int Reserve2;
}
