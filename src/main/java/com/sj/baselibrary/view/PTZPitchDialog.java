/*
 * Shows a full-screen popup whose two buttons nudge the shared pitch trim in
 * SJBaseApplication.PTZ_PITCH_TRIM and send it through setPTZTrim. Shake-proofing is off while the
 * popup is up: show closes it, and the dismiss listener reopens it however the popup closes.
 * Tapping the background dismisses the popup. The trim buttons handle their own clicks, so
 * pressing them does not close it.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.AppUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

public class PTZPitchDialog {
    private PopupWindow popupWindow;
    private View contentView;
    private CustomButton reduceBtn, addBtn;

    public PTZPitchDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ptz_pitch, null);
        reduceBtn = (CustomButton) contentView.findViewById(R.id.reduce_btn);
        addBtn = (CustomButton) contentView.findViewById(R.id.add_btn);
        // At full-screen size the inflated root covers the window, so its click listener below
        // acts as tap-to-close.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        reduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolUtils.play(AppUtils.getApplicationContext(), R.raw.btn_trim_click);
                // The trim is static, so changes outlive the popup. It is clamped and sent even
                // when it is already at a bound. For example, at 3 with a step of 5, 3 − 5 = −2,
                // which is stored as 0.
                SJBaseApplication.PTZ_PITCH_TRIM -= SJBaseApplication.PTZ_TRIM_VALUE;
                if (SJBaseApplication.PTZ_PITCH_TRIM < 0) {
                    SJBaseApplication.PTZ_PITCH_TRIM = 0;
                }
                SJBaseApplication.setPTZTrim();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolUtils.play(AppUtils.getApplicationContext(), R.raw.btn_trim_click);
                SJBaseApplication.PTZ_PITCH_TRIM += SJBaseApplication.PTZ_TRIM_VALUE;
                // This is the upper clamp. For example, 253 plus a step of 5 gives 258, which is
                // stored as 255.
                if (SJBaseApplication.PTZ_PITCH_TRIM > 255) {
                    SJBaseApplication.PTZ_PITCH_TRIM = 255;
                }
                SJBaseApplication.setPTZTrim();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal, whether it comes from dismiss(), a background tap
                // or back.
                SJBaseApplication.openPTZShakeProof();
            }
        });
    }

    public void show(View view) {
        popupWindow.showAsDropDown(view);
        SJBaseApplication.closePTZShakeProof();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
