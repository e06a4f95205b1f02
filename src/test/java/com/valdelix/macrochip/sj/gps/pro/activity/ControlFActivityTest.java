/*
 * Starts ControlFActivity directly under Robolectric with the HACK_FLY protocol set. It checks the
 * UDP frames the activity's threads send to a loopback drone and the zone polygon drawn on its
 * map. The class starts the drone, its video and a local zones server once, and points the
 * web.altitudeangel system property at that server. stopDrone restores the property through
 * SavedSettings after the servers stop. The single test works the function popup, the camera-mode
 * popup and a simulated phone fix in that order, and closeScreen destroys the screen the test
 * built.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static com.valdelix.macrochip.sj.gps.pro.activity.SlideDialogs.slideLatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.view.MapViews;
import com.valdelix.baselibrary.connect.decode.hard.TestAvcDecoder;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.SavedSettings;
import standin.drone.DroneStandIn;
import standin.drone.LoopbackDrone;
import standin.drone.VideoStreamSide;
import standin.web.AltitudeAngelStandIn;

/**
 * ControlFActivity, which nothing in the app starts: started directly, it opens on activity_control_f and
 * runs its threads (the 50 ms stunt frame and, while recording, the state frame); the phone's position fetches the
 * no-fly zones around it.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlFActivityTest {

    private static DroneStandIn drone;
    private static VideoStreamSide video;
    private static AltitudeAngelStandIn zones;
    private static SavedSettings settings;
    private ActivityController<ControlFActivity> controller;

    @BeforeClass
    public static void startDrone() throws Exception {
        // Created before the property is overwritten below, so restore() in stopDrone can put back
        // the value it held.
        settings = new SavedSettings("web.altitudeangel");
        drone = LoopbackDrone.start();
        video = LoopbackDrone.startVideo(drone);
        zones = new AltitudeAngelStandIn();
        zones.start(0);
        // Set before any screen is built, so the activity's zone requests go to the local server.
        System.setProperty("web.altitudeangel", zones.url());
    }

    @AfterClass
    public static void stopDrone() {
        zones.stop();
        LoopbackDrone.stopVideo(video);
        drone.stop();
        settings.restore();
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startedDirectlyItOpensAndRunsItsThreads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // The protocol is set before the screen is built instead of being learned from the drone's
        // data.
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        TestAvcDecoder.register();
        controller = Robolectric.buildActivity(ControlFActivity.class).setup();
        ControlFActivity activity = controller.get();
        assertTrue(LoopbackDrone.idleUntil(() -> SJBaseApplication.getInstance().hasDevice()));

        // the stunt thread's frame, at rest
        assertNotNull(drone.awaitUdp(f -> isStunt(f) && f[4] == 0 && f[5] == 0 && f[6] == 8, 2000));
        activity.findViewById(R.id.function_btn).performClick();
        idle(0);                                             // ButterKnife's click debounce
        // Both popups are reached through Robolectric's record of the latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.far_fly_btn).performClick();
        slideLatestDialog();                                 // far flight: stunt 02 with throttle 80, for a second
        // Byte 4 carries stunt 0x02 and byte 5 the throttle of 80.
        assertNotNull(drone.awaitUdp(f -> isStunt(f) && f[4] == 0x02 && f[5] == 80, 2000));

        // recording runs the state thread: 5A 55 06 0A pitch video ..
        activity.findViewById(R.id.btn_camera_mode).performClick();
        idle(0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_camera_mode_video).performClick();
        idle(0);
        // The shutter is pressed only once a decoded video frame exists.
        assertTrue(LoopbackDrone.idleUntil(() -> DrawerManager.getInstance().hasFrame()));
        activity.findViewById(R.id.shut_btn).performClick();
        // A 10-byte frame with 0x0A in byte 3 and 1 in byte 5 shows the state thread reporting the
        // recording.
        assertTrue(LoopbackDrone.idleUntil(() -> drone.getUdpReceived().stream()
                .anyMatch(f -> f.length == 10 && f[0] == 0x5A && f[1] == 0x55 && f[3] == 0x0A && f[5] == 1)));

        // the phone's position fetches the zones around it
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.54);
        phone.setLongitude(113.93);
        phone.setAccuracy(5);
        phone.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        GoogleMap map = MapViews.mapOf(activity.myMapView);
        // At most 500 rounds of 10 ms real sleep and 20 ms of looper time, so the zone fetch can
        // finish off the main thread and its result reach the map.
        for (int i = 0; i < 500 && map.getPolygons().isEmpty(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        // Exactly one polygon is expected from the local server for this fix.
        assertEquals(1, map.getPolygons().size());
    }

    private static boolean isStunt(byte[] f) {
        // Byte 2 is 4 here rather than the length minus 4 that control frames use, so the length
        // and both bytes are checked separately.
        return f.length == 133 && f[0] == 0x5A && f[1] == 0x55 && f[2] == 4 && f[3] == 0x21;
    }

    private static void idle(long ms) {
        // idle(0) runs only work that is already due, such as a posted click handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
