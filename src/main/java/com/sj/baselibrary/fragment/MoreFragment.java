/*
 * A settings screen fragment for the connected drone. It loads saved preferences (fly line, text
 * hints, audio, speed unit) into switches and radio buttons, and writes each change back through
 * SettingSPUtils. It also shows hardware and app version strings and offers a firmware upgrade,
 * gated by the connection state and a version comparison. Picking a recording resolution sends a
 * command and shows a blocking progress dialog. That dialog closes when an EventBus message of
 * type 104 arrives or when a 15-second timeout fires; both paths run the same runnable. Three
 * overlay toggle buttons keep their state in public static flags and announce each change on
 * EventBus.
 */
package com.sj.baselibrary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.hisi.HisiCommandHelper;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.HackFlyUpgradeUtils;
import com.sj.baselibrary.utils.ModuleUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.math.BigInteger;

public class MoreFragment extends Fragment {

    /**
     * Public and static, so the state is shared by every instance of this fragment and survives
     * view recreation; onViewCreated reads these to restore the button backgrounds, and the click
     * handlers flip them.
     */
    public static boolean isCross;
    public static boolean isWell;
    public static boolean isPlusSign;

    /**
     * Milliseconds to wait for a resolution confirmation before the timeout runnable closes the
     * dialog and reconnects the stream anyway.
     */
    private static final int SET_RESOLUTION_TIMEOUT = 15000;
    /**
     * The no-argument constructor binds to the Looper of the thread that creates the fragment, so
     * the timeout runnable runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Non-null only while a resolution change is pending; the timeout runnable and onDestroyView
     * dismiss it and set it back to null.
     */
    private ProgressDialog setTFResolutionDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_more, container, false);
    }

    Switch flyLineSwitch;
    Switch textHintSwitch;
    Switch audioSwitch;
    RadioButton mphRb;
    RadioButton msRb;
    RadioButton kmhRb;
    RadioGroup unitRg;
    TextView uavIdTv;
    TextView uavNameTv;
    TextView uavVersionTv;
    TextView rcVersionTv;
    TextView wifiVersionTv;
    TextView appVersionTv;
    Button upgradeBtn;
    private RelativeLayout sdResolutionLayout;
    private TextView sd27kBtn;
    private TextView sd4kBtn;

    private RelativeLayout guideLayout;

    ImageView btnCross;
    ImageView btnWell;
    ImageView btnPlusSign;
    private SettingSPUtils settingSPUtils;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flyLineSwitch = view.findViewById(R.id.fly_line_switch);
        textHintSwitch = view.findViewById(R.id.text_hint_switch);
        audioSwitch = view.findViewById(R.id.audio_switch);
        mphRb = view.findViewById(R.id.mph_rb);
        msRb = view.findViewById(R.id.ms_rb);
        kmhRb = view.findViewById(R.id.kmh_rb);
        unitRg = view.findViewById(R.id.unit_rg);
        uavIdTv = view.findViewById(R.id.uav_id_tv);
        uavNameTv = view.findViewById(R.id.uav_name_tv);
        uavVersionTv = view.findViewById(R.id.uav_version_tv);
        rcVersionTv = view.findViewById(R.id.rc_version_tv);
        wifiVersionTv = view.findViewById(R.id.wifi_version_tv);
        appVersionTv = view.findViewById(R.id.app_version_tv);
        upgradeBtn = view.findViewById(R.id.upgrade_btn);
        sdResolutionLayout = view.findViewById(R.id.sd_resolution_layout);
        sd27kBtn = view.findViewById(R.id.sd_27k_btn);
        sd4kBtn = view.findViewById(R.id.sd_4k_btn);
        btnCross = view.findViewById(R.id.btn_cross);
        btnWell = view.findViewById(R.id.btn_well);
        btnPlusSign = view.findViewById(R.id.btn_plus_sign);
        guideLayout = view.findViewById(R.id.layout_guide);
        settingSPUtils= SettingSPUtils.getInstance();
        // Stored values are applied before initListener attaches the change listeners, so
        // restoring the UI does not write the same values back to storage.
        flyLineSwitch.setChecked(settingSPUtils.isShowFlyLine());
        textHintSwitch.setChecked(settingSPUtils.isShowTextHint());
        audioSwitch.setChecked(settingSPUtils.isOpenAudio());
        // If the stored unit is anything other than 5, 10 or 15, the switch matches nothing and no
        // radio button is checked.
        int unit = settingSPUtils.getUnit();
        // 5 = mph, 10 = m/s, 15 = km/h
        switch (unit) {
            case 5:
                mphRb.setChecked(true);
                break;
            case 10:
                msRb.setChecked(true);
                break;
            case 15:
                kmhRb.setChecked(true);
                break;
        }
        showVersionInfo();

        // The button is hidden for the SJ protocol, for Ruko or Bwine modules, and in a Chinese
        // locale; in every other case it keeps the visibility set in the layout.
        if (SJBaseApplication.protocol != ProtocolEnum.SJ && (!ModuleUtils.isRuko() && !ModuleUtils.isBwine())) {
            if (AppUtils.isChinese()) {
                upgradeBtn.setVisibility(View.GONE);
            }
        } else {
            upgradeBtn.setVisibility(View.GONE);
        }

        // The flying flag is read only here, once per view creation, so the button's enabled state
        // stays fixed while the screen is open.
        if (BaseControlActivity.isFlying) {
            ViewUtils.setEnabledByAlpha(upgradeBtn, false);
            upgradeBtn.setEnabled(false);
        } else {
            ViewUtils.setEnabledByAlpha(upgradeBtn, true);
            upgradeBtn.setEnabled(true);
        }

        guideLayout.setVisibility(View.VISIBLE);


        if (ModuleUtils.isMaginonAir()) {
            view.findViewById(R.id.text_hint_layout).setVisibility(View.GONE);
            view.findViewById(R.id.audio_layout).setVisibility(View.GONE);
        }

        LogRecordUtils.addLog("分辨率切换是否支持: " + SJBaseApplication.supportResolutionChange);
        // The resolution row is shown only for Hisi devices; the labels are set in code, and the
        // initial highlight comes from the stored TF resolution (1 or 3).
        if (PlayInfo.isHisi()){
            sd4kBtn.setText("4K/20fps");
            sd27kBtn.setText("2.7K/30fps");
            sdResolutionLayout.setVisibility(View.VISIBLE);
            setResolutionState(SettingSPUtils.getInstance().getTFResolution());
        }else{
            sdResolutionLayout.setVisibility(View.GONE);
        }

        btnCross.setBackgroundResource(isCross? R.drawable.ic_cross_press: R.drawable.ic_cross);
        btnWell.setBackgroundResource(isWell? R.drawable.ic_well_press: R.drawable.ic_well);
        btnPlusSign.setBackgroundResource(isPlusSign? R.drawable.ic_plus_sign_press: R.drawable.ic_plus_sign);
        initListener();
        // Registered last, after every view is bound, so onMessage can safely touch the resolution
        // buttons; it is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first stops a late message from reaching views that are being torn down;
        // the dialog is dismissed so it does not outlive the view.
        EventBus.getDefault().unregister(this);
        if (setTFResolutionDialog != null && setTFResolutionDialog.isShowing()) {
            setTFResolutionDialog.dismiss();
        }
        setTFResolutionDialog = null;
    }

    private void initListener() {
        flyLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingSPUtils.setShowFlyLine(isChecked);
            }
        });

        textHintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingSPUtils.setShowTextHint(isChecked);
            }
        });

        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingSPUtils.setOpenAudio(isChecked);
            }
        });

        // Stores the same codes that onViewCreated maps back to radio buttons, so both places must
        // agree on 5, 10 and 15.
        unitRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.mph_rb) {
                    settingSPUtils.setUnit(5);
                } else if (checkedId == R.id.ms_rb) {
                    settingSPUtils.setUnit(10);
                } else if (checkedId == R.id.kmh_rb) {
                    settingSPUtils.setUnit(15);
                }
            }
        });
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the user gets only a toast, and no confirmation dialog is
                // built.
                if(!SJBaseApplication.getInstance().isConnected()){
                    Toast.makeText(getContext(), com.sj.baselibrary.R.string.text_no_connect, Toast.LENGTH_SHORT).show();
                    return;
                }

                new android.app.AlertDialog.Builder(getContext())
                        .setTitle(R.string.text_notice)
                        .setMessage(R.string.text_update_power)
                        .setPositiveButton(R.string.text_start_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HackFlyUpgradeUtils.getInstance().updateFileName();
                                // When the drone's version string is empty, the upgrade starts
                                // with no comparison; otherwise it starts only if the bundled
                                // firmware is strictly newer, and an equal or older version shows
                                // the low-version toast.
                                if (!TextUtils.isEmpty(SJBaseApplication.hyDroneVersion)) {
                                    // Dotted parts are compared numerically where both are
                                    // digits. For example, "1.10" against "1.9" gives > 0, so
                                    // the upgrade starts.
                                    if (compareVersion(HackFlyUpgradeUtils.FIRMWARE_VERSION, SJBaseApplication.hyDroneVersion) > 0) {
                                        HackFlyUpgradeUtils.getInstance().init(getContext());
                                        HackFlyUpgradeUtils.getInstance().startRequest();
                                    } else {
                                        Toast.makeText(getContext(), com.sj.baselibrary.R.string.text_low_hint, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    HackFlyUpgradeUtils.getInstance().init(getContext());
                                    HackFlyUpgradeUtils.getInstance().startRequest();
                                }
                            }
                        })
                        .setNegativeButton(R.string.text_cancel_update, null)
                        .show();
            }
        });

        sd27kBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the resolution that is already stored does nothing. On Hisi the command
                // code 1 goes to setRecordResolution586; otherwise the stream is disconnected and
                // 1 is stored through the application.
                if(SettingSPUtils.getInstance().getTFResolution() != 1) {
                    if(PlayInfo.isHisi()) {
                        setRecordResolution586(1);
                    }else{
                        StreamVideoManager.getInstance().disconnect();
                        SJBaseApplication.setTFResolution(1);
                    }
                    // The dialog cannot be cancelled, so the user waits for the 104 confirmation
                    // or the timeout; in both cases the runnable dismisses it.
                    setTFResolutionDialog = new ProgressDialog(getContext());
                    setTFResolutionDialog.setCancelable(false);
                    setTFResolutionDialog.setMessage(getString(R.string.saving));
                    setTFResolutionDialog.show();
                    handler.postDelayed(setTFResolutionTimeoutRunnable, SET_RESOLUTION_TIMEOUT);
                }
            }
        });
        sd4kBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the 2.7K handler, except that it is skipped when the stored value is 3
                // and it sends command code 0 or stores 3.
                if(SettingSPUtils.getInstance().getTFResolution() != 3) {
                    if(PlayInfo.isHisi()) {
                        setRecordResolution586(0);
                    }else {
                        StreamVideoManager.getInstance().disconnect();
                        SJBaseApplication.setTFResolution(3);
                    }
                    setTFResolutionDialog = new ProgressDialog(getContext());
                    setTFResolutionDialog.setCancelable(false);
                    setTFResolutionDialog.setMessage(getString(R.string.saving));
                    setTFResolutionDialog.show();
                    handler.postDelayed(setTFResolutionTimeoutRunnable, SET_RESOLUTION_TIMEOUT);
                }
            }
        });
        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted with type 600; the new state lives in the public static
                // isCross flag, not in anything this handler passes along.
                isCross = !isCross;
                btnCross.setBackgroundResource(isCross? R.drawable.ic_cross_press: R.drawable.ic_cross);
                EventBus.getDefault().post(new EventMessage(600));
            }
        });
        btnWell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as the cross button, using the isWell flag and event type
                // 601.
                isWell = !isWell;
                btnWell.setBackgroundResource(isWell? R.drawable.ic_well_press: R.drawable.ic_well);
                EventBus.getDefault().post(new EventMessage(601));
            }
        });

        btnPlusSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern, using the isPlusSign flag and event type 602.
                isPlusSign = !isPlusSign;
                btnPlusSign.setBackgroundResource(isPlusSign? R.drawable.ic_plus_sign_press: R.drawable.ic_plus_sign);
                EventBus.getDefault().post(new EventMessage(602));
            }
        });
    }

    // resolution: 0 = 4K, 1 = 2.7K
    private void setRecordResolution586(int resolution){
        // Devices with deviceId 99 or 100, or with showStream 240, use one code table and all
        // others use another. For example, resolution 1 sends 14 on deviceId 100 but 9 on other
        // devices. In both tables any resolution other than 0 or 1 falls back to 4.
        if (PlayInfo.deviceId == 99
                || PlayInfo.deviceId == 100 || PlayInfo.showStream == 240) {
            int mRecordResolution = 4;
            switch (resolution) {
                case 0:
                    mRecordResolution = 13;
                    break;
                case 1:
                    mRecordResolution = 14;
                    break;
            }
            HisiCommandHelper.recordResolution(mRecordResolution);
        }else{
            int mRecordResolution = 4;
            switch (resolution) {
                case 0:
                    mRecordResolution = 4;
                    break;
                case 1:
                    mRecordResolution = 9;
                    break;
            }
            HisiCommandHelper.recordResolution(mRecordResolution);
        }
    }

    private void showVersionInfo(){
        // The ID line is hidden only when both IDs are empty; when both are present the SJ ID
        // wins.
        if (ObjectUtils.isEmpty(SJBaseApplication.sjDroneID) && ObjectUtils.isEmpty(SJBaseApplication.hyDroneID)) {
            uavIdTv.setVisibility(View.GONE);
        } else {
            uavIdTv.setVisibility(View.VISIBLE);
            uavIdTv.setText("UAV ID:    ");
            if (!ObjectUtils.isEmpty(SJBaseApplication.sjDroneID)) {
                uavIdTv.append(SJBaseApplication.sjDroneID);
            } else {
                uavIdTv.append(SJBaseApplication.hyDroneID);
            }
        }

        // The name line joins the info string and the matching version with an underscore; the SJ
        // pair is preferred when SJ info is present.
        if (ObjectUtils.isEmpty(SJBaseApplication.sjDroneInfo) && ObjectUtils.isEmpty(SJBaseApplication.hyDroneInfo)) {
            uavNameTv.setVisibility(View.GONE);
        } else {
            uavNameTv.setVisibility(View.VISIBLE);
            uavNameTv.setText("UAV Name:    ");
            if (!ObjectUtils.isEmpty(SJBaseApplication.sjDroneInfo)) {
                uavNameTv.append(SJBaseApplication.sjDroneInfo+"_"+SJBaseApplication.sjDroneVersion);
            } else {
                uavNameTv.append(SJBaseApplication.hyDroneInfo+"_"+SJBaseApplication.hyDroneVersion);
            }
        }

        // If both versions are present, both are appended back to back, the HY version first, with
        // no separator between them.
        if (ObjectUtils.isEmpty(SJBaseApplication.sjDroneVersion) && ObjectUtils.isEmpty(SJBaseApplication.hyDroneVersion)) {
            uavVersionTv.setVisibility(View.GONE);
        } else {
            uavVersionTv.setText("UAV Version:    ");
            if (!ObjectUtils.isEmpty(SJBaseApplication.hyDroneVersion)) {
                uavVersionTv.append(SJBaseApplication.hyDroneVersion);
            }
            if (!ObjectUtils.isEmpty(SJBaseApplication.sjDroneVersion)) {
                uavVersionTv.append(SJBaseApplication.sjDroneVersion);
            }
        }

        // The RC line appears only when an RC version is known, shown as name, underscore,
        // version.
        if (!ObjectUtils.isEmpty(SJBaseApplication.hyRcVersion)) {
            rcVersionTv.setVisibility(View.VISIBLE);
            rcVersionTv.setText("RC Version:    ");
            rcVersionTv.append(SJBaseApplication.hyRcName + "_" + SJBaseApplication.hyRcVersion);
        } else {
            rcVersionTv.setVisibility(View.GONE);
        }

        // Relay versions are appended only when a WIFI firmware version exists; without it the
        // whole line is hidden, even if relay data is present.
        if (!ObjectUtils.isEmpty(PlayInfo.firmwareVer)) {
            wifiVersionTv.setVisibility(View.VISIBLE);
            wifiVersionTv.setText("WIFI Version:    ");
            wifiVersionTv.append(PlayInfo.firmwareVer);
            if (!ObjectUtils.isEmpty(SJBaseApplication.relayVersion)) {
                wifiVersionTv.append("  " +  SJBaseApplication.relayVersion + "-" + SJBaseApplication.relayFirmwareVersion);
            }
        } else {
            wifiVersionTv.setVisibility(View.GONE);
        }

        // The app version line is always shown, with the PTZ version appended after an underscore
        // when one is known.
        appVersionTv.setText("APP Version:    ");
        appVersionTv.append(AppUtils.getVersionName());

        if (!TextUtils.isEmpty(SJBaseApplication.ptzVersion)){
            appVersionTv.append("_" + SJBaseApplication.ptzVersion);
        }
    }

    /**
     * Only the sign of the result matters. The digit branch returns -1, 0 or 1, but the string
     * branch can return any difference of character values.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // A side that runs out of parts is padded with "0", so "1.2" and "1.2.0" compare as equal.
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            // Pure digit parts go through BigInteger, so long parts cannot overflow and leading
            // zeros are ignored ("01" equals "1"). If either part has another character, plain
            // string order is used, so "1a" against "1b" is negative.
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // resolution: 1 = 2.7K, 3 = 4K
    private void setResolutionState(int resolution){
        // Takes the stored codes 1 and 3, not the 0 and 1 used by setRecordResolution586; any
        // other value leaves both buttons unselected.
        sd27kBtn.setBackgroundResource(resolution == 1? R.drawable.selected_bg: R.drawable.unselect_bg);
        sd4kBtn.setBackgroundResource(resolution == 3? R.drawable.selected_bg: R.drawable.unselect_bg);
    }

    /**
     * Shared by the timeout and the confirmation path. It dismisses the dialog if it is still
     * showing and always reconnects the stream, including after a Hisi command where nothing was
     * disconnected here.
     */
    private final Runnable setTFResolutionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (setTFResolutionDialog != null && setTFResolutionDialog .isShowing()){
                setTFResolutionDialog .dismiss();
                setTFResolutionDialog = null;
            }
            StreamVideoManager.getInstance().connect();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage message) {
        // Only type 104 is handled; every other type is ignored.
        switch (message.type) {
            case 104:
                if (handler != null) {
                    // The pending timeout is removed before the runnable is posted, so it runs
                    // once now rather than again 15 seconds later.
                    handler.removeCallbacks(setTFResolutionTimeoutRunnable);
                    handler.post(setTFResolutionTimeoutRunnable);
                }
                // The message data is unboxed to an int, so it must be a non-null Integer,
                // expected to be 1 or 3, to highlight a button.
                setResolutionState((Integer) message.data);
                break;
        }
    }
}
