/*
 * Wraps the system LocationManager for one context: it picks the newest cached fix across enabled
 * providers, subscribes a listener to GPS and network updates, and computes the great-circle
 * distance between two coordinates. Without fine or coarse location permission,
 * getLastKnownLocation returns null and setLocationListener registers nothing. A listener passed
 * to setLocationListener should later be passed to removeLocationListener to stop its updates.
 */
package com.valdelix.baselibrary.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * 手机定位：最近一次位置、位置更新监听、两点距离
 */
public class LocationUtils {

    private static final long MIN_TIME_MS = 1000;
    /**
     * Equatorial Earth radius that getDistance multiplies the central angle by.
     */
    private static final double EARTH_RADIUS = 6378137.0; // 米

    private final Context context;
    private final LocationManager locationManager;

    public LocationUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 各定位源中最新的一次位置；没有权限或没有位置时为 null
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        if (locationManager == null || !hasPermission()) return null;
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the latest timestamp; on a tie, the provider seen first wins.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * 在主线程接收 GPS 和网络定位的更新（每秒一次）
     */
    @SuppressLint("MissingPermission")
    public void setLocationListener(LocationListener listener) {
        if (locationManager == null || !hasPermission()) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                // A minimum distance of 0 means updates are limited only by the one-second
                // interval; providers the device lacks are skipped.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationListener(LocationListener listener) {
        if (locationManager != null) {
            // Removes this listener from every provider it was registered with.
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * 两点间的距离（米）
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula, with longitude before latitude in the arguments. Two equator points
        // one degree of longitude apart give s of about 0.017453 rad, so roughly 111,319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
