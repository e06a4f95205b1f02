/*
 * Exercises UnLookDialog, SJUnLookDialog and SlideAnimDialog on a plain Activity. The slide helper
 * sends a press, two moves and a release along the dialog's SlideUnLockView at mid-height, with
 * the end point given as a fraction of the thumb's travel; unlocked counts listener calls. The
 * first test checks which drags count as a confirm. The second checks that the panorama animation
 * dialog hides the slide and cancel button, changes frame within 100 ms and closes itself within
 * 2800 ms more.
 */
package com.sj.baselibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The slide-to-confirm dialogs the control screens put before take-off, landing, return, follow...
 */
@RunWith(RobolectricTestRunner.class)
public class SlideDialogsTest {

    /**
     * Rebuilt by setUp before each test.
     */
    private Activity activity;
    /**
     * Counts unlock calls from both dialogs in the first test, which is why the disabled SJ dialog
     * is checked against an unchanged 2.
     */
    private int unlocked;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SlideUnLockView shownSlide() {
        // Runs pending work so the shown dialog is laid out; width greater than height means there
        // is room for the thumb to travel.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SlideUnLockView slide = dialog.findViewById(R.id.slide_view);
        assertTrue(slide.getWidth() > slide.getHeight());
        return slide;
    }

    /** Presses at startX, drags to the thumb position travelled * (width - height), releases. */
    private static void slide(View v, float startX, float travelled) {
        float h = v.getHeight();
        // The thumb is a square as tall as the view, with its centre starting at h/2 and able to
        // move width - h. With width 600 and height 100, travelled 0.95 gives endX = 50 + 0.95 *
        // 500 = 525.
        float endX = h / 2 + travelled * (v.getWidth() - h);
        // Every event shares down time t, and the events are 50 ms apart.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, startX, h / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (startX + endX) / 2, h / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, endX, h / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, endX, h / 2, 0));
    }

    @Test
    public void slideConfirmsOnlyPastNinetyPercentFromTheThumbAndOnlyWhileEnabled() {
        UnLookDialog dialog = new UnLookDialog(activity);
        dialog.setSlideText(R.string.to_fly_dialog_slide);
        dialog.setOnUnLockListener(() -> unlocked++);
        dialog.show();
        SlideUnLockView slide = shownSlide();
        // The thumb's starting centre, one half of the height from the left edge.
        float thumb = slide.getHeight() / 2f;

        slide(slide, thumb, 0.8f);                   // let go too early: the thumb goes back
        assertEquals(0, unlocked);
        slide(slide, slide.getWidth() / 2f, 1f);     // pressed beside the thumb: no drag
        assertEquals(0, unlocked);
        slide(slide, thumb, 0.95f);
        assertEquals(1, unlocked);
        // After a success the thumb is back at the start, so a full drag from there confirms a
        // second time.
        slide(slide, thumb, 1f);                     // back at the start after a success: again
        assertEquals(2, unlocked);

        SJUnLookDialog sj = new SJUnLookDialog(activity);
        sj.setOnUnLockListener(() -> unlocked++);
        // Switched off before showing, so even a full drag from the thumb must not call the
        // listener.
        sj.setSlideEnable(false);
        sj.show();
        slide(shownSlide(), thumb, 1f);
        assertEquals(2, unlocked);
    }

    @Test
    public void panoramaAnimationRunsItsFramesHidesTheSlideAndClosesAfter2800Ms() {
        SlideAnimDialog dialog = new SlideAnimDialog(activity, SlideAnimDialog.AnimType.PANORAMIC_PHOTOGRAPHY);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, shown.findViewById(R.id.slide_view).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.cancel_btn).getVisibility());

        ImageView anim = shown.findViewById(R.id.image_anim);
        // getCreatedFromResId tells which drawable resource the ImageView currently shows.
        int first = shadowOf(anim.getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.draw_anim_panoramic_1, first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // 10 frames a second
        assertNotEquals(first, shadowOf(anim.getDrawable()).getCreatedFromResId());

        assertTrue(shown.isShowing());
        // The main clock is now 2900 ms past show, which covers the 2800 ms after which the dialog
        // must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertFalse(shown.isShowing());
    }
}
