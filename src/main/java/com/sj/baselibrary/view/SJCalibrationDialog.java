/*
 * Shows a frameless calibration prompt whose title, step text and frame animation follow the
 * commands passed to setStepCmd, and closes itself once those commands stop. The constructor picks
 * the horizontal and vertical animation resources from the protocol and model checks, and show()
 * installs the inflated layout. Every setStepCmd call restarts a two-second dismiss timer, so the
 * caller must keep calling it to hold the dialog open.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

public class SJCalibrationDialog {
    private Context context;
    private Dialog dialog;
    private View contentView;

    private ImageView animIv;
    private ImageView rulerIv;
    private TextView titleTv;
    private TextView stepTv;
    private TextView rulerTv;

    private int horizontalAnim;
    private int verticalAnim;

    /**
     * Created with no arguments, so it posts to the looper of the thread that ran the constructor;
     * the dismiss timer and the dismiss itself run on that thread.
     */
    private Handler myHandler;

    /**
     * The last command applied to the views. It starts at 0, so the first call with 3 or 4 always
     * redraws.
     */
    private int lastCmd;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };


    public SJCalibrationDialog(Context context) {
        this.context = context;
        myHandler = new Handler();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        // This overrides the builder's setting, so the created dialog ends up cancelable and the
        // back key can close it.
        dialog.setCancelable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_calibration, null);
        animIv = (ImageView) contentView.findViewById(R.id.anim_iv);
        titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        stepTv = (TextView) contentView.findViewById(R.id.step_tv);
        rulerIv = (ImageView) contentView.findViewById(R.id.ruler_iv);
        rulerTv = (TextView) contentView.findViewById(R.id.ruler_tv);

        // Under HACK_FLY with neither model check true, both animation ids stay 0. In that case
        // setBackgroundResource(0) clears the background, getBackground() returns null, and the
        // animation start is skipped.
        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            if (SJBaseApplication.isF5003()) {
                horizontalAnim = R.drawable.horizontal_f5_anim;
                verticalAnim = R.drawable.vertical_f5_anim;
            } else if (SJBaseApplication.isF5009()) {
                horizontalAnim = R.drawable.horizontal_f5_anim_2;
                verticalAnim = R.drawable.vertical_f5_anim_2;
            }
        } else {
            horizontalAnim = R.drawable.horizontal_anim;
            verticalAnim = R.drawable.vertical_anim;
        }

    }

    public void show() {
        dialog.show();
        // Set after show() so the inflated layout replaces the AlertDialog's own content; the null
        // background drops the default window frame.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public void setStepCmd(int cmd) {
        // A repeated identical command skips all view work; only the timer below is restarted.
        if (lastCmd != cmd) {
            if (titleTv != null && animIv != null && stepTv != null) {
                // 3 selects the horizontal step and 4 the vertical one. Any other value leaves the
                // title, step text and animation unchanged but still refreshes the ruler caption
                // and lastCmd.
                if (cmd == 3) {
                    titleTv.setText(R.string.calibration_horizontal);
                    stepTv.setText(R.string.calibration_step1);
                    animIv.setBackgroundResource(horizontalAnim);
                    AnimationDrawable animH = (AnimationDrawable) animIv.getBackground();
                    if (animH != null) {
                        animH.start();
                    }

                    LinearLayout.LayoutParams RulerParams = (LinearLayout.LayoutParams) rulerIv.getLayoutParams();
                    RulerParams.topMargin = ViewUtils.dp2px(context, 0);
                    rulerIv.invalidate();
                } else if (cmd == 4) {
                    titleTv.setText(R.string.calibration_vertical);
                    stepTv.setText(R.string.calibration_step2);
                    animIv.setBackgroundResource(verticalAnim);
                    AnimationDrawable animH = (AnimationDrawable) animIv.getBackground();
                    if (animH != null) {
                        animH.start();
                    }
                    LinearLayout.LayoutParams RulerParams = (LinearLayout.LayoutParams) rulerIv.getLayoutParams();
                    RulerParams.topMargin = ViewUtils.dp2px(context, 0);
                    rulerIv.invalidate();
                }

                // When the stored unit is 5 the one-metre ruler is labelled 3.28ft; every other
                // unit value gives 1m.
                if (SettingSPUtils.getInstance().getUnit() == 5) {
                    rulerTv.setText("3.28ft");
                } else {
                    rulerTv.setText("1m");
                }
                lastCmd = cmd;
            }
        }

        // Removing before posting keeps a single pending dismiss. With calls at 0, 1500 and 3000
        // ms, the dialog closes at 5000 ms, which is 2000 ms after the last call.
        myHandler.removeCallbacks(runnable);
        myHandler.postDelayed(runnable, 2000);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }


}
