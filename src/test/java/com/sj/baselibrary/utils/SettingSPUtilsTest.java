package com.sj.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sj.baselibrary.base.SJBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Flight limits go through ACache, one set per drone type.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingSPUtilsTest {

    @Test
    public void limitsRoundTripPerDroneTypeAndDefaultWhenUnset() {
        SettingSPUtils settings = SettingSPUtils.getInstance();
        int droneType = SJBaseApplication.DRONE_TYPE;
        try {
            SJBaseApplication.DRONE_TYPE = 101;
            assertTrue(settings.isNovice());
            assertEquals(SettingSPUtils.DEFAULT_DISTANCE, settings.getDistance());
            assertEquals(SettingSPUtils.DEFAULT_DISTANCE_z5, settings.getDistanceZ5());
            assertFalse(settings.isUpdateInterruptFlag());

            settings.setNovice(false);
            settings.setDistance(250);
            settings.setFlyAltitude(90);
            settings.setReturnAltitude(40);
            settings.setUpdateInterrupt(true);
            assertFalse(settings.isNovice());
            assertEquals(250, settings.getDistance());
            assertEquals(250, settings.getDistanceZ5());
            assertEquals(90, settings.getFlyAltitude());
            assertEquals(40, settings.getReturnAltitude());
            assertTrue(settings.isUpdateInterruptFlag());

            // another drone type has its own limits
            SJBaseApplication.DRONE_TYPE = 102;
            assertTrue(settings.isNovice());
            assertEquals(SettingSPUtils.DEFAULT_FLY_ALTITUDE, settings.getFlyAltitude());
            assertEquals(SettingSPUtils.DEFAULT_RETURN_ALTITUDE, settings.getReturnAltitude());
        } finally {
            SJBaseApplication.DRONE_TYPE = droneType;
        }
    }
}
