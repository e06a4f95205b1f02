/*
 * Lets the user pick a time-lapse speed multiplier from 4 to 50 with a seek bar, shows it as "NX",
 * buzzes briefly on changes and reports each new value to an optional listener. The seek bar works
 * on offsets, 0 to 46, and MIN is added back to get the speed. The confirm button only closes the
 * popup; values were already reported while dragging.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

import java.util.Locale;

/**
 * 延时摄影速度设置窗口
 *
 */
public class TLPSpeedPopupWindow {
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Speed bounds in multiplier units; the seek bar itself holds the speed minus MIN.
     */
    private static final int MIN = 4;
    private static final int MAX = 50;
    /**
     * Wall-clock time of the last vibration, used by onVibrate to throttle buzzing.
     */
    private long lastVibrateTime;


    public TLPSpeedPopupWindow(Context context, int currentSpeed) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_time_lapse_photography_speed, null);
        popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        SeekBar seekBar = rootView.findViewById(R.id.value_sb);
        TextView valueTv = rootView.findViewById(R.id.value_tv);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to speed, so progress 6 gives 10X.
                int value = progress + MIN;
                valueTv.setText(String.format(Locale.CHINA, "%dX", value));
                // Also runs for the constructor's initial setProgress when that progress is not 0,
                // so it can buzz once before the popup is shown.
                onVibrate();
                if (onSpeedChangeListener != null) {
                    onSpeedChangeListener.onChange(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rootView.findViewById(R.id.confirm_btn).setOnClickListener(v -> dismiss());
        // The label is also set directly after the initial progress, because a starting progress
        // of 0 fires no change. The speed listener cannot be set yet, so it is not told about
        // this first value.
        seekBar.setMax(MAX - MIN);
        seekBar.setProgress(currentSpeed - MIN);
        valueTv.setText(String.format(Locale.CHINA, "%dX", seekBar.getProgress() + MIN));
    }

    public void show(View anchor) {
        // Centered at the bottom of the anchor's window and lifted 40 dp.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ViewUtils.dp2px(context, 40));
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface OnSpeedChangeListener {
        void onChange(int value);
    }

    private OnSpeedChangeListener onSpeedChangeListener;

    public void setOnSpeedChangeListener(OnSpeedChangeListener onSpeedChangeListener) {
        this.onSpeedChangeListener = onSpeedChangeListener;
    }

    private void onVibrate() {
        long currentTimeMillis = System.currentTimeMillis();
        // 有一个延迟的效果，防止过快时候连续触发震动
        if ((currentTimeMillis - lastVibrateTime) > 80) {
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vib != null && vib.hasVibrator()) {
                // A 25 ms pulse. The vibrator call needs the app to hold the vibrate permission.
                vib.vibrate(25);
            }
            // Updated even when there is no vibrator, so the 80 ms window still restarts after
            // each attempt.
            lastVibrateTime = currentTimeMillis;
        }
    }
}
