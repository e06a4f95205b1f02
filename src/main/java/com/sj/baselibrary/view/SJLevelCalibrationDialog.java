/*
 * Shows a frameless level-calibration prompt whose aircraft image and step wording are chosen once
 * in the constructor from the protocol, model checks and drone type. Nothing here closes it on a
 * timer, so show() and dismiss() are left to the caller.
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

public class SJLevelCalibrationDialog {
    private Context context;
    private Dialog dialog;
    private View contentView;

    private TextView stepTv;
    private ImageView droneIv;


    public SJLevelCalibrationDialog(Context context) {
        this.context = context;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        // This overrides the builder's setting, so the finished dialog can be cancelled with the
        // back key.
        dialog.setCancelable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_level_calibration, null);
        droneIv = (ImageView) contentView.findViewById(R.id.drone_iv);
        stepTv = (TextView) contentView.findViewById(R.id.step_tv);
        // The step text is hidden but still filled in below, so making it visible later shows the
        // variant picked for this drone type.
        stepTv.setVisibility(View.GONE);
        // Drone types 3 and 5 get the F7 wording, types 7 and 8 get the F5 wording, and every
        // other type gets the plain one.
        if (SJBaseApplication.DRONE_TYPE == 3 || SJBaseApplication.DRONE_TYPE == 5) {
            stepTv.setText(R.string.将飞行器放在水平地面F7);
        } else if (SJBaseApplication.DRONE_TYPE == 7 || SJBaseApplication.DRONE_TYPE == 8) {
            stepTv.setText(R.string.将飞行器放在水平地面F5);
        } else {
            stepTv.setText(R.string.将飞行器放在水平地面);
        }

        // Under HACK_FLY with neither model check true, no image is set and the view keeps
        // whatever the layout gives it. Every other protocol gets the f11 image.
        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            if (SJBaseApplication.isF5003()) {
                droneIv.setImageResource(R.drawable.img_level_calibration_f5);
            } else if (SJBaseApplication.isF5009()) {
                droneIv.setImageResource(R.drawable.img_level_calibration_f5_2);
            }
        } else {
            droneIv.setImageResource(R.drawable.img_level_calibration_f11);
        }
    }

    public void show() {
        dialog.show();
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
