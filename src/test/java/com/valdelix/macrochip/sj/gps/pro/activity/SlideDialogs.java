/*
 * Gives the control-screen tests one way to confirm a slide dialog. Pending main-looper work is
 * run so the dialog is showing, then its SlideUnLockView gets a down, a move and an up touch along
 * the view's centre line. The looper runs again so whatever the slide triggers has happened before
 * the dialog is returned.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.robolectric.shadows.ShadowDialog;

/** The control screens' confirm dialogs, as a user slides them. */
class SlideDialogs {

    /** Slides the thumb of the dialog now showing to the end. */
    static Dialog slideLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SlideUnLockView slide = dialog.findViewById(R.id.slide_view);
        float h = slide.getHeight();
        // The thumb is taken as a square of side h at the left end, so its centre travels from h/2
        // to h/2 plus width − h. For width 300 and height 60 that is 30 + 240 = 270, the thumb's
        // centre at the right end.
        float end = h / 2 + (slide.getWidth() - h);
        long t = SystemClock.uptimeMillis();
        // Down at the thumb's centre, then move and up at the end point 50 ms apart, all on the
        // same y.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, h / 2, h / 2, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end, h / 2, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, end, h / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
