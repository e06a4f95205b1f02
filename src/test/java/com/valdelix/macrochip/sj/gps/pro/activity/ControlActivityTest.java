package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.sj.baselibrary.activity.MyMediaActivity;
import com.sj.baselibrary.activity.SJLogListActivity;
import com.sj.baselibrary.activity.SeekPlaneActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.dao.FlightStore;
import com.sj.baselibrary.flightRecord.ui.MainActivity;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.hard.TestAvcDecoder;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.drone.DroneStandIn;
import standin.drone.VideoStreamSide;

/**
 * The SJ control screen (job D1) with the drone stand-in: video, telemetry, flight commands after the slide, the
 * flight-limit popup, waypoints, photo and record, follow / tracking / gestures, and the screens it opens. The
 * drone's TCP answers reach the screen the way SJBaseApplication hands parsed frames on (AnalysisUtils.sjrc to the
 * app's analysisListener): its own TCP parsing test is blanked in the given code.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    private static DroneStandIn drone;
    private static VideoStreamSide video;

    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    private int delivered;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = new DroneStandIn(0, 0);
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
        FlightStore.fresh(app);
        TestAvcDecoder.register();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        drone.getSjFlight().setVoltages(39, 40);
        drone.clearReceived();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        assertTrue(idleUntil(() -> SJBaseApplication.getInstance().hasDevice()));
        assertEquals(ProtocolEnum.SJ, SJBaseApplication.protocol);
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
        TrackThread.isImageFollow = false;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void screenOpensOverTheLiveVideo() throws Exception {
        assertTrue(idleUntil(() -> DrawerManager.getInstance().hasFrame()));
        assertEquals(160, DrawerManager.getInstance().getFrameWidth());
        // the first frame fades the splash background of the video view away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, activity.glFrameView.getBackground().getAlpha());
        assertEquals(View.VISIBLE, view(R.id.to_fly_btn).getVisibility());
    }

    @Test
    public void telemetryShowsBatteryGpsDistanceHeadingAndAlerts() throws Exception {
        awaitDrone(f -> f[3] == 0x01, 3);
        assertEquals(R.drawable.ic_plane_v_5_s, imageOf(R.id.plane_v_iv));
        assertEquals(R.drawable.ic_remote_control_5_s, imageOf(R.id.remote_control_v_iv));
        assertEquals(R.drawable.ic_gps_2, imageOf(R.id.gps_status_iv));
        assertEquals("D:0.0 H:0.0 DS:0.0 VS:0.0", text(R.id.plane_distance_info_tv));
        // position and heading kept for find-my-drone (the heading of the frame before)
        double[] last = SharedPreferencesUtils.getInstance().getPlaneLastLocation();
        assertEquals(113.93, last[0], 1e-4);
        assertEquals(22.54, last[1], 1e-4);
        List<byte[]> gps = sent(f -> f[3] == 0x01);
        byte[] before = gps.get(gps.size() - 2);
        assertEquals((before[13] & 0xFF) << 8 | (before[14] & 0xFF), SharedPreferencesUtils.getInstance().getLastAngle());

        drone.getSjFlight().setVoltages(30, 40);
        awaitDrone(f -> f[3] == 0x05, 1);
        assertEquals(R.drawable.ic_plane_v_0_s, imageOf(R.id.plane_v_iv));
        assertEquals("Drone low voltage", text(R.id.plane_alert_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("", text(R.id.plane_alert_tv));
        // low battery: follow is refused
        view(R.id.gps_follow_btn).performClick();
        assertEquals(activity.getString(R.string.low_power_hint), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int imageOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** The SJ frames the drone sent on TCP that match. */
    private static List<byte[]> sent(Predicate<byte[]> match) {
        List<byte[]> frames = drone.getTcpSent();
        frames.removeIf(f -> !(f[0] == 0x5A && f[1] == 0x55 && match.test(f)));
        return frames;
    }

    /** Waits until the drone has sent `count` more matching SJ frames, then hands everything it sent to the screen. */
    private void awaitDrone(Predicate<byte[]> match, int count) throws Exception {
        int before = sent(match).size() - countDelivered(match);
        assertTrue(idleUntil(() -> sent(match).size() - countDelivered(match) - before >= count));
        deliver();
    }

    private int countDelivered(Predicate<byte[]> match) {
        List<byte[]> frames = drone.getTcpSent().subList(0, delivered);
        frames.removeIf(f -> !(f[0] == 0x5A && f[1] == 0x55 && match.test(f)));
        return frames.size();
    }

    /** What SJBaseApplication.onTcpReceiveData does with a checked SJ frame. */
    private void deliver() throws Exception {
        Field field = BaseApplication.class.getDeclaredField("analysisListener");
        field.setAccessible(true);
        AnalysisListener listener = (AnalysisListener) field.get(SJBaseApplication.getInstance());
        List<byte[]> frames = drone.getTcpSent();
        for (; delivered < frames.size(); delivered++) {
            byte[] f = frames.get(delivered);
            if (f[0] == 0x5A && f[1] == 0x55 && AnalysisUtils.sjCheck(f)) {
                AnalysisUtils.sjrc(listener, f);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Slides the thumb of the dialog now showing to the end. */
    private static void slideLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SlideUnLockView slide = dialog.findViewById(R.id.slide_view);
        float h = slide.getHeight();
        float end = h / 2 + (slide.getWidth() - h);
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, h / 2, h / 2, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end, h / 2, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, end, h / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most about 5 s of real time. */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
