/*
 * Builds a prompt telling the user to set the aircraft on level ground and hold it still, picking
 * the illustration from module, protocol and model checks at construction time. The view is
 * inflated once and reused on every show, and the caller drives it through show, isShowing and
 * dismiss on the same wrapped dialog.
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
 * 描述：水平校准的弹窗
 */
public class CalibrationCompleteDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;
    private ImageView droneIv;
    private TextView stepTv;
    private TextView titleTv;

    public CalibrationCompleteDialog(final Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        // This overrides the builder's false, so the finished dialog can still be cancelled with
        // the back key.
        dialog.setCancelable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_level_calibration, null);
        droneIv = contentView.findViewById(R.id.drone_iv);
        stepTv = contentView.findViewById(R.id.step_tv);
        titleTv = contentView.findViewById(R.id.title_tv);
        titleTv.setText(R.string.提示);
        stepTv.setText(R.string.请把飞机放到水平地面上_并保持飞机静止);

        // Ruko on HACK_FLY and every non-HACK_FLY protocol share the f11 image. Other HACK_FLY
        // builds choose by model, and one that is neither F5003 nor F5009 gets no image set here.
        if (ModuleUtils.isRuko() && SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            droneIv.setImageResource(R.drawable.img_level_calibration_f11);
        } else if(SJBaseApplication.protocol == ProtocolEnum.HACK_FLY){
            if(SJBaseApplication.isF5003()){
                droneIv.setImageResource(R.drawable.img_level_calibration_f5);
            }
            else if(SJBaseApplication.isF5009()){
                droneIv.setImageResource(R.drawable.img_level_calibration_f5_2);
            }
        }
        else {
            droneIv.setImageResource(R.drawable.img_level_calibration_f11);
        }
    }

    public void show() {
        dialog.show();
        // The content view is set after show because AlertDialog installs its own layout when
        // first shown. Setting it afterwards replaces that layout, and clearing the background
        // drops the default dialog frame.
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
