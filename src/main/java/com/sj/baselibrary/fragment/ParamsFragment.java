/*
 * Shows a settings screen for flight distance, flight altitude, return altitude and a novice mode,
 * and sends the chosen values to the connected device. On view creation, the stored settings load
 * into three seek bars, each offset by its minimum, and the labels are drawn in metres or feet.
 * Seek bar and switch listeners keep the labels in step and show the save button once a value
 * changes. Saving opens a progress dialog and hands the metre values to SendSettingParamsUtils. An
 * EventBus message of type 103 closes the dialog and hides the button again.
 */
package com.sj.baselibrary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.ModuleUtils;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParamsFragment extends Fragment {
    Switch                  noviceSwitch;
    TextView                flightDistanceHintTv;
    SeekBar                 distanceSb;
    TextView                distanceTv;
    SeekBar                 altitudeSb;
    TextView                altitudeTv;
    TextView                altitudeHintTv;
    SeekBar                 returnAltitudeSb;
    TextView                returnAltitudeTv;
    TextView                returnAltitudeHintTv;
    Button                  saveParamsBtn;
    TextView                remarkTv;
    private ProgressDialog  saveFlyParamPd;//保存参数度窗口.

    /**
     * These bounds are static, so every instance shares them. initView overwrites the distance
     * bounds for the current protocol, which replaces this starting maximum of 1500 before any
     * seek bar reads it.
     */
    private static int DISTANCE_MIN = 20;
    private static int DISTANCE_MAX = 1500;
    private static int ALTITUDE_MIN = 10;
    private static int ALTITUDE_MAX = 120;

    /**
     * The return altitude uses the same 10 to 120 range as the flight altitude, so the two seek
     * bars share one progress scale and can be compared directly.
     */
    private static int RETURN_ALTITUDE_MIN = 10;
    private static int RETURN_ALTITUDE_MAX = 120;
    /**
     * Reads the stored novice flag, distance and altitudes when the view is built.
     */
    private SettingSPUtils settingSPUtils = SettingSPUtils.getInstance();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_params, container, false);
    }

    /**
     * Cached unit choice, read by the listeners when they format labels; it is refreshed in
     * onViewCreated and in showData.
     */
    private boolean isBritishSystemUNIT = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noviceSwitch = view.findViewById(R.id.novice_switch);
        flightDistanceHintTv = view.findViewById(R.id.flight_distance_hint_tv);
        distanceSb = view.findViewById(R.id.distance_sb);
        distanceTv = view.findViewById(R.id.distance_tv);
        altitudeSb = view.findViewById(R.id.altitude_sb);
        altitudeTv = view.findViewById(R.id.altitude_tv);
        altitudeHintTv = view.findViewById(R.id.altitude_hint_tv);
        returnAltitudeSb = view.findViewById(R.id.return_altitude_sb);
        returnAltitudeTv = view.findViewById(R.id.return_altitude_tv);
        returnAltitudeHintTv = view.findViewById(R.id.return_altitude_hint_tv);
        saveParamsBtn = view.findViewById(R.id.save_params_btn);
        remarkTv = view.findViewById(R.id.remark_tv);

        // Unit code 5 is treated as imperial; any other value shows metres.
        isBritishSystemUNIT = SettingSPUtils.getInstance().getUnit() == 5;//是否为英制单位

        // initView runs before initListener, so its setChecked and setProgress calls fire no
        // listener: no dialog opens and the save button stays hidden.
        initView();
        initListener();
        // Registered here and unregistered in onDestroyView, so save confirmations only reach a
        // fragment that has a live view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed and dropped with the view so the next save builds a dialog on the current context.
        if (saveFlyParamPd != null) {
            saveFlyParamPd.dismiss();
        }
        saveFlyParamPd = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {//展示信息
            showData();
        }
    }

    /**
     * Redraws the hint texts and the three value labels from the current seek bar progress. Each
     * displayed value is progress plus that bar's minimum, passed through toFeet in imperial mode
     * and truncated by the int cast.
     */
    private void showData() {
        isBritishSystemUNIT = SettingSPUtils.getInstance().getUnit() == 5;//是否为英制单位
        if (isBritishSystemUNIT) {//英制
            // For this module the hints only quote the 30 default, and the distance and altitude
            // value labels are hidden; the return altitude label stays visible.
            if (ModuleUtils.isZhuoYou()) {//卓尤模块
                flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint_zy), (int) TransformationUtils.toFeet(30), "ft"));
                altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint_zy), (int) TransformationUtils.toFeet(30), "ft"));
                distanceTv.setVisibility(View.INVISIBLE);
                altitudeTv.setVisibility(View.INVISIBLE);
            } else {
                // The hint is filled with the novice default, its unit, the range minimum, the
                // range maximum and the unit again, in that order, which the format string must
                // match.
                flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint), (int) TransformationUtils.toFeet(30), "ft", (int) TransformationUtils.toFeet(DISTANCE_MIN), (int) TransformationUtils.toFeet(DISTANCE_MAX), "ft"));
                altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint), (int) TransformationUtils.toFeet(30), "ft", (int) TransformationUtils.toFeet(ALTITUDE_MIN), (int) TransformationUtils.toFeet(ALTITUDE_MAX), "ft"));
            }

            returnAltitudeHintTv.setText(String.format(getString(R.string.return_altitude_hint), (int) TransformationUtils.toFeet(20), "ft", (int) TransformationUtils.toFeet(RETURN_ALTITUDE_MIN), (int) TransformationUtils.toFeet(RETURN_ALTITUDE_MAX), "ft"));

            distanceTv.setText(String.valueOf((int) TransformationUtils.toFeet(distanceSb.getProgress() + DISTANCE_MIN)));
            altitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(altitudeSb.getProgress() + ALTITUDE_MIN)));
            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(returnAltitudeSb.getProgress() + RETURN_ALTITUDE_MIN)));
        } else {//公制
            if (ModuleUtils.isZhuoYou()) {//卓尤模块
                flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint_zy), 30, "m"));
                altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint_zy), 30, "m"));
                distanceTv.setVisibility(View.INVISIBLE);
                altitudeTv.setVisibility(View.INVISIBLE);
            } else {
                flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint), 30, "m", DISTANCE_MIN, DISTANCE_MAX, "m"));
                altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint), 30, "m", ALTITUDE_MIN, ALTITUDE_MAX, "m"));
            }

            returnAltitudeHintTv.setText(String.format(getString(R.string.return_altitude_hint), 20, "m", RETURN_ALTITUDE_MIN, RETURN_ALTITUDE_MAX, "m"));
            distanceTv.setText(String.valueOf(distanceSb.getProgress() + DISTANCE_MIN));
            altitudeTv.setText(String.valueOf(altitudeSb.getProgress() + ALTITUDE_MIN));
            returnAltitudeTv.setText(String.valueOf(returnAltitudeSb.getProgress() + RETURN_ALTITUDE_MIN));
        }
    }


    /**
     * Sets the seek bar ranges and loads the stored values. Each bar runs from 0 to max minus min,
     * and its progress is the stored value minus min. For example, with the SJ protocol the
     * distance bar max is 600 - 20 = 580, and a stored distance of 300 gives progress 280.
     */
    private void initView() {
        if (SJBaseApplication.protocol == ProtocolEnum.SJ) {//默认
            DISTANCE_MIN = 20;
            DISTANCE_MAX = 600;
        } else {
            DISTANCE_MIN = 20;
            DISTANCE_MAX = 500;
        }

        ALTITUDE_MIN = 10;
        ALTITUDE_MAX = 120;

        RETURN_ALTITUDE_MIN = 10;
        RETURN_ALTITUDE_MAX = 120;


        // The ranges must be set before setProgress below, or a stored value above the bar's
        // default range would be cut short.
        distanceSb.setMax(DISTANCE_MAX - DISTANCE_MIN);
        altitudeSb.setMax(ALTITUDE_MAX - ALTITUDE_MIN);
        returnAltitudeSb.setMax(RETURN_ALTITUDE_MAX - RETURN_ALTITUDE_MIN);

        noviceSwitch.setChecked(settingSPUtils.isNovice());
        distanceSb.setProgress(settingSPUtils.getDistance() - DISTANCE_MIN);
        altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
        returnAltitudeSb.setProgress(settingSPUtils.getReturnAltitude() - RETURN_ALTITUDE_MIN);

        // In novice mode the bars are locked at the stored values, and only leaving novice mode
        // unlocks them.
        distanceSb.setEnabled(!settingSPUtils.isNovice());
        altitudeSb.setEnabled(!settingSPUtils.isNovice());
        returnAltitudeSb.setEnabled(!settingSPUtils.isNovice());

        saveParamsBtn.setVisibility(View.GONE);

        showData();
    }

    private void initListener() {
        // Switching novice mode on locks the bars at fixed defaults. Switching it off asks first,
        // through a dialog that can't be dismissed by tapping outside it.
        noviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//不需提示.
                    distanceSb.setEnabled(false);
                    altitudeSb.setEnabled(false);
                    returnAltitudeSb.setEnabled(false);
                    // The progress values give 30 m distance, 30 m altitude and 20 m return
                    // altitude once the minimum is added back. These setProgress calls also fire
                    // onProgressChanged, which shows the save button.
                    distanceSb.setProgress(30 - DISTANCE_MIN);//实际是30
                    altitudeSb.setProgress(30 - ALTITUDE_MIN);
                    returnAltitudeSb.setProgress(20 - RETURN_ALTITUDE_MIN);
                    if (isBritishSystemUNIT) {
                        distanceTv.setText(String.valueOf(98));
                        altitudeTv.setText(String.valueOf(98));
                        returnAltitudeTv.setText(String.valueOf(65));
                    } else {
                        distanceTv.setText(String.valueOf(30));//实际是30
                        altitudeTv.setText(String.valueOf(30));
                        returnAltitudeTv.setText(String.valueOf(20));
                    }
                } else {
                    LogUtils.i("---onCheckedChanged--");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.quit_beginner_mode_hint));
                    builder.setNegativeButton(getString(R.string.quit_beginner_mode_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Re-checking the switch runs the checked branch above, which resets
                            // the bars to the novice defaults and locks them again.
                            noviceSwitch.setChecked(true);
                        }
                    });
                    builder.setPositiveButton(getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            distanceSb.setEnabled(true);
                            altitudeSb.setEnabled(true);
                            returnAltitudeSb.setEnabled(true);
                            // Leaving novice mode moves distance and altitude to their maximums
                            // and return altitude to 100 m. The labels are written directly after
                            // the progress changes, so these texts are what stay on screen.
                            distanceSb.setProgress(DISTANCE_MAX - DISTANCE_MIN);
                            altitudeSb.setProgress(ALTITUDE_MAX - ALTITUDE_MIN);
                            returnAltitudeSb.setProgress(100 - RETURN_ALTITUDE_MIN);
                            returnAltitudeTv.setText(String.valueOf(100));
                            if (isBritishSystemUNIT) {
                                distanceTv.setText(String.valueOf((int) TransformationUtils.toFeet(DISTANCE_MAX)));
                                altitudeTv.setText(String.valueOf(393));
                                returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(100)));
                            } else {
                                distanceTv.setText(String.valueOf(DISTANCE_MAX));
                                altitudeTv.setText(String.valueOf(120));
                                returnAltitudeTv.setText(String.valueOf(100));
                            }
                        }
                    });
                    builder.show();

                }
            }
        });

        // One listener serves all three bars and tells them apart by view id.
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from the user or from code, makes the save button
                // visible.
                int id = seekBar.getId();
                if (id == R.id.distance_sb) {
                    if (isBritishSystemUNIT) {
                        distanceTv.setText(String.valueOf((int) TransformationUtils.toFeet(progress + DISTANCE_MIN)));
                    } else {
                        distanceTv.setText(String.valueOf(progress + DISTANCE_MIN));
                    }
                } else if (id == R.id.altitude_sb) {
                    if (isBritishSystemUNIT) {
                        altitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(progress + ALTITUDE_MIN)));
                    } else {
                        altitudeTv.setText(String.valueOf(progress + ALTITUDE_MIN));
                    }
                } else if (id == R.id.return_altitude_sb) {
                    if (isBritishSystemUNIT) {
                        // Return altitude may not exceed flight altitude. Because both bars share
                        // a minimum of 10, their progress values can be compared directly. For
                        // example, at altitude 50 m (progress 40), dragging the return bar to 60 m
                        // (progress 50) snaps it back to progress 40 and shows 50. The setProgress
                        // call fires this listener again with equal progress, which then takes the
                        // else branch.
                        if (progress > altitudeSb.getProgress()) {
                            returnAltitudeSb.setProgress(altitudeSb.getProgress());
                            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(altitudeSb.getProgress() + RETURN_ALTITUDE_MIN)));
                        } else {
                            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(progress + RETURN_ALTITUDE_MIN)));
                        }
                    } else {
                        if (progress > altitudeSb.getProgress()) {//限制返航高度最多等于飞行高度
                            returnAltitudeSb.setProgress(altitudeSb.getProgress());
                            returnAltitudeTv.setText(String.valueOf(altitudeSb.getProgress() + RETURN_ALTITUDE_MIN));
                        } else {
                            returnAltitudeTv.setText(String.valueOf(progress + RETURN_ALTITUDE_MIN));
                        }
                    }
                }

                saveParamsBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Lowering the flight altitude below the return altitude doesn't pass through the
            // return bar check above, so on release of either altitude bar the return bar is
            // pulled down to the flight altitude.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int id = seekBar.getId();
                if (id == R.id.altitude_sb || id == R.id.return_altitude_sb) {//限制返航高度最多等于飞行高度
                    if (returnAltitudeSb.getProgress() > altitudeSb.getProgress()) {//飞行高度要大于返航高度
                        returnAltitudeSb.setProgress(altitudeSb.getProgress());
                        if (isBritishSystemUNIT) {
                            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(altitudeSb.getProgress() + ALTITUDE_MIN)));
                        } else {
                            returnAltitudeTv.setText(String.valueOf(altitudeSb.getProgress() + ALTITUDE_MIN));
                        }

                    }
                }
            }
        };

        distanceSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        altitudeSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        returnAltitudeSb.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // The save handler sends the values in metres whatever unit is displayed. It needs an
        // active connection, and only dialog type 103 in onMessage closes the progress dialog.
        saveParamsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the connection check, so it is already set when the
                // no-connection toast returns early.
                SendSettingParamsUtils.isSetSave = true;

                if (!SJBaseApplication.getInstance().isConnected()) {
                    Toast.makeText(getContext(), R.string.text_no_connect, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is created once and reused on later saves. isShowing stops a second
                // show on a repeated tap while a save is pending.
                if (saveFlyParamPd == null) {
                    saveFlyParamPd = new ProgressDialog(getContext());
                    // A tap outside closes the dialog without cancelling the send; the button
                    // stays visible until message 103 arrives.
                    saveFlyParamPd.setCanceledOnTouchOutside(true);
                    saveFlyParamPd.setMessage(getString(R.string.saving));
                }
                if (!saveFlyParamPd.isShowing()) {
                    saveFlyParamPd.show();
                }
                SendSettingParamsUtils.getInstance().sendSetting(noviceSwitch.isChecked(), getDistance(), getFlyAltitude(), getReturnAltitude());
            }
        });
    }

    /**
     * Delivered on the main thread, so it may touch views directly. Type 103 is taken as
     * confirmation that the save finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage eventMessage) {
        if (eventMessage.type == 103) {
            // The dialog may not exist yet if no save was started from this view, hence the null
            // check.
            if (saveFlyParamPd != null) {
                saveFlyParamPd.dismiss();
            }
            saveParamsBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Each getter turns seek bar progress back into metres; for example, distance progress 280
     * returns 300.
     */
    private int getDistance() {
        return distanceSb.getProgress() + DISTANCE_MIN;
    }

    private int getFlyAltitude() {
        return altitudeSb.getProgress() + ALTITUDE_MIN;
    }

    private int getReturnAltitude() {
        return returnAltitudeSb.getProgress() + RETURN_ALTITUDE_MIN;
    }

}
