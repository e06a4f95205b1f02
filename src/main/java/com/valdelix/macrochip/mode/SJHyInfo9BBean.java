/*
 * Holds sensor readings, temperatures, four stick values and motor values in private fields behind
 * plain getter and setter pairs. The array getters and setters hand over the same array object
 * without copying it. A caller that changes an array after setting it, or after getting it,
 * therefore changes the bean's contents too. Roll, Pitch, Thor and Yaw start at 128, while every
 * other field starts at zero or null until it is set.
 */
package com.valdelix.macrochip.mode;

import java.util.Arrays;

public class SJHyInfo9BBean {
    private int[] Acc;//加计
    private int[] Gyr;//陀螺仪
    private int[] Mag;//罗盘
    private int baro;//气压计
    private int ImuTemp;//IMU温度
    private int BaroTemp;//气压计温度
    /**
     * The four stick values start at 128, not zero, so toString shows 128 for any of them that has
     * not been set.
     */
    private int Roll = 128;//横滚
    private int Pitch = 128;//俯仰
    private int Thor = 128;//上下
    private int Yaw = 128;//偏航
    private int[] Motor;

    /**
     * Returns the stored array itself; writing into the result changes this bean.
     */
    public int[] getAcc() {
        return Acc;
    }

    /**
     * Keeps a reference to the caller's array, so later edits to that array show up here.
     */
    public void setAcc(int[] acc) {
        Acc = acc;
    }

    public int[] getGyr() {
        return Gyr;
    }

    public void setGyr(int[] gyr) {
        Gyr = gyr;
    }

    public int[] getMag() {
        return Mag;
    }

    public void setMag(int[] mag) {
        Mag = mag;
    }

    public int getBaro() {
        return baro;
    }

    public void setBaro(int baro) {
        this.baro = baro;
    }

    public int getImuTemp() {
        return ImuTemp;
    }

    public void setImuTemp(int imuTemp) {
        ImuTemp = imuTemp;
    }

    public int getBaroTemp() {
        return BaroTemp;
    }

    public void setBaroTemp(int baroTemp) {
        BaroTemp = baroTemp;
    }

    public int getRoll() {
        return Roll;
    }

    public void setRoll(int roll) {
        Roll = roll;
    }

    public int getPitch() {
        return Pitch;
    }

    public void setPitch(int pitch) {
        Pitch = pitch;
    }

    public int getThor() {
        return Thor;
    }

    public void setThor(int thor) {
        Thor = thor;
    }

    public int getYaw() {
        return Yaw;
    }

    public void setYaw(int yaw) {
        Yaw = yaw;
    }

    public int[] getMotor() {
        return Motor;
    }

    /**
     * Stores the caller's array by reference, the same way as the other array setters.
     */
    public void setMotor(int[] motor) {
        Motor = motor;
    }

    /**
     * Arrays.toString prints null for any array that was never set, and otherwise prints the
     * elements, such as [1, 2, 3].
     */
    @Override
    public String toString() {
        return "SJHyInfo9BBean{" +
                "Acc=" + Arrays.toString(Acc) +
                ", Gyr=" + Arrays.toString(Gyr) +
                ", Mag=" + Arrays.toString(Mag) +
                ", baro=" + baro +
                ", ImuTemp=" + ImuTemp +
                ", BaroTemp=" + BaroTemp +
                ", Roll=" + Roll +
                ", Pitch=" + Pitch +
                ", Thor=" + Thor +
                ", Yaw=" + Yaw +
                ", Motor=" + Arrays.toString(Motor) +
                '}';
    }
}
