/*
 * Wraps ScaleGestureDetector: the owner must forward every touch event to onTouchEvent. On each
 * scale step, the stored factor is updated before the listener is called, so getScale read inside
 * onScale is current.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 双指手势：把缩放手势交给监听器，getScale 为本次相对上次的缩放比例
 */
public class MultiTouchGestureDetector {

    private final ScaleGestureDetector scaleGestureDetector;
    private final SimpleOnMultiTouchGestureListener listener;
    private float scale = 1f;

    public MultiTouchGestureDetector(Context context, SimpleOnMultiTouchGestureListener listener) {
        this.listener = listener;
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous step, not to the start of the gesture:
                // 1.05 means 5% larger, so the total zoom is the product of all steps.
                scale = detector.getScaleFactor();
                MultiTouchGestureDetector.this.listener.onScale(MultiTouchGestureDetector.this);
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return scaleGestureDetector.onTouchEvent(event);
    }

    public float getScale() {
        return scale;
    }

    public static class SimpleOnMultiTouchGestureListener {
        public void onScale(MultiTouchGestureDetector detector) {
        }
    }
}
