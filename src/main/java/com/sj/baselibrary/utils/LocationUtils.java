package com.sj.baselibrary.utils;

/**
 * 位置计算 on a sphere of the earth's mean radius.
 */
public class LocationUtils {

    private static final double EARTH_RADIUS = 6371000;

    /**
     * The point reached from (latitude, longitude) after distance metres on the given bearing (degrees clockwise
     * from north), e.g. bearing 0 moves north.
     *
     * @return {longitude, latitude}
     */
    public static double[] getLocation(double latitude, double longitude, double distance, double bearing) {
        double angular = distance / EARTH_RADIUS;
        double brng = Math.toRadians(bearing);
        double lat1 = Math.toRadians(latitude);
        double lng1 = Math.toRadians(longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(brng));
        double lng2 = lng1 + Math.atan2(Math.sin(brng) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        return new double[]{Math.toDegrees(lng2), Math.toDegrees(lat2)};
    }
}
