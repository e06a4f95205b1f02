/*
 * Checks that ControlActivity's drone-only commands refuse to run without a link. Before the class
 * runs, a TCP socket and a UDP socket are bound on free ports and closed again. Their port numbers
 * go into drone.tcpPort and drone.udpPort, so the app points at ports where nothing listens. Each
 * command must then show the no-connection toast, and none may leave a dialog or popup.
 */
package com.sj.baselibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sj.baselibrary.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.ServerSocket;

/**
 * The control screen's commands that need a drone, with none there (nothing listens on the link's ports).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseControlActivityTest {

    @BeforeClass
    public static void noDrone() throws Exception {
        // Port 0 yields a free port; try-with-resources closes both sockets, so nothing is left
        // listening on the numbers passed on.
        try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            System.setProperty("drone.tcpPort", String.valueOf(tcp.getLocalPort()));
            System.setProperty("drone.udpPort", String.valueOf(udp.getLocalPort()));
        }
    }

    @AfterClass
    public static void clearSettings() {
        System.clearProperty("drone.tcpPort");
        System.clearProperty("drone.udpPort");
    }

    @Test
    public void withNoDroneTheCommandsThatNeedOneSaySoAndOpenNothing() {
        ControlActivity screen = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // The test only means something if the application reports no connection at this point.
        assertFalse(SJBaseApplication.getInstance().isConnected());
        Runnable[] commands = {screen::showFlyOrLandDialog, screen::showFlyLockOrLandDialog,
                screen::showSJFlyLockOrLandDialog, screen::showZoomDialog, screen::showFilterDialog,
                screen::showSdDeleteDialog, screen::showPTZDialog};
        for (Runnable command : commands) {
            // Reset before each command, so the toast checked belongs to that command and not to
            // an earlier one.
            ShadowToast.reset();
            command.run();
            // Idles the main looper so a toast posted there is shown before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.text_no_connect), ShadowToast.getTextOfLatestToast());
        }
        // Checked once after all seven commands: none of them may have shown a dialog or popup.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
