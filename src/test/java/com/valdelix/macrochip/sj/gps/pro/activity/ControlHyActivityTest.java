/*
 * Drives ControlHyActivity under Robolectric against a loopback drone that speaks the HACK_FLY
 * protocol. Each test gets a fresh activity, but one drone, one video feed and one zone server
 * serve the whole class. Commands leave the screen over the network and land in the drone's flight
 * side, reached through hy(). The drone's answers reach the screen only when pump() takes the
 * frames that side has sent and hands those passing AnalysisUtils.hackFlyCheck to
 * AnalysisUtils.hackFly. Because the drone and several statics outlive each test, tests set back
 * what they change: battery, relay, device type and the image-follow flag.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static com.valdelix.macrochip.sj.gps.pro.activity.SlideDialogs.slideLatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.live.manager.LiveManager;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.sj.baselibrary.view.CameraButton;
import com.sj.baselibrary.view.MapViews;
import com.sj.baselibrary.view.SettingDialogFragment;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;
import com.valdelix.baselibrary.connect.decode.hard.TestAvcDecoder;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.model.PlayInfo;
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

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SavedSettings;
import standin.drone.DroneStandIn;
import standin.drone.HyFlightSide;
import standin.drone.LoopbackDrone;
import standin.drone.VideoStreamSide;
import standin.live.LiveServiceStandIn;
import standin.web.AltitudeAngelStandIn;

/**
 * The HackFly control screen as a user drives it, with the drone stand-in playing a
 * HackFly drone: commands go out on the real 100 ms control frames (UDP) and waypoint frames (TCP); the drone's
 * 58 frames reach the screen the way SJBaseApplication hands a checked HackFly frame on (AnalysisUtils.hackFly to
 * the screen, the app's analysisListener): the given code's own TCP header test is blanked.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlHyActivityTest {

    /**
     * Shared by every test. They are started once in startDrone and stopped in stopDrone, so any
     * state a test sets on them carries into the next test unless that test sets it back.
     */
    private static DroneStandIn drone;
    private static VideoStreamSide video;
    private static AltitudeAngelStandIn zones;
    private static SavedSettings settings;

    private ActivityController<ControlHyActivity> controller;
    private ControlHyActivity activity;
    /**
     * Captured when JUnit builds the test instance, which happens before each test. closeScreen
     * uses it to restore the static PlayInfo.deviceType, which the TF-card test switches to HISI.
     */
    private final PlayInfo.DeviceType deviceType = PlayInfo.deviceType;

    @BeforeClass
    public static void startDrone() throws Exception {
        // Created before the system property below is overwritten, and restored last in stopDrone.
        settings = new SavedSettings("web.altitudeangel");
        drone = LoopbackDrone.start();
        drone.setMode(DroneStandIn.Mode.HACK_FLY);
        // The video side is attached to the drone just started, so it has to follow
        // LoopbackDrone.start.
        video = LoopbackDrone.startVideo(drone);
        zones = new AltitudeAngelStandIn();
        zones.start(0);
        // The app reads the zone server's address from this system property, so setting it here
        // points the app at the local server started just above.
        System.setProperty("web.altitudeangel", zones.url());
    }

    @AfterClass
    public static void stopDrone() {
        // Teardown runs in the reverse order of startDrone.
        zones.stop();
        LoopbackDrone.stopVideo(video);
        drone.stop();
        settings.restore();
    }

    @Before
    public void openScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestAvcDecoder.register();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        SettingSPUtils.getInstance().setUnit(10);
        // The protocol and drone name are statics on the application, so each test sets them again
        // before the activity is built.
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;   // a HackFly product picked on the welcome screen
        // reset(false) leaves the drone on the ground; tests that need it airborne call
        // reset(true) themselves.
        hy().reset(false);
        // Cleared so the wait at the end of this method passes only once this activity's own
        // exchange has named the drone again.
        SJBaseApplication.hyDroneInfo = null;
        drone.clearReceived();
        // setup() runs create, start and resume; the next line then waits until the application
        // reports a device.
        controller = Robolectric.buildActivity(ControlHyActivity.class).setup();
        activity = controller.get();
        assertTrue(until(() -> SJBaseApplication.getInstance().hasDevice()));
        // the first frame fades the splash away; its animation moves the clock, so timed pulses wait for its end
        for (int i = 0; i < 300 && activity.glFrameView.getBackground().getAlpha() > 0; i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertTrue(until(() -> {                             // the answer (9A) to the limits names the drone
            // Frames from the drone reach the app only through pump, so every poll that waits on a
            // drone answer calls it.
            pump();
            return "HF-SH-F2202R".equals(SJBaseApplication.hyDroneInfo);
        }));
    }

    @After
    public void closeScreen() {
        // Ends this test's activity lifecycle before the next test builds its own.
        controller.pause().stop().destroy();
        // Static flags outlive the activity; resetting this one keeps a tracking run in one test
        // from leaking into the next.
        TrackThread.isImageFollow = false;
        PlayInfo.deviceType = deviceType;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void opensOverTheLiveVideoAndTelemetryUpdatesTheScreen() throws Exception {
        assertEquals(0, activity.glFrameView.getBackground().getAlpha());   // a frame came: the splash faded
        assertTrue(DrawerManager.getInstance().hasFrame());

        telemetry();
        telemetry();
        assertEquals("95%", text(R.id.plane_voltage_tv));
        assertEquals(R.drawable.ic_plane_v_3, image(R.id.plane_voltage_iv));
        assertEquals("12", text(R.id.gps_number_tv));
        assertEquals(R.drawable.ic_gps_5, image(R.id.gps_status_iv));
        assertEquals("90%", text(R.id.remote_control_tv));
        assertEquals("20", text(R.id.magnetic_tv));
        assertEquals(TransformationUtils.showFloat("H %s", 0f), text(R.id.height_tv));
        assertEquals(activity.getString(R.string.可以起飞), text(R.id.plane_alert_tv));

        // Airborne, the next frame gives height 10 and distance 12, sets
        // BaseControlActivity.isFlying and turns the take-off button into the land icon.
        hy().reset(true);
        // At 40% the voltage icon drops from ic_plane_v_3, shown at 95%, to ic_plane_v_1.
        hy().setBattery(40);
        telemetry();
        assertEquals(TransformationUtils.showFloat("H %s", 10f), text(R.id.height_tv));
        assertEquals(TransformationUtils.showFloat("D %s", 12f), text(R.id.distance_tv));
        assertEquals("40%", text(R.id.plane_voltage_tv));
        assertEquals(R.drawable.ic_plane_v_1, image(R.id.plane_voltage_iv));
        assertTrue(BaseControlActivity.isFlying);
        assertEquals(R.drawable.ic_to_land_off, image(R.id.to_fly_btn));
        // The drone outlives this test, so its battery goes back to the 95% that the other tests'
        // screens see.
        hy().setBattery(95);
    }

    @Test
    public void obstacleLongDistanceAndCompassCalibrationWarningsFollowTheDrone() throws Exception {
        drone.setRelaySupported(true);                       // the gimbal says the relay is there
        assertTrue(until(() -> SJBaseApplication.isSupportRelay()));
        hy().reset(true);
        // Distance 2500 and obstacle 30 raise both popups. At 100 and 0 the long-distance popup
        // field is set back to null, while the obstacle popup is kept and only hidden, which is
        // why the asserts differ.
        hy().setDistance(2500);
        hy().setObstacle(30);
        telemetry();
        assertTrue(activity.longDistanceWarnPopupWindow.isShowing());
        assertTrue(activity.oaWarnPopupWindow.isShowing());
        hy().setDistance(100);
        hy().setObstacle(0);
        telemetry();
        assertNull(activity.longDistanceWarnPopupWindow);
        assertFalse(activity.oaWarnPopupWindow.isShowing());
        // Relay support is shared drone state, so it is turned off again for the later tests.
        drone.setRelaySupported(false);

        hy().reset(false);                                   // on the ground, compass not calibrated
        hy().setCompassCalibrated(false);
        for (int i = 0; i < 12; i++) telemetry();            // (not during the first frames)
        // The newest dialog is the calibration one, recognised by its ruler image. After a
        // calibrated frame it closes and a new dialog holding the drone image becomes the latest.
        Dialog calibration = ShadowDialog.getLatestDialog();
        assertTrue(calibration.isShowing());
        assertNotNull(calibration.findViewById(R.id.ruler_iv));
        hy().setCompassCalibrated(true);
        telemetry();
        assertFalse(calibration.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.drone_iv));   // "calibration complete"
    }

    @Test
    public void unlockTakeOffReturnHomeAndLandGoOutOnThe100MsFrames() throws Exception {
        telemetry();
        click(R.id.to_fly_btn);                              // on the ground: slide to unlock
        Dialog dialog = slideLatestDialog();
        // armed goes from 0 on the ground to 1 after the slide and to 2 after the take-off button;
        // landing at the end brings it back to 0.
        assertTrue(until(() -> hy().getArmed() == 1));
        // The unlock dialog stays open with its cancel_btn relabelled as take-off, so the same
        // dialog carries the second step.
        Button takeOff = dialog.findViewById(R.id.cancel_btn);
        assertEquals(activity.getString(R.string.to_fly_dialog_title), takeOff.getText().toString());
        takeOff.performClick();                              // then its take-off button
        assertTrue(until(() -> hy().getArmed() == 2));
        telemetry();
        assertEquals(R.drawable.ic_to_land_off, image(R.id.to_fly_btn));
        // the sender's frames: a 17-byte control and a 12-byte extend frame, about every 100 ms
        List<byte[]> frames = hy().getControlFrames();
        assertEquals(17, frames.get(0).length);
        assertEquals(12, frames.get(1).length);
        // Counting from here, 500 ms at one pair per 100 ms gives about 5 pairs, and dividing by 2
        // counts a control frame and its extend frame as one tick. The 2 to 6 window allows for
        // scheduling jitter on the real clock.
        int before = frames.size();
        Thread.sleep(500);
        int pairs = (hy().getControlFrames().size() - before) / 2;
        assertTrue(pairs >= 2 && pairs <= 6);

        // Runs all main-thread work due within the next 2.1 s of looper time before the next
        // command; the same step separates every later command in these tests.
        idle(2100);
        click(R.id.go_home_btn);
        slideLatestDialog();
        // flyMode reads 1 while returning home and 0 after the cancelling tap; later tests expect
        // 2 for follow, 3 for orbit and 4 for waypoint flight.
        assertTrue(until(() -> hy().getFlyMode() == 1));
        telemetry();
        assertEquals(R.drawable.ic_go_home_on, image(R.id.go_home_btn));
        assertEquals(activity.getString(R.string.返航), text(R.id.plane_alert_tv));
        idle(2100);
        click(R.id.go_home_btn);                             // returning: a tap cancels
        assertTrue(until(() -> hy().getFlyMode() == 0));
        telemetry();
        assertEquals(R.drawable.ic_go_home_off, image(R.id.go_home_btn));

        idle(2100);
        click(R.id.to_fly_btn);                              // flying: slide to land
        slideLatestDialog();
        assertTrue(until(() -> hy().getArmed() == 0));
        telemetry();
        assertEquals(R.drawable.ic_to_fly_off, image(R.id.to_fly_btn));
    }

    @Test
    public void farSkySpiralAndOrbitRunOnTheDroneAndTheScreenFollowsThem() throws Exception {
        hy().reset(true);
        telemetry();
        function(R.id.far_fly_btn);
        slideLatestDialog();
        // maneuvers[0] is the far-fly flag: it reads 1 after the slide and 2 after the cancelling
        // tap. maneuvers[2] is set the same way by the spiral below.
        assertTrue(until(() -> hy().getManeuvers()[0] == 1));
        telemetry();                                         // the screen records the manoeuvre
        assertTrue(until(() -> activity.isRecord));
        assertEquals(activity.getString(R.string.current_far_fly_start), text(R.id.plane_alert_tv));
        assertEquals(R.drawable.icon_function_far, image(R.id.function_btn));
        idle(2100);
        function(R.id.far_fly_btn);                          // running: a tap cancels
        assertTrue(until(() -> hy().getManeuvers()[0] == 2));
        telemetry();
        assertTrue(until(() -> !activity.isRecord));
        assertEquals(activity.getString(R.string.current_far_fly_complete), text(R.id.plane_alert_tv));

        idle(2100);
        // The spiral reads these static SurroundDialog values without showing a dialog. Altitude
        // 15 and radius 5 reach the drone as 150 and 50, tenfold.
        SurroundDialog.altitude = 15;
        SurroundDialog.radius = 5;
        function(R.id.spiral_fly_btn);                       // circle parameters, then the spiral flag
        slideLatestDialog();
        assertTrue(until(() -> hy().getManeuvers()[2] == 1));
        assertEquals(150, hy().getCircle()[0]);
        assertEquals(50, hy().getCircle()[1]);
        for (int i = 0; i < 6; i++) telemetry();             // the drone ends it after a few beats
        assertEquals(activity.getString(R.string.current_Spiral_fly_end), text(R.id.plane_alert_tv));

        idle(2100);
        function(R.id.surround_btn);
        Dialog orbit = ShadowDialog.getLatestDialog();
        ((SeekBar) orbit.findViewById(R.id.altitude_sb)).setProgress(15);
        ((SeekBar) orbit.findViewById(R.id.radius_sb)).setProgress(15);
        // Slid after both seek bars are set to progress 15, which reach the drone as circle values
        // 300 and 200.
        slideLatestDialog();
        assertTrue(until(() -> hy().getFlyMode() == 3));
        assertEquals(300, hy().getCircle()[0]);
        assertEquals(200, hy().getCircle()[1]);
        telemetry();
        assertEquals(activity.getString(R.string.开始环绕), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gesturesTrackingAndFollowStartFromTheFunctionPopup() throws Exception {
        hy().reset(true);
        telemetry();
        function(R.id.gesture_photo_btn);
        slideLatestDialog();
        // The gesture button toggles: the first run starts a hand-detector thread, and the second
        // tap stops it and clears the field. The track button below behaves the same way.
        assertNotNull(activity.detectorHandThread);
        assertEquals(R.drawable.icon_function_gesture, image(R.id.function_btn));
        function(R.id.gesture_photo_btn);
        assertNull(activity.detectorHandThread);

        function(R.id.track_btn);
        slideLatestDialog();
        assertNotNull(activity.trackThread);
        // Tracking counts as under way once the drone sees rotate 128 and control frames are
        // flowing.
        assertTrue(until(() -> hy().getRotate() == 128 && !hy().getControlFrames().isEmpty()));
        function(R.id.track_btn);
        assertNull(activity.trackThread);

        // follow: the phone must be near the drone with a good fix
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5401);
        phone.setLongitude(113.9301);
        phone.setAccuracy(5);
        phone.setTime(System.currentTimeMillis());
        // Delivers the fix to the activity's location listeners; idle(100) lets it be handled
        // before follow is chosen.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        idle(100);
        function(R.id.follow_btn);
        slideLatestDialog();
        assertTrue(until(() -> hy().getFlyMode() == 2));
        assertTrue(until(() -> Math.abs(hy().getPhonePosition()[0] - 22.5401) < 1e-6));   // 68 02 position frames
        assertEquals(113.9301, hy().getPhonePosition()[1], 1e-6);
        telemetry();
        assertEquals(activity.getString(R.string.跟随), text(R.id.plane_alert_tv));
    }

    @Test
    public void waypointsGoOutOverTcpAndTheLastAckStartsTheFlight() throws Exception {
        hy().reset(true);
        telemetry();
        idle(2000);                                          // the map takes taps once ready
        function(R.id.fly_line_btn);
        // Two performClick calls on the map behind myMapView add two points before they are sent.
        GoogleMap map = MapViews.mapOf(activity.myMapView);
        map.performClick(new LatLng(22.541, 113.931));
        map.performClick(new LatLng(22.542, 113.932));
        click(R.id.send_point_btn);
        slideLatestDialog();
        assertTrue(until(() -> hy().getWaypoints().size() == 2));
        // Each waypoint arrives as longitude, latitude and height. The height of 10 is the one
        // reset(true) gives the drone.
        double[] second = hy().getWaypoints().get(1);
        assertEquals(113.932, second[0], 1e-4);
        assertEquals(22.542, second[1], 1e-4);
        assertEquals(10.0, second[2], 1e-9);                 // the height the drone reported
        // each point is acknowledged (3004); the last one pulses the start flag
        assertTrue(until(() -> {
            pump();
            return hy().getFlyMode() == 4;
        }));
        telemetry();
        assertEquals(activity.getString(R.string.begin_flying), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kwaiLiveSignsInStartsTheStreamAndChoosingAgainStopsIt() {
        function(R.id.btn_live);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // Kwai
        idle(0);
        assertTrue(LiveManager.getInstance().isLiveStarted());
        TextView live = popup().findViewById(R.id.btn_live);
        assertEquals(R.drawable.ic_live_on, shadowOf(live.getCompoundDrawables()[1]).getCreatedFromResId());
        // The live service's log holds the sign-in request here; after the second tap its last
        // line is the close request.
        assertTrue(LiveServiceStandIn.received().contains("kwai login YOUR_LIVE_APP_ID"));

        function(R.id.btn_live);                             // live: the same button stops it
        assertFalse(LiveManager.getInstance().isLiveStarted());
        assertEquals(R.drawable.ic_live_off, shadowOf(live.getCompoundDrawables()[1]).getCreatedFromResId());
        List<String> received = LiveServiceStandIn.received();
        assertTrue(received.get(received.size() - 1).startsWith("close kwai-YOUR_LIVE_APP_ID-"));
    }

    @Test
    public void gimbalTiltAndCameraModes() throws Exception {
        function(R.id.ptz_angle_btn);                        // HackFly: the tilt buttons
        assertEquals(View.VISIBLE, view(R.id.steering_layout).getVisibility());
        click(R.id.steering_down_btn);
        // A tap on the down button raises tilt to at least 10. The value after 200 ms is captured
        // so the up tap is checked against it.
        assertTrue(until(() -> hy().getTilt() >= 10));
        idle(200);
        int tilt = hy().getTilt();
        click(R.id.steering_up_btn);
        assertTrue(until(() -> hy().getTilt() < tilt));
        idle(200);

        click(R.id.btn_camera_mode);
        popup().findViewById(R.id.btn_camera_mode_video).performClick();
        assertEquals(R.drawable.ic_camera_mode_video, image(R.id.btn_camera_mode));
        assertEquals(CameraButton.Mode.VIDEO, ((CameraButton) view(R.id.shut_btn)).getMode());
        click(R.id.shut_btn);                                // records, and tells the drone
        // Recording is checked on both sides: the screen's isRecord and the drone's video state.
        assertTrue(until(() -> activity.isRecord && hy().isVideo()));
        assertEquals(View.VISIBLE, view(R.id.video_time_chronometer).getVisibility());
        click(R.id.shut_btn);
        assertTrue(until(() -> !activity.isRecord && !hy().isVideo()));
        idle(1100);

        click(R.id.btn_camera_mode);
        popup().findViewById(R.id.btn_camera_mode_time_lapse_photography).performClick();
        // Choosing time-lapse opens a speed picker, which is the newest popup window.
        PopupWindow speed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(speed.isShowing());
        assertEquals(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY, ((CameraButton) view(R.id.shut_btn)).getMode());

        click(R.id.btn_camera_mode);
        popup().findViewById(R.id.btn_camera_mode_panoramic).performClick();
        // Panoramic mode opens a slide dialog carrying the panoramic hint.
        assertEquals(activity.getString(R.string.text_panoramic_hint),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.slide_message)).getText().toString());
        assertEquals(CameraButton.Mode.PANORAMIC, ((CameraButton) view(R.id.shut_btn)).getMode());

        click(R.id.btn_camera_mode);
        popup().findViewById(R.id.btn_camera_mode_photo).performClick();
        // Waits for a decoded frame before shooting, since the photo animation follows the shot.
        assertTrue(until(() -> DrawerManager.getInstance().hasFrame()));
        click(R.id.shut_btn);                                // the photo's receive animation
        assertTrue(until(() -> view(R.id.photo_anim_view).getVisibility() == View.VISIBLE));
    }

    @Test
    public void settingsDialogSavesLimitsSwitchesUnitsAndCrosshairsAndZoneCategories() throws Exception {
        // isCross is static; starting from false makes the btn_cross tap below show the crosshair.
        MoreFragment.isCross = false;
        click(R.id.more);
        View root = settings().getView();
        ((SeekBar) root.findViewById(R.id.altitude_sb)).setProgress(40);
        root.findViewById(R.id.save_params_btn).performClick();
        // Progress 40 goes out as a 10-byte 0x68 0x1A frame whose fourth byte is 50. That 50 is
        // then what the drone's limits and the saved fly altitude hold.
        assertNotNull(drone.awaitTcp(f -> f.length == 10 && f[0] == 0x68 && f[1] == 0x1A && f[3] == 50, 3000));
        assertTrue(until(() -> hy().getLimits()[0] == 50));      // the stand-in logs a frame before it handles it
        assertTrue(until(() -> {                             // the drone's 9A answer (3005) ends the save
            pump();
            return SettingSPUtils.getInstance().getFlyAltitude() == 50;
        }));
        assertEquals(activity.getString(R.string.set_successfully), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.more_btn).performClick();
        idle(0);
        // Picks imperial units, which the screen shows as ft and ft/s once the dialog has closed.
        root.findViewById(R.id.mph_rb).performClick();
        root.findViewById(R.id.btn_cross).performClick();
        assertEquals(View.VISIBLE, view(R.id.iv_cross).getVisibility());

        root.findViewById(R.id.zone_btn).performClick();     // the tab the dialog hides but still routes
        idle(0);
        ((CompoundButton) root.findViewById(R.id.aerodrome_switch)).setChecked(false);
        // Unchecking only the aerodrome switch leaves heliports shown.
        assertFalse(SettingSPUtils.getInstance().getZoneSetting().isShowAerodrome());
        assertTrue(SettingSPUtils.getInstance().getZoneSetting().isShowHeliport());

        RuntimeEnvironment.setQualifiers("+zh");             // the zone data download is offered in Chinese
        root.findViewById(R.id.update_btn).performClick();
        idle(0);
        assertEquals(DownloadNoFlyZoneDataActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ft", text(R.id.height_unit_tv));       // the dialog closed: settings reloaded
        assertEquals("ft/s", text(R.id.horizontal_speed_unit_tv));
    }

    @Test
    public void gimbalTrimWarmUpCalibrationAndTfCardFormatAndResolutionSendFramesAndShowDialogs() throws Exception {
        click(R.id.more);
        View root = settings().getView();
        root.findViewById(R.id.ptz_btn).performClick();      // the gimbal tab (hidden, routed as written)
        idle(0);
        root.findViewById(R.id.roll_btn).performClick();
        idle(0);
        // Captured before the tap, so the expected roll is the old trim plus one PTZ_TRIM_VALUE
        // step.
        int trim = SJBaseApplication.PTZ_ROLL_TRIM;
        popup().findViewById(R.id.add_btn).performClick();   // roll trim: FF 53 54 10 roll pitch
        assertTrue(until(() -> drone.getTrimRoll() == trim + SJBaseApplication.PTZ_TRIM_VALUE));
        // warming up, then ready: the gimbal's popup tells which
        AnalysisUtils.ptz(activity, new byte[]{(byte) 0xFF, 0x53, 0x54, 0x07, 1});
        idle(0);
        // The gimbal's status popup is the latest popup window. The same TextView is checked again
        // after the second frame, so the popup's text is updated in place rather than the popup
        // being replaced.
        TextView gimbal = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message_tv);
        assertEquals(activity.getString(R.string.ptz_warming_up_message), gimbal.getText().toString());
        AnalysisUtils.ptz(activity, new byte[]{(byte) 0xFF, 0x53, 0x54, 0x07, 0});
        idle(0);
        assertEquals(activity.getString(R.string.ptz_ready_message), gimbal.getText().toString());

        click(R.id.more);
        root = settings().getView();
        root.findViewById(R.id.ptz_btn).performClick();
        idle(0);
        root.findViewById(R.id.calibration_btn).performClick();
        slideLatestDialog();
        // the gimbal reports calibration progress (0F): the calibration dialog opens
        AnalysisUtils.ptz(activity, new byte[]{(byte) 0xFF, 0x53, 0x54, 0x0F, 0});
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progress_bar));

        // TF card on a Hisi camera: the status line opens the format dialog, confirm formats; the camera's answer
        // ends it and the card's state that the screen then asks for shows
        PlayInfo.deviceType = PlayInfo.DeviceType.HISI;
        // 16L << 30 is 17,179,869,184 bytes, or 16 GiB, which the status line shows as
        // "16.00G/16.00G" once formatting ends.
        drone.getCamera().setCard(2, 16L << 30, 0);          // a card that needs formatting
        click(R.id.sd_stream_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(until(() -> "16.00G/16.00G".equals(text(R.id.sd_stream_tv))));
        assertEquals(activity.getString(R.string.格式化成功), ShadowToast.getTextOfLatestToast());

        // its recording resolution: 4K goes to the camera, whose answer is stored and ends "Saving…"
        SettingSPUtils.getInstance().setTFResolution(1);
        click(R.id.more);
        root = settings().getView();
        root.findViewById(R.id.more_btn).performClick();
        idle(0);
        root.findViewById(R.id.sd_4k_btn).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());
        assertTrue(until(() -> SettingSPUtils.getInstance().getTFResolution() == 3));
        assertEquals(4, drone.getCamera().getRecordResolution());           // 4K for this module
        assertFalse(saving.isShowing());
    }

    @Test
    public void aPositionInsideAServedZoneDrawsItAndRaisesTheWarning() throws Exception {
        telemetry();                                         // the drone's position: the zones around it are fetched
        GoogleMap map = MapViews.mapOf(activity.myMapView);
        // Zones are fetched over the network, so this polls up to 500 times, each a 10 ms real
        // sleep plus 20 ms of looper time.
        for (int i = 0; i < 500 && map.getPolygons().isEmpty(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertEquals(1, map.getPolygons().size());           // the restricted square and the aerodrome circle
        assertEquals(1, map.getCircles().size());
        // the map checks the drone's position at most every 10 s (a real timer): the next check finds it inside
        PopupWindow warning = null;
        // 130 rounds of 100 ms real sleep come to 13 s, past the 10 s check interval. Each round
        // also sends a heartbeat so the drone's position stays current.
        for (int i = 0; i < 130 && warning == null; i++) {
            Thread.sleep(100);
            telemetry();
            PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Only a showing popup with a warn_tv view ends the loop, so other popups opened
            // meanwhile are passed over.
            if (latest != null && latest.isShowing() && latest.getContentView().findViewById(R.id.warn_tv) != null) {
                warning = latest;
            }
        }
        assertNotNull(warning);
        assertTrue(until(() -> hy().isForbidTakeOff()));      // and the drone is told not to take off
    }

    // ------------------------------------------------------------------ helpers

    private static HyFlightSide hy() {
        return drone.getHyFlight();
    }

    /** What SJBaseApplication.onTcpReceiveData does with a checked HackFly frame. */
    private void pump() {
        // takeSent yields the frames the flight side has sent since the last call, and frames
        // failing the check are dropped. idle(0) then runs the UI updates they posted, so the
        // assertions that follow can see them.
        for (byte[] f : hy().takeSent()) {
            if (AnalysisUtils.hackFlyCheck(f)) {
                AnalysisUtils.hackFly(activity, f);
            }
        }
        idle(0);
    }

    /** One heartbeat of the drone's telemetry, delivered. */
    private void telemetry() {
        // The heartbeat only queues frames on the drone; nothing reaches the screen until pump
        // runs.
        hy().heartbeat();
        pump();
    }

    private SettingDialogFragment settings() {
        // Runs pending work first so the fragment transaction started by the more tap has
        // committed before the lookup by tag.
        idle(0);
        return (SettingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("setting");
    }

    private void function(int id) {
        // Every function goes through function_btn's popup. The item is looked up in the latest
        // popup window, so this is valid only right after that popup opens.
        click(R.id.function_btn);
        popup().findViewById(id).performClick();
        idle(0);
    }

    private static View popup() {
        // Whichever popup the app showed last; callers rely on it being the one their previous tap
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void click(int id) {
        idle(0);                                             // ButterKnife's click debounce
        view(id).performClick();
        idle(0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int image(int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due in that span; 0
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }


    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Returns what LoopbackDrone.idleUntil reports, and every caller asserts it true.
        return LoopbackDrone.idleUntil(condition);
    }
}
