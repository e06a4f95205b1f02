/*
 * Draws a translucent box with a thick outline that the user drags out with a finger, and reports
 * the finished box to an OnFollowListener. Touch handling runs only after setTouch(true). A press
 * records the anchor corner, and each move rebuilds the rectangle between the anchor and the
 * finger. On lift or cancel, the view either passes left, top, width and height to follow() or
 * clears the box and calls onError(). onDraw paints whatever the rect field holds, so callers can
 * also place the box with setFollowRect and label it with setText.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class FollowView extends View{

    private Paint paint;
    private Rect rect;
    private Paint paintFill;
    private Paint textPaint;
    private String text;

    private boolean touch = false;

    private boolean clean = false;
    /**
     * Anchor point of the drag, recorded on ACTION_DOWN; every move spans the rectangle from here
     * to the finger.
     */
    private int downX;
    private int downY;
    /**
     * Minimum side length in pixels for an accepted box, computed on the first lift, when the view
     * has its height.
     */
    private int minSize = 0;

    private OnFollowListener onFollowListener;
    public FollowView(Context context) {
        super(context);
        init(context);
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.GREEN);


        rect = new Rect();

        paintFill = new Paint();

        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.GREEN);
        paintFill.setAlpha(50);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.GREEN);
        textPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touch) {
            // Resets any colour given through setColor, so a box drawn by finger is always green.
            paint.setColor(Color.GREEN);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // Clears the previous box, so a tap without movement leaves an empty rect,
                    // which then fails the size check on lift.
                    rect.set(0, 0, 0, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Orders the edges so left <= right and top <= bottom whichever way the finger
                    // moves; e.g. anchor x 300 and finger x 120 give left 120, right 300.
                    if (event.getX() > downX) {
                        rect.left = downX;
                        rect.right = (int) event.getX();
                    } else {
                        rect.left = (int) event.getX();
                        rect.right = downX;
                    }

                    if (event.getY() > downY) {
                        rect.top = downY;
                        rect.bottom = (int) event.getY();
                    } else {
                        rect.top = (int) event.getY();
                        rect.bottom = downY;
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(minSize == 0){
                        // Integer division comes first: a height of 1080 gives (1080/720)*80 = 80,
                        // and 1440 gives 160. Any height below 720 gives 0, which leaves minSize
                        // at 0, so it is computed again on the next lift.
                        minSize = (getHeight() / 720 ) * 80;
                    }
                    // Both sides must strictly exceed minSize; with minSize 80, a box of 80 by 200
                    // fails.
                    if(rect.bottom - rect.top > minSize && rect.right - rect.left > minSize) {
                        // reject selections that are far taller than they are wide
                        if ((rect.bottom - rect.top) / 4  >= rect.right - rect.left) {
                            rect.left = 0;
                            rect.right = 0;
                            rect.top = 0;
                            rect.bottom = 0;
                            Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                            if (onFollowListener != null) {
                                onFollowListener.onError();
                            }
                        } else {
                            if (onFollowListener != null) {
                                // Hands over the top-left corner and the size, in view pixels.
                                onFollowListener.follow(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                            }
                        }
                    } else {
                        // A box that is too small is cleared so nothing stays drawn, and the
                        // listener gets onError without a toast.
                        rect.left = 0;
                        rect.right = 0;
                        rect.top = 0;
                        rect.bottom = 0;
                        if (onFollowListener != null) {
                            onFollowListener.onError();
                        }
                    }
                    break;
            }
            // Redraws after every handled event so the box tracks the finger.
            invalidate();
        }
        return touch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setColor also sets alpha from the colour, so the fill alpha is applied again afterwards;
        // the fill follows the outline colour, only fainter.
        paintFill.setColor(paint.getColor());
        paintFill.setAlpha(50);
        paint.setAlpha(220);
        canvas.drawRect(rect, paintFill);
        canvas.drawRect(rect, paint);
        if(text != null && !text.isEmpty()){
            textPaint.setColor(paint.getColor());
            // The label is centred under the box, 50 pixels below its bottom edge.
            canvas.drawText(text, rect.centerX(), rect.bottom + 50, textPaint);
        }
    }

    public void setOnFollowListener(OnFollowListener onFollowListener){
        this.onFollowListener = onFollowListener;
    }

    public interface OnFollowListener{
        void follow(int x, int y, int width, int height);
        void onError();
    }

    /**
     * Must be true before drags are accepted; while false, onTouchEvent returns false and the
     * event is not consumed here.
     */
    public void setTouch(boolean touch){
        this.touch = touch;
    }


    public void cleanView(){
        rect.set(0, 0, 0, 0);
        text = null;
        invalidate();
    }

    /**
     * Converts position and size into edges; e.g. (10, 20, 100, 50) gives left 10, top 20, right
     * 110, bottom 70.
     */
    public void setFollowRect(int x, int y, int width, int height){
        rect.left = x;
        rect.top = y;
        rect.right = x + width;
        rect.bottom = y + height;
        invalidate();
    }

    /**
     * Keeps the caller's Rect object itself, not a copy, so later drags and cleanView write into
     * that same object.
     */
    public void setFollowRect(Rect rect){
        this.rect = rect;
        invalidate();
    }

    /**
     * No redraw is requested here; the label appears on the next invalidate.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Lasts only until the next touch event while touch is on, because onTouchEvent resets the
     * colour to green.
     */
    public void setColor(int color){
        paint.setColor(color);
    }

    public class StyleInfo{
    }
}
