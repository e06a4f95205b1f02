/*
 * Builds a dialog with a step text and an aircraft image. They are chosen from the build type,
 * SJBaseApplication.DRONE_TYPE, the active protocol and the two constructor flags. All choices are
 * made once in the constructor; show() places the prepared layout into the dialog window, and the
 * back key can close it.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.ModuleUtils;

/**
 * 水平校准
 */
public class LevelCalibrationDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;

    private TextView stepTv;
    private ImageView droneIv;
    private boolean isF22s;
    private boolean isF5;

    /**
     * Sets both flags to false, so under HACK_FLY the img_level_calibration_f7 image is used.
     */
    public LevelCalibrationDialog(Context context) {
        this(context, false, false);
    }

    /**
     * 展示是否是f22s的矫正图片
     *
     * @param isF22s
     */
    public LevelCalibrationDialog(Context context, boolean isF22s, boolean isF5) {
        this.context = context;
        this.isF22s = isF22s;
        this.isF5 = isF5;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        // This call on the built dialog comes last and overrides the builder's setting, so the
        // dialog can be cancelled.
        dialog.setCancelable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_level_calibration, null);
        droneIv = (ImageView) contentView.findViewById(R.id.drone_iv);
        stepTv = (TextView) contentView.findViewById(R.id.step_tv);
        // The step text is visible only in Bwine builds, though its text is still set below in
        // every case.
        if (ModuleUtils.isBwine()) {
            stepTv.setVisibility(View.VISIBLE);
        } else {
            stepTv.setVisibility(View.GONE);
        }

        // Bwine builds take the first branch whatever DRONE_TYPE holds; types 7 and 8 get the
        // second text, and every other type gets the generic one.
        if (SJBaseApplication.DRONE_TYPE == 3 || SJBaseApplication.DRONE_TYPE == 5 || ModuleUtils.isBwine()) {
            stepTv.setText(R.string.将飞行器放在水平地面F7);
        } else if (SJBaseApplication.DRONE_TYPE == 7 || SJBaseApplication.DRONE_TYPE == 8) {
            stepTv.setText(R.string.将飞行器放在水平地面F5);
        } else {
            stepTv.setText(R.string.将飞行器放在水平地面);
        }

        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            // isF22s is checked first, so with both flags true the F22s image wins; outside
            // HACK_FLY both flags are ignored.
            if (isF22s) {
                droneIv.setImageResource(R.drawable.img_level_calibration_f22s);
            } else if (isF5) {
                droneIv.setImageResource(R.drawable.img_level_calibration_f5);
            } else {
                droneIv.setImageResource(R.drawable.img_level_calibration_f7);
            }
        } else {
            droneIv.setImageResource(R.drawable.img_level_calibration_f11);
        }


    }

    public void show() {
        dialog.show();
        // The layout is attached after show() so it replaces the dialog's own content.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
