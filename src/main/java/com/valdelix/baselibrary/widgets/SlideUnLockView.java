/*
 * Renders a rounded track, centred text and a circular thumb, and turns a horizontal drag into a
 * one-shot unlock callback. Touch handling keeps thumbOffset between 0 and maxOffset and resets it
 * on every release. onDraw reads the same offset, so the text and the thumb move together. A
 * disabled view ignores all touches.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动解锁：按住左侧滑块向右拖，松手时滑块走过轨道的 90% 以上才算解锁成功并回调 onSuccess；
 * 否则滑块回到起点。滑块回到起点后可再次滑动。
 */
public class SlideUnLockView extends View {

    /**
     * 松手时滑块至少要走过的行程比例
     */
    private static final float UNLOCK_THRESHOLD = 0.9f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    private String text = "";
    // 滑块左边缘离起点的距离（像素）
    private float thumbOffset;
    // 按下点到滑块左边缘的距离
    private float touchOffset;
    private boolean dragging;

    private OnUnLockListener onUnLockListener;

    public SlideUnLockView(Context context) {
        this(context, null);
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#80000000"));
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 14 scaled pixels, so it follows the user's font scale.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    /**
     * 滑块是正方形区域，边长等于控件高度，所以可滑行程 = 宽 - 高
     */
    private float maxOffset() {
        // Example: a 300 x 60 pixel view gives 240 of travel, so the release must be at 216 or
        // beyond; a view no wider than it is tall gives 0.
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 只有按在滑块上才开始拖动
                if (x < thumbOffset || x > thumbOffset + getHeight()) {
                    // Returning false here means the rest of this gesture is not delivered to the
                    // view.
                    return false;
                }
                dragging = true;
                touchOffset = x - thumbOffset;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture during the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // touchOffset keeps the grab point under the finger, and the result is clamped
                    // to the track.
                    thumbOffset = Math.max(0, Math.min(maxOffset(), x - touchOffset));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                boolean unlocked = event.getActionMasked() == MotionEvent.ACTION_UP
                        && maxOffset() > 0 && thumbOffset >= maxOffset() * UNLOCK_THRESHOLD;
                // The thumb is reset before the callback, so the listener sees the view back at
                // its start.
                thumbOffset = 0;
                invalidate();
                if (unlocked && onUnLockListener != null) {
                    onUnLockListener.onSuccess();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float radius = h / 2f;
        trackRect.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        // 文字画在滑块右侧剩余区域的中间
        float textX = (thumbOffset + h + getWidth()) / 2f;
        // Shifts the baseline by half of ascent plus descent, so the glyphs are centred vertically
        // on the track.
        float textY = radius - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, textX, textY, textPaint);
        // The thumb circle uses 85% of half the height, which leaves a margin inside the track.
        canvas.drawCircle(thumbOffset + radius, radius, radius * 0.85f, thumbPaint);
    }

    public interface OnUnLockListener {
        /**
         * 滑动解锁成功
         */
        void onSuccess();
    }
}
