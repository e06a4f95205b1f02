/*
 * Dialog for choosing a surround flight's altitude and radius with two sliders and a
 * slide-to-unlock control. Slider progress is offset by MIX_ALTITUDE (15) and MIX_RADIUS (5). Each
 * change is written into public static fields, so the last choice survives from one dialog
 * instance to the next and can be read without a reference to the dialog. The caller supplies the
 * unlock action through setOnUnLockListener, and the cancel button only dismisses.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

public class SurroundDialog {

    private static final int MIX_ALTITUDE = 15;
    private static final int MIX_RADIUS = 5;
    /**
     * Static and shared by all instances. The constructor restores the sliders from these values:
     * altitude 25 sets progress 10.
     */
    public static int altitude = MIX_ALTITUDE;
    public static int radius = MIX_RADIUS;
    private Context context;
    private Dialog dialog;
    private View contentView;
    private SeekBar altitudeSb;
    private TextView altitudeTv;
    private SeekBar radiusSb;
    private TextView radiusTv;
    private SlideUnLockView slideUnLockView;
    private Button cancelBtn;

    private ImageView imageAnim;

    public SurroundDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Cancelable, so back or an outside touch also closes the dialog, not only the cancel
        // button.
        builder.setCancelable(true);
        dialog = builder.create();
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_surround, null);
        altitudeSb = (SeekBar) contentView.findViewById(R.id.altitude_sb);
        // Progress is set before the listeners are attached, so no callback fires during setup.
        altitudeSb.setProgress(altitude - MIX_ALTITUDE);
        altitudeTv = (TextView) contentView.findViewById(R.id.altitude_tv);
        altitudeTv.setText(String.format("%sm", altitude));
        radiusSb = (SeekBar) contentView.findViewById(R.id.radius_sb);
        radiusSb.setProgress(radius - MIX_RADIUS);
        radiusTv = (TextView) contentView.findViewById(R.id.radius_tv);
        radiusTv.setText(String.format("%sm", radius));
        slideUnLockView = (SlideUnLockView) contentView.findViewById(R.id.slide_view);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        imageAnim = (ImageView) contentView.findViewById(R.id.image_anim);

        // The frame animation is cast to AnimationDrawable and started once here at construction,
        // not in show().
        imageAnim.setImageResource(R.drawable.draw_anim_circle);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageAnim.getDrawable();
        animationDrawable.start();

        altitudeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 10 gives altitude 25, shown as 25m.
                altitude = progress + MIX_ALTITUDE;
                altitudeTv.setText(String.format("%sm", altitude));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        radiusSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives the minimum radius of 5.
                radius = progress + MIX_RADIUS;
                radiusTv.setText(String.format("%sm", radius));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        cancelBtn.setOnClickListener(v -> dismiss());
    }

    /**
     * The content view is set after show(), so it replaces the AlertDialog's own layout, which is
     * installed when the dialog is first shown. A null background removes the default window
     * frame.
     */
    public void show() {
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The dialog does not close itself on unlock; what happens is up to the listener.
     */
    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }
}
