/*
 * A seek bar running from 0 to 100 that users cannot move. Its progress drawable is recolored on
 * each setProgress: red when the low-power flag is set, yellow at 30 or below, and blue above
 * that. setLowPower takes effect only at the next setProgress, while setLowPowerColor switches to
 * red at once.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.sj.baselibrary.R;

public class VoltageSeekBar extends AppCompatSeekBar {
    private boolean lowPower = false;

    public VoltageSeekBar(Context context) {
        this(context, null);
    }

    public VoltageSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoltageSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(100);
        setProgress(0);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        // The old drawable's bounds are copied onto the replacement so that the new drawable takes
        // the bar's current size right away.
        Rect rect = getProgressDrawable().getBounds();
        if(lowPower){
            setProgressDrawable(getResources().getDrawable(R.drawable.voltage_red_progress));
        }else {
            // 30 counts as yellow, and 31 as blue.
            if (progress <=30) {
                setProgressDrawable(getResources().getDrawable(R.drawable.voltage_yellow_progress));
            } else {
                setProgressDrawable(getResources().getDrawable(R.drawable.voltage_blue_progress));
            }
        }
        getProgressDrawable().setBounds(rect);
    }

    public void setLowPowerColor(){
        Rect rect = getProgressDrawable().getBounds();
        setProgressDrawable(getResources().getDrawable(R.drawable.voltage_red_progress));
        getProgressDrawable().setBounds(rect);
    }

    /**
     * 低电量
     */
    public void setLowPower(boolean lowPower) {
        this.lowPower = lowPower;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Returning true claims every touch without passing it on, so the thumb cannot be dragged.
        return true;
    }
}
