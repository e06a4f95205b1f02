/*
 * Shows the gimbal settings panel, whose buttons either call SJBaseApplication gimbal commands
 * directly or close the parent dialog and pass the click on to the hosting BaseControlActivity.
 * Which buttons appear depends on the module checks and SJBaseApplication.DRONE_TYPE. Replies come
 * back as EventBus messages of type 100, 101 and 102, which update the on/off, level calibration
 * and status labels. A Handler posts delayed label and enable restores, and those posts are
 * dropped when the view is destroyed.
 */
package com.sj.baselibrary.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.utils.ModuleUtils;
import com.sj.baselibrary.utils.PtzUpdateManager;
import com.valdelix.baselibrary.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PTZFragment extends Fragment implements View.OnClickListener {

    private Button calibrationBtn;
    private Button rollBtn;
    private Button pitchBtn;
    private Button resetBtn;
    private Button yawBtn;
    private Button showHideBtn;
    private Button onOffBtn;
    private Button levelCalibrationBtn;
    private Button statusBtn;
    private Button btnUpload;

    private long clickTime = 0;
    private int clickCount = 0;
    private boolean ptzOnOff = false;

    /**
     * Bound to the looper of the thread that constructs the fragment, so every delayed label or
     * enable change below runs on that thread.
     */
    private final Handler myHandler = new Handler(Looper.myLooper());

    /**
     * Fallback when no status reply arrives. Five seconds after a status request it puts back the
     * plain label and re-enables the button, unless a type 102 message cancels it first.
     */
    private final Runnable getStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (statusBtn != null) {
                statusBtn.setText(R.string.云台状态);
                statusBtn.setEnabled(true);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_ptz, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        calibrationBtn = view.findViewById(R.id.calibration_btn);
        rollBtn = view.findViewById(R.id.roll_btn);
        pitchBtn = view.findViewById(R.id.pitch_btn);
        yawBtn = view.findViewById(R.id.yaw_btn);
        resetBtn = view.findViewById(R.id.reset_btn);
        showHideBtn = view.findViewById(R.id.show_hide_btn);
        onOffBtn = view.findViewById(R.id.on_off_btn);
        levelCalibrationBtn = view.findViewById(R.id.level_calibration_btn);
        statusBtn = view.findViewById(R.id.status_btn);
        btnUpload = view.findViewById(R.id.btn_upload);

        calibrationBtn.setOnClickListener(this);
        rollBtn.setOnClickListener(this);
        pitchBtn.setOnClickListener(this);
        yawBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        onOffBtn.setOnClickListener(this);
        levelCalibrationBtn.setOnClickListener(this);
        showHideBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        btnUpload.setOnClickListener(this);

        // The yaw button replaces the calibration button only for the SJ or Bwine modules with
        // DRONE_TYPE 3 or 5. Every other combination shows calibration and hides yaw.
        if (((ModuleUtils.isSJ() || ModuleUtils.isBwine()) && (SJBaseApplication.DRONE_TYPE == 3)) || ((ModuleUtils.isSJ() || ModuleUtils.isBwine()) && (SJBaseApplication.DRONE_TYPE == 5))) {
            yawBtn.setVisibility(View.VISIBLE);
            calibrationBtn.setVisibility(View.GONE);
        } else {
            yawBtn.setVisibility(View.GONE);
            calibrationBtn.setVisibility(View.VISIBLE);
        }
        if (SJBaseApplication.DRONE_TYPE == 9 || SJBaseApplication.DRONE_TYPE == 10) {
            btnUpload.setVisibility(View.VISIBLE);
        } else {
            btnUpload.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so messages sent while the fragment is
        // stopped never reach onMessage.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every pending post, both the status timeout and the restore lambdas, so none of
        // them runs after the view is gone.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.show_hide_btn) {
            // Taps are ignored while the aircraft is flying, so the counter can't advance
            // mid-flight.
            if (BaseControlActivity.isFlying) {
                return;
            }
            // Seven quick taps reveal the hidden gimbal controls
            long currentTime = System.currentTimeMillis();
            // A tap more than 700 ms after the previous one resets the count to 0, and each
            // quicker tap adds one. Reaching 7 reveals the controls and resets the count for next
            // time.
            if (currentTime - clickTime < 700) {
                clickCount++;
            } else {
                clickCount = 0;
            }
            clickTime = currentTime;
            if (clickCount >= 7) {
                clickCount = 0;
                ViewUtils.visible(onOffBtn, levelCalibrationBtn, statusBtn);
                showHideBtn.setVisibility(View.GONE);
                // The revealed and existing controls are greyed and disabled at once, then
                // re-enabled 1500 ms later by the posted lambda.
                ViewUtils.setEnabledByAlpha(false
                        , calibrationBtn, rollBtn, pitchBtn, resetBtn, onOffBtn, levelCalibrationBtn, statusBtn, yawBtn);
                myHandler.postDelayed(() -> {
                    ViewUtils.setEnabledByAlpha(true
                            , calibrationBtn, rollBtn, pitchBtn, resetBtn, onOffBtn, levelCalibrationBtn, statusBtn, yawBtn);
                }, 1500);
            }
        } else if (v.getId() == R.id.on_off_btn) {
            // ptzOnOff starts false; this click flips it and type 100 messages set it along
            // with the label.
            ptzOnOff = !ptzOnOff;
            // The command sends the locally flipped value. The label changes only when a type 100
            // reply arrives.
            SJBaseApplication.setPTZOnOff(ptzOnOff);
        } else if (v.getId() == R.id.level_calibration_btn) {
            SJBaseApplication.startACCCalibration();
        } else if (v.getId() == R.id.status_btn) {
            // Marks the request as pending and disables the button, blocking repeat requests until
            // a type 102 reply or the 5000 ms timeout restores it.
            statusBtn.append("(reading)");
            ((Button) v).setEnabled(false);
            SJBaseApplication.getPTZStatus();
            myHandler.postDelayed(getStatusRunnable, 5000);
        } else if (v.getId() == R.id.btn_upload) {
            PtzUpdateManager.getInstance().init(getContext());
        } else{

            // Handles calibration, roll, pitch, yaw and reset, which are blocked while flying. The
            // parent fragment must be a DialogFragment and the activity a BaseControlActivity, or
            // the casts throw. The dialog is dismissed before the click is forwarded.
            if (BaseControlActivity.isFlying) {
                return;
            }
            ((DialogFragment) getParentFragment()).dismiss();
            ((BaseControlActivity) getActivity()).callBackClick(v);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage eventMessage) {
        // A type 100 message must carry a Boolean, or the unboxing cast fails. It overwrites
        // ptzOnOff, so the next toggle starts from the reported state.
        if (eventMessage.type == 100) {
            boolean data = (boolean) eventMessage.data;
            ptzOnOff = data;
            onOffBtn.setText(String.format(getString(R.string.云台开关) + "：%s", data ? "ON" : "OFF"));
        } else if (eventMessage.type == 101) {
            levelCalibrationBtn.setText(R.string.水平校正_校准中);
            // The calibrating label is held for 3000 ms and then reset. The null check guards the
            // case where the view was never created.
            myHandler.postDelayed(() -> {
                if (levelCalibrationBtn != null) {
                    levelCalibrationBtn.setText(R.string.水平校正);
                }
            }, 3000);
        } else if (eventMessage.type == 102) {
            // Cancelling the timeout stops it from replacing the reported status with the plain
            // label. For example, data 3 shows the status label followed by ":3".
            myHandler.removeCallbacks(getStatusRunnable);
            statusBtn.setEnabled(true);
            int status = (int) eventMessage.data;
            statusBtn.setText(R.string.云台状态);
            statusBtn.append(":");
            statusBtn.append(String.valueOf(status));
        }
    }
}
