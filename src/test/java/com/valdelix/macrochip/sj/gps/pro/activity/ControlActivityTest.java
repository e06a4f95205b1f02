/*
 * Drives ControlActivity under Robolectric against a loopback drone that is started once per
 * class, and checks what the screen shows and which frames it sends. Frames the drone sends over
 * TCP reach the screen only through deliver(), which parses them with AnalysisUtils.sjrc into the
 * application's analysisListener. The delivered index makes sure each frame is handed over once.
 * Frames the app sends are read back from the drone's UDP and TCP logs, often counting only those
 * after a mark taken just before a click. Each test gets a screen built in openScreen, and
 * closeScreen must see the limits ack before it tears that screen down.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static com.valdelix.macrochip.sj.gps.pro.activity.SlideDialogs.slideLatestDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.drone.LoopbackDrone.idleUntil;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sj.baselibrary.activity.MyMediaActivity;
import com.sj.baselibrary.activity.SJLogListActivity;
import com.sj.baselibrary.activity.SeekPlaneActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.dao.FlightStore;
import com.sj.baselibrary.flightRecord.ui.MainActivity;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.view.MapViews;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.hard.TestAvcDecoder;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.listeners.AnalysisListener;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import standin.drone.DroneStandIn;
import standin.drone.LoopbackDrone;
import standin.drone.VideoStreamSide;

/**
 * The SJ control screen with the drone stand-in: video, telemetry, flight commands after the slide, the
 * flight-limit popup, waypoints, photo and record, follow / tracking / gestures, and the screens it opens. The
 * drone's TCP answers reach the screen the way SJBaseApplication hands parsed frames on (AnalysisUtils.sjrc to the
 * app's analysisListener): its own TCP parsing test is blanked in the given code.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    /**
     * Shared by every test in the class; the assertions read its logs of sent and received frames.
     */
    private static DroneStandIn drone;
    /**
     * Video feed paired with the drone; the splash fade in openScreen and the hasFrame checks wait
     * on its frames.
     */
    private static VideoStreamSide video;

    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    /**
     * Index into drone.getTcpSent(). Frames before it have been handed to the screen by deliver()
     * and frames from it onward have not; awaitDrone counts only the latter.
     */
    private int delivered;

    @BeforeClass
    public static void startDrone() throws Exception {
        // Started before any screen exists, since openScreen waits for the application to find
        // this device.
        drone = LoopbackDrone.start();
        video = LoopbackDrone.startVideo(drone);
    }

    @AfterClass
    public static void stopDrone() {
        // The video is stopped before the drone it was started from.
        LoopbackDrone.stopVideo(video);
        drone.stop();
    }

    @Before
    public void openScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flight-record test expects exactly one stored flight, which relies on the store this
        // call prepares before each test.
        FlightStore.fresh(app);
        TestAvcDecoder.register();
        // Granted up front so the screen's location and audio features start without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        // These values give the full battery icons the telemetry test expects; lowering the first
        // to 30 there empties the drone icon.
        drone.getSjFlight().setVoltages(39, 40);
        // Clears the drone's received log so frames from an earlier test cannot satisfy this
        // test's waits.
        drone.clearReceived();
        // as from the welcome screen: the drone is found and its data names the protocol
        assertTrue(idleUntil(() -> SJBaseApplication.getInstance().hasDevice() && SJBaseApplication.protocol == ProtocolEnum.SJ));
        // setup() runs the activity through create, start and resume, so the screen is live when
        // the test body begins.
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        // the first video frame fades the splash away (1.5 s); Robolectric's frame clock runs the animation, so
        // let it end before timing anything
        for (int i = 0; i < 300 && activity.glFrameView.getBackground().getAlpha() > 0; i++) {
            // The real sleep lets the video threads deliver frames while idle(20) advances the
            // looper's clock. The loop runs at most 300 rounds, about 3 s of real time and 6 s of
            // looper time.
            Thread.sleep(10);
            idle(20);
        }
    }

    @After
    public void closeScreen() throws Exception {
        // the screen resends its limits (5 x 2 s) until the drone's ack: hand it over, or the sender outlives the
        // test and its SJ frames reach the next test's drone (a HackFly stand-in answers them and the app turns SJ)
        assertTrue(idleUntil(() -> drone.getTcpSent().stream().anyMatch(f -> f[0] == 0x5A && f[3] == 0x0B && f[4] == 0)));
        deliver();
        // Pause, stop and destroy in lifecycle order, so the screen's teardown code runs as it
        // would on a real close.
        controller.pause().stop().destroy();
        // A static flag, reset so a test that turned image tracking on does not leave it set for
        // the next screen.
        TrackThread.isImageFollow = false;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void screenOpensOverTheLiveVideo() {
        // Holds only because openScreen waited for the fade to reach alpha 0.
        assertEquals(0, activity.glFrameView.getBackground().getAlpha());
        assertTrue(DrawerManager.getInstance().hasFrame());
        assertEquals(160, DrawerManager.getInstance().getFrameWidth());
        assertEquals(View.VISIBLE, view(R.id.to_fly_btn).getVisibility());
    }

    @Test
    public void telemetryShowsBatteryGpsDistanceHeadingAndAlerts() throws Exception {
        // Waits for three fresh frames with 0x01 in byte 3 and hands them over; three guarantees
        // that the list read below holds at least two.
        awaitDrone(f -> f[3] == 0x01, 3);
        assertEquals(R.drawable.ic_plane_v_5_s, imageOf(R.id.plane_v_iv));
        assertEquals(R.drawable.ic_remote_control_5_s, imageOf(R.id.remote_control_v_iv));
        assertEquals(R.drawable.ic_gps_2, imageOf(R.id.gps_status_iv));
        assertEquals("D:0.0 H:0.0 DS:0.0 VS:0.0", text(R.id.plane_distance_info_tv));
        // position and heading kept for find-my-drone (the heading of the frame before)
        double[] last = SharedPreferencesUtils.getInstance().getPlaneLastLocation();
        assertEquals(113.93, last[0], 1e-4);
        assertEquals(22.54, last[1], 1e-4);
        List<byte[]> gps = deliveredFrames(f -> f[3] == 0x01);
        // The second-to-last GPS frame, because the stored angle lags one frame. Bytes 13 and 14
        // are a big-endian heading, so 0x01 0x2C gives 300.
        byte[] before = gps.get(gps.size() - 2);
        assertEquals((before[13] & 0xFF) << 8 | (before[14] & 0xFF), SharedPreferencesUtils.getInstance().getLastAngle());

        // Only the drone's voltage is lowered; the low-voltage alert and the empty icon follow
        // from it.
        drone.getSjFlight().setVoltages(30, 40);
        awaitDrone(f -> f[3] == 0x05, 1);
        assertEquals(R.drawable.ic_plane_v_0_s, imageOf(R.id.plane_v_iv));
        assertEquals("Drone low voltage", text(R.id.plane_alert_tv));
        // Advances the looper six seconds so the alert's timed clearing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("", text(R.id.plane_alert_tv));
        // low battery: follow is refused
        view(R.id.gps_follow_btn).performClick();
        assertEquals(activity.getString(R.string.low_power_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takeOffReturnHomeAndLandSendTheirPulsesAfterTheSlideAndTheFlightIsRecorded() throws Exception {
        // Hands over pending frames first, so the waits below see only frames that arrive after
        // this point.
        deliver();
        // UDP mark: awaitControl looks only at control frames received after it, so pulses from
        // before the click cannot match.
        int mark = drone.getUdpReceived().size();
        view(R.id.to_fly_btn).performClick();
        slideLatestDialog();
        awaitControl(mark, f -> f[4] == 1);                  // take-off bit, held one second
        assertFalse(view(R.id.to_fly_btn).isEnabled());
        // Advances the main looper's clock a second so timed UI work, such as re-enabling the
        // button, runs.
        idle(1000);
        awaitControl(mark, f -> f[4] == 0);
        assertTrue(view(R.id.to_fly_btn).isEnabled());
        idle(500);                                            // then the sender stops
        assertSenderStopped();
        awaitDrone(f -> f[3] == 0x0B && f[4] == 3, 1);        // took off: the flight record starts
        awaitDrone(f -> f[3] == 0x02 && f[12] == 0, 1);
        assertEquals("D:12.5 H:10.0 DS:0.0 VS:0.0", text(R.id.plane_distance_info_tv));
        Thread.sleep(1100);                                   // the record samples once a second (a real timer)

        mark = drone.getUdpReceived().size();
        view(R.id.go_home_btn).performClick();
        slideLatestDialog();
        awaitControl(mark, f -> f[4] == 4);                  // return home: held until pressed again
        awaitDrone(f -> f[3] == 0x05, 1);
        assertEquals("Return home", text(R.id.plane_alert_tv));
        // The return-home command stays held while two seconds of looper time pass before the
        // cancelling press.
        idle(2000);
        mark = drone.getUdpReceived().size();
        // The cancelling press opens no slide dialog, unlike the first.
        view(R.id.go_home_btn).performClick();
        awaitControl(mark, f -> f[4] == 0);
        idle(1000);
        assertSenderStopped();

        mark = drone.getUdpReceived().size();
        view(R.id.to_land_btn).performClick();
        slideLatestDialog();
        awaitControl(mark, f -> f[4] == 2);
        awaitDrone(f -> f[3] == 0x0B && f[4] == 2, 1);        // landed: the flight is stored

        view(R.id.flight_record_btn).performClick();
        // Robolectric records started intents instead of launching them, so the records screen is
        // built here from that intent.
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), records.getComponent().getClassName());
        MainActivity list = Robolectric.buildActivity(MainActivity.class, records).setup().get();
        RecyclerView rows = list.findViewById(R.id.flight_rv);
        // A RecyclerView creates its view holders only after measure and layout; without these
        // calls findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 800, 480);
        // Exactly one flight: the take-off and landing above.
        assertEquals(1, rows.getAdapter().getItemCount());
        // the date comes from the first sample
        TextView date = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date_tv);
        assertTrue(date.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // the heights and distances shown in flight are what the record holds
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the row starts the detail screen, and its FLY_INFO extra carries the stored
        // flight.
        FlyInfoBean flight = (FlyInfoBean) shadowOf(list).getNextStartedActivity().getSerializableExtra("FLY_INFO");
        assertEquals(10f, flight.getMaxAltitude(), 1e-3f);
        assertEquals(12.5f, flight.getMaxDistance(), 1e-3f);
        // At least one sample must pair the height and distance shown in flight; the one-second
        // wait after take-off gave the recorder time to take it.
        assertTrue(flight.getData().stream().anyMatch(sample -> sample.getH() == 10f && sample.getD() == 12.5f));
    }

    @Test
    public void settingsPopupSendsItsFrameAndSavesOnTheAck() throws Exception {
        // The ack for the limits sent at start is handed over first, so the ack awaited later must
        // belong to this save.
        awaitDrone(f -> f[3] == 0x0B && f[4] == 0, 1);        // the screen sent the stored limits at start
        view(R.id.setting_btn).performClick();
        // The popup is reached through Robolectric's record of the latest popup window, not
        // through the activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View root = popup.getContentView();
        ((SeekBar) root.findViewById(R.id.altitude_sb)).setProgress(70);
        root.findViewById(R.id.save_btn).performClick();

        // Waits up to 3000 ms for a 12-byte frame with 0x06 in byte 3.
        byte[] frame = drone.awaitTcp(f -> f.length == 12 && f[3] == 0x06 && f[4] == 80, 3000);
        assertNotNull(frame);
        assertTrue(AnalysisUtils.sjCheck(frame));
        assertEquals(80, drone.getSjFlight().getLimitAltitude());
        // The value is not saved yet; the app writes it only once the ack below arrives.
        assertNotEquals(80, SettingSPUtils.getInstance().getFlyAltitude());
        awaitDrone(f -> f[3] == 0x0B && f[4] == 0, 1);        // saved only on the drone's ack
        assertEquals(80, SettingSPUtils.getInstance().getFlyAltitude());
        assertFalse(popup.isShowing());
    }

    @Test
    public void waypointsTappedOnTheMapGoOutAsOne133ByteFrame() throws Exception {
        view(R.id.map_show_btn).performClick();
        GoogleMap map = MapViews.mapOf(activity.findViewById(R.id.map_layout));
        idle(2000);                                           // the map takes taps once ready
        map.performClick(new LatLng(22.25, 113.5));
        map.performClick(new LatLng(22.125, 113.75));
        view(R.id.marker_send_btn).performClick();
        slideLatestDialog();

        // 133 bytes is a 4-byte header, 16 slots of 8 bytes (longitude then latitude) and one
        // checksum byte: 4 + 128 + 1.
        byte[] frame = drone.awaitTcp(f -> f.length == 133, 3000);
        assertNotNull(frame);
        assertArrayEquals(new byte[]{0x5A, 0x55, (byte) 0x81, 0x07}, Arrays.copyOf(frame, 4));
        // longitude, latitude: 1e-7 degrees, big-endian; unused slots zero; XOR of bytes 2..131 last
        assertEquals(1135000000, intBE(frame, 4));
        // Each degree value is multiplied by 1e7: 113.5 gives 1135000000 and 22.25 gives
        // 222500000, read back with intBE.
        assertEquals(222500000, intBE(frame, 8));
        assertEquals(1137500000, intBE(frame, 12));
        assertEquals(221250000, intBE(frame, 16));
        // With only two taps, slots 3 to 16 (bytes 20 through 131) stay zero.
        assertArrayEquals(new byte[112], Arrays.copyOfRange(frame, 20, 132));
        assertTrue(AnalysisUtils.sjCheck(frame));
        // The drone parsed both points, which confirms the frame layout from its side as well.
        assertEquals(2, drone.getSjFlight().getWaypoints().size());
        // the drone has them, but is on the ground
        awaitDrone(f -> f[3] == 0x08, 2);
        assertEquals(activity.getString(R.string.unsuitable_flying), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoSavesThePictureAndRecordingRunsTheClock() throws Exception {
        // The snapshot needs a decoded frame to capture.
        assertTrue(idleUntil(() -> DrawerManager.getInstance().hasFrame()));
        File dir = new File(BaseApplication.SAVE_PATH);
        // Counted before and after, because the save directory can already hold pictures.
        int photos = photoCount(dir);
        view(R.id.photo_btn).performClick();
        // The button shows its on picture while the photo is taken and falls back to off after
        // half a second of looper time.
        assertTrue(idleUntil(() -> backgroundOf(R.id.photo_btn) == R.drawable.ic_photo_on));
        assertEquals(photos + 1, photoCount(dir));
        idle(500);
        assertEquals(R.drawable.ic_photo_off, backgroundOf(R.id.photo_btn));

        view(R.id.rec_video_btn).performClick();
        // The button's tag holds the recording state as a Boolean.
        assertTrue(idleUntil(() -> (boolean) view(R.id.rec_video_btn).getTag()));
        assertEquals(View.VISIBLE, view(R.id.video_time_chronometer).getVisibility());
        assertFalse(view(R.id.album_btn).isEnabled());
        // About 1.2 s of looper time and 0.3 s of real time pass while recording, so the file
        // receives data.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle(40);
        }
        view(R.id.rec_video_btn).performClick();
        assertTrue(idleUntil(() -> !(boolean) view(R.id.rec_video_btn).getTag()));
        assertTrue(view(R.id.album_btn).isEnabled());
        // The path the recorder used; the file must sit in the save directory and must not be
        // empty.
        File recorded = new File(ParamsManager.getInstance().getVideoPath());
        assertEquals(dir, recorded.getParentFile());
        assertTrue(recorded.length() > 0);
    }

    @Test
    public void followTrackingAndGesturesStartTheirThreads() throws Exception {
        // the phone's first fix starts the follow sender (every 200 ms)
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5);
        phone.setLongitude(113.75);
        phone.setAccuracy(5);
        phone.setBearing(90);
        phone.setTime(System.currentTimeMillis());
        // Simulates the fix; the idle that follows runs the location callback on the main looper.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        shadowOf(Looper.getMainLooper()).idle();
        int mark = drone.getUdpReceived().size();
        view(R.id.gps_follow_btn).performClick();
        slideLatestDialog();
        // A 19-byte follow frame whose byte 16 is 0xFF, which reads as -1 as a signed byte.
        byte[] f = awaitUdp(mark, g -> g.length == 19 && g[3] == 0x01 && g[16] == -1);
        // 5A 55 0F 01, latitude, longitude (1e-7 degrees, big-endian), accuracy, bearing, follow FF FF, XOR
        assertEquals(225000000, intBE(f, 4));
        assertEquals(1137500000, intBE(f, 8));
        // 22.5 degrees gives 225000000 and 113.75 gives 1137500000. Accuracy 5 and bearing 90 each
        // take two big-endian bytes (0 5 and 0 90), and 15 in byte 2 is the 19-byte length minus
        // 4.
        assertArrayEquals(new byte[]{0x5A, 0x55, 15, 1, 0, 5, 0, 90, -1, -1},
                new byte[]{f[0], f[1], f[2], f[3], f[12], f[13], f[14], f[15], f[16], f[17]});
        assertTrue(AnalysisUtils.sjCheck(f));
        // Tracking is disabled while follow runs and is enabled again once the drone turns follow
        // down.
        assertFalse(view(R.id.track_btn).isEnabled());
        // a drone on the ground turns it down
        awaitDrone(g -> g[3] == 0x07, 1);
        assertEquals(activity.getString(R.string.inaccurate_accuracy), ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.track_btn).isEnabled());

        mark = drone.getUdpReceived().size();
        view(R.id.track_btn).performClick();
        slideLatestDialog();
        assertTrue(activity.trackThread.isAlive());
        // Masked because the byte is signed; 0x80 would otherwise read as -128.
        awaitControl(mark, g -> (g[8] & 0xFF) == 0x80);       // the sender runs for the tracker's yaw
        view(R.id.track_btn).performClick();
        // Stopping clears the thread reference, which is what the test checks.
        assertNull(activity.trackThread);

        view(R.id.detector_hand_btn).performClick();
        slideLatestDialog();
        assertTrue(activity.detectorHandThread.isAlive());
        view(R.id.detector_hand_btn).performClick();
        assertNull(activity.detectorHandThread);
    }

    @Test
    public void albumLogAndFindMyDroneButtonsOpenTheirScreens() {
        view(R.id.show_log_btn).performClick();
        assertEquals(SJLogListActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Three taps on the GPS status icon open find-my-drone.
        for (int i = 0; i < 3; i++) {
            view(R.id.gps_status_iv).performClick();
        }
        assertEquals(SeekPlaneActivity.class.getName(), nextStarted().getComponent().getClassName());
        view(R.id.album_btn).performClick();
        Intent album = nextStarted();
        assertEquals(MyMediaActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(BaseApplication.SAVE_PATH, album.getStringExtra("MEDIA_PATH"));
        // Opening the album also finishes the control screen.
        assertTrue(activity.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls yield
        // successive starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private int backgroundOf(int id) {
        // The resource id the drawable was created from, taken from Robolectric's shadow; 0 if it
        // came from no resource.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private static int photoCount(File dir) {
        // listFiles returns null when the directory does not exist, which counts as zero photos.
        File[] photos = dir.listFiles((d, name) -> name.startsWith("IMG_"));
        return photos == null ? 0 : photos.length;
    }

    /**
     * Polls up to 300 times, about 3 s of real time, idling the main looper between polls and
     * scanning only frames from mark on. Math.min keeps the sublist valid when the log is shorter
     * than mark.
     */
    private static byte[] awaitUdp(int mark, Predicate<byte[]> match) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            List<byte[]> frames = drone.getUdpReceived();
            for (byte[] f : frames.subList(Math.min(mark, frames.size()), frames.size())) {
                if (match.test(f)) return f;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no such frame");
    }

    private static int intBE(byte[] b, int off) {
        // Big-endian read with each byte masked to 0..255: 00 00 01 2C gives 300. Without the
        // mask, a byte such as 0xFF would sign-extend and spoil the higher bits.
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    private static void idle(long ms) {
        // Advances only the main looper's clock and runs what falls due; real threads are neither
        // paused nor sped up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean isControl(byte[] f) {
        // Byte 2 must equal the length minus 4, so a 12-byte control frame carries 8 there.
        return f.length >= 12 && f[0] == 0x5A && f[1] == 0x55 && f[2] == f.length - 4 && f[3] == 0x02;
    }

    /** Waits for an 80 ms control frame received after `mark` that matches. */
    private static byte[] awaitControl(int mark, Predicate<byte[]> command) throws InterruptedException {
        return awaitUdp(mark, f -> isControl(f) && command.test(f));
    }

    private static void assertSenderStopped() throws InterruptedException {
        // Lets frames already in flight arrive, then requires that 300 ms bring no new control
        // frame; a sender still running at 80 ms intervals would add about three.
        Thread.sleep(100);
        long before = drone.getUdpReceived().stream().filter(ControlActivityTest::isControl).count();
        Thread.sleep(300);
        assertEquals(before, drone.getUdpReceived().stream().filter(ControlActivityTest::isControl).count());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int imageOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** The SJ frames the drone sent on TCP that the screen was handed, oldest first. */
    private List<byte[]> deliveredFrames(Predicate<byte[]> match) {
        // Copied so removeIf leaves the drone's own log untouched; only frames before delivered
        // are included, oldest first.
        List<byte[]> frames = new ArrayList<>(drone.getTcpSent().subList(0, delivered));
        frames.removeIf(f -> !(f[0] == 0x5A && f[1] == 0x55 && match.test(f)));
        return frames;
    }

    /** Waits until the drone has sent `count` matching SJ frames not yet handed over, then hands over all it sent. */
    private void awaitDrone(Predicate<byte[]> match, int count) throws Exception {
        assertTrue(idleUntil(() -> {
            List<byte[]> frames = drone.getTcpSent();
            // Counts only frames from delivered onward, so frames handed over earlier cannot
            // satisfy the wait.
            return frames.subList(delivered, frames.size()).stream()
                    .filter(f -> f[0] == 0x5A && f[1] == 0x55 && match.test(f)).count() >= count;
        }));
        // Hands over every pending frame, matching or not, keeping the screen in step with the
        // drone's order.
        deliver();
    }

    /** What SJBaseApplication.onTcpReceiveData does with a checked SJ frame. */
    private void deliver() throws Exception {
        // The listener is a private field of BaseApplication, read by reflection from the running
        // application.
        Field field = BaseApplication.class.getDeclaredField("analysisListener");
        field.setAccessible(true);
        AnalysisListener listener = (AnalysisListener) field.get(SJBaseApplication.getInstance());
        List<byte[]> frames = drone.getTcpSent();
        // delivered advances past every frame, including those skipped for a wrong header or a
        // failed check, so no frame is looked at twice.
        for (; delivered < frames.size(); delivered++) {
            byte[] f = frames.get(delivered);
            if (f[0] == 0x5A && f[1] == 0x55 && AnalysisUtils.sjCheck(f)) {
                AnalysisUtils.sjrc(listener, f);
            }
        }
        // Runs the UI updates the listener posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
