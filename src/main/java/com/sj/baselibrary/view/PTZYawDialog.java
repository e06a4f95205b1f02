/*
 * Shows a full-screen popup for stepping the yaw trim and sending it through
 * SJBaseApplication.setPTZYawTrim. Unlike pitch and roll, the trim is a static of this class, and
 * its value is passed directly to the call. Shake-proofing is closed on show and reopened by the
 * dismiss listener. A background tap closes the popup.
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

public class PTZYawDialog {
    /**
     * Static fields are shared by every instance, so the trim survives closing and recreating the
     * dialog. It starts at 128, and each press moves it by 5.
     */
    public static int PTZ_TRIM = 128;
    public static int PTZ_TRIM_VALUE = 5;
    private PopupWindow popupWindow;
    private View contentView;
    private CustomButton reduceBtn, addBtn;

    public PTZYawDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ptz_yaw, null);
        reduceBtn = (CustomButton) contentView.findViewById(R.id.reduce_btn);
        addBtn = (CustomButton) contentView.findViewById(R.id.add_btn);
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
                // Starting from 128, 25 presses reach 3. The 26th press gives −2, which is clamped
                // to 0.
                PTZ_TRIM -= PTZ_TRIM_VALUE;
                if (PTZ_TRIM < 0) {
                    PTZ_TRIM = 0;
                }
                SJBaseApplication.setPTZYawTrim(PTZ_TRIM);
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolUtils.play(AppUtils.getApplicationContext(), R.raw.btn_trim_click);
                PTZ_TRIM += PTZ_TRIM_VALUE;
                // Starting from 128, 25 presses reach 253. The 26th press gives 258, which is
                // clamped to 255.
                if (PTZ_TRIM > 255) {
                    PTZ_TRIM = 255;
                }
                SJBaseApplication.setPTZYawTrim(PTZ_TRIM);
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This reopens shake-proofing on any dismissal.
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
