/*
 * Summarises one flight: setters fill the maxima, start time, address and duration, and
 * getDetail_id exposes a random UUID fixed when the object is built, which links samples to this
 * record. data holds whatever list setData last gave, or null.
 */
package com.sj.baselibrary.model;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * 一次飞行的汇总: the maxima, start time, place and duration. Each new record gets its own detail_id, which its
 * samples (FlyDetailInfoBean) carry; data holds those samples when the record is opened (it is not stored).
 */
public class FlyInfoBean implements Serializable {

    /**
     * Has no setter, so the id never changes after construction; Java deserialization restores the
     * stored id instead of drawing a new one.
     */
    private String detail_id = UUID.randomUUID().toString();
    private int droneType;
    private float maxAltitude;
    private float maxDistance;
    private float maxSpeed;
    private String logDate;
    private String address;
    /**
     * Whole seconds, so a flight of 2 min 5 s is stored as 125.
     */
    private int flightDuration;
    /**
     * The list is kept by reference, so later changes to the caller's list show here too.
     */
    private List<FlyDetailInfoBean> data;

    public String getDetail_id() {
        return detail_id;
    }

    public void setDroneType(int droneType) {
        this.droneType = droneType;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    /** yyyy-MM-dd HH:mm:ss */
    public String getLogDate() {
        return logDate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** 秒 */
    public int getFlightDuration() {
        return flightDuration;
    }

    public void setFlightDuration(int flightDuration) {
        this.flightDuration = flightDuration;
    }

    public List<FlyDetailInfoBean> getData() {
        return data;
    }

    public void setData(List<FlyDetailInfoBean> data) {
        this.data = data;
    }
}
