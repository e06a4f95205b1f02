/*
 * Draws a translucent dark wedge over the image, sweeping clockwise from the top in proportion to
 * progress. setProgress stores the value and redraws.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoAnimView extends AppCompatImageView {
    private RectF rectF;
    private int progress = 0;
    /**
     * This converts a 0–100 progress into degrees: 25 × 3.6 = 90°, and 100 × 3.6 = 360°.
     */
    private static float ROUND_COEFFICIENT = 3.6f;
    private Paint paint = new Paint();

    public PhotoAnimView(Context context) {
        this(context, null);
    }

    public PhotoAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#60000000"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing after super puts the wedge over the image. With useCenter true the arc is filled
        // as a pie slice, starting at −90°, which is 12 o'clock.
        canvas.drawArc(rectF, -90, progress * ROUND_COEFFICIENT, true, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);//矩形angle动画弧度
        // The oval extends 400 px beyond every edge, so the pie covers the view's corners and the
        // straight sweep edge, not the curve, is what shows. onDraw relies on this having run
        // first.
        rectF = new RectF(-400, -400, getWidth() + 400, getHeight() + 400);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
