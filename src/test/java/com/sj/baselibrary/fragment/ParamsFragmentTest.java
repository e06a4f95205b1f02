/*
 * Drives ParamsFragment inside a Robolectric FragmentActivity and checks its distance,
 * flight-altitude and return-altitude seek bars, its save button and its novice switch. setUp
 * writes known limits into SettingSPUtils and pins the drone type before each test. open() sets
 * the protocol first and then attaches a fresh fragment, so the protocol is in place when that
 * fragment builds its view. tearDown puts the application-wide drone type and protocol back, so
 * later test classes see them unchanged.
 */
package com.sj.baselibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.SettingSPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The flight-limit tab of the settings dialog (metric units).
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsFragmentTest {

    /**
     * Instance fields are set before setUp runs, so these hold the values from before the test,
     * and tearDown restores them.
     */
    private final int droneType = SJBaseApplication.DRONE_TYPE;
    private final ProtocolEnum protocol = SJBaseApplication.protocol;
    private View view;

    @Before
    public void setUp() {
        // The drone type is pinned so the limits asserted below do not depend on whatever type an
        // earlier test left behind.
        SJBaseApplication.DRONE_TYPE = 201;
        SettingSPUtils settings = SettingSPUtils.getInstance();
        settings.setUnit(15);
        settings.setNovice(false);
        // These stored values are what the first test reads back: distance 100, flight altitude 60
        // and return altitude 40.
        settings.setDistance(100);
        settings.setFlyAltitude(60);
        settings.setReturnAltitude(40);
    }

    @After
    public void tearDown() {
        SJBaseApplication.DRONE_TYPE = droneType;
        SJBaseApplication.protocol = protocol;
    }

    private void open(ProtocolEnum p) {
        SJBaseApplication.protocol = p;
        // setup() drives the activity to resumed, and commitNow attaches the fragment
        // synchronously, so getView() is ready on the next line.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ParamsFragment fragment = new ParamsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
    }

    private SeekBar bar(int id) {
        return view.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void barsShowValuePlusMinimumAndReturnAltitudeNeverExceedsFlightAltitude() {
        // Each open() replaces view, so every lookup after the SJ call reads the second fragment.
        open(ProtocolEnum.HACK_FLY);
        assertEquals(500 - 20, bar(R.id.distance_sb).getMax());

        open(ProtocolEnum.SJ);
        assertEquals(600 - 20, bar(R.id.distance_sb).getMax());
        assertEquals(120 - 10, bar(R.id.altitude_sb).getMax());
        // Progress is the value minus the bar's minimum: the stored distance 100 gives 100 - 20 =
        // 80, while the label shows the full 100.
        assertEquals(80, bar(R.id.distance_sb).getProgress());
        assertEquals("100", text(R.id.distance_tv));
        assertEquals("60", text(R.id.altitude_tv));
        assertEquals("40", text(R.id.return_altitude_tv));
        View save = view.findViewById(R.id.save_params_btn);
        assertEquals(View.GONE, save.getVisibility());

        // Progress 20 plus the altitude minimum 10 shows 30, and any change makes the save button
        // visible.
        bar(R.id.altitude_sb).setProgress(20);
        assertEquals("30", text(R.id.altitude_tv));
        assertEquals(View.VISIBLE, save.getVisibility());
        // Asking for return altitude 50 + 10 = 60 is clamped to the new flight altitude 30, which
        // is progress 20.
        bar(R.id.return_altitude_sb).setProgress(50);
        assertEquals(20, bar(R.id.return_altitude_sb).getProgress());
        assertEquals("30", text(R.id.return_altitude_tv));

        // no drone: the save says so and sends nothing
        save.performClick();
        // The toast text is compared with the resource string itself, so the check holds in any
        // locale.
        assertEquals(view.getContext().getString(R.string.text_no_connect), ShadowToast.getTextOfLatestToast());

        // the drone's answer (103) ends the save
        EventBus.getDefault().post(new EventMessage(103));
        // The check follows the post with no looper idle, so the button must already be hidden
        // once post returns.
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void noviceLocksFixedLimitsAndLeavingItNeedsConfirmation() {
        open(ProtocolEnum.SJ);
        Switch novice = view.findViewById(R.id.novice_switch);
        // Switching novice on disables the bars and forces fixed values: distance 30 (progress
        // 10), altitude 30 (progress 20) and return altitude 20 (progress 10).
        novice.setChecked(true);
        assertFalse(bar(R.id.distance_sb).isEnabled());
        assertEquals(30 - 20, bar(R.id.distance_sb).getProgress());
        assertEquals(30 - 10, bar(R.id.altitude_sb).getProgress());
        assertEquals(20 - 10, bar(R.id.return_altitude_sb).getProgress());
        assertEquals("30", text(R.id.distance_tv));
        assertEquals("20", text(R.id.return_altitude_tv));

        novice.setChecked(false);
        // Unchecking opens a confirmation dialog. The negative button keeps the switch checked and
        // the bars locked, and idling runs the work posted by the click before the asserts.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(novice.isChecked());
        assertFalse(bar(R.id.altitude_sb).isEnabled());

        novice.setChecked(false);
        // Confirming unlocks the bars and moves them to their full range: distance 600 and
        // altitude 120.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(novice.isChecked());
        assertTrue(bar(R.id.distance_sb).isEnabled());
        assertEquals(600 - 20, bar(R.id.distance_sb).getProgress());
        assertEquals(120 - 10, bar(R.id.altitude_sb).getProgress());
    }
}
