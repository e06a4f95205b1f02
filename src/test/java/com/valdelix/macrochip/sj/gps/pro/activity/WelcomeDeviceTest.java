/*
 * Runs WelcomeActivity against a DroneStandIn on loopback ports and checks what the screen shows
 * once the app detects the drone. Data from the link reaches the app only when the main looper
 * runs, so each test waits with idleUntil and then advances the looper one second for the screen's
 * periodic refresh. Both tests share the same drone and the static fields of PlayInfo and
 * SJBaseApplication. The first test puts the drone back into SJ mode even when it fails, and SJ is
 * the mode the second test expects.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.drone.LoopbackDrone.idleUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.drone.DroneStandIn;
import standin.drone.LoopbackDrone;

/**
 * The welcome screen with the drone stand-in on loopback: versions, device detection.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeDeviceTest {

    /**
     * Shared by both tests; it is started once before them and stopped once after them.
     */
    private static DroneStandIn drone;

    @BeforeClass
    public static void startDrone() throws Exception {
        // Starting it before Robolectric creates the application lets the application's start-up
        // connect to this drone's ports.
        drone = LoopbackDrone.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    @Test
    public void startShowsAppVersionAndTheFirmwareVersionTheDroneReports() throws InterruptedException {
        // Clearing these means the wait below can only end on values received in this test, not on
        // values an earlier test left behind.
        PlayInfo.deviceType = null;
        PlayInfo.firmwareVer = "";
        // The drone reports the device type by its ordinal, device id 7 and firmware V4.1.0; the
        // assertions below expect these three back.
        drone.setDeviceInfo(PlayInfo.DeviceType.FH8856_8812cu_4000_1280.ordinal(), 7, "V4.1.0");
        drone.setMode(DroneStandIn.Mode.HACK_FLY);           // a HackFly drone sends nothing on TCP: UDP alone finds it
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        // the UDP heartbeat is answered -> found device -> the app asks the video module, its answer fills PlayInfo
        try {
            // idleUntil's result is ignored; if the wait times out, the assertions that follow
            // report the failure.
            idleUntil(() -> !PlayInfo.firmwareVer.isEmpty());
        } finally {
            // Put back in a finally block because the drone is shared, so a failed wait cannot
            // leave it in HackFly mode.
            drone.setMode(DroneStandIn.Mode.SJ);
        }
        assertEquals(PlayInfo.DeviceType.FH8856_8812cu_4000_1280, PlayInfo.deviceType);
        assertEquals(7, PlayInfo.deviceId);
        // the refresh every second shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("AppVer:2.1.5", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
        // The firmware label shows the version the drone sent, after the FirmwareVer: prefix.
        assertEquals("FirmwareVer:V4.1.0",
                ((TextView) activity.findViewById(R.id.version_tv_firmwarever)).getText().toString());
    }

    @Test
    public void refreshShowsTheProductOfTheDetectedProtocol() throws InterruptedException {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        // a HackFly product picked by hand
        activity.findViewById(R.id.product_name_tv).performClick();
        // The drop-down is the latest popup, and its rows are tagged with the product names.
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.findViewWithTag("ZXMP-VISION").performClick();
        // ZXMP-VISION sets HACK_FLY, so a later change to SJ can only come from data the drone
        // sends.
        assertEquals(ProtocolEnum.HACK_FLY, SJBaseApplication.protocol);

        // the next control data from the drone names its protocol
        MyApplication app = MyApplication.getInstance();
        // Waits for both a device and the SJ protocol; hasDevice is asserted on its own so that a
        // timeout fails at a clear point.
        idleUntil(() -> app.hasDevice() && SJBaseApplication.protocol == ProtocolEnum.SJ);
        assertTrue(app.hasDevice());
        // the stand-in speaks SJ on TCP: the refresh shows the first product
        assertEquals(ProtocolEnum.SJ, SJBaseApplication.protocol);
        // One second of looper time lets the periodic refresh replace the hand-picked product with
        // ZXP-ASC, drone type 0 and its picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("ZXP-ASC", ((TextView) activity.findViewById(R.id.product_name_tv)).getText().toString());
        assertEquals(0, SJBaseApplication.DRONE_TYPE);
        ImageView picture = activity.findViewById(R.id.product_number);
        assertEquals(R.drawable.bg_welcome, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
