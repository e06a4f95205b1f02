/*
 * Camera shutter button whose icon reflects the current shooting mode. While recording, an extra
 * bitmap spun by a ValueAnimator is drawn over the icon in onDraw. switchMode sets the mode and
 * its idle icon, and setRecordState then reads that mode to pick the on or off icon and to start
 * or tear down the spinner. The animator is cancelled on detach and restarted on attach, so a
 * recording spinner resumes when the view returns to a window.
 */
package com.sj.baselibrary.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;

/**
 * 描述：拍摄按钮
 */
public class CameraButton extends AppCompatImageButton {

    /**
     * Defaults to PHOTO; setRecordState reads this to decide which icons and animation apply.
     */
    private Mode mode = Mode.PHOTO;

    /**
     * Non-null only while a time-lapse or panoramic recording is shown; onDraw uses its presence
     * to decide whether to draw the spinner.
     */
    private Bitmap tlpAnimatorBitmap;
    private int tlpRotation;
    private ValueAnimator animator;

    public CameraButton(Context context) {
        super(context);
    }

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tlpAnimatorBitmap != null) {
            // Centres the overlay: a 200 px wide button with an 80 px bitmap gives tx = 100 - 40 =
            // 60.
            float tx = getWidth() / 2f - tlpAnimatorBitmap.getWidth() / 2f;
            float ty = getHeight() / 2f - tlpAnimatorBitmap.getHeight() / 2f;
            BitmapUtils.drawRotateBitmap(canvas, null, tlpAnimatorBitmap, tlpRotation, tx, ty);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled animator reports not started, so one stopped by detach is restarted here.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Changes only the mode and icon. Any running spinner is cleared by the next setRecordState
     * call.
     */
    public void switchMode(Mode mode) {
        this.mode = mode;
        switch (mode) {
            case PHOTO:
                setImageResource(R.drawable.ic_camera_photo);
                break;
            case VIDEO:
                setImageResource(R.drawable.ic_camera_video_off);
                break;
            case TIME_LAPSE_PHOTOGRAPHY:
                setImageResource(R.drawable.ic_camera_time_lapse_photography_off);
                break;
            case PANORAMIC:
                // Panoramic shares the time-lapse idle icon.
                setImageResource(R.drawable.ic_camera_time_lapse_photography_off);
                break;
        }
        LogRecordUtils.addLog("拍摄模式切换 = " + mode);
    }

    public void setRecordState(boolean isRecord) {
        // The previous spinner is torn down first, so repeated calls never stack animators. The
        // old bitmap is recycled before a new one is decoded.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (tlpAnimatorBitmap != null) {
            tlpAnimatorBitmap.recycle();
            tlpAnimatorBitmap = null;
        }
        // PHOTO has no case here, so for it the call only clears the spinner and leaves the icon
        // unchanged.
        switch (mode) {
            case VIDEO:
                if (isRecord) {
                    setImageResource(R.drawable.ic_camera_video_on);
                } else {
                    setImageResource(R.drawable.ic_camera_video_off);
                }
                break;
            case TIME_LAPSE_PHOTOGRAPHY:
            case PANORAMIC:
                if (isRecord) {
                    setImageResource(R.drawable.ic_camera_time_lapse_photography_on);
                    tlpAnimatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_time_lapse_photography_animator);
                    // Makes one full turn every 5000 ms, repeated until cancelled. Each update
                    // stores the angle and invalidates to trigger onDraw.
                    animator = ValueAnimator.ofInt(0, 360);
                    animator.addUpdateListener(animation -> {
                        tlpRotation = (int) animation.getAnimatedValue();
                        invalidate();
                    });
                    animator.setDuration(5000);
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.start();
                } else {
                    setImageResource(R.drawable.ic_camera_time_lapse_photography_off);
                }
                break;
        }
    }

    public Mode getMode() {
        return mode;
    }

    public enum Mode {
        PHOTO, VIDEO, TIME_LAPSE_PHOTOGRAPHY, PANORAMIC
    }
}
