package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.connect.decode.hard.TestAvcDecoder;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import standin.drone.DroneStandIn;
import standin.drone.VideoStreamSide;

@RunWith(RobolectricTestRunner.class)
public class ControlHyActivityTest {
    private static DroneStandIn drone;
    private static VideoStreamSide video;
    private ActivityController<ControlHyActivity> controller;
    private ControlHyActivity activity;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = new DroneStandIn(0, 0);
        drone.setMode(DroneStandIn.Mode.HACK_FLY);
        drone.start();
        drone.exportSettings();
        int udpStreamPort;
        try (DatagramSocket socket = new DatagramSocket(0)) {
            udpStreamPort = socket.getLocalPort();
        }
        video = new VideoStreamSide(0, udpStreamPort);
        video.start();
        drone.setVideoStreamSide(video);
        System.setProperty("drone.streamTcpPort", String.valueOf(video.getTcpPort()));
        System.setProperty("drone.streamUdpPort", String.valueOf(udpStreamPort));
    }

    @AfterClass
    public static void stopDrone() {
        video.stop();
        drone.stop();
        System.clearProperty("drone.streamTcpPort");
        System.clearProperty("drone.streamUdpPort");
    }

    @Before
    public void openScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestAvcDecoder.register();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        controller = Robolectric.buildActivity(ControlHyActivity.class).setup();
        activity = controller.get();
        assertTrue(idleUntil(() -> SJBaseApplication.getInstance().hasDevice()));
        assertEquals(ProtocolEnum.HACK_FLY, SJBaseApplication.protocol);
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    @Test
    public void opens() throws Exception {
        idleUntil(() -> false);
        System.out.println("hy frames " + drone.getHyFlight().takeSent().size());
    }

    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
