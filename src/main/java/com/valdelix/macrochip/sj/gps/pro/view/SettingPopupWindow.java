/*
 * Full-screen popup for editing flight distance, flight altitude, return altitude and a novice
 * toggle, with values kept in SettingSPUtils. Each slider's value is its progress plus
 * ALTITUDE_MIN, and the distance label shows that value doubled. initView loads the saved values,
 * and the listeners keep return altitude at or below flight altitude. Save starts SendSetThread,
 * which writes a 12-byte TCP command up to five times, two seconds apart, until sendSuccess() sets
 * the shared sendSuccess flag. sendSuccess() then stores the slider values, updates the map circle
 * radius and closes the popup.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.sj.baselibrary.view.CustomMapView;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class SettingPopupWindow implements SeekBar.OnSeekBarChangeListener {

    /**
     * Added to every slider's progress to get metres, so progress 0 means 10; the distance slider
     * uses it too. Because it is static and not final, a change would affect every instance.
     */
    private static int ALTITUDE_MIN = 10;

    private CustomButton backBtn;
    private Switch noviceSwitch;
    private SeekBar distanceSb;
    private TextView distanceTv;
    private SeekBar altitudeSb;
    private TextView altitudeTv;
    private SeekBar returnAltitudeSb;
    private TextView returnAltitudeTv;
    private Button saveBtn;
    private TextView flightDistanceHintTv;

    private TextView altitudeHintTv;
    private TextView returnAltitudeHintTv;


    private PopupWindow settingFlyParamPw;
    private ProgressDialog saveFlyParamPd;
    /**
     * Set false on each Save press and true by sendSuccess(); SendSetThread checks it before each
     * attempt and stops resending once it is true.
     */
    private boolean sendSuccess;
    /**
     * Read once at construction and sent as byte 8 of the settings packet, 1 or 0.
     */
    private boolean chinese = AppUtils.isChinese();
    private Context context;
    private SettingSPUtils settingSPUtils;


    public SettingPopupWindow(Context context) {
        this.context = context;
        settingSPUtils = SettingSPUtils.getInstance();
        View view = LayoutInflater.from(context).inflate(R.layout.view_setting_fly_param, null);

        backBtn = (CustomButton) view.findViewById(R.id.back_btn);
        noviceSwitch = (Switch) view.findViewById(R.id.novice_switch);
        distanceSb = (SeekBar) view.findViewById(R.id.distance_sb);
        distanceTv = (TextView) view.findViewById(R.id.distance_tv);
        altitudeSb = (SeekBar) view.findViewById(R.id.altitude_sb);
        altitudeTv = (TextView) view.findViewById(R.id.altitude_tv);
        returnAltitudeSb = (SeekBar) view.findViewById(R.id.return_altitude_sb);
        returnAltitudeTv = (TextView) view.findViewById(R.id.return_altitude_tv);
        saveBtn = (Button) view.findViewById(R.id.save_btn);
        flightDistanceHintTv = view.findViewById(R.id.flight_distance_hint_tv);

        altitudeHintTv = view.findViewById(R.id.altitude_hint_tv);
        returnAltitudeHintTv = view.findViewById(R.id.return_altitude_hint_tv);

        // initView runs before initListener, so loading saved values here fires no listener
        // callbacks on first construction.
        initView();
        initListener();

        // -1 is MATCH_PARENT for width and height, and focusable true lets the popup take focus.
        settingFlyParamPw = new PopupWindow(view, -1, -1, true);
    }

    private void initView() {

        // The distance slider's maximum depends on drone type. Progress 590, 190 or 290 gives top
        // values of 600, 200 or 300, which the label shows doubled as 1200, 400 or 600.
        if (MyApplication.DRONE_TYPE == 2) {
            distanceSb.setMax(590);
            flightDistanceHintTv.setText(R.string.flight_distance_hint3);
        } else if (MyApplication.DRONE_TYPE == 3) {
            distanceSb.setMax(190);
            flightDistanceHintTv.setText(R.string.flight_distance_hint);
        } else {
            distanceSb.setMax(290);
            flightDistanceHintTv.setText(R.string.flight_distance_hint2);
        }

        // 110 + ALTITUDE_MIN makes 120 the top altitude, which matches the 120 passed into the
        // hint texts below.
        altitudeSb.setMax(110);
        returnAltitudeSb.setMax(110);

        altitudeHintTv.setText(String.format(context.getString(R.string.flight_altitude_hint), 30, "m", ALTITUDE_MIN, 120, "m"));
        returnAltitudeHintTv.setText(String.format(context.getString(R.string.return_altitude_hint), 20, "m", 10, 120, "m"));

        // When called from show() the listeners are already attached. setChecked fires the novice
        // handler only if the state changes, and each setProgress fires onProgressChanged.
        noviceSwitch.setChecked(settingSPUtils.isNovice());
        distanceSb.setProgress(settingSPUtils.getDistanceZ5() - ALTITUDE_MIN);
        altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
        returnAltitudeSb.setProgress(settingSPUtils.getReturnAltitude() - ALTITUDE_MIN);
        // The label shows twice the stored value, e.g. stored 15 shows 30.
        distanceTv.setText(settingSPUtils.getDistanceZ5() * 2 + "");
        altitudeTv.setText(settingSPUtils.getFlyAltitude() + "");
        returnAltitudeTv.setText(settingSPUtils.getReturnAltitude() + "");
        if (settingSPUtils.isNovice()) {
            distanceSb.setEnabled(false);
            altitudeSb.setEnabled(false);
            returnAltitudeSb.setEnabled(false);
        }
    }

    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingFlyParamPw.dismiss();
            }
        });
        noviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning novice on locks all three sliders and resets them to progress 5, 20 and
                // 10. That is distance 15 (shown 30), altitude 30 and return altitude 20.
                if (isChecked) {
                    distanceSb.setEnabled(false);
                    altitudeSb.setEnabled(false);
                    returnAltitudeSb.setEnabled(false);
                    distanceSb.setProgress(15 - ALTITUDE_MIN);
                    altitudeSb.setProgress(30 - ALTITUDE_MIN);
                    returnAltitudeSb.setProgress(20 - ALTITUDE_MIN);
                    distanceTv.setText("30");
                    altitudeTv.setText("30");
                    returnAltitudeTv.setText("20");
                } else {
                    // Turning novice off needs confirmation. The dialog is not cancelable, so one
                    // of its two buttons has to decide.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage(context.getString(R.string.quit_beginner_mode_hint));
                    builder.setNegativeButton(context.getString(R.string.quit_beginner_mode_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Re-checking fires this listener again with isChecked true, which
                            // relocks the sliders and restores the novice values.
                            noviceSwitch.setChecked(true);
                        }
                    });
                    builder.setPositiveButton(context.getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only re-enables the sliders; the novice values stay until the user
                            // moves them.
                            distanceSb.setEnabled(true);
                            altitudeSb.setEnabled(true);
                            returnAltitudeSb.setEnabled(true);
                        }
                    });
                    builder.show();
                }
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is built once and reused. Touching outside can dismiss it,
                // but that does not stop the sender thread.
                if (saveFlyParamPd == null) {
                    saveFlyParamPd = new ProgressDialog(context);
                    saveFlyParamPd.setCanceledOnTouchOutside(true);
                    saveFlyParamPd.setMessage("saving...");
                }
                if (!saveFlyParamPd.isShowing()) {
                    saveFlyParamPd.show();
                }
                // Reset before sending so that an earlier success does not end the new attempts at
                // once.
                sendSuccess = false;
                sendSettingData();
            }
        });

        distanceSb.setOnSeekBarChangeListener(this);
        altitudeSb.setOnSeekBarChangeListener(this);
        returnAltitudeSb.setOnSeekBarChangeListener(this);

    }

    /**
     * Reloads the saved settings on each opening, so slider edits left unsaved from an earlier
     * opening are dropped.
     */
    public void show(View view) {
        initView();
        settingFlyParamPw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three sliders share this listener and are told apart by view id.
        int value = progress + ALTITUDE_MIN;
        switch (seekBar.getId()) {
            case R.id.altitude_sb:
                altitudeTv.setText(value + "");
                break;
            case R.id.distance_sb:
                distanceTv.setText(value * 2 + "");
                break;
            case R.id.return_altitude_sb://返航高度不得高于飞行高度
                LogUtils.i(value, altitudeSb.getProgress() + ALTITUDE_MIN);
                // Example: flight progress 20 (30 m) and return dragged to progress 40 (50 m).
                // Progress is pushed back to 20 and the label shows 30; the setProgress call
                // re-enters this method with the clamped value.
                if (value > altitudeSb.getProgress() + ALTITUDE_MIN) {
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText((altitudeSb.getProgress() + ALTITUDE_MIN) + "");
                } else {
                    returnAltitudeTv.setText(value + "");
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Handles the case the drag check cannot see: lowering flight altitude below the current
        // return altitude pulls return altitude down to match when the drag ends.
        switch (seekBar.getId()) {
            case R.id.altitude_sb:
            case R.id.return_altitude_sb:
                if (returnAltitudeSb.getProgress() > altitudeSb.getProgress()) {
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText((altitudeSb.getProgress() + ALTITUDE_MIN) + "");
                }
                break;
        }
    }

    /**
     * Returns the slider value, not the doubled figure shown in distanceTv.
     */
    public int getDistance() {
        return distanceSb.getProgress() + ALTITUDE_MIN;
    }

    public int getFlyAltitude() {
        return altitudeSb.getProgress() + ALTITUDE_MIN;
    }

    public int getReturnAltitude() {
        return returnAltitudeSb.getProgress() + ALTITUDE_MIN;
    }

    /**
     * Non-null while a sender thread runs. The thread clears it when it ends, so a later Save can
     * start a new one.
     */
    private SendSetThread sendSetThread;

    /**
     * The map radius is twice the distance, capped at 150: distance 100 gives 200 and is stored as
     * 150, while distance 40 gives 80. The method then stores the novice state and the three
     * slider values and closes both the progress dialog and the popup.
     */
    public void sendSuccess() {
        int radius = getDistance() * 2;
        if (PlayInfo.is5G()) {
            CustomMapView.CIRCLE_RADIUS = radius >= 150 ? 150 : radius;
        } else {
            CustomMapView.CIRCLE_RADIUS = radius >= 150 ? 150 : radius;
        }
        sendSuccess = true;
        settingSPUtils.setNovice(noviceSwitch.isChecked());
        settingSPUtils.setDistance(getDistance());
        settingSPUtils.setFlyAltitude(getFlyAltitude());
        settingSPUtils.setReturnAltitude(getReturnAltitude());
        if (saveFlyParamPd != null) {
            saveFlyParamPd.dismiss();
        }
        settingFlyParamPw.dismiss();
    }

    public void sendSettingData() {
        // A press while a thread is running starts no second thread. The running loop reads the
        // current slider values on each pass.
        if (sendSetThread == null) {
            sendSetThread = new SendSetThread();
            sendSetThread.start();
        }
    }

    private class SendSetThread extends Thread {


        @Override
        public void run() {
            int count = 0;
            // count++ < 5 allows at most five sends. The loop ends early once sendSuccess is true,
            // which is checked before each send.
            while (count++ < 5 && !sendSuccess) {
                // Packet layout: bytes 0 to 3 are fixed. Byte 4 is flight altitude, 5 is distance
                // capped at 250, 6 is return altitude, 7 is the novice flag value, 8 is the
                // language flag, 9 and 10 hold the doubled distance as a short, and 11 is the
                // checksum.
                byte[] dist = new byte[12];
                dist[0] = (byte) 90;
                dist[1] = (byte) 85;
                dist[2] = (byte) 8;
                dist[3] = (byte) 6;
                dist[4] = (byte) getFlyAltitude();
                // Distance 300, for example, is sent as 250 in byte 5, while bytes 9 and 10 still
                // carry the doubled 600.
                if (getDistance() > 250) {
                    dist[5] = (byte) 250;
                } else {
                    dist[5] = (byte) getDistance();
                }
                dist[6] = (byte) getReturnAltitude();
                if (noviceSwitch.isChecked()) {
                    dist[7] = (byte) 47;
                } else {
                    dist[7] = (byte) 32;
                }
                dist[8] = (byte) (chinese ? 1 : 0);
                short k = (short) (getDistance() * 2);
                // Byte order comes from TransformationUtils.shortToByte; load[0] goes to byte 9
                // and load[1] to byte 10.
                byte[] load = TransformationUtils.shortToByte(k);
                dist[9] = (byte) load[0];
                dist[10] = (byte) load[1];
                // XOR of bytes 2 through 10; the two leading bytes are left out.
                dist[11] = (byte) (((dist[2] ^ dist[3] ^ dist[4]) ^ dist[5]) ^ dist[6] ^ dist[7] ^ dist[8] ^ dist[9] ^ dist[10]);
                MyApplication.getInstance().writeTCPCmd(dist);
                try {
                    // Waits two seconds between attempts, so five attempts take about ten seconds.
                    // An interrupt is only logged, and the loop goes on.
                    sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                }
            }
            // Cleared whether the loop ended by success or after five tries, so the next Save
            // starts a fresh thread.
            sendSetThread = null;
        }
    }
}
