package com.sj.baselibrary.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import standin.drone.DroneStandIn;
import standin.drone.LoopbackDrone;

/**
 * The HackFly control sender's frames as the drone receives them: a 17-byte control frame (68 01 0D) and a 12-byte
 * extend frame (68 0B 08) every 100 ms, XOR of all but the header byte last, payloads in the native stand-in's
 * layout (control flags from bit 0 of byte 10, extend flags from bit 0 of byte 5).
 */
@RunWith(RobolectricTestRunner.class)
public class SendHyControlThreadTest {

    private static DroneStandIn drone;
    private SendHyControlThread thread;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = LoopbackDrone.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    @Before
    public void startSender() {
        drone.clearReceived();
        thread = new SendHyControlThread();
        thread.start();
    }

    @After
    public void stopSender() {
        thread.cancel();
        TrackThread.isImageFollow = false;
    }

    @Test
    public void framesPairUpEvery100MsWithTheirLengthsHeadersAndChecksum() throws Exception {
        Thread.sleep(450);
        List<byte[]> frames = drone.getUdpReceived();
        frames.removeIf(f -> f.length == 0 || (f[0] & 0xFF) != 0x68);
        assertTrue(frames.size() >= 4 && frames.size() <= 12);   // about 4.5 pairs in 450 ms
        for (int i = 0; i + 1 < frames.size(); i += 2) {
            assertArrayEquals(new byte[]{0x68, 0x01, 0x0D}, Arrays.copyOf(frames.get(i), 3));
            assertEquals(17, frames.get(i).length);
            assertArrayEquals(new byte[]{0x68, 0x0B, 0x08}, Arrays.copyOf(frames.get(i + 1), 3));
            assertEquals(12, frames.get(i + 1).length);
        }
        for (byte[] f : frames) {
            byte x = 0;
            for (int i = 1; i < f.length - 1; i++) x ^= f[i];
            assertEquals(x, f[f.length - 1]);
        }
        // sticks centred, trims 32, yaw stick = rotate * 2 (64 at rest)
        assertArrayEquals(new byte[]{(byte) 128, (byte) 128, (byte) 128, (byte) 128, 32, 32, 0}, Arrays.copyOfRange(frames.get(0), 3, 10));

        thread.cancel();
        Thread.sleep(250);
        long count = countFrames();
        Thread.sleep(250);
        assertEquals(count, countFrames());
    }

    @Test
    public void commandValuesLandOnTheirBits() throws Exception {
        thread.setRotate(40);
        thread.setLockValue(1);
        thread.setGoHome(1);
        thread.setFollowValue(1);     // the sender's own follow flag is the one sent
        thread.setPtzV(2);
        thread.setVideoValue(1);
        byte[] f = awaitControl(c -> (c[10] & 0x20) != 0);
        assertEquals(80, f[6] & 0xFF);
        assertEquals(0x20, f[10] & 0xFF);                    // lockUnlock only
        assertEquals(0x01 | 0x04 | 0x40, f[11] & 0xFF);      // goHome, followMe, video
        assertEquals(0x04, f[12] & 0xFF);                    // PTZ_V = 2, no vision follow

        // image tracking (or the panorama sweep) turns on ctrlPanel and VisionFollow together
        TrackThread.isImageFollow = true;
        f = awaitControl(c -> (c[12] & 0x48) == 0x48);
        thread.setVisionFollow(true);
        TrackThread.isImageFollow = false;
        assertNotNull(awaitControl(c -> (c[12] & 0x48) == 0x48 && (c[12] & 0x04) != 0));

        thread.setForbidTakeOff(1);
        thread.setFarFly(1);
        thread.setSportMode(1);
        byte[] e = awaitExtend(x -> x[6] != 0);
        assertEquals(0x11, e[6] & 0xFF);                     // ForbidTakeOff, SportMode
        assertEquals(0x01, e[7] & 0xFF);                     // FarFly
    }

    private static long countFrames() {
        return drone.getUdpReceived().stream().filter(f -> f.length > 0 && (f[0] & 0xFF) == 0x68).count();
    }

    private static byte[] awaitControl(Predicate<byte[]> match) throws InterruptedException {
        return drone.awaitUdp(f -> f.length == 17 && f[0] == 0x68 && f[1] == 0x01 && match.test(f), 2000);
    }

    private static byte[] awaitExtend(Predicate<byte[]> match) throws InterruptedException {
        return drone.awaitUdp(f -> f.length == 12 && f[0] == 0x68 && f[1] == 0x0B && match.test(f), 2000);
    }
}
