/*
 * Starts SendControlThread against a LoopbackDrone started once for the class, and compares one
 * captured UDP frame byte for byte with a frame built by withXor. The test first waits until
 * SJBaseApplication reports a device. It then checks one sender with supportLockFunction off and
 * one with it on. sent() clears the drone's record, starts the sender, waits for a matching frame,
 * then cancels and joins the sender. restore puts supportLockFunction back after each test.
 */
package com.sj.baselibrary.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sj.baselibrary.base.SJBaseApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.drone.DroneStandIn;
import standin.drone.LoopbackDrone;

/**
 * The SJ stick/command frame the control screen sends every 80 ms, as the drone stand-in receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendControlThreadTest {

    private static DroneStandIn drone;
    /**
     * Read when the test instance is built, before the test changes the flag.
     */
    private final boolean lockFunction = SJBaseApplication.supportLockFunction;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = LoopbackDrone.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    @After
    public void restore() {
        SJBaseApplication.supportLockFunction = lockFunction;
    }

    @Test
    public void commandBitsSticksAndYawAndTheLockByteWhenTheDroneHasIt() throws Exception {
        // Idles until the drone has been seen; the next line asserts it, so a timeout fails here.
        LoopbackDrone.idleUntil(() -> SJBaseApplication.getInstance().hasDevice());
        assertTrue(SJBaseApplication.getInstance().hasDevice());
        // 5A 55 len 02, byte 4: take off 0x01, land 0x02, return home 0x04, stop 0x80; sticks at centre;
        // yaw = rotate * 2; XOR of bytes 2.. last
        SJBaseApplication.supportLockFunction = false;
        // A new thread is built for each case because a Thread can only be started once, and
        // sent() starts it.
        SendControlThread sender = new SendControlThread();
        sender.setToFlyValue(1);
        sender.setGoHome(1);
        sender.setStopValue(1);
        sender.setRotate(70);
        // Byte 4 is 0x01 | 0x04 | 0x80 = 0x85, yaw is 70 * 2 = 140, and byte 2 is 8, the 12-byte
        // frame minus 4.
        assertArrayEquals(withXor(0x5A, 0x55, 8, 0x02, 0x85, 0x7F, 0x7F, 0x80, 140, 0x20, 0x20, 0), sent(sender, 12));

        // drones with the lock function: orbit radius, then control 0x01 | orbit 0x02 | lock 0x40 | unlock 0x80
        SJBaseApplication.supportLockFunction = true;
        sender = new SendControlThread();
        sender.setToLandValue(1);
        sender.setSurroundRadius(30);
        sender.setSurroundValue(1);
        sender.setLockValue(1);
        sender.setUnLockValue(1);
        // The length byte is 10 for 14 bytes, radius 30 sits in byte 11, and 0x01 + 0x02 + 0x40 +
        // 0x80 = 0xC3. With no rotate set, yaw is 0x80.
        assertArrayEquals(withXor(0x5A, 0x55, 10, 0x02, 0x02, 0x7F, 0x7F, 0x80, 0x80, 0x20, 0x20, 30, 0xC3, 0),
                sent(sender, 14));
    }

    private static byte[] sent(SendControlThread sender, int length) throws InterruptedException {
        drone.clearReceived();
        sender.start();
        // Waits up to 3 s for a frame of the wanted length with 0x5A first and type 0x02 at byte
        // 3; any other frames are skipped.
        byte[] frame = drone.awaitUdp(f -> f.length == length && f[0] == 0x5A && f[3] == 0x02, 3000);
        sender.cancel();
        sender.join(1000);
        // join waits up to 1 s, so a thread still alive here means cancel did not end its loop.
        assertFalse(sender.isAlive());
        assertNotNull(frame);
        return frame;
    }

    private static byte[] withXor(int... values) {
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) frame[i] = (byte) values[i];
        // XORs bytes 2 through the second-to-last into the last byte. This only works because
        // callers pass 0 in that last slot.
        for (int i = 2; i < frame.length - 1; i++) frame[frame.length - 1] ^= frame[i];
        return frame;
    }
}
