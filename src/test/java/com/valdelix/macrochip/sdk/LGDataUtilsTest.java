package com.valdelix.macrochip.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.SJHyGetSettingBean;
import com.valdelix.macrochip.mode.SJHyInfo9BBean;
import com.valdelix.macrochip.mode.SJHySettingBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native converter stand-in both ways, in the layout stubs/native/beanconvert.c documents: what the HackFly
 * screen encodes fits its frames bit for bit, and what the drone sends decodes back to the values.
 */
@RunWith(RobolectricTestRunner.class) // the native library loads once a JVM: in the app's sandbox, as for the screens
public class LGDataUtilsTest {

    @Test
    public void controlAndExtendBeansPackIntoTheirFramePayloads() {
        LGControlHyBean control = new LGControlHyBean();
        control.rocker1 = 128;
        control.rocker4 = 80;
        control.leftRightTrim = 32;
        control.lockUnlock = 1;   // bit 5 of byte 7
        control.goHome = 1;       // bit 0 of byte 8
        control.video = 1;        // bit 6 of byte 8
        control.PTZ_V = 2;        // bits 1..2 of byte 9
        control.VisionFollow = 1; // bit 6 of byte 9
        control.Distance = 7;
        byte[] c = LGDataUtils.convertHyControl(control);
        assertArrayEquals(new byte[]{(byte) 128, 0, 0, 80, 32, 0, 0, 0x20, 0x41, 0x44, 7, 0, 0}, c);

        HyExtendBean extend = new HyExtendBean();
        extend.CruiseVerPec = 50;
        extend.CloseTxCnt = 9;     // bits 2..5 of byte 2
        extend.ForbidTakeOff = 1;  // bit 0 of byte 3
        extend.SportMode = 1;      // bit 4 of byte 3
        extend.SkyFly = 1;         // bit 2 of byte 4
        assertArrayEquals(new byte[]{50, 0, 0x24, 0x11, 0x04, 0, 0, 0}, LGDataUtils.convertExtend(extend));
    }

    @Test
    public void settingsGoOutAsShortsAndComeBackWithTheDronesNameAndVersion() {
        SJHySettingBean set = new SJHySettingBean();
        set.Limhigh = 120;
        set.Limdistance = 500;
        set.Gohomehigh = 30;
        byte[] out = LGDataUtils.convertSJHySetInfo(set);
        assertArrayEquals(new byte[]{120, 0, (byte) 0xF4, 1, 30, 0}, out);

        // the drone's 9A answer: the limits as ints, then name and version with a length byte each
        byte[] answer = {120, 0, 0, 0, (byte) 0xF4, 1, 0, 0, 30, 0, 0, 0, 2, 'H', 'F', 3, '1', '.', '2'};
        SJHyGetSettingBean back = LGDataUtils.convertSjHyGetSetInfo(answer);
        assertEquals(120, back.Maxhigh);
        assertEquals(500, back.Maxdistance);
        assertEquals(30, back.Gohomehigh);
        assertEquals("HF", back.getUavNameStr());
        assertEquals("1.2", back.getUavVersionStr());
    }

    @Test
    public void decodingFillsFieldsInOrderAndLeavesTheRestAsConstructed() {
        byte[] gps = {(byte) 0xA0, (byte) 0xBB, (byte) 0xE8, 0x43, (byte) 0xC0, 0x1A, 0x6F, 0x0D, 0x4C, 0x04, 12, 0, 5, 0, 0, 0};
        LGPlaneGpsBean bean = LGDataUtils.convertGetPlaneGpsInfo(gps);
        assertEquals(1139325856, bean.AirplaneLon);
        assertEquals(225385152, bean.AirplaneLat);
        assertEquals(1100, bean.Altitude);
        assertEquals(12, bean.Distance);
        assertEquals(5, bean.Speed);
        assertEquals(0, bean.Velocity);   // not in the payload

        // three empty arrays and one int: the sticks keep their centred initial values
        SJHyInfo9BBean sticks = LGDataUtils.convertSjGetHyInfo9B(new byte[]{0, 0, 0, 9, 0, 0, 0});
        assertEquals(128, sticks.getThor());
        assertEquals(128, sticks.getYaw());
    }
}
