/*
 * Holds limit, camera and mode settings as public fields with no methods. The three distance and
 * height fields are short, and the rest are int, all defaulting to zero.
 */
package com.valdelix.macrochip.mode;

public class LGSettingBean {
    public short Limdistance;
    public short Limhigh;
    public short TransDist;
    public int MagDec;
    public int App_Mode;
    public int Camera1;
    public int Camera2;
    public int Camera3;
    public int Camera4;
    public int Camera5;
    public int Camera6;
    public int Camera7;
    public int Camera8;
    public int Resolution;
    public int Weight;
}
