/*
 * Runs a BasePlayActivity subclass against a loopback drone, plus a video stream from it, both
 * started once for the class. Each frame test registers TestAvcDecoder, builds the screen, pumps
 * until five frames arrive, and checks the 160x120 size that both the screen and DrawerManager
 * see. It then checks that frames stop after destroy; one run leaves PlayInfo.deviceType null and
 * the other sets UDP_4K. A Geocoder shadow answers FR inside a box around France, so a 5G device
 * type must make the screen send a three-byte UDP command, led by 10, carrying "fr".
 */
package com.valdelix.baselibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.drone.LoopbackDrone.idleUntil;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.valdelix.baselibrary.connect.decode.hard.TestAvcDecoder;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.model.PlayInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.drone.DroneStandIn;
import standin.drone.LoopbackDrone;
import standin.drone.VideoStreamSide;

@RunWith(RobolectricTestRunner.class)
public class BasePlayActivityTest {

    private static DroneStandIn drone;
    private static VideoStreamSide video;

    /**
     * A screen built on BasePlayActivity that counts the frames it is handed.
     */
    public static class PlayActivity extends BasePlayActivity {
        /**
         * volatile so the test thread reading them in idleUntil sees writes made by whichever
         * thread calls onUpdateFrame.
         */
        volatile int frames, width, height;

        @Override
        public void onUpdateFrame(int width, int height, byte[] bytes) {
            // The base screen still gets the frame before it is counted.
            super.onUpdateFrame(width, height, bytes);
            this.width = width;
            this.height = height;
            frames++;
        }
    }

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = LoopbackDrone.start();
        video = LoopbackDrone.startVideo(drone);
    }

    @AfterClass
    public static void stopDrone() {
        // The video is stopped before the drone it was started from.
        LoopbackDrone.stopVideo(video);
        drone.stop();
    }

    @Test
    public void tcpStreamIsDecodedAndDrawn() throws Exception {
        assertFramesDrawn(null);
    }

    @Test
    public void udpDeviceGetsTheUdpStream() throws Exception {
        assertFramesDrawn(PlayInfo.DeviceType.UDP_4K);
    }

    private static void assertFramesDrawn(PlayInfo.DeviceType deviceType) throws Exception {
        TestAvcDecoder.register();
        // A static field, so each run sets it explicitly instead of inheriting the previous test's
        // value.
        PlayInfo.deviceType = deviceType;
        // the video module's answer may come in before the stream opens: it names the same type
        drone.setDeviceInfo(deviceType == null ? 0 : deviceType.ordinal(), 1, "V4.1.0");
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity activity = controller.get();
        // At least five decoded frames must reach onUpdateFrame before idleUntil gives up.
        assertTrue(idleUntil(() -> activity.frames >= 5));
        assertEquals(160, activity.width);
        assertEquals(120, activity.height);
        assertEquals(160, DrawerManager.getInstance().getFrameWidth());
        assertEquals(120, DrawerManager.getInstance().getFrameHeight());
        controller.pause().stop().destroy();
        // After destroy, at most one frame already under way may still arrive in the next 300 ms.
        int frames = activity.frames;
        Thread.sleep(300);
        assertTrue(activity.frames <= frames + 1);
    }

    @Implements(Geocoder.class)
    public static class ShadowFranceGeocoder {
        @Implementation
        public static boolean isPresent() {
            // Reports a geocoder as available, so code that asks first goes on to look up the
            // place.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            // The box is latitude 42..51 and longitude -5..8; Paris at 48.85, 2.35 falls inside,
            // so "FR" comes back, and anything outside gets "XX".
            address.setCountryCode(latitude > 42 && latitude < 51 && longitude > -5 && longitude < 8 ? "FR" : "XX");
            address.setCountryName("France");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowFranceGeocoder.class)
    public void fiveGDeviceSendsTheCountryCodeOfThePhonesPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted so the screen may read the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        // Stamped with the current time rather than left at zero.
        paris.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
        PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_1080_1;
        // Cleared so that the check at the end shows the screen itself stored the code.
        PlayInfo.countryCode = "";
        // Drops earlier traffic, so awaitUdp only sees frames sent after this point.
        drone.clearReceived();

        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        // Waits up to 3000 for a 3-byte UDP frame whose first byte is 10.
        byte[] command = drone.awaitUdp(f -> f.length == 3 && f[0] == 10, 3000);
        assertNotNull(command);
        // Bytes 1 and 2 are ASCII: the geocoder's "FR" sent in lower case.
        assertEquals("fr", new String(command, 1, 2, StandardCharsets.US_ASCII));
        assertEquals("fr", PlayInfo.countryCode);
        controller.pause().stop().destroy();
    }
}
