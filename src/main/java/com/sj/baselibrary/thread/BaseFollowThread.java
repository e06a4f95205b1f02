/*
 * Base for GPS follow senders. It registers itself as a location listener through LocationUtils
 * and stores each fix's latitude, longitude, accuracy and bearing in protected fields. It starts
 * its own thread on the first fix, so a subclass's run loop never sends before a position exists.
 * Call startLocation to begin; cancel unregisters the listener and stops the loop. An optional
 * OnLocationChangedListener receives every fix after the fields are updated.
 */
package com.sj.baselibrary.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.valdelix.baselibrary.utils.LocationUtils;

public class BaseFollowThread extends Thread implements LocationListener {
    protected double latitude;
    protected double longitude;
    protected float bearing = 0;
    /**
     * Default 100 is what getAccuracy reports until the first fix arrives.
     */
    protected float accuracy = 100;
    protected boolean follow;
    protected boolean starting = false;
    protected boolean isRun = true;
    protected LocationUtils locationUtils;

    protected Location myLocation;

    protected BaseFollowThread(Context context) {
        locationUtils = new LocationUtils(context);
    }

    public void startLocation() {
        locationUtils.setLocationListener(this);
    }

    public void cancel() {
        locationUtils.removeLocationListener(this);
        isRun = false;
        interrupt();
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public boolean isFollow() {
        return follow;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();//定位准确度
        bearing = location.getBearing();
        // A Thread can be started only once; the starting flag keeps later fixes from calling
        // start again, which would throw IllegalThreadStateException.
        if (!starting) {
            start();
            starting = true;
        }

        // Called after the fields are updated, so the listener sees the same fix that the run loop
        // will pack.
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    protected OnLocationChangedListener onLocationChangedListener;

    public void setOnLocationChangedListener(OnLocationChangedListener listener) {
        onLocationChangedListener = listener;
    }

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
