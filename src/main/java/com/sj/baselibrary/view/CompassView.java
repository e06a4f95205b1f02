/*
 * Compass indicator drawn over a fixed background. In auto-rotate mode it draws the compass bitmap
 * rotated by the last orientation; otherwise it draws a lock icon centred in the view. Both
 * bitmaps are decoded once at construction.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.LogUtils;

public class CompassView extends View {

    private boolean autoRotate = false;//是否自动转动
    private Bitmap normalBm;
    private Bitmap compassBm;
    private float orientation;

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.ic_compass_bg);
        normalBm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_compass_lock);
        compassBm = BitmapFactory.decodeResource(getResources(), R.drawable.img_compass);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (autoRotate) {
            // The rotated bitmap is drawn at offset 0, 0 rather than centred like the lock icon.
            BitmapUtils.drawRotateBitmap(canvas, null, compassBm, orientation, 0, 0);
        } else {
            // Integer division centres the lock icon: in a 101 px view with a 40 px icon, the left
            // edge is 50 - 20 = 30.
            canvas.drawBitmap(normalBm, getWidth() / 2 - normalBm.getWidth() / 2, getHeight() / 2 - normalBm.getHeight() / 2, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogUtils.i("-onLayout-");
    }

    /**
     * The value is stored even while auto-rotate is off, so the latest angle is used as soon as
     * rotation is enabled. Only auto mode triggers a redraw here.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (autoRotate) {
            invalidate();
        }
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    /**
     * Does not invalidate, so the switch between lock icon and compass appears on the next redraw.
     */
    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }
}
