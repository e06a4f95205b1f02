/*
 * Builds an AlertDialog that shows a fixed title and step message in the level-calibration layout,
 * with an aircraft picture chosen from the current protocol and model. It has no buttons of its
 * own. The caller closes it with dismiss, and isShowing lets the caller check its state before
 * acting.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;

public class ResetCalibrationDialog {
    private Dialog dialog;
    private View contentView;
    private ImageView droneIv;
    private TextView stepTv;
    private TextView titleTv;
    private Context context;

    public ResetCalibrationDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        // This call on the created dialog comes after the builder's setting, so the dialog ends up
        // cancelable by back.
        dialog.setCancelable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_level_calibration, null);
        droneIv = contentView.findViewById(R.id.drone_iv);
        stepTv = contentView.findViewById(R.id.step_tv);
        titleTv = contentView.findViewById(R.id.title_tv);
        titleTv.setText(R.string.恢复出厂设置);
        stepTv.setText(R.string.请务必将飞行器放置在水平地面上_进入恢复出厂设置);
        // For HACK_FLY the picture depends on the model check: F5003 gets the first f5 image and
        // F5009 the second. If neither check matches, the layout's own image stays. Every other
        // protocol gets the f11 image.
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
        Window window = dialog.getWindow();
        // Replacing the content after show keeps AlertDialog from overwriting the custom view. The
        // null background drops the default dialog frame.
        window.setContentView(contentView);
        window.setBackgroundDrawable(null);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
