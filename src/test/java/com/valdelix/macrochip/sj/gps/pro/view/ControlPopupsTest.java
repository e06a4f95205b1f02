package com.valdelix.macrochip.sj.gps.pro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.view.CustomMapView;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenOrientation;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Popups of the control screens: flight limits (SJ), orbit (HackFly), function menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPopupsTest {

    private final int droneType = SJBaseApplication.DRONE_TYPE;
    private final ProtocolEnum protocol = SJBaseApplication.protocol;
    private Activity activity;
    private View anchor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        // ButterKnife's click debounce re-enables clicks through a post: run it, or the next test's clicks are dropped
        shadowOf(Looper.getMainLooper()).idle();
        SJBaseApplication.DRONE_TYPE = droneType;
        SJBaseApplication.protocol = protocol;
        SurroundDialog.altitude = 15;
        SurroundDialog.radius = 5;
        PlayInfo.screenOrientation = ScreenOrientation.LANDSCAPE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void flightLimitsPopupDoublesDistanceKeepsReturnUnderAltitudeAndStoresOnSuccess() {
        SJBaseApplication.DRONE_TYPE = 3;                // distance 10..200, shown doubled
        SettingSPUtils settings = SettingSPUtils.getInstance();
        settings.setNovice(false);
        settings.setDistance(50);
        settings.setFlyAltitude(60);
        settings.setReturnAltitude(40);
        SettingPopupWindow popup = new SettingPopupWindow(activity);
        popup.show(anchor);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = window.getContentView();
        SeekBar distance = root.findViewById(R.id.distance_sb);
        SeekBar altitude = root.findViewById(R.id.altitude_sb);
        SeekBar returnAltitude = root.findViewById(R.id.return_altitude_sb);
        assertEquals(190, distance.getMax());
        assertEquals("100", text(root, R.id.distance_tv));
        assertEquals("60", text(root, R.id.altitude_tv));

        returnAltitude.setProgress(100);
        assertEquals(altitude.getProgress(), returnAltitude.getProgress());
        assertEquals("60", text(root, R.id.return_altitude_tv));

        distance.setProgress(90);                        // 100, map circle capped at 150
        popup.sendSuccess();
        assertEquals(100, settings.getDistanceZ5());
        assertEquals(60, settings.getReturnAltitude());
        assertEquals(150, CustomMapView.CIRCLE_RADIUS);
        assertFalse(window.isShowing());

        popup.show(anchor);                              // novice: fixed 15 (30 shown) / 30 / 20
        ((Switch) root.findViewById(R.id.novice_switch)).setChecked(true);
        assertFalse(distance.isEnabled());
        assertEquals("30", text(root, R.id.distance_tv));
        popup.sendSuccess();
        assertTrue(settings.isNovice());
        assertEquals(15, settings.getDistanceZ5());
        assertEquals(30, settings.getFlyAltitude());
        assertEquals(20, settings.getReturnAltitude());
        assertEquals(30, CustomMapView.CIRCLE_RADIUS);
    }

    @Test
    public void orbitDialogKeepsAltitude15To120AndRadius5To50AcrossDialogs() {
        new SurroundDialog(activity).show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        SeekBar altitude = shown.findViewById(R.id.altitude_sb);
        SeekBar radius = shown.findViewById(R.id.radius_sb);
        assertEquals("15m", text(shown.getWindow().getDecorView(), R.id.altitude_tv));

        altitude.setProgress(altitude.getMax());
        radius.setProgress(radius.getMax());
        assertEquals(120, SurroundDialog.altitude);
        assertEquals(50, SurroundDialog.radius);
        assertEquals("50m", text(shown.getWindow().getDecorView(), R.id.radius_tv));
        radius.setProgress(0);
        assertEquals(5, SurroundDialog.radius);

        new SurroundDialog(activity).show();             // the next orbit starts from the last values
        shadowOf(Looper.getMainLooper()).idle();
        Dialog next = ShadowDialog.getLatestDialog();
        assertEquals(altitude.getMax(), ((SeekBar) next.findViewById(R.id.altitude_sb)).getProgress());
        assertEquals("120m", text(next.getWindow().getDecorView(), R.id.altitude_tv));
    }

    @Test
    public void functionMenuReportsTheTappedButtonAndClosesOnEveryTap() {
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        FunctionPopupWindow menu = new FunctionPopupWindow(activity);
        List<Integer> reported = new ArrayList<>();
        menu.setOnFunctionClickListener(reported::add);
        menu.show(anchor);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = window.getContentView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.far_fly_btn).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.surround_btn).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.oa_btn).getVisibility());

        root.findViewById(R.id.far_fly_btn).performClick();
        assertFalse(window.isShowing());
        shadowOf(Looper.getMainLooper()).idle();         // ButterKnife's click debounce
        root.findViewById(R.id.ptz_angle_btn_f11).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.full_btn).performClick();  // handled in the menu, not reported
        assertEquals(ScreenOrientation.PORTRAIT_CORP, PlayInfo.screenOrientation);
        assertEquals(List.of(R.id.far_fly_btn, R.id.ptz_angle_btn), reported);

        SJBaseApplication.protocol = ProtocolEnum.SJ;
        new FunctionPopupWindow(activity).show(anchor);
        View sj = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, sj.findViewById(R.id.surround_btn).getVisibility());
        assertEquals(View.GONE, sj.findViewById(R.id.ptz_angle_btn).getVisibility());
    }
}
