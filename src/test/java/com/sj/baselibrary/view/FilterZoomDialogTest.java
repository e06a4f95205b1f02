/*
 * Builds a BaseControlActivity, opens the ZoomDialog and FilterDialog singletons on its
 * glFrameView, and works their popups through Robolectric's latest-popup lookup, then checks what
 * ParamsManager and FilterManager hold. Progress 25 on the zoom seek bar gives CENTER_INVARIANT at
 * scale 3.5. The second filter entry gives TOON and a ToonFilter. After the filter change, a zoom
 * written straight into ParamsManager is replaced 10 ms later on the main looper by the zoom
 * chosen earlier.
 */
package com.sj.baselibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.advanced.ToonFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.util.Zoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Choosing a filter and a zoom in the popups a control screen wires up.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterZoomDialogTest {

    @Test
    public void aFilterOrZoomChosenOnAControlScreenIsWhatTheDrawerUses() {
        // setup() runs the screen through create, start and resume.
        ActivityController<BaseControlActivity> controller = Robolectric.buildActivity(BaseControlActivity.class).setup();
        BaseControlActivity screen = controller.get();
        // A singleton, so values set here stay for later tests in the same process.
        ParamsManager params = ParamsManager.getInstance();

        // the zoom popup, as showZoomDialog opens it once the drone is connected
        ZoomDialog.getInstance().show(screen.glFrameView);
        // The popup ZoomDialog just showed, since it is the latest one the application saw.
        View zoom = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SeekBar) zoom.findViewById(R.id.seek_bar)).setProgress(25);
        assertEquals(Zoom.CENTER_INVARIANT, params.getZoom());
        assertEquals(3.5f, params.getZoomScale(), 0.001f);
        zoom.findViewById(R.id.confirm_btn).performClick();

        FilterDialog.getInstance().show(screen.glFrameView);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.content_rv);
        // RecyclerView makes its view holders only in a layout pass, so the list is measured and
        // laid out by hand within 2000x400 before a holder is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 2000, 400);
        // second entry: cartoon
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_iv).performClick();
        assertEquals(FilterType.TOON, params.getFilterType());
        assertTrue(FilterManager.getFilter(params.getFilterType()) instanceof ToonFilter);

        // the zoom in effect is applied again 10 ms after the filter changes
        params.setZoomScale(Zoom.CENTER_VARIABLE, 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(Zoom.CENTER_INVARIANT, params.getZoom());
        assertEquals(3.5f, params.getZoomScale(), 0.001f);
        // Runs the screen to destroyed so it doesn't stay running into later tests.
        controller.pause().stop().destroy();
        // the bare base screen's photo listener would outlive it
        TakePictureManager.getInstance().setOnSavePicturesListener(null);
    }
}
