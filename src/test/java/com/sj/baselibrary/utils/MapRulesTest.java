/*
 * Checks three position helpers at fixed coordinates. RegionUtils.isCh is called with a null first
 * argument. CoordinateTransformUtil.wgs84togcj02 must shift a point inside China and return one
 * outside unchanged. LocationUtils.getLocation projects a point a distance along a bearing. isCh
 * takes latitude then longitude, while wgs84togcj02 takes longitude then latitude, and getLocation
 * returns {longitude, latitude}.
 */
package com.sj.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The position rules the maps rest on: which map region a fix is in, the China offset, and the box around a point.
 */
public class MapRulesTest {

    @Test
    public void mainlandChinaIsToldFromItsNeighbours() {
        assertTrue(RegionUtils.isCh(null, 39.90, 116.40));  // Beijing
        assertTrue(RegionUtils.isCh(null, 22.54, 113.94));  // Shenzhen
        assertTrue(RegionUtils.isCh(null, 43.80, 87.60));   // Urumqi
        assertTrue(RegionUtils.isCh(null, 29.65, 91.10));   // Lhasa
        assertFalse(RegionUtils.isCh(null, 22.30, 114.17)); // Hong Kong
        assertFalse(RegionUtils.isCh(null, 21.03, 105.85)); // Hanoi
        assertFalse(RegionUtils.isCh(null, 47.90, 106.90)); // Ulaanbaatar
        assertFalse(RegionUtils.isCh(null, 37.57, 126.98)); // Seoul
        assertFalse(RegionUtils.isCh(null, 27.70, 85.30));  // Kathmandu
        assertFalse(RegionUtils.isCh(null, 48.85, 2.35));   // Paris
    }

    @Test
    public void chinaOffsetMovesPointsInsideByHundredsOfMetresAndLeavesOthers() {
        double[] beijing = CoordinateTransformUtil.wgs84togcj02(116.40, 39.90);
        // Turns the degree shifts into metres: 111320 m per degree of longitude scaled by cos
        // 39.9°, and 110540 m per degree of latitude.
        double metres = Math.hypot((beijing[0] - 116.40) * 111320 * Math.cos(Math.toRadians(39.9)),
                (beijing[1] - 39.90) * 110540);
        assertTrue(metres > 100 && metres < 1000);
        // A delta of 0 demands exact equality, so the point outside China must come back
        // untouched.
        assertArrayEquals(new double[]{2.35, 48.85}, CoordinateTransformUtil.wgs84togcj02(2.35, 48.85), 0);
    }

    @Test
    public void boxCornersLieTheGivenDistanceAlongTheBearing() {
        double[] north = LocationUtils.getLocation(22.5, 113.9, 2000, 0);
        double[] east = LocationUtils.getLocation(0, 10, 2000, 90);
        assertEquals(113.9, north[0], 1e-9);
        // Due north, 2000 m is 2000 / 111195 ≈ 0.018 degrees of latitude, with longitude
        // unchanged.
        assertEquals(22.5 + 2000 / 111195.0, north[1], 1e-5);
        // At the equator a bearing of 90 moves longitude by the same 0.018 degrees and leaves
        // latitude at 0.
        assertEquals(10 + 2000 / 111195.0, east[0], 1e-5);
        assertEquals(0, east[1], 1e-9);
    }
}
