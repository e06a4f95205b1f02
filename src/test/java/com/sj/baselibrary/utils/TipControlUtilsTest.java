package com.sj.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sj.baselibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The drone's alert texts as the control screens show them: keyed by their two-digit code, repeats hidden for a
 * while, some voiced.
 */
@RunWith(RobolectricTestRunner.class)
public class TipControlUtilsTest {

    @Test
    public void tipsAreKeyedByCodeThrottledAndVoiced() {
        TipControlUtils tips = new TipControlUtils();
        ShadowSoundPool sounds = shadowOf(SoundPoolUtils.getInstance());

        assertEquals("08Drone low voltage", tips.control("08Drone low voltage"));
        sounds.notifyResourceLoaded(R.raw.hint_drone_low_voltage, true);
        assertTrue(sounds.wasResourcePlayed(R.raw.hint_drone_low_voltage));
        assertEquals("", tips.control("08Drone low voltage"));          // again within the window: hidden
        assertEquals("00compass interfered, move drone or calibrate compass", tips.control("00anything"));

        // "29": landing while flying (once per landing, until "25" cancels it), stop on the ground (once)
        tips.setPlayAudio(false);
        assertEquals("99Stop", tips.control("29"));
        assertEquals("29", tips.control("29"));
        tips.setFlying(true);
        assertEquals("29landing", tips.control("29"));
        assertEquals("29", tips.control("29"));
        tips.control("25Cancel descend");
        assertEquals("29landing", tips.control("29"));
        assertFalse(sounds.wasResourcePlayed(R.raw.hint_down));
    }
}
