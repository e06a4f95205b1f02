package com.sj.baselibrary.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.TransformationUtils;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.drone.DroneStandIn;
import standin.drone.LoopbackDrone;
import standin.drone.UpgradeSide;

/**
 * Drone firmware upgrade (MoreFragment, HackFlyUpgradeUtils) and gimbal firmware upload (PTZFragment,
 * PtzUpdateManager) against the drone stand-in's upgrade side. The app's TCP parser sends every TCP packet to the
 * SJ branch (its blanked prefix test), so the drone's HackFly replies are handed to AnalysisUtils.hackFly here;
 * the gimbal's acks come over UDP through the real link.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private static final String FIRMWARE = "HF-SH-F2202R-199.022.0721-0x57D9.app";
    private static DroneStandIn drone;
    private final int droneType = SJBaseApplication.DRONE_TYPE;
    private final ProtocolEnum protocol = SJBaseApplication.protocol;
    private UpgradeSide side;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = LoopbackDrone.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    @Before
    public void setUp() throws Exception {
        side = new UpgradeSide("HF-SH-F2202R", "199.022.0601");
        drone.setUpgradeSide(side);
        SJBaseApplication.DRONE_TYPE = 9;
        SJBaseApplication.hyDroneInfo = null;
        // the version the drone's settings frame reports
        SJBaseApplication.hyDroneVersion = side.getVersion();
        drone.clearReceived();
        assertTrue(exchangeUntil(() -> SJBaseApplication.getInstance().hasDevice()));
    }

    @After
    public void tearDown() {
        SJBaseApplication.DRONE_TYPE = droneType;
        SJBaseApplication.protocol = protocol;
        SJBaseApplication.hyDroneInfo = null;
        SJBaseApplication.hyDroneVersion = null;
    }

    private static <F extends Fragment> F open(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // set after the looper ran: every TCP packet sets the SJ protocol (the blanked prefix test)
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void tapUpgrade() {
        View upgrade = open(new MoreFragment()).requireView().findViewById(R.id.upgrade_btn);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (at most about 10 s), handing the drone's HackFly replies on, until the condition holds. */
    private boolean exchangeUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            for (byte[] reply : side.takeHackFlySent()) {
                AnalysisUtils.hackFly(null, reply);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean toast(int id) {
        return text(id).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeRunsToSuccessWithEveryPageChecked() throws Exception {
        tapUpgrade();
        assertTrue(exchangeUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && text(R.string.text_update_success)
                .contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FIRMWARE)) {
            assertArrayEquals(in.readAllBytes(), side.getInstalled());
        }
        assertEquals("199.022.0721", side.getVersion());
    }

    @Test
    public void wrongModelOrStoppedDroneEndsInFailure() throws Exception {
        drone.setUpgradeSide(side = new UpgradeSide("HF-SH-F22N3R", "358.023.0101"));
        tapUpgrade();
        assertTrue(exchangeUntil(() -> toast(R.string.text_device_difference)));

        // stopped: the link still counts as up for the watchdog's 10 s, the request gets no answer
        drone.stop();
        try {
            tapUpgrade();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(toast(R.string.text_update_fail_timeout));
        } finally {
            drone.start();
        }
    }

    @Test
    public void versionRules() throws Exception {
        // the drone's version is compared part by part: a newer or the same one gets the "low" hint and no request
        for (String version : new String[]{"199.022.0801", "199.022.0721"}) {
            SJBaseApplication.hyDroneVersion = version;
            int shown = ShadowToast.shownToastCount();
            tapUpgrade();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertTrue(toast(R.string.text_low_hint));
            Thread.sleep(300);
            assertNull(drone.awaitTcp(f -> f[0] == 0x68 && f[1] == 0x7E, 0));
        }
        // the gimbal: a file version not above the reported one is refused
        drone.setGimbalVersion(0x11C9);
        assertTrue(exchangeUntil(() -> "11c9".equalsIgnoreCase(SJBaseApplication.ptzVersion)));
        open(new PTZFragment()).requireView().findViewById(R.id.btn_upload).performClick();
        assertTrue(toast(R.string.ptz_new_not_update));
    }

    @Test
    public void pageRules() throws Exception {
        byte[] firmware;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FIRMWARE)) {
            firmware = in.readAllBytes();
        }
        // the test plays the drone: this side's replies are not handed on
        drone.setUpgradeSide(new UpgradeSide("HF-SH-F2202R", "199.022.0601"));
        tapUpgrade();
        AnalysisUtils.hackFly(null, hackFly(0xFE, "HF-SH-F2202R199.022.0601".getBytes(), (byte) 1));
        assertTrue(exchangeUntil(() -> page(0) != null));
        // a page is asked for by number: 64 bytes from number * 64, the last one short, xor at the end
        AnalysisUtils.hackFly(null, hackFly(0xFD, TransformationUtils.intToBytes(3)));
        assertTrue(exchangeUntil(() -> page(3) != null));
        byte[] page3 = page(3);
        assertTrue(AnalysisUtils.hackFlyCheck(page3));
        byte[] expected = new byte[64];
        System.arraycopy(firmware, 192, expected, 0, firmware.length - 192);
        assertArrayEquals(expected, java.util.Arrays.copyOfRange(page3, 7, 71));
        // a page past the end of the file or below zero is not sent
        AnalysisUtils.hackFly(null, hackFly(0xFD, TransformationUtils.intToBytes(4)));
        AnalysisUtils.hackFly(null, hackFly(0xFD, TransformationUtils.intToBytes(-1)));
        Thread.sleep(300);
        assertNull(page(4));
        assertNull(page(-1));
        // silence ends it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(toast(R.string.text_update_fail_timeout));
    }

    private static byte[] page(int number) {
        byte[] n = TransformationUtils.intToBytes(number);
        return drone.getTcpReceived().stream().filter(f -> f.length == 72 && f[0] == 0x68 && f[1] == 0x7D
                && f[3] == n[0] && f[4] == n[1] && f[5] == n[2] && f[6] == n[3]).findFirst().orElse(null);
    }

    /** 58 cmd length data.. xor (bytes 1 to the one before it) */
    private static byte[] hackFly(int cmd, byte[] data, byte... more) {
        byte[] f = new byte[data.length + more.length + 4];
        f[0] = 0x58;
        f[1] = (byte) cmd;
        f[2] = (byte) (data.length + more.length);
        System.arraycopy(data, 0, f, 3, data.length);
        System.arraycopy(more, 0, f, 3 + data.length, more.length);
        for (int i = 1; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    @Test
    public void gimbalUploadRunsToSuccess() throws Exception {
        drone.setGimbalVersion(0x11C0);
        assertTrue(exchangeUntil(() -> "11c0".equalsIgnoreCase(SJBaseApplication.ptzVersion)));
        open(new PTZFragment()).requireView().findViewById(R.id.btn_upload).performClick();
        assertTrue(exchangeUntil(() -> toast(R.string.ptz_update_success)));
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("YT-F22-11C9-22-12-12.bin")) {
            assertArrayEquals(in.readAllBytes(), side.getGimbalInstalled());
        }
    }
}
