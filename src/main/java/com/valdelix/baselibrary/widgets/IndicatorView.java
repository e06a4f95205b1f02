/*
 * Draws a centred row of dots and highlights the one at the current index, which bindViewPager
 * keeps in step with page selection. setSize must be given a positive count before anything is
 * drawn.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 页面指示器：一排圆点，当前页的圆点高亮
 */
public class IndicatorView extends View {

    private int size;
    private int current;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 圆点个数
     */
    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    /**
     * 跟随 ViewPager 的当前页
     */
    public void bindViewPager(ViewPager viewPager) {
        // Reads the current page at once, so the highlight is correct before any page change.
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (size <= 0) {
            return;
        }
        // 点的直径取高度，点间距等于直径，整排居中
        float radius = getHeight() / 2f;
        float step = radius * 4;
        // Example: width 200, height 10 and three dots give radius 5, step 20 and startX 80, with
        // centres at 80, 100 and 120; a current index outside the range highlights no dot.
        float startX = (getWidth() - step * (size - 1)) / 2f;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(startX + step * i, radius, radius, paint);
        }
    }
}
