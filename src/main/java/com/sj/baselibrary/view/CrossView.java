/*
 * Draws a white dashed crosshair spanning the middle half of the view in each direction.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CrossView extends View {

    private Paint paint;

    public CrossView(Context context) {
        // Delegates to the two-argument constructor, so initPaint runs exactly once on every
        // constructor path.
        this(context, null);
    }

    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CrossView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public CrossView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        // Draws 5 px strokes as 10 px dashes separated by 10 px gaps.
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // dashed lines need software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Integer division sets the ends: a 400 × 200 view gets a horizontal line from x 100 to
        // 300 at y 100 and a vertical one from y 50 to 150 at x 200.
        canvas.drawLine(getWidth() / 4, getHeight() / 2, getWidth() / 4 * 3, getHeight() / 2, paint);
        canvas.drawLine(getWidth() / 2, getHeight() / 4, getWidth() / 2, getHeight() / 4 * 3, paint);
    }


}
