/*
 * Wraps a non-cancellable AlertDialog that shows an inflated layout with a frame animation. The
 * constructor builds everything and starts the animation, and show() puts the prepared view into
 * the dialog window each time it opens. isShowing and dismiss pass straight through to the dialog.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.R;

public class GyroscopeF7Dialog {

    private Context context;
    private Dialog dialog;
    private View contentView;

    private ImageView animIv;
    private TextView titleTv;
    private TextView stepTv;
    private TextView openAntennaTv;

    public GyroscopeF7Dialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Cancelling is turned off on both the builder and the dialog, so neither the back key nor
        // an outside tap closes it; only dismiss() does.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCancelable(false);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gyroscope_f7, null);
        animIv = (ImageView) contentView.findViewById(R.id.anim_iv);
        titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        stepTv = (TextView) contentView.findViewById(R.id.step_tv);
        openAntennaTv = (TextView) contentView.findViewById(R.id.open_antenna_tv);
        animIv.setBackgroundResource(R.drawable.gyroscope_f5_anim);

        // The cast needs the background resource to be an animation-list; the animation starts
        // here at construction, not in show().
        AnimationDrawable aniamtor = (AnimationDrawable) animIv.getBackground();
        aniamtor.start();
    }

    public void show(){
        dialog.show();
        // Content is set after show() so it replaces the AlertDialog's own layout; a null
        // background drops the default dialog frame.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }

    public void dismiss(){
        dialog.dismiss();
    }

}
