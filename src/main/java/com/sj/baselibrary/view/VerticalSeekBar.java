/*
 * Shows a read-only vertical bar by running the horizontal SeekBar logic with width and height
 * exchanged. Measurement and size changes are passed on swapped, drawing rotates the canvas, and
 * touch input is ignored.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 竖直的云台角度条：进度 0 在顶部（水平），max 在底部（朝下）。
 * 只做显示，进度由控制界面的云台上/下按钮和回传的角度设置，不响应触摸。
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽高互换后测量，再把结果转回竖直方向
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measures with the specs exchanged and the result is swapped back, so it
        // lays out a horizontal bar as long as this view is tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // 顺时针转 90°，横向条的左端（进度 0）落在顶部
        canvas.rotate(90);
        // After the rotation the drawing would lie at negative x, outside the view; shifting by
        // the view's width brings it back into the view.
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // 横向尺寸下重新摆放滑块
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unhandled, so the thumb cannot be dragged.
        return false;
    }
}
