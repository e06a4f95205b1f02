/*
 * A single shared popup for picking a zoom factor from 1.0 to 5.0 in 0.1 steps with a seek bar,
 * shown centered in the anchor's window. getInstance creates it lazily with the application
 * context, and reset drops the reference so the next call builds a fresh one. Dragging the bar or
 * calling setNowZoom updates the label, and when a listener is set it also updates nowZoom and
 * notifies the listener. The confirm button closes the popup.
 */
package com.sj.baselibrary.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.AppUtils;

public class ZoomDialog {
    /**
     * 最大可以缩放到5倍
     */
    public static final float MAX_ZOOM = 5F;
    /**
     * 最小可以缩放到1倍
     */
    public static final float MIN_ZOOM = 1F;

    /**
     * The last zoom recorded. The seek bar writes it only while a listener exists, and setNowZoom
     * writes it directly.
     */
    private float nowZoom = 1F;
    private View contentView;
    private TextView nowZoomTv;
    private SeekBar seekBar;
    private Button confirmBtn;
    private PopupWindow popupWindow;
    /**
     * Keeps the popup and its views alive across callers until reset.
     */
    private static ZoomDialog instance;

    private OnZoomChangedListener zoomChangedListener;

    public void setZoomChangedListener(OnZoomChangedListener zoomChangedListener) {
        this.zoomChangedListener = zoomChangedListener;
    }

    private ZoomDialog() {
        contentView = LayoutInflater.from(AppUtils.getApplicationContext()).inflate(R.layout.dialog_zoom, null);
        nowZoomTv = contentView.findViewById(R.id.now_zoom_tv);
        seekBar = contentView.findViewById(R.id.seek_bar);
        confirmBtn = contentView.findViewById(R.id.confirm_btn);
        // 40 steps of 0.1 above MIN_ZOOM: progress 0 is 1.0x, 25 is 3.5x and 40 is 5.0x, which
        // matches MAX_ZOOM.
        seekBar.setMax(40);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the default locale, so the decimal separator may show as a comma.
                nowZoomTv.setText(String.format("x %.1f", MIN_ZOOM + progress / 10F));
                if (zoomChangedListener != null) {
                    // Runs only when a listener is set, so without one getNowZoom keeps its
                    // previous value after a drag.
                    nowZoom = MIN_ZOOM + progress / 10F;
                    zoomChangedListener.onChanged(nowZoom);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Passing true makes the popup focusable, so it can take key input such as back.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        popupWindow.setOnDismissListener(listener);
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public float getNowZoom() {
        return nowZoom;
    }

    /**
     * Inverse of the mapping above. 3.5 gives (3.5 - 1) * 10 = 25. The value is rounded to the nearest step, and
     * out-of-range values are clamped by the SeekBar. A progress change fires onProgressChanged,
     * which notifies the listener.
     */
    public void setNowZoom(float nowZoom) {
        this.nowZoom = nowZoom;
        seekBar.setProgress(Math.round((nowZoom - MIN_ZOOM) * 10));
    }

    public interface OnZoomChangedListener {
        void onChanged(float nowZoom);
    }

    public static ZoomDialog getInstance() {
        if (instance == null) {
            instance = new ZoomDialog();
        }
        return instance;
    }

    public static void reset() {
        // Only clears the reference, so a popup already on screen stays shown.
        if (instance != null) {
            instance = null;
        }
    }
}
