/*
 * Frame layout holding a centre-cropped image, with a border stroke traced over it in proportion
 * to progress from 0 to 100. Each setter triggers a redraw. dispatchDraw rebuilds the outline on
 * every frame after the children are drawn, so the border sits on top of the image.
 */
package com.valdelix.baselibrary.widgets.squareprogressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 拍照保存时的缩略图：图片外框按进度（0~100）画出
 */
public class SquareProgressBar extends FrameLayout {

    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;
    private float strokeWidth;
    private float cornerRadius;
    private boolean roundedCorners;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        setWidth(10);
    }

    public void setWidth(int width) {
        // The width is in dp; the image is padded by the same pixel amount so the stroke does not
        // cover it, and the constructor defaults it to 10 dp.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        paint.setStrokeWidth(strokeWidth);
        int padding = (int) strokeWidth;
        imageView.setPadding(padding, padding, padding, padding);
        invalidate();
    }

    public void setColor(String color) {
        // parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setRoundedCorners(boolean roundedCorners, float radius) {
        this.roundedCorners = roundedCorners;
        // radius is used directly as pixels, with no dp conversion.
        this.cornerRadius = radius;
        invalidate();
    }

    public void setProgress(double progress) {
        // Out-of-range values are clamped: 150 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((double) progress);
    }

    public double getProgress() {
        return progress;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float half = strokeWidth / 2;
        // Insetting by half the stroke keeps the whole stroke inside the view bounds.
        RectF rect = new RectF(half, half, getWidth() - half, getHeight() - half);
        Path outline = new Path();
        if (roundedCorners) {
            outline.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            outline.addRect(rect, Path.Direction.CW);
        }
        PathMeasure measure = new PathMeasure(outline, true);
        Path done = new Path();
        // Draws the first progress percent of the perimeter: a 100 x 100 view with a 10 px stroke
        // has a 90 x 90 outline of length 360, so progress 25 draws 90 px.
        measure.getSegment(0, (float) (measure.getLength() * progress / 100), done, true);
        canvas.drawPath(done, paint);
    }
}
