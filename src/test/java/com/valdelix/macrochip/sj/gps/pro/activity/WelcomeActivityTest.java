/*
 * Drives WelcomeActivity under Robolectric by clicking its views, then checks the intents it
 * starts, its toasts, its drop-down and the static fields of SJBaseApplication that it writes.
 * Each test gets a fresh launched activity from start(). The helpers do the common steps: pick
 * opens the product drop-down and taps one row, clickControl clicks the control button and runs
 * the main looper before reading the next started intent, and restart takes the activity through
 * stop and back to resume. Product, protocol and drone type are statics, so within one test each
 * pick replaces the previous one's values.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.activity.MyMediaActivity;
import com.sj.baselibrary.activity.SJLogListActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The welcome screen, started as the launcher and driven by taps on its views.
 * A1 (start, versions) and A3 (device detection) are WelcomeDeviceTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The Robolectric application; its shadow supplies the latest popup window and the permission
     * grants.
     */
    private Application app;
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity activity;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start, resume and visible, so views and click listeners exist
        // before any test body runs.
        controller = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
    }

    @Test
    public void productPickerSetsNamePictureProtocolAndDroneType() {
        // Each row holds the product name (also the row's tag), the protocol it selects, the
        // DRONE_TYPE it sets and the drawable of its picture; the row index equals the drone type,
        // 0 to 3.
        Object[][] expected = {
                {"ZXP-ASC", ProtocolEnum.SJ, 0, R.drawable.bg_welcome},
                {"ZXP-LEVION", ProtocolEnum.HACK_FLY, 1, R.drawable.bg_welcome_f5},
                {"ZXMP-ESEN", ProtocolEnum.HACK_FLY, 2, R.drawable.bg_welcome_f5009},
                {"ZXMP-VISION", ProtocolEnum.HACK_FLY, 3, R.drawable.bg_welcome_f5009r},
        };
        TextView name = activity.findViewById(R.id.product_name_tv);
        ImageView picture = activity.findViewById(R.id.product_number);
        // Products are picked in table order on one activity, so each pick also checks that the
        // drop-down still lists four rows after the earlier picks.
        for (Object[] product : expected) {
            ViewGroup rows = pick((String) product[0]);
            assertEquals(4, rows.getChildCount());
            // The latest popup is the drop-down this pick just used, and tapping a row must have
            // closed it.
            assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
            assertEquals(product[0], name.getText().toString());
            assertEquals(product[1], SJBaseApplication.protocol);
            assertEquals(product[2], SJBaseApplication.DRONE_TYPE);
            // getCreatedFromResId compares the picture by its resource id, not by its pixels.
            assertEquals((int) product[3], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void learnOpensTheTutorialOfTheDroneType() {
        // ZXMP-ESEN sets drone type 2, whose tutorial is a WebVideoActivity given the address in
        // its URL extra.
        pick("ZXMP-ESEN");
        activity.findViewById(R.id.learn_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.youtube.com/embed/n939htf_CLc", intent.getStringExtra("URL"));
        // type 3 has no tutorial
        pick("ZXMP-VISION");
        activity.findViewById(R.id.learn_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so null here means this second
        // click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void supportOpensQuickStartForHackFlyOnly() {
        assertEquals(View.GONE, activity.findViewById(R.id.quick_start_btn).getVisibility());
        // The SJ product's support click starts nothing; only after the HACK_FLY product
        // ZXP-LEVION does the same click reach QuickStartActivity.
        pick("ZXP-ASC");
        activity.findViewById(R.id.support_btn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        pick("ZXP-LEVION");
        activity.findViewById(R.id.support_btn).performClick();
        assertEquals(QuickStartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nineQuickTapsOnTheVersionsOpenTheLogList() throws InterruptedException {
        // Each tap waits 100 ms of looper time first, so eight taps are one short of the nine that
        // open the log list.
        View versions = activity.findViewById(R.id.version_tv_layout);
        tap(versions, 8);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a slow tap starts the count again (the screen reads the wall clock)
        Thread.sleep(800);
        // After the 800 ms of real time the count starts again from zero, so these eight taps
        // alone open nothing.
        tap(versions, 8);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // This is the ninth quick tap in a row, which starts SJLogListActivity.
        tap(versions, 1);
        assertEquals(SJLogListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumAndControlOpenTheirScreensWhenPermissionsAreGranted() {
        // what Android 13 and later can grant: the media permissions, not the old storage ones
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The main looper is idled after the click so work the click posted has run before the
        // started intent is read.
        View album = activity.findViewById(R.id.album_btn);
        album.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyMediaActivity.class.getName(), intent.getComponent().getClassName());
        // MyMediaActivity receives the save folder in its MEDIA_PATH extra.
        assertEquals(BaseApplication.SAVE_PATH, intent.getStringExtra("MEDIA_PATH"));
        // The album button stays disabled after its click; the restart at the end of the test is
        // what enables it again.
        assertFalse(album.isEnabled());

        // the protocol picks the control screen
        pick("ZXP-ASC");
        // The SJ product leads to ControlActivity; the restart between the two clicks enables the
        // button the first click disabled.
        assertEquals(ControlActivity.class.getName(), clickControl().getComponent().getClassName());
        restart();
        pick("ZXMP-ESEN");
        // The HACK_FLY product ZXMP-ESEN leads to ControlHyActivity instead.
        assertEquals(ControlHyActivity.class.getName(), clickControl().getComponent().getClassName());
        restart();
        assertTrue(album.isEnabled());
    }

    @Test
    public void deniedPermissionShowsErrorAndTheNextStartEnablesTheButton() {
        // No permission is granted here, so the click starts nothing, shows the permissions error
        // toast and leaves the button disabled until the next start.
        View control = activity.findViewById(R.id.control_btn);
        assertNull(clickControl());
        assertEquals(app.getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());
        assertFalse(control.isEnabled());
        restart();
        assertTrue(control.isEnabled());
    }

    /**
     * Taps the product name and the product's row in the drop-down; returns the drop-down's rows.
     */
    private ViewGroup pick(String product) {
        activity.findViewById(R.id.product_name_tv).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup rows = (ViewGroup) popup.getContentView();
        // Rows are found by their tag, the product name; the click sets the product and closes the
        // drop-down.
        rows.findViewWithTag(product).performClick();
        return rows;
    }

    /**
     * Returns the intent the control click started, or null when it started none; idling first
     * lets work posted by the click finish.
     */
    private Intent clickControl() {
        activity.findViewById(R.id.control_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Stops and restarts the same activity without recreating it, so views found before the
     * restart stay the ones on screen.
     */
    private void restart() {
        controller.pause().stop().restart().start().resume();
    }

    /**
     * Every tap is preceded by 100 ms of looper time, so taps fall 100 ms apart on the main
     * looper's clock.
     */
    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            idleFor(100);
            view.performClick();
        }
    }

    /**
     * Advances the main looper's clock and runs the tasks due by then; it does not sleep in real
     * time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
