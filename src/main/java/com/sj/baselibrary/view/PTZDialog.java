/*
 * Builds a centred popup for the gimbal angle and its maintenance actions. The 0–90 seek bar and
 * the down and middle buttons all send angle values through sendData to
 * SJBaseApplication.setPTZData. Down and middle repeat a fixed value from a background thread.
 * Calibration and reset close the popup before they start their action. The caller supplies the
 * roll, pitch and yaw behaviour through the setters. Callers construct it, may call setShowSeekBar
 * and setFlying, then call show with an anchor view.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.ViewUtils;

public class PTZDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private TextView numberTv;
    private SeekBar seekBar;
    private Button calibrationBtn, confirmBtn, rollBtn, pitchBtn, yawBtn, resetBtn, downBtn, middleBtn;
    private RelativeLayout numberLayout;
    private boolean showSeekBar = false;

    public PTZDialog(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ptz, null);
        numberTv = (TextView) contentView.findViewById(R.id.number_tv);
        seekBar = (SeekBar) contentView.findViewById(R.id.seek_bar);
        downBtn = (Button) contentView.findViewById(R.id.down_btn);
        middleBtn = (Button) contentView.findViewById(R.id.middle_btn);
        calibrationBtn = (Button) contentView.findViewById(R.id.calibration_btn);
        confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);
        rollBtn = (Button) contentView.findViewById(R.id.roll_btn);
        pitchBtn = (Button) contentView.findViewById(R.id.pitch_btn);
        yawBtn = (Button) contentView.findViewById(R.id.yaw_btn);
        resetBtn = (Button) contentView.findViewById(R.id.reset_btn);
        numberLayout = (RelativeLayout) contentView.findViewById(R.id.number_layout);
        // Progress therefore runs from 0 to 90 and is shown as degrees. sendToDown sends the top
        // of this range (90) and sendToMiddle sends the bottom (0).
        seekBar.setMax(90);
        // Yaw and reset start hidden, and nothing in this class shows them again. Listeners set
        // through setOnYawClickListener only matter once something else makes the button visible.
        yawBtn.setVisibility(View.GONE);
        resetBtn.setVisibility(View.GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so this runs for drags and for programmatic changes alike.
                // Each step updates the label and sends a value: dragging from 30 to 31 shows
                // "31°" and sends 31.
                numberTv.setText(String.format("%s°", progress));
                sendData(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToDown();
            }
        });

        middleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToMiddle();
            }
        });

        calibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The popup is dismissed first, then gimbal control is switched off before
                // calibration starts.
                SJBaseApplication.setPTZOnOff(false);
                // 启动云台校准
                SJBaseApplication.startDisCalibration();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // 启动恢复出厂
                SJBaseApplication.resetPTZ();
            }
        });
        // The last argument makes the popup focusable, so it takes key input such as back while it
        // is shown. Its size follows the inflated layout.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void setOnRollClickListener(View.OnClickListener onRollClickListener) {
        rollBtn.setOnClickListener(onRollClickListener);
    }

    public void setOnPitchClickListener(View.OnClickListener onPitchClickListener) {
        pitchBtn.setOnClickListener(onPitchClickListener);
    }

    public void setOnYawClickListener(View.OnClickListener onYawClickListener) {
        yawBtn.setOnClickListener(onYawClickListener);
    }

    /**
     * The view only supplies the window to attach to. The position is always the centre, with no
     * offset.
     */
    public void show(View view) {
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Only true changes the UI, by showing the number label and the seek bar. false just stores
     * the flag and leaves their visibility as it was.
     */
    public void setShowSeekBar(boolean showSeekBar) {
        this.showSeekBar = showSeekBar;
        if (showSeekBar) {
            ViewUtils.visible(numberLayout, seekBar);
        }
    }

    /**
     * The flag is inverted, so while flying the calibration, roll, pitch, yaw and reset buttons
     * are disabled. Down, middle and confirm are not in the list and stay usable.
     */
    public void setFlying(boolean flying) {
        ViewUtils.setEnabledByAlpha(!flying, calibrationBtn, rollBtn, pitchBtn, yawBtn, resetBtn);
    }

    /**
     * It is static so values can be sent without an instance. The seek bar, sendToDown and
     * sendToMiddle all go through it.
     */
    public static void sendData(int number) {
        SJBaseApplication.setPTZData(number);
    }

    private void sendToDown() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // This sends 90 ten times, 50 ms apart, for about half a second, off the UI
                // thread. The seek bar and label are not moved to match. Each tap starts its own
                // thread, so rapid taps interleave their sends.
                for (int i = 0; i < 10; i++) {
                    sendData(90);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt only skips the current pause, and the loop carries on
                        // sending.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void sendToMiddle() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // This repeats the ten-send pattern of sendToDown, but with 0, the other end of
                // the seek bar's range.
                for (int i = 0; i < 10; i++) {
                    sendData(0);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
