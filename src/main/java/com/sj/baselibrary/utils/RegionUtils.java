/*
 * Tests whether a coordinate falls inside a fixed polygon that approximates mainland China's
 * border. On first use the outline table is turned once into LatLng points. Each call then passes
 * the point and the polygon to PolyUtil.containsLocation with geodesic off, so the edges are
 * treated as rhumb lines rather than great circles.
 */
package com.sj.baselibrary.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域判断: whether a position lies in mainland China, tested against a coarse outline of its border (a few
 * kilometres of error near the border).
 */
public class RegionUtils {

    /**
     * {longitude, latitude} pairs, clockwise from the western tip.
     */
    private static final double[] CHINA_OUTLINE = {
            73.50, 39.45, 75.60, 40.60, 78.00, 41.00, 80.20, 42.20, 80.30, 44.90, 82.60, 45.40, 83.00, 47.20,
            85.60, 47.10, 87.30, 49.15, 88.90, 48.10, 90.90, 45.30, 96.40, 42.75, 100.80, 42.65, 105.00, 41.60,
            107.50, 42.40, 110.50, 42.70, 111.90, 43.70, 113.60, 44.75, 116.70, 46.40, 119.90, 46.70, 115.60, 47.90,
            117.40, 49.60, 120.00, 51.50, 121.50, 53.30, 123.50, 53.55, 125.50, 53.00, 127.60, 49.70, 130.60, 48.90,
            132.50, 47.70, 134.70, 48.30, 133.10, 45.10, 131.00, 44.90, 131.30, 43.00, 130.60, 42.40, 128.10, 41.40,
            124.40, 40.00, 121.10, 38.80, 122.70, 37.40, 120.50, 36.10, 119.20, 34.80, 121.00, 32.40, 121.90, 31.70,
            122.40, 30.00, 121.00, 27.90, 119.60, 25.40, 118.20, 24.30, 116.50, 22.90, 114.40, 22.55, 113.60, 22.20,
            112.00, 21.70, 110.20, 20.25, 111.00, 19.60, 110.50, 18.70, 109.50, 18.20, 108.60, 18.50, 108.60, 19.20,
            109.70, 21.50, 108.00, 21.55, 106.70, 22.00, 106.50, 22.90, 105.30, 23.35, 104.00, 22.50, 102.20, 22.40,
            101.70, 21.15, 100.10, 21.50, 99.30, 22.10, 98.70, 23.90, 97.50, 23.90, 98.70, 25.90, 98.70, 27.50,
            97.60, 28.50, 96.40, 29.00, 94.60, 29.30, 91.60, 27.90, 88.80, 28.00, 86.00, 28.00, 84.00, 28.80,
            81.00, 30.20, 79.20, 31.40, 78.40, 34.00, 77.80, 35.50, 76.50, 35.80, 74.80, 37.20, 74.80, 38.50
    };

    /**
     * Built lazily from CHINA_OUTLINE and reused by every later call.
     */
    private static List<LatLng> outline;

    /**
     * @param context not used by the outline test
     */
    public static boolean isCh(Context context, double latitude, double longitude) {
        if (outline == null) {
            List<LatLng> points = new ArrayList<>();
            for (int i = 0; i < CHINA_OUTLINE.length; i += 2) {
                // The table stores longitude first while LatLng takes latitude first, hence i + 1
                // before i.
                points.add(new LatLng(CHINA_OUTLINE[i + 1], CHINA_OUTLINE[i]));
            }
            outline = points;
        }
        // The table does not repeat its first point at the end; containsLocation treats the
        // polygon as closed anyway.
        return PolyUtil.containsLocation(new LatLng(latitude, longitude), outline, false);
    }
}
