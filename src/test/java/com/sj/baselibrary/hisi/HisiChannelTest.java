/*
 * Exercises the Hisi command channel against a LoopbackDrone started once for the whole class.
 * Commands issued through HisiCommandHelper reach the drone as UDP frames, which sends() counts by
 * command byte, and answers are fed back through SendDataManager.processMessage. frameRules checks
 * how HisiDataObserver validates frames and splits a buffer that holds two of them. tearDown
 * closes the SendDataManager service and clears the drone's record, so each test counts only its
 * own frames.
 */
package com.sj.baselibrary.hisi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.drone.DroneStandIn;
import standin.drone.LoopbackDrone;

@RunWith(RobolectricTestRunner.class)
public class HisiChannelTest {

    /**
     * Shared by every test; startDrone starts it and stopDrone stops it.
     */
    private static DroneStandIn drone;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = LoopbackDrone.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    @After
    public void tearDown() {
        SendDataManager.getInstance().closeService();
        drone.clearReceived();
    }

    @Test
    public void commandsAreResentUntilAnsweredAtMostThreeTimes() throws Exception {
        // The request is resent until answered. The test waits for a second send and then answers;
        // if the count is still 2 after 1.2 s, the answer stopped the resends.
        HisiCommandHelper.getSDInfo();
        waitForSends(HisiCommandHelper.CMD_SD_INFO, 2);
        SendDataManager.getInstance().processMessage(HisiCommandHelper.frame(HisiCommandHelper.CMD_SD_INFO, sdInfo(1, 0, 0)));
        Thread.sleep(1200);
        assertEquals(2, sends(HisiCommandHelper.CMD_SD_INFO));

        HisiCommandHelper.formatSD();   // no screen hands the camera's answer to SendDataManager here
        // No answer ever arrives, so after 2.5 s the count must be exactly 3, showing that
        // resending stops at that cap.
        Thread.sleep(2500);
        assertEquals(3, sends(HisiCommandHelper.CMD_FORMAT_SD));
    }

    @Test
    public void frameRules() {
        byte[] a = HisiCommandHelper.frame(HisiCommandHelper.CMD_FORMAT_SD, (byte) 0);
        byte[] b = HisiCommandHelper.frame(HisiCommandHelper.CMD_SD_INFO, sdInfo(2, 0, 0));
        assertTrue(HisiDataObserver.isHisiData(a));
        assertFalse(HisiDataObserver.isHisiData(Arrays.copyOf(a, a.length - 1)));   // cut short
        byte[] broken = a.clone();
        broken[5] ^= 1;
        assertFalse(HisiDataObserver.isHisiData(broken));                            // check byte wrong
        // A short array that was never built by frame() must be rejected as well.
        assertFalse(HisiDataObserver.isHisiData(new byte[]{(byte) 0xFF, 0x53, 0x54, 0x17, 0, 1}));

        List<byte[]> screen = new ArrayList<>();
        HisiDataObserver.setHisiDataListener(screen::add);
        // both holds a followed by b in one buffer. build must deliver each frame to the listener
        // through the main looper, which is why the looper is idled before counting.
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        HisiDataObserver.build(both);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.size());
        assertArrayEquals(b, screen.get(1));
    }

    /**
     * SD info answer data: status, total and remaining bytes (big-endian).
     */
    private static byte[] sdInfo(int status, long total, long remain) {
        // The 17 bytes are one status byte followed by two 8-byte big-endian longs. The shift 56 -
        // 8 * i puts the top byte first; for example, total 256 leaves only data[7] = 1.
        byte[] data = new byte[17];
        data[0] = (byte) status;
        for (int i = 0; i < 8; i++) {
            data[1 + i] = (byte) (total >> (56 - 8 * i));
            data[9 + i] = (byte) (remain >> (56 - 8 * i));
        }
        return data;
    }

    /**
     * Counts frames the drone received that pass isHisiData and whose unsigned byte 4 equals cmd.
     */
    private static int sends(int cmd) {
        int n = 0;
        for (byte[] f : drone.getUdpReceived()) {
            if (HisiDataObserver.isHisiData(f) && (f[4] & 0xFF) == cmd) {
                n++;
            }
        }
        return n;
    }

    private static void waitForSends(int cmd, int count) throws InterruptedException {
        // Polls every 5 ms for up to 3 s, then asserts, so a missing send fails the test rather
        // than hanging it.
        long end = System.currentTimeMillis() + 3000;
        while (sends(cmd) < count && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(sends(cmd) >= count);
    }
}
