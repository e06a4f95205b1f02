/*
 * Trim bar for video editing: two draggable handles over six thumbnail images mark a start time
 * and an end time. A drag moves a handle, converts its centre x to milliseconds through
 * coefficient, updates the handle's mm:ss label and reports to OnSeekListener. dispatchDraw then
 * outlines the chosen range and shades the rest. setDuration reads getWidth(), so it must run
 * after layout, and review() moves the handles back to both ends.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.FFmpegUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoEditView extends FrameLayout {

    @BindView(R.id.left_btn)
    ImageView leftBtn;

    @BindView(R.id.right_btn)
    ImageView rightBtn;

    @BindView(R.id.left_tv)
    TextView leftTv;

    @BindView(R.id.right_tv)
    TextView rightTv;

    @BindView(R.id.thumbnail1_iv)
    ImageView thumbnail1Iv;
    @BindView(R.id.thumbnail2_iv)
    ImageView thumbnail2Iv;
    @BindView(R.id.thumbnail3_iv)
    ImageView thumbnail3Iv;
    @BindView(R.id.thumbnail4_iv)
    ImageView thumbnail4Iv;
    @BindView(R.id.thumbnail5_iv)
    ImageView thumbnail5Iv;
    @BindView(R.id.thumbnail6_iv)
    ImageView thumbnail6Iv;

    /**
     * Pixels per millisecond, width divided by duration; dividing an x position by it gives
     * milliseconds.
     */
    private float coefficient;      //系数
    private int duration;
    /**
     * Records which handle the current gesture grabbed; set on down and cleared on up or cancel.
     */
    private boolean downLeft = false;
    private boolean downRight = false;


    private Paint linePaint;
    private Paint shadowPaint;
    /**
     * Top offset in pixels, 15 dp, where the shading and the upper line begin.
     */
    private int topPadding;

    private SimpleDateFormat simpleDateFormat;

    private OnSeekListener onSeekListener;

    public VideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.layout_video_edit, this);
        ButterKnife.bind(this);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#F7C30A"));
        linePaint.setStrokeWidth(10);

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.parseColor("#80000000"));

        topPadding = ViewUtils.dp2px(context, 15);
        // UTC keeps millisecond offsets from shifting by the local zone, so Date(5000) formats as
        // 00:05.
        simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit test checks only x. The left handle is checked first, so it wins where
                // the two handles overlap.
                if (event.getX() > leftBtn.getX() && event.getX() < leftBtn.getX() + leftBtn.getWidth()) {
                    downLeft = true;
                } else if (event.getX() > rightBtn.getX() && event.getX() < rightBtn.getX() + rightBtn.getWidth()) {
                    downRight = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // The left handle's centre must stay more than half a width from the left edge,
                // and its right half must stay before the right handle's x.
                if (downLeft && x - leftBtn.getWidth() / 2 > 0 && x + leftBtn.getWidth() / 2 < rightBtn.getX()) {
                    leftBtn.setX(event.getX() - leftBtn.getWidth() / 2);
                    leftTv.setX(leftBtn.getX());
                    // Example: width 1000 px and duration 20000 ms give coefficient 0.05, so a
                    // centre at 250 px gives 5000 ms, shown as 00:05.
                    startMsec = (int) ((leftBtn.getX() + leftBtn.getWidth() / 2) / coefficient);
                    leftTv.setText(simpleDateFormat.format(new Date(startMsec)));
                    if (onSeekListener != null) {
                        onSeekListener.onStartSeekTo(startMsec);
                    }
                } else if (downRight && x - rightBtn.getWidth() / 2 >= leftBtn.getX() + leftBtn.getWidth() && x + rightBtn.getWidth() / 2 <= getWidth()) {
                    rightBtn.setX(event.getX() - rightBtn.getWidth() / 2);
                    rightTv.setX(rightBtn.getX());
                    endMsec = (int) ((rightBtn.getX() + rightBtn.getWidth() / 2) / coefficient);
                    rightTv.setText(simpleDateFormat.format(new Date(endMsec)));
                    if (onSeekListener != null) {
                        onSeekListener.onEndSeekTo(endMsec);
                    }
                }
                // Redraws the frame and shading for the new positions, even when no handle moved.
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downLeft = downRight = false;
                break;
        }

        // Always consumes the event so that MOVE and UP keep arriving after DOWN.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the lines and shading lie on top of the thumbnails and
        // handles.
        super.dispatchDraw(canvas);

        // Two 10 px lines, 5 px inside the top padding and the bottom edge, span the gap between
        // the handles.
        canvas.drawLine(leftBtn.getX() + leftBtn.getWidth(), topPadding + 5, rightBtn.getX(), topPadding + 5, linePaint);
        canvas.drawLine(leftBtn.getX() + leftBtn.getWidth(), getHeight() - 5, rightBtn.getX(), getHeight() - 5, linePaint);
        // Half-transparent black shades the area left of the left handle and right of the right
        // handle.
        canvas.drawRect(0, topPadding, leftBtn.getX(), getHeight(), shadowPaint);
        canvas.drawRect(rightBtn.getX() + rightBtn.getWidth(), topPadding, getWidth(), getHeight(), shadowPaint);

    }


    public void cleanImages() {
        // Resource id 0 clears each image.
        thumbnail1Iv.setImageResource(0);
        thumbnail2Iv.setImageResource(0);
        thumbnail3Iv.setImageResource(0);
        thumbnail4Iv.setImageResource(0);
        thumbnail5Iv.setImageResource(0);
        thumbnail6Iv.setImageResource(0);
    }

    public void loadImages() {
        // Slots 1 to 6 take the files thumbnail02 to thumbnail07 from FFmpegUtils.SAVE_PATH, in
        // that order.
        thumbnail1Iv.setImageURI(Uri.fromFile(new File(FFmpegUtils.SAVE_PATH + "/thumbnail02.jpg")));
        thumbnail2Iv.setImageURI(Uri.fromFile(new File(FFmpegUtils.SAVE_PATH + "/thumbnail03.jpg")));
        thumbnail3Iv.setImageURI(Uri.fromFile(new File(FFmpegUtils.SAVE_PATH + "/thumbnail04.jpg")));
        thumbnail4Iv.setImageURI(Uri.fromFile(new File(FFmpegUtils.SAVE_PATH + "/thumbnail05.jpg")));
        thumbnail5Iv.setImageURI(Uri.fromFile(new File(FFmpegUtils.SAVE_PATH + "/thumbnail06.jpg")));
        thumbnail6Iv.setImageURI(Uri.fromFile(new File(FFmpegUtils.SAVE_PATH + "/thumbnail07.jpg")));
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // The end defaults to the full length, e.g. 65000 ms shows 01:05, while startMsec keeps
        // its current value.
        endMsec = duration;
        rightTv.setText(simpleDateFormat.format(new Date(duration)));
        // Needs a laid-out view; a width of 0 leaves coefficient at 0.
        coefficient = (float) getWidth() / duration;
    }

    private int startMsec;
    private int endMsec;

    public void setOnSeekListener(OnSeekListener listener) {
        this.onSeekListener = listener;
    }

    public interface OnSeekListener {
        void onStartSeekTo(int msec);

        void onEndSeekTo(int msec);
    }

    public int getStartMsec() {
        return startMsec;
    }

    public int getEndMsec() {
        return endMsec;
    }

    public void review() {
        // Both times become 0, and endMsec stays 0 until setDuration runs again.
        startMsec = 0;
        endMsec = 0;
        leftTv.setX(0);
        leftTv.setText("00:00");
        leftBtn.setX(0);
        // The right handle and its label snap to the right edge, and the left ones to x 0.
        rightTv.setX(getWidth() - rightTv.getWidth());
        rightTv.setText("00:00");
        rightBtn.setX(getWidth() - rightBtn.getWidth());

    }
}
