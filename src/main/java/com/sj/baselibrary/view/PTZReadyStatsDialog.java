package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;

/**
 * Centered message popup. Callers can use isShowing() to avoid showing it twice.
 */
public class PTZReadyStatsDialog {
    private PopupWindow popupWindow;
    private View contentView;
    private TextView messageTv;

    public PTZReadyStatsDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ptz_ready_status, null);
        messageTv = contentView.findViewById(R.id.message_tv);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void show(View view) {
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setMessage(int resId) {
        messageTv.setText(resId);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
