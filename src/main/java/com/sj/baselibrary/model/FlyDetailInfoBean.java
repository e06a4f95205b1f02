/*
 * Holds one flight-log sample as plain fields that the fifteen-argument constructor sets once and
 * getters read back; only detail_id can change later, through its setter. The no-argument
 * constructor leaves every value at zero and detail_id null.
 */
package com.sj.baselibrary.model;

import java.io.Serializable;

/**
 * 飞行记录的一次采样 (about one a second): stick values, height, distance, speeds, position and heading. detail_id
 * ties the sample to its FlyInfoBean.
 */
public class FlyDetailInfoBean implements Serializable {

    /**
     * Neither constructor sets this, so it stays null until setDetail_id is called with the owning
     * record's id; until then the sample links to no record.
     */
    private String detail_id;
    /**
     * The eight int stick fields follow the constructor's argument order, and callers must match
     * that order exactly because all eight share one type.
     */
    private int up;
    private int down;
    private int rightRotate;
    private int lefrRotate;
    private int font;
    private int back;
    private int right;
    private int left;
    /**
     * Height, speeds and distance are floats, while lon and lat are doubles taken longitude first,
     * then latitude.
     */
    private float h;
    private float hs;
    private float d;
    private float vs;
    private double lon;
    private double lat;
    private int angle;

    public FlyDetailInfoBean() {
    }

    public FlyDetailInfoBean(int up, int down, int rightRotate, int lefrRotate, int font, int back, int right, int left,
                             float h, float hs, float d, float vs, double lon, double lat, int angle) {
        this.up = up;
        this.down = down;
        this.rightRotate = rightRotate;
        this.lefrRotate = lefrRotate;
        this.font = font;
        this.back = back;
        this.right = right;
        this.left = left;
        this.h = h;
        this.hs = hs;
        this.d = d;
        this.vs = vs;
        this.lon = lon;
        this.lat = lat;
        this.angle = angle;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public int getUp() {
        return up;
    }

    public int getDown() {
        return down;
    }

    public int getRightRotate() {
        return rightRotate;
    }

    public int getLefrRotate() {
        return lefrRotate;
    }

    public int getFont() {
        return font;
    }

    public int getBack() {
        return back;
    }

    public int getRight() {
        return right;
    }

    public int getLeft() {
        return left;
    }

    /** 高度 */
    public float getH() {
        return h;
    }

    /** 水平速度 */
    public float getHs() {
        return hs;
    }

    /** 距离 */
    public float getD() {
        return d;
    }

    /** 垂直速度 */
    public float getVs() {
        return vs;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public int getAngle() {
        return angle;
    }
}
