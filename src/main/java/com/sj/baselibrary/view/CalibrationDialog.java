/*
 * Drives the compass calibration prompt. The constructor picks a horizontal and a vertical frame
 * animation from module, protocol and model flags, and setStepCmd then switches the title, step
 * text, animation and ruler layout as the calibration command changes. Each setStepCmd call also
 * restarts a two-second timer on a handler, so the dialog stays up only while commands keep
 * arriving and dismisses itself once they stop. Callers construct it on a thread with a Looper,
 * call show, then feed commands repeatedly.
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
import com.sj.baselibrary.utils.ModuleUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * 描述：指南针校准的弹窗
 */
public class CalibrationDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;
    private ImageView animIv;
    private TextView titleTv;
    private TextView stepTv;
    private ImageView rulerIv;
    private TextView rulerTv;

    /**
     * Last step command applied to the views. It starts at 0, so a first call with 3 or 4 always
     * redraws.
     */
    private int lastCmd;
    /**
     * Created in the constructor, so it posts to the Looper of the constructing thread, and the
     * auto-dismiss runnable runs there.
     */
    private Handler myHandler;
    /**
     * Drawable ids that must be animation-list resources, because setStepCmd casts the resulting
     * background to AnimationDrawable.
     */
    private int verticalAnim;
    private int horizontalAnim;


    public CalibrationDialog(final Context context) {
        // With all model flags false, HACK_FLY without Ruko or Bwine falls through to the f7
        // animations.
        this(context, false, false, false);
    }

    private boolean isF22 = false;
    private boolean isF5 = false;
    private boolean isF11s = false;
    public CalibrationDialog(final Context context, boolean isF22, boolean isF5, boolean isF11s) {
        this.context = context;
        this.isF22 = isF22;
        this.isF5 = isF5;
        this.isF11s = isF11s;
        myHandler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCancelable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_calibration, null);
        animIv = contentView.findViewById(R.id.anim_iv);
        titleTv = contentView.findViewById(R.id.title_tv);
        stepTv = contentView.findViewById(R.id.step_tv);
        rulerIv = contentView.findViewById(R.id.ruler_iv);
        rulerTv = contentView.findViewById(R.id.ruler_tv);

        // Order matters here. Bwine wins whatever the protocol, then Ruko on HACK_FLY, then the
        // per-model flags with F22 checked before F5 and F5 before F11s; if several flags are
        // true, only the first applies.
        if (ModuleUtils.isBwine()) {
            horizontalAnim = R.drawable.horizontal_f7_anim;
            verticalAnim = R.drawable.vertical_f7_anim;
        } else if (ModuleUtils.isRuko() && SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            horizontalAnim = R.drawable.horizontal_anim;
            verticalAnim = R.drawable.vertical_anim;
        } else if(SJBaseApplication.protocol == ProtocolEnum.HACK_FLY){
            if (isF22){
                horizontalAnim = R.drawable.horizontal_f22s_anim;
                verticalAnim = R.drawable.vertical_f22s_anim;
            } else if(isF5){
                horizontalAnim = R.drawable.horizontal_f5_anim;
                verticalAnim = R.drawable.vertical_f5_anim;
            } else if (isF11s){
                horizontalAnim = R.drawable.horizontal_anim;
                verticalAnim = R.drawable.vertical_anim;
            } else {
                horizontalAnim = R.drawable.horizontal_f7_anim;
                verticalAnim = R.drawable.vertical_f7_anim;
            }
        }
        else{
            horizontalAnim = R.drawable.horizontal_anim;
            verticalAnim = R.drawable.vertical_anim;
        }
    }

    public void show() {
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public void setStepCmd(int lastCmd) {
        // Views are rebuilt only when the command changes, so repeated identical calls just keep
        // the dialog alive. Commands other than 3 or 4 change no texts or animation but still
        // refresh the ruler label and are stored.
        if (this.lastCmd != lastCmd) {
            if (titleTv != null && animIv != null && stepTv != null) {
                // 3: 水平校准, 4: 垂直校准
                if (lastCmd == 3) {
                    titleTv.setText(R.string.calibration_horizontal);
                    stepTv.setText(R.string.calibration_step1);
                    animIv.setBackgroundResource(horizontalAnim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) animIv.getBackground();
                    animationDrawable.start();


                    // The horizontal step pulls the ruler up 40 dp except on F22. The vertical
                    // step resets the margin to 0, so switching from horizontal to vertical drops
                    // the offset.
                    if(!isF22){
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rulerIv.getLayoutParams();
                        // The margin is changed in place on the view's existing params object.
                        params.topMargin = ViewUtils.dp2px(context, -40.0F);
                    }
                    rulerIv.invalidate();


                } else if (lastCmd == 4) {
                    titleTv.setText(R.string.calibration_vertical);
                    stepTv.setText(R.string.calibration_step2);
                    animIv.setBackgroundResource(verticalAnim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) animIv.getBackground();
                    animationDrawable.start();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rulerIv.getLayoutParams();
                    params.topMargin = ViewUtils.dp2px(context, 0.0F);
                    rulerIv.invalidate();
                }
                // Unit 5 labels the same ruler in feet, 3.28 ft being one metre; any other unit
                // shows 1m.
                if (SettingSPUtils.getInstance().getUnit() == 5) {
                    rulerTv.setText("3.28ft");
                } else {
                    rulerTv.setText("1m");
                }
                this.lastCmd = lastCmd;
            }
        }
        // Removing before posting keeps only one pending dismiss. For example, calls at 0 s and
        // 1.5 s dismiss at 3.5 s, not at 2 s.
        myHandler.removeCallbacks(runnable);
        myHandler.postDelayed(runnable, 2000);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
