package com.sj.baselibrary.model;

/**
 * 经纬度点, longitude first; saveTime is when a saved drone position was stored (0 when unknown).
 */
public class LngLat {

    private double longitude;
    private double latitude;
    private long saveTime;

    public LngLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LngLat(double longitude, double latitude, long saveTime) {
        this(longitude, latitude);
        this.saveTime = saveTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getSaveTime() {
        return saveTime;
    }
}
