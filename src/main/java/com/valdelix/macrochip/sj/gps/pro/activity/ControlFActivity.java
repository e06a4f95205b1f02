/*
 * Runs the main flight-control screen. It turns raw drone packets passed to data() into voltage,
 * GPS, alert and stunt-flight display state, and turns taps on its buttons and on the function
 * popup into work for threads started here or in the base class. Many paths end in onClick: the
 * @OnClick bindings, the map's send-point button, the camera-mode popup, and programmatic
 * shutBtn.callOnClick() calls from remote photo/video commands, handler messages and stunt starts.
 * Mode flags such as isPhoto, isRecord, isGoHome, lowPower and isStuntFly, plus the popup's own
 * checked and enabled state, are shared across these handlers and must be updated together
 * whenever a mode starts or stops. Delayed myHandler messages time out alerts, PTZ sync, the state
 * thread and the repeating GPS-loss toast.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sj.baselibrary.activity.MyMediaActivity;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;
import com.sj.baselibrary.remote.repository.AltitudeAngelRepository;
import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.thread.SJStuntThread;
import com.sj.baselibrary.thread.SendStateThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.ElectricityUtils;
import com.sj.baselibrary.utils.FollowUtils;
import com.sj.baselibrary.utils.PanoramicRotateManager;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.utils.TFCardUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.sj.baselibrary.view.CameraButton;
import com.sj.baselibrary.view.CustomMapView;
import com.sj.baselibrary.view.SettingDialogFragment;
import com.sj.baselibrary.view.SlideAnimDialog;
import com.sj.baselibrary.view.SwitchCameraModePopupWindow;
import com.sj.baselibrary.view.TLPSpeedPopupWindow;
import com.sj.baselibrary.view.UnLookDialog;
import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.sj.convert.model.FlyInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.FunctionPopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields such as glFrameView, myMapView, myHandler, sendControlThread, trackThread,
 * detectorHandThread, isRecord, isPhoto and isGoHome are used here without being declared in this
 * class, so they come from BaseControlActivity or above. Most overrides call super first, so base
 * behaviour runs before this screen's additions.
 */
public class ControlFActivity extends BaseControlActivity {

    /**
     * Handler code that cancels sendStateThread. record()'s callbacks re-post it 2000 ms after
     * each start or stop, so the thread lives only until 2 s after the latest capture state
     * change.
     */
    private static final int NOTIFY_CLOSE_STATE_THREAD = 0x13AA;
    /**
     * Handler code for the GPS-loss toast. onHandleMessage re-posts it every 5000 ms while
     * isShowGPSLose stays true, so the warning repeats until a 4032 packet reports a non-zero
     * status.
     */
    private static final int NOTIFY_GPS_LOSE = 0x13AF;
    /**
     * Icons indexed directly by gpsStatus in the 4032 case, so gpsStatus must lie in 0..3. For
     * example, status 2 shows ic_gps_4 and status 0 shows ic_gps_0.
     */
    private static final int[] GPS_STATUS_RES = new int[]{
            R.drawable.ic_gps_0, R.drawable.ic_gps_2, R.drawable.ic_gps_4, R.drawable.ic_gps_5};
    @BindView(R.id.more)
    ImageView more;

    @BindView(R.id.back_btn)
    CustomButton backBtn;

    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;

    @BindView(R.id.gps_number_tv)
    TextView gpsNumberTv;

    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    @BindView(R.id.show_angle_btn)
    ImageButton showAngleBtn;
    @BindView(R.id.distance_tv)
    TextView distanceTv;

    @BindView(R.id.distance_unit_tv)
    TextView distanceUnitTv;

    @BindView(R.id.height_tv)
    TextView heightTv;

    @BindView(R.id.height_unit_tv)
    TextView heightUnitTv;

    @BindView(R.id.horizontal_speed_tv)
    TextView horizontalSpeedTv;

    @BindView(R.id.horizontal_speed_unit_tv)
    TextView horizontalSpeedUnitTv;

    @BindView(R.id.vertical_speed_tv)
    TextView verticalSpeedTv;

    @BindView(R.id.vertical_speed_unit_tv)
    TextView verticalSpeedUnitTv;

    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;

    @BindView(R.id.plane_voltage_iv)
    ImageView planeVoltageIv;

    @BindView(R.id.plane_voltage_tv)
    TextView planeVoltageTv;

    @BindView(R.id.remote_control_iv)
    ImageView remoteControlVIv;

    @BindView(R.id.remote_control_tv)
    TextView remoteControlTv;

    /**
     * Gimbal pitch slider. onUpdateFlyInfo copies flyInfo.getZTP() into it while syncPTZAngle is
     * true. The PTZ up and down buttons step it by 5 and push the new value through
     * MyApplication.setPTZData.
     */
    @BindView(R.id.ptz_seek_bar)
    VerticalSeekBar ptzSeekBar;

    /**
     * Plane battery bar. The 5044 case sets it to 0..100 from the computed percentage, and the
     * 4030 low-voltage code recolours it with setLowPowerColor.
     */
    @BindView(R.id.voltage_seek_bar)
    VoltageSeekBar voltageSeekBar;

    @BindView(R.id.top_layout)
    RelativeLayout topLayout;

    /**
     * The Boolean tag records whether audio goes into video recordings. initView seeds it to
     * false, and the audio case sets it to true only after RECORD_AUDIO is granted; record()
     * passes it to recordByGL.
     */
    @BindView(R.id.audio_btn)
    CustomButton audioBtn;

    @BindView(R.id.album_btn)
    CustomButton albumBtn;

    /**
     * The Integer tag holds the layout. Tag 0 means video full screen with a small map; tag 1
     * means map full screen with a small video view. initView seeds 0, and the (int) casts in
     * several handlers rely on it being set.
     */
    @BindView(R.id.windows_btn)
    ImageButton windowsBtn;

    @BindView(R.id.function_btn)
    CustomButton functionBtn;

    @BindView(R.id.sd_stream_layout)
    LinearLayout sdStreamLayout;

    /**
     * Shared by normal recording (elapsed time), time-lapse (output time computed by a tick
     * listener) and panoramic stitching (a percentage text). Each user sets visibility and text
     * for its own purpose.
     */
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;

    @BindView(R.id.btn_camera_mode)
    CustomButton cameraMode;

    @BindView(R.id.ptz_btn)
    CustomButton ptzBtn;

    /**
     * Shown and hidden by the popup's PTZ angle button; it holds the PTZ up and down buttons
     * handled in onClick.
     */
    @BindView(R.id.ptz_layout)
    LinearLayout ptzLayout;

    /**
     * These three overlays are toggled by onMessage from static MoreFragment flags.
     */
    @BindView(R.id.iv_cross)
    ImageView ivCross;

    @BindView(R.id.iv_well)
    ImageView ivWell;

    @BindView(R.id.iv_plus_sign)
    ImageView ivPlusSign;

    /**
     * 返航按钮
     */
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    /**
     * Stays null until the first location fix. onLocationChanged allocates it before requesting
     * no-fly-zone data, so the request runs once per activity instance. Each result is appended to
     * it before drawAeraZone redraws every entry.
     */
    private List<AAMapDataBean> aaMapDataBeanList;
    /**
     * 飞机电量
     */
    private float flyInfoPlaneV = 100F;
    /**
     * 是否低电
     */
    private boolean lowPower = false;
    /**
     * 遥控器电量
     */
    private float flyInfoControlV = 100f;

    /**
     * Counts 0x01 requests in 4030 packets. The first requestSet goes out on the 51st request;
     * after the reset to 0 and the increment to 1, later requests go out on every 50th.
     */
    private int setCount = 0;
    /**
     * 设置文本提示
     */
    private boolean showTextAlert = false;

    /**
     * True for 5000 ms after a "31" text. While it is set, a "33" text returns early, leaving the
     * remote icon alone and skipping the tip alert for that packet.
     */
    private boolean remoteControlNotConnect = false;

    /**
     * Created in onCreate before initListener registers callbacks on it. It owns the checked and
     * enabled flags that updateFunctionIcon and every mode handler read and write.
     */
    private FunctionPopupWindow functionPopupWindow;
    /**
     * Both popups are created on first use in onClick and then reused. The shutter closes both
     * before capturing, and opening the mode popup closes the speed popup.
     */
    private SwitchCameraModePopupWindow switchCameraModePopupWindow;
    private TLPSpeedPopupWindow tlpSpeedPopupWindow;
    /**
     * Created on demand by record()'s start and stop callbacks and set to null by
     * NOTIFY_CLOSE_STATE_THREAD. onUpdateFlyInfo feeds it the gimbal pitch only while it exists.
     */
    private SendStateThread sendStateThread;
    /**
     * Previous photo and video flags from FlyInfo. onUpdateFlyInfo acts only when a flag changes
     * value, not on every packet that repeats it.
     */
    private int lastPhotoValue;
    private int lastVideoValue;
    /**
     * Set to false for 2000 ms after a manual PTZ step, so incoming FlyInfo pitch does not
     * overwrite the value just set. NOTIFY_SYNC_PTZ_ANGLE sets it back to true.
     */
    private boolean syncPTZAngle = true;
    /**
     * Posted 5000 ms after each alert to clear and hide planeAlertTv. Each new alert removes the
     * pending message first, so the newest alert always gets its full 5 s.
     */
    private static final int NOTIFY_HIDE_TEXT_ALERT = 0x13A7;
    /**
     * Posted 5000 ms after a "31" text. It clears remoteControlNotConnect and sets flyInfoControlV
     * back to 100 so the next 5045 reading is shown.
     */
    private static final int NOTIFY_REMOTE_CONTROL_CONNECT = 0x13A8;
    private static final int NOTIFY_SYNC_PTZ_ANGLE = 0x13A9;
    /**
     * Time-lapse speed factor, default 10. TLPSpeedPopupWindow writes it and recordTimeLapse
     * receives it. The time-lapse chronometer divides real elapsed time by it, so it must never be
     * zero.
     */
    private int timeLapsePhotographySpeed = 10;
    /**
     * True from a 4043 start code (buffer[0] == 1) until an end code. While it is true, the three
     * stunt buttons send the stop code 0x00ff instead of opening a confirmation dialog.
     */
    private boolean isStuntFly = false;
    /**
     * The stunt last confirmed by the user: 0x01 sky, 0x02 far or 0x04 spiral. The 4043 handler
     * uses it to choose which popup flags and which message to update, because the packet itself
     * does not say which stunt began.
     */
    private int curStunFly = 0;
    /**
     * First byte of the previous 4043 packet, stored as a signed byte. Start code 1 and end code 5
     * act only when they differ from it.
     */
    private int lastStuntFlyStart;
    /**
     * Together with isShowGPSLose, it fires the loss warning once when status drops to 0 and the
     * "restored" toast once when status leaves 0.
     */
    private int lastGpsStatus = 0;
    private boolean isShowGPSLose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // glFrameView is a base-class view, so it exists only after super.onCreate. setAlpha(255)
        // makes its background drawable fully opaque.
        glFrameView.setBackgroundResource(R.drawable.bg_control);
        glFrameView.getBackground().setAlpha(255);
        setContentView(R.layout.activity_control_f);
        // ButterKnife fills the @BindView fields only here, after setContentView. initView,
        // updateConfigSetting and the sdStreamLayout line below all touch bound views and must
        // come after it.
        ButterKnife.bind(this);
        // The popup must exist before initListener registers its click and dismiss listeners on
        // it.
        functionPopupWindow = new FunctionPopupWindow(getContext());
        // initView seeds the audio and windows button tags that later (boolean) and (int) casts
        // unbox; a click before this would fail on a null tag.
        initView();
        initListener();
        updateConfigSetting();
        sdStreamLayout.setVisibility(View.GONE);
        // This class's onHandleMessage has no case for 5018, so only the superclass handler can
        // act on it, one second after creation.
        myHandler.sendEmptyMessageDelayed(5018, 1000);
        // The stunt thread runs for the whole activity. The stunt buttons change its command and
        // throttle, and onDestroy cancels it.
        mSjStuntThread = new SJStuntThread();
        mSjStuntThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled after super.onDestroy; no stunt command can be sent after this.
        mSjStuntThread.cancel();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // 禁飞区: 有手机位置后向 Altitude Angel 取一次
        if (aaMapDataBeanList == null) {
            aaMapDataBeanList = new ArrayList<>();
            // The list is allocated before the request, so later fixes skip this block even while
            // the first request is pending. A failed request is only logged and never retried,
            // because the list is already non-null.
            AltitudeAngelRepository.getMapData("YOUR_ALTITUDE_ANGEL_KEY", location.getLatitude(), location.getLongitude()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(bean -> {
                        // Results arrive on the main thread. Each emitted bean is appended, then
                        // drawAeraZone reparses and resends every bean in the list, including
                        // earlier ones.
                        aaMapDataBeanList.add(bean);
                        drawAeraZone();
                    }, e -> LogUtils.e(e));
        }
    }

    @Override
    protected void onPause() {
        // An active recording is stopped before pausing. EventBus is unregistered here and
        // registered again in onResume, so overlay events arrive only while the screen is resumed.
        if (isRecord) {
            record(false);
        }
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // These views are fields used by the base class and are not among this class's @BindView
        // fields, so they are looked up by id after binding.
        handCountDownTv = findViewById(R.id.hand_count_down_tv);
        angleView = findViewById(R.id.angle_view);
        shutBtn = findViewById(R.id.shut_btn);
        photoAnimView = findViewById(R.id.photo_anim_view);
        photoReceiveTv = findViewById(R.id.photo_receive_tv);
        streamTv = findViewById(R.id.stream_tv);
        toFlyBtn = findViewById(R.id.to_fly_btn);
        sdStreamTv = findViewById(R.id.sd_stream_tv);
        // The tags are state, not decoration: audioBtn's Boolean tag means audio is on, and
        // windowsBtn's Integer tag means map full screen when it is 1.
        audioBtn.setTag(false);
        windowsBtn.setTag(0);
    }

    private void initListener() {
        // Forwards the map's send-point button to onClick. This is the only route into the
        // send_point_btn case, because that id is not in the @OnClick list.
        myMapView.setOnSendPointClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlFActivity.this.onClick(v);
            }
        });
        functionPopupWindow.setOnFunctionClickListener(new FunctionPopupWindow.OnFunctionClickListener() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    case R.id.music_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Music editing replaces the control content with editModeView added to
                        // mLayout, and hides and pauses the map.
                        contentView.setVisibility(View.GONE);
                        editModeView.setVisibility(View.VISIBLE);
                        mLayout.addView(editModeView);
                        myMapView.setVisibility(View.GONE);
                        myMapView.onPause();
                        break;
                    case R.id.follow_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        // Follow works as a toggle. Turning it off re-enables track, surround and
                        // fly line at once. Turning it on checks, in order, for low power, for a
                        // phone more than 50 from the plane by LocationUtils.getDistance, and for
                        // reported accuracy worse than 10. It then asks for a slide confirmation.
                        if (sendFollowThread.isFollow()) {
                            sendFollowThread.setFollow(false);
                            functionPopupWindow.setFollowState(false);
                            functionPopupWindow.setTrackEnabled(true);
                            functionPopupWindow.setSurroundBtnEnabled(true);
                            functionPopupWindow.setFlyLineEnabled(true);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            // A null phone location skips the distance check instead of blocking
                            // follow; only the accuracy check still applies.
                            if (sendFollowThread.getMyLocation() != null && LocationUtils.
                                    getDistance(sendFollowThread.getMyLocation().getLongitude(), sendFollowThread.
                                            getMyLocation().getLatitude(), nowPlaneLon, nowPlaneLat) > 50) {
                                showToast(R.string.gps_follow_far_away);
                                return;
                            }
                            if (sendFollowThread.getAccuracy() > 10.0f) {
                                showToast(R.string.weak_satellite_signal);
                                return;
                            }
                            SlideAnimDialog dialog = new SlideAnimDialog(getContext(), SlideAnimDialog.AnimType.FOLLOW_GPS);
                            dialog.setTitle(R.string.tips);
                            dialog.setMessage(R.string.follow_dialog_message);
                            dialog.setSlideText(R.string.follow_dialog_slide);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    // Follow, track, surround and fly line are mutually exclusive
                                    // in the popup, so starting follow disables the other three
                                    // until follow is turned off.
                                    sendFollowThread.setFollow(true);
                                    functionPopupWindow.setFollowState(true);
                                    functionPopupWindow.setTrackEnabled(false);
                                    functionPopupWindow.setSurroundBtnEnabled(false);
                                    functionPopupWindow.setFlyLineEnabled(false);
                                }
                            });
                            dialog.show();
                        }
                        break;
                    case R.id.fly_line_btn:
                        // If the map is not already full screen, this applies the same map-full
                        // layout as the windows button does for tag 1 and records tag 1. Fly-line
                        // mode then needs the map large.
                        if ((int) windowsBtn.getTag() != 1) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.leftMargin = 0;
                            params.bottomMargin = 0;
                            myMapView.setLayoutParams(params);

                            FrameLayout.LayoutParams glParams = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                            glParams.gravity = Gravity.BOTTOM;
                            glParams.width = ViewUtils.dp2px(getContext(), 142f);
                            glParams.height = ViewUtils.dp2px(getContext(), 80f);
                            glParams.leftMargin = ViewUtils.dp2px(getContext(), 13f);
                            glParams.bottomMargin = ViewUtils.dp2px(getContext(), 13f);

                            glFrameView.setLayoutParams(glParams);
                            myMapView.setFullScreen(true);
                            // bringToFront moves a child to the end of mLayout's child list. Child
                            // 3 moves first, then whatever sits at index 0 moves to the end four
                            // times, which rotates the next four children. The resulting drawing
                            // order depends on mLayout's child order and must stay the same as in
                            // the windows_btn case.
                            mLayout.getChildAt(3).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            ViewUtils.gone(sdStreamLayout);
                            windowsBtn.setTag(1);

                            //更改map 和 view 之后，更改按钮状态
                            showAngleBtn.setVisibility(View.VISIBLE);
                            // Leaving the angle view keeps the map and the small video view
                            // visible after the layout switch.
                            if (ViewUtils.isVisible(angleView)) {
                                angleView.setVisibility(View.GONE);
                                myMapView.setVisibility(View.VISIBLE);
                                glFrameView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Fly-line mode hides the takeoff, return, function, camera and album
                        // controls. The windows_btn case is what shows them again.
                        myMapView.setFlyLineMode(true);
                        myMapView.moveMyLocation();
                        ViewUtils.gone(toFlyBtn, goHomeBtn, functionBtn, cameraMode, shutBtn, albumBtn, audioBtn);
                        break;
                    case R.id.gesture_photo_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Gesture capture does not run in panoramic mode, so the shutter moves to
                        // photo mode first and isPhoto is set to match.
                        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                            isPhoto = true;
                            cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                        }
                        // One detectorHandThread serves both gesture modes. A non-null thread
                        // means a gesture mode is running, and this tap stops it instead of
                        // starting a new one. The photo button starts the detector with type 1;
                        // the video button uses type 0.
                        if (detectorHandThread == null) {
                            UnLookDialog dialog = new UnLookDialog(getContext());
                            dialog.setTitle(R.string.tips);
                            dialog.setMessage(R.string.hand_tip);
                            dialog.setSlideText(R.string.detector_hand_dialog_message);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    detectorHandThread = new DetectorHandThread(myHandler);
                                    detectorHandThread.setDetectorType(1);
                                    detectorHandThread.start();
                                    functionPopupWindow.setGesturePhotoState(true);
                                    // The function button takes the gesture icon at once;
                                    // updateFunctionIcon later recomputes it from the popup flags
                                    // when the popup closes.
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture);
                                }
                            });
                            dialog.show();
                        } else {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGesturePhotoState(false);
                        }
                        break;
                    case R.id.gesture_video_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Same as gesture photo, but panoramic mode falls back to video mode so a
                        // gesture starts recording.
                        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                            isPhoto = false;
                            cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        }

                        if (detectorHandThread == null) {
                            UnLookDialog dialog = new UnLookDialog(getContext());
                            dialog.setTitle(R.string.tips);
                            dialog.setMessage(R.string.hand_tip);
                            dialog.setSlideText(R.string.detector_hand_dialog_message);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    detectorHandThread = new DetectorHandThread(myHandler);
                                    detectorHandThread.setDetectorType(0);
                                    detectorHandThread.start();
                                    functionPopupWindow.setGestureVideoState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
                                }
                            });
                            dialog.show();
                        } else {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGestureVideoState(false);
                        }
                        break;
                    case R.id.far_fly_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Far fly: with no stunt running and power not low, confirming sends stunt
                        // code 0x02 with throttle 80, then clears both to 0 after 1000 ms.
                        // isStuntFly becomes true only when a 4043 packet reports the start. While
                        // a stunt is running, the button instead sends 0x00ff, which is also
                        // cleared after 1000 ms.
                        if (!isStuntFly) {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            UnLookDialog slidePopup = new UnLookDialog(ControlFActivity.this);
                            slidePopup.setTitle(R.string.text_far_fly);
                            slidePopup.setMessage(R.string.text_far_fly_hint);
                            slidePopup.setSlideText(getString(R.string.point_slide));
                            slidePopup.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    if (mSjStuntThread != null) {
                                        mSjStuntThread.setStuntFly(0x02);
                                        mSjStuntThread.setThrottle(80);
                                    }
                                    // The command is a one-second pulse. The delayed reset
                                    // re-checks mSjStuntThread because the post runs later on the
                                    // handler.
                                    myHandler.postDelayed(() -> {
                                        if (mSjStuntThread != null) {
                                            mSjStuntThread.setStuntFly(0x00);
                                            mSjStuntThread.setThrottle(0);
                                        }
                                    }, 1000);
                                    // Recorded now so that the later 4043 start packet knows which
                                    // stunt began.
                                    curStunFly = 0x02;
                                    functionPopupWindow.dismiss();
                                    slidePopup.dismiss();
                                }
                            });
                            slidePopup.show();
                        } else {
                            if (mSjStuntThread != null) {
                                mSjStuntThread.setStuntFly(0x00ff);
                            }
                            myHandler.postDelayed(() -> {
                                if (mSjStuntThread != null) {
                                    mSjStuntThread.setStuntFly(0x00);
                                    mSjStuntThread.setThrottle(0);
                                }
                            }, 1000);
                        }
                        break;
                    case R.id.spiral_fly_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Spiral fly uses the same pulse as far fly, with code 0x04 and throttle
                        // 5.
                        if (!isStuntFly) {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            UnLookDialog spiralPop = new UnLookDialog(ControlFActivity.this);
                            spiralPop.setTitle(R.string.text_spiral_fly);
                            spiralPop.setMessage(R.string.text_spiral_fly_hint);
                            spiralPop.setSlideText(getString(R.string.point_slide));
                            spiralPop.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    if (mSjStuntThread != null) {
                                        mSjStuntThread.setStuntFly(0x04);
                                        mSjStuntThread.setThrottle(5);
                                    }
                                    myHandler.postDelayed(() -> {
                                        if (mSjStuntThread != null) {
                                            mSjStuntThread.setStuntFly(0x00);
                                            mSjStuntThread.setThrottle(0);
                                        }
                                    }, 1000);
                                    curStunFly = 0x04;
                                    functionPopupWindow.dismiss();
                                    spiralPop.dismiss();
                                }
                            });
                            spiralPop.show();
                        } else {
                            if (mSjStuntThread != null) {
                                mSjStuntThread.setStuntFly(0x00ff);
                            }
                            myHandler.postDelayed(() -> {
                                if (mSjStuntThread != null) {
                                    mSjStuntThread.setStuntFly(0x00);
                                    mSjStuntThread.setThrottle(0);
                                }
                            }, 1000);
                        }
                        break;
                    case R.id.sky_fly_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Sky fly uses the same pulse as far fly, with code 0x01 and throttle 80.
                        if (!isStuntFly) {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }

                            UnLookDialog skyPopup = new UnLookDialog(ControlFActivity.this);

                            skyPopup.setTitle(R.string.text_sky_fly);
                            skyPopup.setMessage(R.string.text_sky_fly_hint);
                            skyPopup.setSlideText(getString(R.string.point_slide));
                            skyPopup.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {

                                    if (mSjStuntThread != null) {
                                        mSjStuntThread.setStuntFly(0x01);
                                        mSjStuntThread.setThrottle(80);
                                    }
                                    myHandler.postDelayed(() -> {
                                        if (mSjStuntThread != null) {
                                            mSjStuntThread.setStuntFly(0x00);
                                            mSjStuntThread.setThrottle(0);
                                        }
                                    }, 1000);
                                    curStunFly = 0x01;
                                    functionPopupWindow.dismiss();
                                    skyPopup.dismiss();
                                }
                            });
                            skyPopup.show();
                        } else {
                            if (mSjStuntThread != null) {
                                mSjStuntThread.setStuntFly(0x00ff);
                            }
                            myHandler.postDelayed(() -> {
                                if (mSjStuntThread != null) {
                                    mSjStuntThread.setStuntFly(0x00);
                                    mSjStuntThread.setThrottle(0);
                                }
                            }, 1000);
                        }

                        break;
                    case R.id.filter_btn:
                        showFilterDialog();
                        break;
                    case R.id.vr_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // The popup's VR flag follows the helper's open and close callbacks; it is
                        // not flipped here directly.
                        FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                            @Override
                            public void onOpen() {
                                functionPopupWindow.setVrState(true);
                            }

                            @Override
                            public void onClose() {
                                functionPopupWindow.setVrState(false);
                            }
                        });
                        break;
                    case R.id.zoom_btn:
                        showZoomDialog();
                        break;
                    case R.id.ptz_angle_btn:
                        // Toggles the PTZ button panel and keeps the popup's checked state equal
                        // to the panel's visibility.
                        if (ViewUtils.isVisible(ptzLayout)) {
                            functionPopupWindow.setPtzAngleState(false);
                            ptzLayout.setVisibility(View.GONE);
                        } else {
                            functionPopupWindow.setPtzAngleState(true);
                            ptzLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.track_btn:
                        // The connection check here goes through SJBaseApplication, while most
                        // other cases use MyApplication.
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // A null trackThread means tracking is off, so the tap opens the
                        // confirmation; otherwise the tap calls cancelTrack.
                        if (trackThread == null) {
                            SlideAnimDialog dialog = new SlideAnimDialog(getContext(), SlideAnimDialog.AnimType.FOLLOW_IMAGE);
                            dialog.setTitle(R.string.tips);
                            dialog.setMessage(R.string.track_dialog_message);
                            dialog.setSlideText(R.string.track_dialog_slide);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    trackThread = new TrackThread(myHandler);
                                    trackThread.start();
                                    functionPopupWindow.setTrackState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_track);
                                    followView.setTouch(true);
                                    // Tracking and gestures do not run together. A running
                                    // detector is cancelled and its checked flags are cleared, and
                                    // the gesture and follow buttons stay disabled until
                                    // cancelTrack.
                                    if (detectorHandThread != null) {
                                        detectorHandThread.cancel();
                                        detectorHandThread = null;
                                        if (functionPopupWindow.isGesturePhoto()) {
                                            functionPopupWindow.setGesturePhotoState(false);
                                        }
                                        if (functionPopupWindow.isGestureVideo()) {
                                            functionPopupWindow.setGestureVideoState(false);
                                        }
                                    }
                                    functionPopupWindow.setGesturePhotoEnabled(false);
                                    functionPopupWindow.setGestureVideoEnabled(false);
                                    functionPopupWindow.setFollowEnabled(false);
                                    // Tracking also leaves panoramic mode. isPanoramicEnabled is
                                    // static, so clearing it affects every
                                    // SwitchCameraModePopupWindow, not just this screen's.
                                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                                        isPhoto = true;
                                        cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                                    }
                                    SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                                    // The go-home case calls setGoHome on sendControlThread right
                                    // after startSendControl, which shows this call is expected to
                                    // leave a running control thread. cancelTrack later sends
                                    // setRotate to that thread.
                                    startSendControl();
                                }
                            });
                            dialog.show();
                        } else {
                            cancelTrack();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Each time the popup closes, the function button's icon is refreshed from the popup's
        // current flags.
        functionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.i("----onDismiss---");
                updateFunctionIcon();
            }
        });
    }


    /**
     * Undoes track mode and tolerates a null trackThread, so the 4043 stunt start calls it whether
     * or not tracking was on.
     */
    private void cancelTrack() {
        if (trackThread != null) {
            trackThread.cancel();
        }
        trackThread = null;
        functionPopupWindow.setTrackState(false);
        followView.setTouch(false);
        FollowUtils.cancelPid();
        if (sendControlThread != null) {
            // 64 is the same rotation value that onStartStitch sends to stop turning, so no
            // rotation from tracking stays applied.
            sendControlThread.setRotate(64);
        }
        // This class's handler has no case for 5014 or 5011, so these go only to the superclass.
        // The go-home and 4027 paths post the same pair with the same delays.
        myHandler.sendEmptyMessageDelayed(5014, 200);
        myHandler.sendEmptyMessageDelayed(5011, 1000);
        functionPopupWindow.setGesturePhotoEnabled(true);
        functionPopupWindow.setGestureVideoEnabled(true);
        functionPopupWindow.setFollowEnabled(true);
        // Restores the static panoramic switch cleared when tracking started.
        SwitchCameraModePopupWindow.isPanoramicEnabled = true;
    }

    /**
     * Stops a running gesture detector and clears both gesture flags. Unlike the track and
     * time-lapse paths, it never disables the gesture buttons.
     */
    public void cancelGesture() {
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
            functionPopupWindow.setGestureVideoState(false);
            functionPopupWindow.setGesturePhotoState(false);
        }
    }

    /**
     * Picks the icon by a fixed priority: gesture photo, gesture video, track, follow, far, sky,
     * spiral, then the default. For example, if track and follow flags were both set, the track
     * icon wins.
     */
    private void updateFunctionIcon() {
        if (functionPopupWindow.isGesturePhoto()) {
            functionBtn.setImageResource(R.drawable.icon_function_gesture);
        } else if (functionPopupWindow.isGestureVideo()) {
            functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
        } else if (functionPopupWindow.isTrack()) {
            functionBtn.setImageResource(R.drawable.icon_function_track);
        } else if (functionPopupWindow.isFollow()) {
            functionBtn.setImageResource(R.drawable.icon_function_gps_follow);
        } else if (functionPopupWindow.isFarFly()) {
            functionBtn.setImageResource(R.drawable.icon_function_far);
        } else if (functionPopupWindow.isSkyFly()) {
            functionBtn.setImageResource(R.drawable.icon_function_sky);
        } else if (functionPopupWindow.isSpiralFly()) {
            functionBtn.setImageResource(R.drawable.icon_function_spiral);
        } else {
            functionBtn.setImageResource(R.drawable.icon_function);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so onMessage runs only while the activity is
        // resumed.
        EventBus.getDefault().register(this);
    }

    /**
     * 处理禁飞区
     */
    protected void drawAeraZone() {
        // Converts each bean's geometry into LngLat objects stored on its GeometryBean, then
        // passes the bean to the map. Coordinates are turned into text with toString and reparsed
        // by Gson, so they must print as JSON arrays.
        Gson gson = new Gson();
        for (int i = 0; i < aaMapDataBeanList.size(); i++) {
            AAMapDataBean bean = aaMapDataBeanList.get(i);
            // Beans with null or empty features are never passed to the map.
            if (bean.getFeatures() != null && !ObjectUtils.isEmpty(bean.getFeatures())) {
                //以下是经纬度数据解析
                List<FeaturesBean> featuresBeans = bean.getFeatures();
                for (FeaturesBean featuresBean : featuresBeans) {
                    GeometryBean geometryBean = featuresBean.getGeometry();
                    if (geometryBean != null) {
                        // A Point is one [lng, lat] pair with longitude first; for example, [8.5,
                        // 47.3] becomes LngLat(8.5, 47.3).
                        if ("Point".equals(geometryBean.getType())) {
                            Type listType = new TypeToken<List<Double>>() {
                            }.getType();
                            List<Double> list = gson.fromJson(geometryBean.getCoordinates().toString(), listType);
                            double lng = list.get(0);
                            double lat = list.get(1);
                            geometryBean.setSingle(new LngLat(lng, lat));
                        } else if ("Polygon".equals(geometryBean.getType())) {
                            // A Polygon is a list of rings, each a list of [lng, lat] pairs;
                            // [[[1,2],[3,4],[1,2]]] gives one ring of three points. Any exception
                            // during parsing is logged with the feature id, and the loop moves on
                            // to the next feature.
                            try {
                                Type listType = new TypeToken<List<List<List<Double>>>>() {
                                }.getType();
                                List<List<List<Double>>> list = gson.fromJson(geometryBean.getCoordinates().toString(), listType);

                                //处理mMultiple数据
                                List<List<LngLat>> mMultipleNew = new ArrayList<>();
                                for (List<List<Double>> doubleList : list) {
                                    //内层处理
                                    List<LngLat> lngLatList = new ArrayList<>();
                                    for (List<Double> lngLatListTmp : doubleList) {
                                        double lng = lngLatListTmp.get(0);
                                        double lat = lngLatListTmp.get(1);
                                        LngLat lngLat = new LngLat(lng, lat);
                                        lngLatList.add(lngLat);
                                    }
                                    mMultipleNew.add(lngLatList);
                                }

                                geometryBean.setMMultiple(mMultipleNew);
                            } catch (Exception e) {
                                LogUtils.i("Polygon 结构不正常不解析", featuresBean.getId());
                            }
                        } else if ("LineString".equals(geometryBean.getType())) {
                            // A LineString is a list of positions. It is converted only when its
                            // first position has exactly two numbers; otherwise it is logged and
                            // left unconverted.
                            Type listType = new TypeToken<List<List<Double>>>() {
                            }.getType();
                            List<List<Double>> list = gson.fromJson(geometryBean.getCoordinates().toString(), listType);
                            if (list.get(0).size() == 2) {
                                List<LngLat> lngLatList = new ArrayList<>();
                                for (List<Double> doubleList : list) {
                                    double lng = doubleList.get(0);
                                    double lat = doubleList.get(1);
                                    lngLatList.add(new LngLat(lng, lat));
                                }
                                geometryBean.setMultiple(lngLatList);
                            } else {
                                LogUtils.i("LineString 结构不正常不解析", featuresBean.getId());
                            }

                        } else {
                            LogUtils.i("不解析");
                        }
                    }
                }
                // Called once per bean, after all of that bean's features have been converted.
                myMapView.setNoFlyZoneNewData(bean);
            }
        }
    }

    /**
     * Runs on the main thread. Types 600, 601 and 602 each re-read one static MoreFragment flag,
     * so the event carries no value of its own and only triggers a refresh of one overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage msg) {
        //十字
        if (msg.type == 600) {
            ivCross.setVisibility(MoreFragment.isCross ? View.VISIBLE : View.GONE);
        }
        //井
        if (msg.type == 601) {
            ivWell.setVisibility(MoreFragment.isWell ? View.VISIBLE : View.GONE);
        }
        //加号
        if (msg.type == 602) {
            ivPlusSign.setVisibility(MoreFragment.isPlusSign ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick({R.id.more, R.id.windows_btn, R.id.show_angle_btn, R.id.back_btn, R.id.audio_btn,
            R.id.function_btn, R.id.album_btn, R.id.btn_camera_mode_photo, R.id.shut_btn,
            R.id.to_fly_btn, R.id.btn_camera_mode_video, R.id.btn_camera_mode, R.id.sd_stream_tv,
            R.id.btn_camera_mode_time_lapse_photography, R.id.btn_camera_mode_panoramic,
            R.id.ptz_up_btn, R.id.ptz_down_btn, R.id.go_home_btn})
    @Optional
    void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.more:
                // The settings dialog may change units, alerts and audio, so updateConfigSetting
                // runs again when it closes.
                SettingDialogFragment fragment = new SettingDialogFragment();
                fragment.setOnDismissListener(new SettingDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updateConfigSetting();
                    }
                });
                fragment.show(getSupportFragmentManager(), "setting");
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.audio_btn:
                // Permission is asked only when turning audio on. A denial or an error leaves the
                // tag false, so recordByGL keeps recording without audio.
                if (!(boolean) audioBtn.getTag()) {
                    new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).
                            observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    if (granted) {
                                        audioBtn.setImageResource(R.drawable.ic_audio_on);
                                        audioBtn.setTag(true);
                                    } else {
                                        showToast("No permissions!");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    LogUtils.e(e);
                                    showToast("No permissions!");
                                }
                            });
                } else {
                    audioBtn.setImageResource(R.drawable.ic_audio_off);
                    audioBtn.setTag(false);
                }
                break;
            case R.id.show_angle_btn:
                // Shows the angle view in place of whichever view is full screen. In map mode the
                // small video view and the camera controls hide; otherwise the small map hides.
                if (!ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.VISIBLE);
                    showAngleBtn.setVisibility(View.GONE);
                    if ((int) windowsBtn.getTag() == 1) {
                        glFrameView.setVisibility(View.GONE);
                        ViewUtils.gone(cameraMode, shutBtn, albumBtn, audioBtn);
                    } else {
                        myMapView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.windows_btn:
                showAngleBtn.setVisibility(View.VISIBLE);
                // While the angle view is open, this tap only closes it and restores the hidden
                // views; it does not switch the layout.
                if (ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.GONE);
                    myMapView.setVisibility(View.VISIBLE);
                    glFrameView.setVisibility(View.VISIBLE);
                    ViewUtils.visible(cameraMode, shutBtn, albumBtn, audioBtn);
                    return;
                }
                // Flips the tag between 0 and 1, and the popup's map state follows it.
                int value = (int) windowsBtn.getTag();
                if (value == 0) {
                    value = 1;
                } else {
                    value = 0;
                }
                windowsBtn.setTag(value);
                functionPopupWindow.setShowMapState(value == 1);
                if (value == 1) {
                    //显示Map
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.leftMargin = 0;
                    params.bottomMargin = 0;
                    myMapView.setLayoutParams(params);

                    FrameLayout.LayoutParams glParams = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                    glParams.gravity = Gravity.BOTTOM;
                    glParams.width = ViewUtils.dp2px(this, 142f);
                    glParams.height = ViewUtils.dp2px(this, 80f);
                    glParams.leftMargin = ViewUtils.dp2px(this, 13f);
                    glParams.bottomMargin = ViewUtils.dp2px(this, 13f);

                    glFrameView.setLayoutParams(glParams);
                    myMapView.setFullScreen(true);
                    mLayout.getChildAt(3).bringToFront();
                    mLayout.getChildAt(0).bringToFront();
                    mLayout.getChildAt(0).bringToFront();
                    mLayout.getChildAt(0).bringToFront();
                    mLayout.getChildAt(0).bringToFront();
                    ViewUtils.gone(sdStreamLayout);
                } else {
                    //显示OPENGL
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                    // Video full screen: the GL view fills the frame, and the map shrinks to a
                    // 142x80 dp inset 13 dp from the bottom-left, the reverse of the map-full
                    // branch.
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.leftMargin = 0;
                    params.bottomMargin = 0;
                    glFrameView.setLayoutParams(params);

                    FrameLayout.LayoutParams mapParams = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                    mapParams.gravity = Gravity.BOTTOM;
                    mapParams.width = ViewUtils.dp2px(this, 142f);
                    mapParams.height = ViewUtils.dp2px(this, 80f);
                    mapParams.leftMargin = ViewUtils.dp2px(this, 13f);
                    mapParams.bottomMargin = ViewUtils.dp2px(this, 13f);
                    myMapView.setLayoutParams(mapParams);
                    myMapView.setFullScreen(false);
                    // This reordering is the reverse of the map-full branch, and the SD stream
                    // layout is shown again only in this layout.
                    mLayout.getChildAt(0).bringToFront();
                    mLayout.getChildAt(3).bringToFront();
                    ViewUtils.visible(sdStreamLayout);
                }
                // Both branches re-show the controls hidden by fly-line mode, so this button is
                // how fly-line mode is left.
                myMapView.moveMyLocation();
                ViewUtils.visible(toFlyBtn, goHomeBtn, functionBtn, cameraMode, shutBtn, albumBtn, audioBtn);
                break;
            case R.id.function_btn:
                functionPopupWindow.show(findViewById(R.id.function_btn));
                break;
            case R.id.to_fly_btn:
                // SJBaseApplication.supportLockFunction picks which of two base-class dialogs
                // handles takeoff and landing.
                if (SJBaseApplication.supportLockFunction) {
                    showSJFlyLockOrLandDialog();
                } else {
                    showFlyOrLandDialog();
                }
                break;
            case R.id.send_point_btn:
                // Reached only through the map's send-point listener; it needs a connection and
                // power that is not low.
                if (!SJBaseApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                if (lowPower) {
                    showToast(R.string.low_power_hint);
                    return;
                }
                showSendPointDialog();
                break;
            case R.id.album_btn:
                startActivity(MyMediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                break;
            case R.id.btn_camera_mode:
                // Only one of the mode popup and the time-lapse speed popup is shown at a time.
                if (tlpSpeedPopupWindow != null && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }

                if (switchCameraModePopupWindow == null) {
                    switchCameraModePopupWindow = new SwitchCameraModePopupWindow(getContext());
                    // The popup's mode buttons call this same onClick, so their ids land in the
                    // btn_camera_mode_* cases below.
                    switchCameraModePopupWindow.setOnClickListener(this::onClick);
                }
                if (!switchCameraModePopupWindow.isShowing())
                    switchCameraModePopupWindow.show(view);
                break;
            case R.id.btn_camera_mode_photo:
                // isPhoto decides whether the shutter takes a picture or toggles recording, so it
                // must change together with the shutter mode.
                isPhoto = true;
                cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                break;
            case R.id.btn_camera_mode_video:
                isPhoto = false;
                cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                break;
            case R.id.btn_camera_mode_time_lapse_photography:
                // Time-lapse records, so isPhoto is false. The speed popup is created once with
                // the current speed and writes each change back into timeLapsePhotographySpeed.
                isPhoto = false;
                cameraMode.setImageResource(R.drawable.ic_camera_mode_time_lapse_photography);
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
                if (tlpSpeedPopupWindow == null) {
                    tlpSpeedPopupWindow = new TLPSpeedPopupWindow(getContext(), timeLapsePhotographySpeed);
                    tlpSpeedPopupWindow.setOnSpeedChangeListener(timeLapsePhotographySpeed ->
                            this.timeLapsePhotographySpeed = timeLapsePhotographySpeed);
                }
                if (!tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.show(view);
                }
                break;
            case R.id.btn_camera_mode_panoramic:
                // Panoramic mode shows an information dialog with no unlock step and switches the
                // shutter. isPhoto is left as it was, because the panoramic shutter branch does
                // not read it.
                cameraMode.setImageResource(R.drawable.ic_camera_mode_all_picture);
                SlideAnimDialog dialog = new SlideAnimDialog(getContext(), SlideAnimDialog.AnimType.PANORAMIC_PHOTOGRAPHY);
                dialog.setTitle(R.string.tips);
                dialog.setMessage(R.string.text_panoramic_hint);
                dialog.show();
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PANORAMIC);
                // Gestures and tracking are stopped the same way cancelTrack stops them, including
                // the rotation reset and the 5014/5011 posts.
                if (detectorHandThread != null) {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    if (functionPopupWindow.isGesturePhoto()) {
                        functionPopupWindow.setGesturePhotoState(false);
                    }
                    if (functionPopupWindow.isGestureVideo()) {
                        functionPopupWindow.setGestureVideoState(false);
                    }
                }
                if (trackThread != null) {
                    trackThread.cancel();
                    trackThread = null;
                    functionPopupWindow.setTrackState(false);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    myHandler.sendEmptyMessageDelayed(5014, 200);
                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                }
                updateFunctionIcon();
                break;
            case R.id.shut_btn:
                // Every capture path ends here: user taps, FlyInfo commands, handler codes 5012
                // and 180502, and stunt starts and ends.
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                if (switchCameraModePopupWindow != null && switchCameraModePopupWindow.isShowing()) {
                    switchCameraModePopupWindow.dismiss();
                }
                if (tlpSpeedPopupWindow != null && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }
                // Keeps the mode icon in line with the shutter's actual mode, which other paths
                // may have changed without touching the icon.
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PHOTO) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                } else if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.VIDEO) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                } else if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_time_lapse_photography);
                } else if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_all_picture);
                    // Panoramic capture and GPS follow do not run together, so follow is turned
                    // off and its related buttons re-enabled.
                    if (sendFollowThread.isFollow()) {
                        sendFollowThread.setFollow(false);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setTrackEnabled(true);
                        functionPopupWindow.setSurroundBtnEnabled(true);
                        functionPopupWindow.setFlyLineEnabled(true);
                    }
                }
                LogUtils.d("当前拍摄模式", ((CameraButton) shutBtn).getMode());

                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {

                    // A tap when no panoramic run is active registers a fresh listener and starts
                    // one; a tap while it runs stops it.
                    if (!PanoramicRotateManager.getInstance().isStarted()) {
                        //开启全景
                        PanoramicRotateManager.getInstance().setOnStateListener(new PanoramicRotateManager.OnStateListener() {
                            @Override
                            public void onStartDrawing() {
                                // While drawing, every other function is disabled and control
                                // output is started so that onStitchRotate can send rotation
                                // values.
                                functionPopupWindow.setGesturePhotoEnabled(false);
                                functionPopupWindow.setGestureVideoEnabled(false);
                                functionPopupWindow.setFollowEnabled(false);
                                functionPopupWindow.setTrackEnabled(false);
                                functionPopupWindow.setFlyLineEnabled(false);
                                updateFunctionIcon();
                                startSendControl();
                            }

                            @Override
                            public void onStitchPercentage(float percentage) {
                                videoTimeChronometer.setVisibility(View.VISIBLE);
                                // The percentage arrives as 0..1 and the cast truncates, so 0.375
                                // shows as "37%".
                                videoTimeChronometer.setText(String.format(Locale.ENGLISH, "%d%%", (int) (percentage * 100)));
                            }

                            @Override
                            public void onStartStitch() {
                                //停止转动
                                if (sendControlThread != null) {
                                    // 64 stops rotation. The control thread is then cancelled and
                                    // set to null, so later setRotate calls in this listener are
                                    // skipped by their null checks.
                                    sendControlThread.setRotate(64);
                                }
                                ((CameraButton) shutBtn).setRecordState(false);
                                // The shutter stays disabled through stitching until
                                // onStitchFinish re-enables it.
                                ViewUtils.setEnabledByAlpha(shutBtn, false);

                                //停止发送控制
                                if (sendControlThread != null) {
                                    sendControlThread.cancel();
                                    sendControlThread = null;
                                }
                            }

                            @Override
                            public void onStitchFinish(boolean success) {
                                // Re-enables the controls and functions and hides the percentage,
                                // whether stitching succeeded or failed; only the toast differs.
                                ViewUtils.setEnabledByAlpha(albumBtn, true);
                                ViewUtils.setEnabledByAlpha(cameraMode, true);
                                ViewUtils.setEnabledByAlpha(audioBtn, true);
                                ViewUtils.setEnabledByAlpha(shutBtn, true);
                                functionPopupWindow.setGesturePhotoEnabled(true);
                                functionPopupWindow.setGestureVideoEnabled(true);
                                functionPopupWindow.setFollowEnabled(true);
                                functionPopupWindow.setTrackEnabled(true);
                                functionPopupWindow.setFlyLineEnabled(true);
                                videoTimeChronometer.setVisibility(View.GONE);
                                if (success) {
                                    showToast(R.string.合成成功);
                                } else {
                                    showToast(R.string.合成失败);
                                }
                            }

                            @Override
                            public void onStitchRotate(boolean turn) {
                                // Sends 45 while the stitcher asks for turning and 64 when it asks
                                // to stop.
                                if (turn) {
                                    if (sendControlThread != null) {
                                        sendControlThread.setRotate(45);
                                    }
                                } else {
                                    if (sendControlThread != null) {
                                        sendControlThread.setRotate(64);
                                    }
                                }

                            }
                        });
                        PanoramicRotateManager.getInstance().start();

                    } else {
                        //结束全景
                        PanoramicRotateManager.getInstance().stop();
                    }
                } else {
                    // The card status is requested before every photo and every record toggle.
                    TFCardUtils.getStatus();
                    if (isPhoto) {
                        photograph();
                    } else {
                        // isRecord is flipped before record() runs, and record()'s onStart and
                        // onStop callbacks set it again from what the helper reports.
                        isRecord = !isRecord;
                        record(isRecord);
                    }
                }
                break;
            case R.id.go_home_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                // Return works as a toggle on isGoHome. Starting it needs a slide confirmation,
                // sends setGoHome(1) and cancels tracking as cancelTrack does. Stopping it sends
                // setGoHome(0) and posts 5011 after 1000 ms.
                if (!isGoHome) {
                    UnLookDialog goHomeDialog = new UnLookDialog(getContext());
                    goHomeDialog.setIcon(R.drawable.ic_unlock_back);
                    goHomeDialog.setTitle(R.string.return_title);
                    goHomeDialog.setMessage(R.string.return_mesage);
                    goHomeDialog.setSlideText(R.string.return_slide);
                    goHomeDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            goHomeDialog.dismiss();
                            isGoHome = true;
                            startSendControl();
                            // Relies on startSendControl having left sendControlThread non-null.
                            sendControlThread.setGoHome(1);
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            myHandler.sendEmptyMessageDelayed(5014, 200);
                            myHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                    });
                    goHomeDialog.show();
                } else {
                    sendControlThread.setGoHome(0);
                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                    isGoHome = false;
                }
                break;
            case R.id.ptz_up_btn:
                // The up button lowers progress by 5 and the down button raises it; for example,
                // 30 becomes 25. At 0 for up, or at the maximum for down, the tap is ignored.
                if (ptzSeekBar.getProgress() > 0) {
                    syncPTZAngle = false;
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() - 5);
                    MyApplication.setPTZData(ptzSeekBar.getProgress());
                    // The pending message is removed and reposted, so slider sync resumes 2 s
                    // after the last press rather than the first.
                    myHandler.removeMessages(NOTIFY_SYNC_PTZ_ANGLE);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_SYNC_PTZ_ANGLE, 2000);
                }
                break;
            case R.id.ptz_down_btn:
                if (ptzSeekBar.getProgress() < ptzSeekBar.getMax()) {
                    syncPTZAngle = false;
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() + 5);
                    MyApplication.setPTZData(ptzSeekBar.getProgress());
                    myHandler.removeMessages(NOTIFY_SYNC_PTZ_ANGLE);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_SYNC_PTZ_ANGLE, 2000);
                }
                break;
            case R.id.sd_stream_tv:
                showSdDeleteDialog();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onSavePictureStart() {
        super.onSavePictureStart();
        // The album and mode buttons stay disabled while a picture is being saved, and
        // onSavePictureEnd re-enables them.
        ViewUtils.setEnabledByAlpha(albumBtn, false);
        ViewUtils.setEnabledByAlpha(cameraMode, false);
    }

    @Override
    protected void onSavePictureEnd() {
        super.onSavePictureEnd();
        ViewUtils.setEnabledByAlpha(albumBtn, true);
        ViewUtils.setEnabledByAlpha(cameraMode, true);
    }

    @Override
    public void callBackClick(View view) {
        super.callBackClick(view);
        // Only the update button adds behaviour here; every other id is left to the base class.
        if (view.getId() == R.id.update_btn) {
            startActivity(DownloadNoFlyZoneDataActivity.class);
        }
    }

    /**
     * Starts or stops capture through FunctionHelper. Time-lapse uses recordTimeLapse with the
     * current speed; every other mode uses recordByGL with the audio tag. All UI changes happen in
     * the listener callbacks.
     */
    private void record(boolean record) {
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                // With audio capture on, SoundPoolUtils playback is switched off before the start
                // sound is requested; onStop switches it back on.
                if ((boolean) audioBtn.getTag()) {
                    SoundPoolUtils.setCanPlay(false);
                }
                ((CameraButton) shutBtn).setRecordState(true);
                SoundPoolUtils.play(getContext(), R.raw.video_rec);
                isRecord = true;
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(cameraMode, false);
                ViewUtils.setEnabledByAlpha(audioBtn, false);
                functionPopupWindow.setFullEnabled(false);
                // The tick listener is cleared first so a time-lapse formatter left from an
                // earlier run does not carry into a normal recording, which then shows the
                // chronometer's own elapsed text.
                videoTimeChronometer.setOnChronometerTickListener(null);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
                TFCardUtils.startRepeatTfStatus();
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    // Shows output time, not real time. At speed 10, 60 000 ms of real time gives
                    // 6000 ms, shown as 00:06. UTC formatting stops the device time zone from
                    // adding an offset, and mm:ss wraps after 60 minutes.
                    videoTimeChronometer.setOnChronometerTickListener((chronometer) -> {
                        long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / timeLapsePhotographySpeed;
                        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        videoTimeChronometer.setText(formatter.format(new Date(time)));
                    });
                    // Time-lapse stops and disables gesture detection. onStop re-enables the
                    // gesture buttons only if the shutter is still in time-lapse mode at that
                    // point.
                    if (detectorHandThread != null) {
                        detectorHandThread.cancel();
                        detectorHandThread = null;
                        if (functionPopupWindow.isGesturePhoto()) {
                            functionPopupWindow.setGesturePhotoState(false);
                        }
                        if (functionPopupWindow.isGestureVideo()) {
                            functionPopupWindow.setGestureVideoState(false);
                        }
                    }

                    functionPopupWindow.setGesturePhotoEnabled(false);
                    functionPopupWindow.setGestureVideoEnabled(false);
                }
                //回传拍摄调试状态
                if (sendStateThread == null) {
                    sendStateThread = new SendStateThread();
                    sendStateThread.setVideo(1);
                    sendStateThread.start();
                }
                // setVideo is called again after the null check so an existing thread gets the new
                // value too. The 2000 ms close timer then restarts.
                sendStateThread.setVideo(1);
                myHandler.removeMessages(NOTIFY_CLOSE_STATE_THREAD);
                myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_STATE_THREAD, 2000);
            }

            @Override
            public void onStop() {
                isRecord = false;
                SoundPoolUtils.setCanPlay(true);
                ((CameraButton) shutBtn).setRecordState(false);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(cameraMode, true);
                ViewUtils.setEnabledByAlpha(audioBtn, true);
                functionPopupWindow.setFullEnabled(true);
                videoTimeChronometer.setVisibility(View.INVISIBLE);
                videoTimeChronometer.stop();
                TFCardUtils.stopRepeatTfStatus();
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    functionPopupWindow.setGesturePhotoEnabled(true);
                    functionPopupWindow.setGestureVideoEnabled(true);
                }
                //回传拍摄调试状态
                if (sendStateThread == null) {
                    sendStateThread = new SendStateThread();
                    sendStateThread.setVideo(0);
                    sendStateThread.start();
                }
                sendStateThread.setVideo(0);
                myHandler.removeMessages(NOTIFY_CLOSE_STATE_THREAD);
                myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_STATE_THREAD, 2000);
            }
        };
        // The shutter mode at call time chooses the helper, so a mode change during recording
        // routes the stop call to the other helper.
        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
            FunctionHelper.recordTimeLapse(record, null, timeLapsePhotographySpeed, listener);
        } else {
            FunctionHelper.recordByGL(record, (boolean) audioBtn.getTag(), listener);
        }

    }


    @Override
    protected void setDefaultStatus() {
        super.setDefaultStatus();
        // Returns the popup's follow and track flags and their related enabled states to the idle
        // defaults, and shows the return button as off.
        functionPopupWindow.setFollowState(false);
        functionPopupWindow.setTrackState(false);
        functionPopupWindow.setTrackEnabled(true);
        functionPopupWindow.setSurroundBtnEnabled(true);
        functionPopupWindow.setFlyLineEnabled(true);
        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
    }

    /**
     * Copies settings into showTextAlert, the tip player and unitType, and relabels units. Codes
     * 10, 5 and 15 each set all four labels; any other code leaves the previous labels. Turning
     * alerts off hides a visible alert at once.
     */
    private void updateConfigSetting() {
        SettingSPUtils settingSPUtils = SettingSPUtils.getInstance();
        showTextAlert = settingSPUtils.isShowTextHint();
        tipControlUtils.setPlayAudio(settingSPUtils.isOpenAudio());
        unitType = settingSPUtils.getUnit();
        if (!showTextAlert) {
            planeAlertTv.setVisibility(View.GONE);
        }
        switch (unitType) {
            case 10:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("m/s");
                verticalSpeedUnitTv.setText("m/s");
                break;
            case 5:
                distanceUnitTv.setText("ft");
                heightUnitTv.setText("ft");
                horizontalSpeedUnitTv.setText("ft/s");
                verticalSpeedUnitTv.setText("ft/s");
                break;
            case 15:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("km/h");
                verticalSpeedUnitTv.setText("m/s");
                break;
        }
        // myMapView comes from the base class and is null-checked before use.
        if (myMapView != null) {
            myMapView.setShowToFlyLine(settingSPUtils.isShowFlyLine());
        }
    }

    /**
     * The 4032 case reads gpsStatus and gpsNumber without assigning them, so it uses whatever the
     * superclass holds after super.data. Packet types not listed here are left to the superclass.
     */
    @Override
    public void data(int type, byte[] buffer) {
        super.data(type, buffer);
        switch (type) {
            case 2016:
                // Disconnect ends any recording, then resets voltage and low-power state.
                LogRecordUtils.addLog("NOTIFY_WIFI_DISCONNECTED");
                //取消录像
                if (isRecord) {
                    record(false);
                }
                // Both voltages go back to 100 so the lower-only checks accept the next readings.
                // The static CIRCLE_RADIUS goes back to 300 from the low-power value of 30.
                flyInfoControlV = 100f;
                flyInfoPlaneV = 100f;
                CustomMapView.CIRCLE_RADIUS = 300;
                lowPower = false;
                // Blinking animations are cancelled and detached, so later null-animation checks
                // can start them again.
                if (planeVoltageIv.getAnimation() != null) {
                    planeVoltageIv.getAnimation().cancel();
                    planeVoltageIv.setAnimation(null);
                }
                if (planeVoltageTv.getAnimation() != null) {
                    planeVoltageTv.getAnimation().cancel();
                    planeVoltageTv.setAnimation(null);
                }
                if (remoteControlVIv.getAnimation() != null) {
                    remoteControlVIv.getAnimation().cancel();
                    remoteControlVIv.setAnimation(null);
                }
                planeVoltageIv.setImageResource(R.drawable.ic_plane_v_0);
                if (remoteControlTv.getAnimation() != null) {
                    remoteControlTv.getAnimation().cancel();
                    remoteControlTv.setAnimation(null);
                }
                remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_0);
                voltageSeekBar.setProgress(0);
                planeVoltageTv.setText(String.format("%sV", 0));
                remoteControlTv.setText(String.format(Locale.getDefault(), "%.1fV", 0f));
                break;
            case 4027:
                try {
                    // Text packets are decoded as GB2312. On UnsupportedEncodingException the
                    // stack trace is printed and the packet is otherwise ignored.
                    String text = new String(buffer, "GB2312");
                    LogUtils.d("文本数据", text);
                    if (text.startsWith("31")) {
                        //遥控信号丢失
                        remoteControlNotConnect = true;
                        // Setting flyInfoControlV to 0 makes every 5045 reading fail the
                        // lower-only test until NOTIFY_REMOTE_CONTROL_CONNECT sets it back to 100,
                        // 5000 ms later.
                        flyInfoControlV = 0F;
                        remoteControlTv.setText("");
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_no);
                        myHandler.removeMessages(NOTIFY_REMOTE_CONTROL_CONNECT);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_REMOTE_CONTROL_CONNECT, 5000);
                    } else if (text.startsWith("30")) {

                        // If not already returning, drone type 2 enters return mode the same way
                        // as a confirmed return tap. Tracking is cancelled for any drone type.
                        // Follow, track and fly line are disabled in every case.
                        if (!isGoHome) {
                            if (MyApplication.DRONE_TYPE == 2) {
                                //进入返航
                                isGoHome = true;
                                startSendControl();
                                sendControlThread.setGoHome(1);
                                goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                            }
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            myHandler.sendEmptyMessageDelayed(5014, 200);
                            myHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                        functionPopupWindow.setFollowEnabled(false);
                        functionPopupWindow.setTrackEnabled(false);
                        functionPopupWindow.setFlyLineEnabled(false);
                    } else if (text.startsWith("34")) {
                        // For drone type 2 only, return mode is left if it was active. Follow,
                        // track and fly line are re-enabled for every drone type.
                        if (MyApplication.DRONE_TYPE == 2) {
                            if (isGoHome) {
                                //退出返航
                                isGoHome = false;
                                if (sendControlThread != null) {
                                    sendControlThread.setGoHome(0);
                                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                                }
                                goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                            }
                        }
                        functionPopupWindow.setFollowEnabled(true);
                        functionPopupWindow.setTrackEnabled(true);
                        functionPopupWindow.setFlyLineEnabled(true);
                    } else if (text.startsWith("33")) {
                        // This early return also skips the tipControlUtils step below, so no alert
                        // shows for this text during the lost-signal window.
                        if (remoteControlNotConnect) {
                            return;
                        }
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_0);
                        // The null-animation check starts the blink only once, instead of
                        // restarting it on every repeated text.
                        if (remoteControlVIv.getAnimation() == null) {
                            remoteControlVIv.startAnimation(getTwinkleAnimation());
                            remoteControlTv.startAnimation(getTwinkleAnimation());
                        }
                    } else if (text.startsWith("29")) {
                        // The "29" text disables follow, track and fly line, and "25" re-enables
                        // them; return mode is left unchanged.
                        functionPopupWindow.setFollowEnabled(false);
                        functionPopupWindow.setTrackEnabled(false);
                        functionPopupWindow.setFlyLineEnabled(false);
                    } else if (text.startsWith("25")) {
                        functionPopupWindow.setFollowEnabled(true);
                        functionPopupWindow.setTrackEnabled(true);
                        functionPopupWindow.setFlyLineEnabled(true);
                    }
                    // Every decoded text, including those handled above, goes to
                    // tipControlUtils.control. A non-empty result is shown without its first two
                    // characters (for example, "ABhello" shows "hello") and hides after 5000 ms.
                    String msg = tipControlUtils.control(text);
                    if (showTextAlert && !ObjectUtils.isEmpty(msg)) {
                        LogRecordUtils.addLog(msg);
                        planeAlertTv.setVisibility(View.VISIBLE);
                        planeAlertTv.setText(msg.substring(2));
                        myHandler.removeMessages(NOTIFY_HIDE_TEXT_ALERT);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_TEXT_ALERT, 5000);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 4032:
                // gpsNumber is hidden when status or count is 0, so "0 satellites" is never
                // displayed.
                gpsStatusIv.setImageResource(GPS_STATUS_RES[gpsStatus]);
                if (gpsStatus == 0 || gpsNumber == 0) {
                    gpsNumberTv.setVisibility(View.GONE);
                } else {
                    gpsNumberTv.setVisibility(View.VISIBLE);
                    gpsNumberTv.setText(String.valueOf(gpsNumber));
                }
                // The loss warning starts only on a change from non-zero to 0, and isShowGPSLose
                // stops it from being queued twice.
                if (lastGpsStatus != 0 && gpsStatus == 0 && !isShowGPSLose) {
                    isShowGPSLose = true;
                    myHandler.sendEmptyMessage(NOTIFY_GPS_LOSE);
                }
                // On recovery, the pending repeat is removed and one "restored" toast is shown.
                if (lastGpsStatus == 0 && gpsStatus != 0 && isShowGPSLose) {
                    isShowGPSLose = false;
                    myHandler.removeMessages(NOTIFY_GPS_LOSE);
                    showToast(R.string.GPS信号已恢复);
                }
                lastGpsStatus = gpsStatus;
                break;
            case 4030:
                // 0x00 acknowledges settings. If the settings were saved through
                // SendSettingParamsUtils.isSetSave, the map's point markers are cleared and the
                // flag is reset so the toast appears once.
                if (buffer[0] == 0x00) {
                    LogUtils.i("飞机收到设置数据");
                    SendSettingParamsUtils.getInstance().sendSuccess();
                    if (SendSettingParamsUtils.isSetSave) {
                        if (myMapView != null) {
                            myMapView.deleteAllPointMarker();
                        }
                        showToast(R.string.set_successfully);
                        SendSettingParamsUtils.isSetSave = false;
                    }

                } else if (buffer[0] == 0x01) {
                    LogUtils.i("情求发送设置数据");
                    // The counter slows down requestSet in response to repeated 0x01 requests; see
                    // setCount for the exact cadence.
                    if (setCount == 50) {
                        SendSettingParamsUtils.getInstance().requestSet();
                        setCount = 0;
                    }
                    setCount++;
                } else if (buffer[0] == 0x0f) {
                    //飞机低电压
                    LogUtils.i("飞机低电");
                    //更改飞机电池状态
                    voltageSeekBar.setLowPowerColor();
                    // Low voltage sets lowPower and blinks the plane icon once. The map's static
                    // circle radius shrinks to 30 until a disconnect restores 300.
                    lowPower = true;
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_0);
                    if (planeVoltageIv.getAnimation() == null) {
                        planeVoltageIv.startAnimation(getTwinkleAnimation());
                        planeVoltageTv.startAnimation(getTwinkleAnimation());
                    }
                    CustomMapView.CIRCLE_RADIUS = 30;
                }
                break;
            case 4029:
                // Codes 1 to 5 are logged, and codes 2 to 5 also show a toast; any other value is
                // ignored.
                switch (buffer[0]) {
                    case 1:
                        LogUtils.i("飞机收到数据");
                        break;
                    case 2:
                        LogUtils.i("开始飞行");
                        showToast(getString(R.string.begin_flying));
                        break;
                    case 3:
                        LogUtils.i("飞行中断");
                        showToast(getString(R.string.flight_interruption));
                        break;
                    case 4:
                        LogUtils.i("飞行完成");
                        showToast(getString(R.string.flight_complete));
                        break;
                    case 5:
                        LogUtils.i("不适合飞行");
                        showToast(getString(R.string.unsuitable_flying));
                        break;
                }
                break;
            case 4043:
                String msg = "";
                // Start is edge-triggered on 1. End is edge-triggered on 5 but fires on every 6,
                // 7, 8 or 255. The 0xFF mask is needed because 255 arrives as -1 in a signed byte.
                if (buffer[0] == 1 && lastStuntFlyStart != 1) {
                    isStuntFly = true;
                    // On start, the stunt's popup flag is checked, panoramic is stopped, video
                    // mode is forced and recording starts through the shutter unless already
                    // running. Tracking and gestures are cancelled, and every other function stays
                    // disabled until the end code. The sky and spiral blocks below do the same
                    // with their own flags.
                    if (curStunFly == 0x02) {
                        functionPopupWindow.setFarFly(true);
                        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY
                                || ((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                            if (PanoramicRotateManager.getInstance().isStarted()) {
                                PanoramicRotateManager.getInstance().stop();
                            }
                            isPhoto = false;
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        }
                        isPhoto = false;
                        if (!isRecord) {
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                            // callOnClick runs the shut_btn case, which flips isRecord and calls
                            // record(true).
                            shutBtn.callOnClick();
                        }
                        cancelTrack();
                        cancelGesture();
                        functionPopupWindow.setFollowEnabled(false);
                        functionPopupWindow.setTrackEnabled(false);
                        functionPopupWindow.setFlyLineEnabled(false);
                        functionPopupWindow.setSkyFlyEnabled(false);
                        functionPopupWindow.setSpiralFlyEnabled(false);
                        functionPopupWindow.setSurroundBtnEnabled(false);
                        SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                        msg = getString(R.string.current_far_fly_start);
                        updateFunctionIcon();
                    }

                    if (curStunFly == 0x01) {
                        functionPopupWindow.setSkyFly(true);
                        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY
                                || ((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                            if (PanoramicRotateManager.getInstance().isStarted()) {
                                PanoramicRotateManager.getInstance().stop();
                            }
                            isPhoto = false;
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        }
                        isPhoto = false;
                        if (!isRecord) {
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                            shutBtn.callOnClick();
                        }
                        cancelTrack();
                        cancelGesture();
                        functionPopupWindow.setFollowEnabled(false);
                        functionPopupWindow.setTrackEnabled(false);
                        functionPopupWindow.setFlyLineEnabled(false);
                        functionPopupWindow.setFarFlyEnabled(false);
                        functionPopupWindow.setSpiralFlyEnabled(false);
                        functionPopupWindow.setSurroundBtnEnabled(false);
                        SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                        updateFunctionIcon();
                        msg = getString(R.string.current_sky_fly_start);
                    }
                    if (curStunFly == 0x04) {
                        functionPopupWindow.setSpiralFly(true);
                        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY
                                || ((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                            if (PanoramicRotateManager.getInstance().isStarted()) {
                                PanoramicRotateManager.getInstance().stop();
                            }
                            isPhoto = false;
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        }
                        isPhoto = false;
                        if (!isRecord) {
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                            shutBtn.callOnClick();
                        }
                        cancelTrack();
                        cancelGesture();
                        functionPopupWindow.setFollowEnabled(false);
                        functionPopupWindow.setTrackEnabled(false);
                        functionPopupWindow.setFlyLineEnabled(false);
                        functionPopupWindow.setFarFlyEnabled(false);
                        functionPopupWindow.setSkyFlyEnabled(false);
                        functionPopupWindow.setSurroundBtnEnabled(false);
                        SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                        updateFunctionIcon();
                        msg = getString(R.string.current_Spiral_fly_start);
                    }

                } else if ((buffer[0] == 5 && lastStuntFlyStart != 5) || buffer[0] == 6
                        || buffer[0] == 7 || buffer[0] == 8 || (buffer[0] & 0xFF) == 255) {
                    // On end, a running recording is stopped through the shutter and the functions
                    // disabled at start are re-enabled. If curStunFly matches none of the three
                    // codes, only isStuntFly changes.
                    isStuntFly = false;
                    if (curStunFly == 0x02) {
                        functionPopupWindow.setFarFly(false);
                        isPhoto = false;
                        // isPhoto is already false here, so this click toggles recording off
                        // rather than taking a photo.
                        if (isRecord) {
                            shutBtn.callOnClick();
                        }
                        functionPopupWindow.setFollowEnabled(true);
                        functionPopupWindow.setTrackEnabled(true);
                        functionPopupWindow.setFlyLineEnabled(true);
                        functionPopupWindow.setSkyFlyEnabled(true);
                        functionPopupWindow.setSpiralFlyEnabled(true);
                        functionPopupWindow.setSurroundBtnEnabled(true);
                        SwitchCameraModePopupWindow.isPanoramicEnabled = true;
                        msg = getString(R.string.current_far_fly_complete);
                        updateFunctionIcon();
                    }
                    if (curStunFly == 0x01) {
                        functionPopupWindow.setSkyFly(false);
                        isPhoto = false;
                        if (isRecord) {
                            shutBtn.callOnClick();
                        }
                        functionPopupWindow.setFollowEnabled(true);
                        functionPopupWindow.setTrackEnabled(true);
                        functionPopupWindow.setFlyLineEnabled(true);
                        functionPopupWindow.setFarFlyEnabled(true);
                        functionPopupWindow.setSpiralFlyEnabled(true);
                        functionPopupWindow.setSurroundBtnEnabled(true);
                        SwitchCameraModePopupWindow.isPanoramicEnabled = true;
                        updateFunctionIcon();
                        msg = getString(R.string.current_sky_fly_complete);
                    }
                    if (curStunFly == 0x04) {
                        functionPopupWindow.setSpiralFly(false);
                        isPhoto = false;
                        if (isRecord) {
                            shutBtn.callOnClick();
                        }
                        functionPopupWindow.setFollowEnabled(true);
                        functionPopupWindow.setTrackEnabled(true);
                        functionPopupWindow.setFlyLineEnabled(true);
                        functionPopupWindow.setFarFlyEnabled(true);
                        functionPopupWindow.setSkyFlyEnabled(true);
                        functionPopupWindow.setSurroundBtnEnabled(true);
                        SwitchCameraModePopupWindow.isPanoramicEnabled = true;
                        updateFunctionIcon();
                        msg = getString(R.string.current_Spiral_fly_complete);
                    }
                }

                // Stunt messages use the same 5000 ms alert as the tip text, but without dropping
                // the first two characters.
                if (showTextAlert && !ObjectUtils.isEmpty(msg)) {
                    LogRecordUtils.addLog(msg);
                    planeAlertTv.setVisibility(View.VISIBLE);
                    planeAlertTv.setText(msg);
                    myHandler.removeMessages(NOTIFY_HIDE_TEXT_ALERT);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_TEXT_ALERT, 5000);
                }
                // Stored after handling, so the next packet is compared against this one.
                lastStuntFlyStart = buffer[0];
                break;
            case 5045:
                // Readings of 0 are skipped, and only drops are shown. Piecewise mapping: 4.14 V
                // gives 0.14/0.28*0.1+0.9 = 0.95, which selects icon 4; 3.9 V gives
                // 0.1/0.2*0.3+0.6 = 0.75, which selects icon 3.
                float v = ElectricityUtils.toFloat(buffer[0]);
                if (v != 0 && flyInfoControlV > v) {
                    float percentage;
                    if (v > 4) {
                        percentage = (v - 4) / (4.28f - 4.0f) * 0.1f + 0.9f;
                    } else if (v > 3.8f && v <= 4.0f) {
                        percentage = (v - 3.8f) / (4.0f - 3.8f) * 0.3f + 0.6f;
                    } else if (v > 3.58 && v <= 3.8) {
                        percentage = (v - 3.58f) / (3.8f - 3.58f) * 0.4f + 0.2f;
                    } else if (v > 3.35 && v <= 3.58) {
                        percentage = (v - 3.35f) / (3.58f - 3.35f) * 0.2f;
                    } else {
                        percentage = 0.01f;
                    }
                    // Clamped to 0..1, so readings above 4.28 V count as full.
                    percentage = Math.max(Math.min(percentage, 1f), 0f);
                    // The extra 0.1 V is added after the percentage is computed, so it changes
                    // only the displayed and stored voltage, not the icon.
                    if (MyApplication.isSupportRelay()) {
                        v += 0.1;
                    }
                    remoteControlTv.setText(String.format(Locale.getDefault(), "%.1fV", v));
                    // Below 0.2 no branch matches, so the icon keeps its previous image.
                    if (percentage >= 0.8) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_4);
                    } else if (percentage >= 0.6) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_3);
                    } else if (percentage >= 0.4) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_2);
                    } else if (percentage >= 0.2) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_1);
                    }
                    flyInfoControlV = v;
                }
                break;
            case 5044:
                // Same lower-only rule as 5045, but without the zero check. For example, 12.3 V
                // gives 0.3/0.6*0.2+0.8 = 0.9, which means bar 90 and icon 3; 11.25 V gives
                // 0.15/0.3*0.4+0.1 = 0.3, which means icon 1.
                float batteryV = ElectricityUtils.toFloat(buffer[0]);
                if (flyInfoPlaneV > batteryV) {
                    float percentage;
                    if (batteryV > 12) {
                        percentage = (batteryV - 12) / (12.6f - 12) * 0.2f + 0.8f;
                    } else if (batteryV > 11.4f && batteryV <= 12) {
                        percentage = 0.5f + (batteryV - 11.4f) / (12.6f - 12) * 0.3f;
                    } else if (batteryV > 11.1f && batteryV <= 11.4f) {
                        percentage = (batteryV - 11.1f) / (11.4f - 11.1f) * 0.4f + 0.1f;
                    } else if (batteryV > 10.6f && batteryV <= 11.1f) {
                        percentage = (batteryV - 10.6f) / (11.1f - 10.6f) * 0.1f;
                    } else {
                        percentage = 0.01f;
                    }
                    // The percentage is capped at 1 and never drops below 0.01, so the bar shows
                    // at least 1.
                    percentage = Math.min(percentage, 1f);
                    if (percentage <= 0f) {
                        percentage = 0.01f;
                    }
                    // lowPower is cleared only at 0.25 or above. Lower readings leave both the
                    // icon and lowPower as they were.
                    if (percentage >= 0.75) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_3);
                        lowPower = false;
                    } else if (percentage >= 0.5) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_2);
                        lowPower = false;
                    } else if (percentage >= 0.25) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_1);
                        lowPower = false;
                    }
                    voltageSeekBar.setLowPower(lowPower);
                    voltageSeekBar.setProgress((int) (100 * percentage));
                    planeVoltageTv.setText(String.format("%sV", batteryV));
                    flyInfoPlaneV = batteryV;
                    LogRecordUtils.addLog(String.format("飞机电压：%s 遥控器电压：%s", batteryV, flyInfoControlV));
                }
                break;
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        // The superclass handles the message first, so codes with no case here, such as 5011, 5014
        // and 5018, are left to it.
        super.onHandleMessage(msg);
        switch (msg.what) {
            // 5012 forces photo mode and 180502 forces video mode, then each fires the shutter.
            // myHandler is also passed to DetectorHandThread and TrackThread, so messages can
            // arrive from those threads.
            case 5012:
                isPhoto = true;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                shutBtn.callOnClick();
                break;
            case 180502:
                isPhoto = false;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                shutBtn.callOnClick();
                break;
            case NOTIFY_CLOSE_STATE_THREAD:
                if (sendStateThread != null) {
                    sendStateThread.cancel();
                    sendStateThread = null;
                }
                break;
            case NOTIFY_HIDE_TEXT_ALERT:
                planeAlertTv.setText("");
                planeAlertTv.setVisibility(View.GONE);
                break;
            case NOTIFY_REMOTE_CONTROL_CONNECT:
                remoteControlNotConnect = false;
                flyInfoControlV = 100f;
                break;
            case NOTIFY_SYNC_PTZ_ANGLE:
                syncPTZAngle = true;
                break;
            // Repeats every 5000 ms while isShowGPSLose is true; the 4032 recovery path removes
            // the pending message.
            case NOTIFY_GPS_LOSE:
                if (isShowGPSLose) {
                    showToast(R.string.GPS信号丢失_请小心飞行);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_GPS_LOSE, 5000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onUpdateDistanceInfo(float D, float H, float DS, float VS) {
        super.onUpdateDistanceInfo(D, H, DS, VS);
        // isFlying comes from the superclass. Gimbal angle control is disabled in flight, and the
        // takeoff button shows the landing icon.
        if (isFlying) {
            functionPopupWindow.setPtzAngleEnabled(false);
            toFlyBtn.setImageResource(R.drawable.ic_to_land_off);
        } else {
            toFlyBtn.setImageResource(R.drawable.ic_to_fly_off);
            functionPopupWindow.setPtzAngleEnabled(true);
        }

        // Each value is shown with its prefix through TransformationUtils.showFloat; the units
        // come from the labels set in updateConfigSetting.
        distanceTv.setText(TransformationUtils.showFloat("D %s", D));
        heightTv.setText(TransformationUtils.showFloat("H %s", H));
        horizontalSpeedTv.setText(TransformationUtils.showFloat("DS %s", DS));
        verticalSpeedTv.setText(TransformationUtils.showFloat("VS %s", VS));
    }

    @Override
    protected void onUpdateFlyInfo(FlyInfo flyInfo) {
        super.onUpdateFlyInfo(flyInfo);
        if (sendStateThread != null) {
            sendStateThread.setPitch(flyInfo.getZTP());
        }
        // Skipped for 2 s after a manual PTZ step, so the slider keeps the user's value.
        if (syncPTZAngle) {
            ptzSeekBar.setProgress(flyInfo.getZTP());
        }

        //拍照指令
        if (flyInfo.getPhoto() == 1 && lastPhotoValue != flyInfo.getPhoto()) {
            // Acts on a 0-to-1 change only, and only if not recording, the shutter is enabled and
            // no photo animation is showing. Panoramic mode fires the shutter as it is; any other
            // mode is forced to photo first.
            if (!isRecord && shutBtn.isEnabled() && photoAnimView.getVisibility() == View.GONE) {
                LogUtils.i("--拍照--");
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                    shutBtn.callOnClick();
                } else {
                    isPhoto = true;
                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                    shutBtn.callOnClick();
                }
            }
        }
        // Updated even when the shot was skipped, so a skipped command is not retried on the next
        // packet.
        lastPhotoValue = flyInfo.getPhoto();
        //录像指令
        LogUtils.d("录像指令", flyInfo.getVido(), lastVideoValue, isRecord);
        // Starts or stops recording on a change of the video flag, and only when isRecord says the
        // opposite state.
        if (flyInfo.getVido() == 1 && lastVideoValue != flyInfo.getVido() && !isRecord) {
            LogUtils.i("--开始录像--");
            // Time-lapse keeps its mode, so the shutter toggles time-lapse recording instead of
            // switching to plain video.
            if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                shutBtn.callOnClick();
            } else {
                isPhoto = false;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                shutBtn.callOnClick();
            }
        } else if (flyInfo.getVido() == 0 && lastVideoValue != flyInfo.getVido() && isRecord) {
            LogUtils.i("--停止录像--");
            if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                shutBtn.callOnClick();
            } else {
                isPhoto = false;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                shutBtn.callOnClick();
            }
        }
        lastVideoValue = flyInfo.getVido();

        // Keeps the popup's fly-line checked state equal to isPointFlight on every FlyInfo update.
        if (functionPopupWindow != null)
            functionPopupWindow.setFlyLineState(isPointFlight);
    }
}
