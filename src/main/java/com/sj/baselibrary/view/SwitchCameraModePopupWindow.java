/*
 * Shows a fixed-width popup listing four camera modes and passes each button tap to one
 * caller-supplied listener after closing the popup. The two static flags are read again on every
 * show, so a caller changes them before showing to dim or enable the time-lapse and panoramic
 * buttons. The listener receives the tapped view, so it tells the modes apart by that view's id.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * 相机模式切换窗口
 *
 */
public class SwitchCameraModePopupWindow {
    /**
     * 延时摄影是否启用
     */
    public static boolean isLapsePhotographyEnabled = true;
    /**
     * 全景模式是否可用
     */
    public static boolean isPanoramicEnabled = true;
    private Context context;
    private View rootView;
    private PopupWindow popupWindow;
    private TextView btnLapsePhotography;
    private TextView btnModePanoramic;

    public SwitchCameraModePopupWindow(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_camera_mode, null);
        // Width is fixed at 100 dp and height wraps. The false argument keeps the popup
        // unfocusable, and setOutsideTouchable lets a touch outside it close it.
        popupWindow = new PopupWindow(rootView, ViewUtils.dp2px(context, 100), WindowManager.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);

        // Each of the four buttons closes the popup before notifying, so the listener runs with
        // the popup already gone. With no listener set, a tap only closes it.
        rootView.findViewById(R.id.btn_camera_mode_photo).setOnClickListener(v -> {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });

        rootView.findViewById(R.id.btn_camera_mode_video).setOnClickListener(v -> {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });

        btnLapsePhotography = rootView.findViewById(R.id.btn_camera_mode_time_lapse_photography);
        btnLapsePhotography.setOnClickListener(v -> {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
        btnModePanoramic = rootView.findViewById(R.id.btn_camera_mode_panoramic);
        btnModePanoramic.setOnClickListener(v -> {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
    }

    public void show(View anchor) {
        // Enabled state is applied again on each show because the static flags are shared by every
        // instance and may change between shows.
        ViewUtils.setEnabledByAlpha(isPanoramicEnabled, btnModePanoramic);
        ViewUtils.setEnabledByAlpha(isLapsePhotographyEnabled, btnLapsePhotography);
        // Placed against the window's end edge and moved 130 dp in from it. The anchor supplies
        // only the window to show in.
        popupWindow.showAtLocation(anchor, Gravity.END, ViewUtils.dp2px(context, 130), 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface OnClickListener {
        void onClick(View view);
    }

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

}
