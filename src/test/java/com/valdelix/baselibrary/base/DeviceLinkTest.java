/*
 * Runs the application's control link against a loopback drone started once for the class. The
 * first test resets the shared protocol, gimbal version and relay fields, listens through EventBus
 * and an analysis listener, and waits for the link to find the drone. The link must also switch to
 * SJ and learn gimbal version 0213 and relay support. The test then sends a gimbal key and a trim,
 * takes the drone away, and brings it back. The second test feeds BaseApplication.parseDeviceInfo
 * replies that must be rejected without touching PlayInfo, and then one that fills it.
 */
package com.valdelix.baselibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.drone.LoopbackDrone.idleUntil;

import android.os.Looper;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.valdelix.baselibrary.model.PlayInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.drone.DroneStandIn;
import standin.drone.LoopbackDrone;

/**
 * The Wi-Fi control link through the real classes (MyApplication, MsgTcpConnection, MsgUdpConnection) with the drone
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    private static DroneStandIn drone;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = LoopbackDrone.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    public static class Messages {
        final List<EventMessage> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMessage(EventMessage message) {
            got.add(message);
        }
    }

    @Test
    public void controlLinkFollowsTheDrone() throws Exception {
        SJBaseApplication app = (SJBaseApplication) RuntimeEnvironment.getApplication();
        // Starts at HACK_FLY, so seeing SJ later shows the link changed it from what the drone
        // sent.
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        // Cleared so the values checked later can only have come from the drone.
        SJBaseApplication.ptzVersion = null;
        SJBaseApplication.supportRelay = null;
        // Version 0x0213 is expected back as the four-digit string "0213".
        drone.setGimbalVersion(0x0213);
        drone.setRelaySupported(true);
        Messages messages = new Messages();
        EventBus.getDefault().register(messages);
        List<Integer> angles = new CopyOnWriteArrayList<>();
        app.setAnalysisListener((type, data) -> {
            // Keeps only PTZ angle notifications, taking the first data value.
            if (type == AnalysisUtils.NOTIFY_TYPE_UPDATE_PTZ_ANGLE) angles.add((int) data[0]);
        });
        try {
            // heartbeats answered -> device found (UDP may come first), protocol from the TCP data
            assertTrue(idleUntil(() -> app.hasDevice() && SJBaseApplication.protocol == ProtocolEnum.SJ));
            assertTrue(app.isConnected());
            // the UDP heartbeat goes to the drone from the start; gimbal frames come back
            assertTrue(idleUntil(() -> "0213".equals(SJBaseApplication.ptzVersion)
                    && SJBaseApplication.isSupportRelay()
                    && messages.got.stream().anyMatch(m -> m.type == 100 && Boolean.TRUE.equals(m.data))));

            // commands arrive: gimbal key over TCP (SJ framing), trim over UDP, answered with the new angle
            SJBaseApplication.setPTZData(1);
            // The key travels in a 6-byte TCP frame with 0x0E at index 3, and the drone decodes it
            // as key 1.
            byte[] key = drone.awaitTcp(f -> f.length == 6 && f[3] == 0x0E, 3000);
            assertNotNull(key);
            assertTrue(AnalysisUtils.sjCheck(key));
            assertEquals(1, drone.getPtzKey());
            SJBaseApplication.PTZ_ROLL_TRIM = 140;
            SJBaseApplication.PTZ_PITCH_TRIM = 120;
            angles.clear();
            SJBaseApplication.setPTZTrim();
            assertTrue(idleUntil(() -> !angles.isEmpty()));
            assertEquals(140, drone.getTrimRoll());
            // The first angle reported after the trim must be -30 + 120 - 128 = -38.
            assertEquals(-30 + 120 - 128, (int) angles.get(0));

            // drone gone: the watchdog (10 s on the paused clock) turns hasDevice false
            drone.stop();
            // Gives the link's own threads 200 ms of real time before the paused main clock is
            // moved.
            Thread.sleep(200);
            // 11 s is one second past the watchdog's 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertFalse(app.hasDevice());
            // drone back: the TCP watchdog's next round reconnects
            drone.start();
            // Another 10 s reaches the TCP watchdog's next round, which connects again now that
            // the drone is back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(idleUntil(app::hasDevice));
            assertSame(app, BaseApplication.getInstance());
        } finally {
            // Unregistered even on failure, so this subscriber doesn't go on collecting in other
            // tests.
            EventBus.getDefault().unregister(messages);
        }
    }

    @Test
    public void deviceInfoReplyOfWrongLengthOrUnknownTypeChangesNothing() {
        // PlayInfo is shared static state, reset here so that the rejected replies can be seen to
        // change nothing.
        PlayInfo.deviceType = null;
        PlayInfo.deviceId = 0;
        PlayInfo.firmwareVer = "";
        // 11, type, id, n, n version bytes
        assertFalse(BaseApplication.parseDeviceInfo(new byte[]{11, 3, 9}));
        // The length byte says 6 but only 2 version bytes follow.
        assertFalse(BaseApplication.parseDeviceInfo(new byte[]{11, 3, 9, 6, 'V', '4'}));
        // The length byte says 1 but 2 follow, so the length must match exactly.
        assertFalse(BaseApplication.parseDeviceInfo(new byte[]{11, 3, 9, 1, 'V', '4'}));
        // The length is right, but the type is values().length, one past the last enum index.
        assertFalse(BaseApplication.parseDeviceInfo(new byte[]{11, (byte) PlayInfo.DeviceType.values().length, 9, 0}));
        assertNull(PlayInfo.deviceType);
        assertEquals(0, PlayInfo.deviceId);
        assertEquals("", PlayInfo.firmwareVer);
        // Type 0 is the first constant, (byte) 200 must come back as 200 rather than -56, and 2
        // version bytes give "V4".
        assertTrue(BaseApplication.parseDeviceInfo(new byte[]{11, 0, (byte) 200, 2, 'V', '4'}));
        assertEquals(PlayInfo.DeviceType.FH8856_8812cu_4000_1280, PlayInfo.deviceType);
        assertEquals(200, PlayInfo.deviceId);
        assertEquals("V4", PlayInfo.firmwareVer);
    }
}
