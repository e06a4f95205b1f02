/*
 * Runs the live flight-control screen. It shows telemetry, battery, GPS and alert text, and turns
 * button taps into timed command values on the shared control-sending thread. Incoming link events
 * arrive through data(type, bytes). Its type 3003 branch reads the inherited telemetry beans
 * (lgPlaneHyBean, sjHyInfo9CBean, sjHyInfo9BBean and others), compares them with the last* fields
 * kept here, and reacts to changes such as fly-mode switches, calibration needs, low battery and
 * recording state. Most commands follow one pattern: startSendControl, raise a flag on
 * SendHyControlThread, clear it about one second later on myHandler, then post message 5011 one
 * second after that. Delayed work runs in onHandleMessage, and EventBus messages arrive only
 * between onResume and onPause.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sj.baselibrary.activity.MyMediaActivity;
import com.sj.baselibrary.base.BaseHyControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.hisi.HisiCommandHelper;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;
import com.sj.baselibrary.remote.repository.AltitudeAngelRepository;
import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.thread.SendHyControlThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.FollowUtils;
import com.sj.baselibrary.utils.PanoramicRotateManager;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.utils.TFCardUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.sj.baselibrary.view.CalibrationCompleteDialog;
import com.sj.baselibrary.view.CameraButton;
import com.sj.baselibrary.view.CustomMapView;
import com.sj.baselibrary.view.GyroscopeF7Dialog;
import com.sj.baselibrary.view.ResetCalibrationDialog;
import com.sj.baselibrary.view.SJCalibrationDialog;
import com.sj.baselibrary.view.SJLevelCalibrationDialog;
import com.sj.baselibrary.view.SettingDialogFragment;
import com.sj.baselibrary.view.SlideAnimDialog;
import com.sj.baselibrary.view.SwitchCameraModePopupWindow;
import com.sj.baselibrary.view.TLPSpeedPopupWindow;
import com.sj.baselibrary.view.UnLookDialog;
import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.sj.baselibrary.view.ZoomDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.SJ9EBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.FunctionPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.NoFlyZoneWarningPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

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
 * 控制界面
 *
 */
public class ControlHyActivity extends BaseHyControlActivity {

    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.function_btn)
    CustomButton functionBtn;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    @BindView(R.id.btn_camera_mode)
    CustomButton cameraMode;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    /**
     * Its tag holds a Boolean, false at start. It becomes true only after RECORD_AUDIO is granted
     * and sound capture is switched on. record() passes the tag to recordVideo, and while it is
     * true record's onStart turns SoundPoolUtils playback off until onStop turns it back on.
     */
    @BindView(R.id.audio_btn)
    CustomButton audioBtn;
    @BindView(R.id.ptz_btn)
    CustomButton ptzBtn;
    @BindView(R.id.ptz_layout)
    LinearLayout ptzLayout;
    /**
     * Progress moves in steps of 5 from the ptz up and down buttons, and each step is sent with
     * MyApplication.setPTZData. Data type 4040 overwrites it with the angle byte reported back
     * after MyApplication.getPTZAngle is called.
     */
    @BindView(R.id.ptz_seek_bar)
    VerticalSeekBar ptzSeekBar;
    @BindView(R.id.steering_layout)
    LinearLayout steeringLayout;
    @BindView(R.id.show_angle_btn)
    ImageButton showAngleBtn;
    /**
     * Its tag holds an Integer layout mode, set to 0 by initView. Mode 0 means the video surface
     * fills the screen and the map is the small inset. Mode 1 means the map fills the screen and
     * the video is a 142 by 80 dp inset 13 dp from the bottom-left corner. fly_line_btn and
     * windows_btn both read and write this tag.
     */
    @BindView(R.id.windows_btn)
    ImageButton windowsBtn;
    @BindView(R.id.remote_control_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.remote_control_tv)
    TextView remoteControlTv;
    @BindView(R.id.loction_info)
    TextView locationInfo;
    @BindView(R.id.iv_cross)
    ImageView ivCross;
    @BindView(R.id.iv_well)
    ImageView ivWell;
    @BindView(R.id.iv_plus_sign)
    ImageView ivPlusSign;
    @BindView(R.id.magnetic_iv)
    ImageView magneticIv;
    @BindView(R.id.magnetic_tv)
    TextView magneticTv;
    @BindView(R.id.plane_voltage_iv)
    ImageView planeVoltageIv;
    @BindView(R.id.plane_voltage_tv)
    TextView planeVoltageTv;
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.gps_number_tv)
    TextView gpsNumberTv;
    @BindView(R.id.horizontal_speed_tv)
    TextView horizontalSpeedTv;
    @BindView(R.id.horizontal_speed_unit_tv)
    TextView horizontalSpeedUnitTv;
    @BindView(R.id.vertical_speed_tv)
    TextView verticalSpeedTv;
    @BindView(R.id.vertical_speed_unit_tv)
    TextView verticalSpeedUnitTv;
    @BindView(R.id.distance_tv)
    TextView distanceTv;
    @BindView(R.id.distance_unit_tv)
    TextView distanceUnitTv;
    @BindView(R.id.height_tv)
    TextView heightTv;
    @BindView(R.id.height_unit_tv)
    TextView heightUnitTv;
    /**
     * Shared by three flows: the normal recording clock, the scaled time-lapse clock set by a tick
     * listener in record(), and the panoramic stitching percentage. Whichever flow ran last
     * decides what text it shows.
     */
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    /**
     * Each 3003 packet sets its progress to droneBatPer and switches its low-power look from
     * lowPower.
     */
    @BindView(R.id.voltage_seek_bar)
    VoltageSeekBar voltageSeekBar;
    @BindView(R.id.sd_stream_layout)
    LinearLayout sdStreamLayout;
    /**
     * Stays null until the first 3003 packet with a non-zero drone position. The list is then
     * created before the request goes out, so no-fly-zone data is requested only once per activity
     * instance. Each response bean is appended, and drawAeraZone then redraws the whole list.
     */
    private List<AAMapDataBean> aaMapDataBeanList;
    private FunctionPopupWindow functionPopupWindow;
    private NoFlyZoneWarningPopupWindow noFlyZoneWarningPopupWindow;
    private SwitchCameraModePopupWindow switchCameraModePopupWindow;
    private TLPSpeedPopupWindow tlpSpeedPopupWindow;
    private SJCalibrationDialog calibrationDialog;
    private SJLevelCalibrationDialog levelCalibrationDialog;
    private ResetCalibrationDialog resetCalibrationDialog;
    private GyroscopeF7Dialog gyroscopeF7Dialog;
    /**
     * String resource id of the alert chosen for the current 3003 packet. Later checks in data()
     * overwrite earlier ones, so the last rule that matches wins. When nothing matches, it keeps
     * the previous packet's value.
     */
    private int currentMsg;
    /**
     * Resource id from the previous packet. Text display, logging and voice prompts happen only
     * when currentMsg differs from it, so a steady condition is announced once rather than on
     * every packet.
     */
    private int lastMsg;
    /**
     * Satellite count copied from lgPlaneHyBean.GpsNum. It is shown in gpsNumberTv and written
     * into the throttled location log line.
     */
    private int gpsStatus;
    /**
     * lastFarFly, lastSkyFly and lastSpiralFly hold the previous packet's FarFlySta, SkyFlySta and
     * SpiralSta. data() acts only on transitions: 0 to 1 is a start, 1 to 0 an end, and 1 to 2 a
     * cancel. All three start at 0, so a value of 1 in the first packet counts as a start.
     */
    private int lastFarFly;
    private int lastSkyFly;
    private int lastSpiralFly;
    /**
     * lastPhoto and lastVideo hold the previous Photo and VideoOn values from lgPlaneHyBean. The
     * screen reacts only when the drone changes one of these flags, not while it holds one.
     */
    private int lastPhoto;
    private int lastVideo;
    /**
     * Previous ZoomInOut value. A zoom step happens only when the value leaves 0, so holding 1 or
     * 2 across many packets zooms by a single 0.5 step.
     */
    private int lastZoomInOut;
    /**
     * Loaded from settings by updateConfigSetting. When false, the alert text view is hidden and
     * message changes are neither shown nor logged. Voice prompts depend only on playAudio.
     */
    private boolean showTextAlert = false;

    /**
     * GPS 信号丢失
     */
    private boolean isShowGPSLose = false;
    /**
     * 上一次陀螺仪校准
     */
    private int lastInsCalib = -1;
    /**
     * 上一次指南针Z轴校准
     */
    private int lastMagZCalib = -1;
    /**
     * 上一次的飞行状态
     */
    private int lastFlyMode = -1;
    /**
     * 上一次GPS状态
     */
    private int lastModeGps = -1;
    /**
     * 上一次降落状态
     */
    private int lastAutoLand = -1;
    /**
     * 上一次模式
     */
    private int lastIndoorMode = -1;
    /**
     * 无人机电池剩余电量
     */
    private int droneBatPer = 100;
    /**
     * 遥控器电池剩余电量
     */
    private int lastRemotePer = 101;
    /**
     * 上次低电量
     */
    private int lastLowBat;
    /**
     * Previous RtlSetp value. Moving into step 0x03 from any other step stamps the start of the 20
     * s window that must pass before the altitude-reduction hint may appear.
     */
    private int lastRtlSetp; // 上次返航步骤

    /**
     * 是否播放语音
     */
    private boolean playAudio = true;
    /**
     * 上次记录9C信息时间
     */
    private long lastSave9CInfoTime;
    /**
     * 保存日志时间为1s
     */
    private static final long SAVE_LOG_TIME = 1000L;
    /**
     * 保存电量信息的时间
     */
    private long lastSavePowerInfoTime;
    /**
     * 保存GPS信息的时间
     */
    private long lastSaveGPSInfoTime;
    /**
     * isSurround, isFollow and isPointFlight are recomputed from FlyMode 3, 2 and 4 on every 3003
     * packet. Several branches clear isFollow earlier in the same packet. isSurround picks between
     * cancel and start for the surround button and drives the distance-based cancel. isPointFlight
     * blocks new waypoint dialogs.
     */
    private boolean isSurround = false;
    private boolean isFollow = false;
    private boolean isPointFlight = false;
    /**
     * 是否低电量
     */
    private boolean lowPower = false;
    /**
     * 是否显示默认信息
     */
    private boolean showDefaultMessage = true;
    /**
     * 延时摄影拍摄速率
     */
    private int timeLapsePhotographySpeed = 10;
    /**
     * 接收数据次数,超过10次后不再视为刚开始接收
     */
    private int videoCount = 0;
    /**
     * 是否刚开始接收数据
     */
    private boolean isFirst = true;
    /**
     * 是否隐藏校准窗口
     */
    private boolean isLevelDismiss = false;
    /**
     * 降低高度提示的计时起点
     */
    private long lastShowReduceToastTime;
    /**
     * 降低高度提示的当前时间
     */
    private long currShowReduceToastTime;
    /**
     * Becomes true once return step 3 has lasted at least 20 s without a break. It is reset to
     * false as soon as RtlSetp leaves step 3.
     */
    private boolean isShowReduceToast = false;
    /**
     * Rate limit for showReduceToast. It is set when a hint toast is shown and cleared by a
     * delayed runnable 1 or 2 s later. data() may request the hint on every packet, but at most
     * one toast appears per window.
     */
    private boolean isReduceToastShow = false;
    /**
     * 拍照序号
     */
    private int photoSeq = 1;
    /**
     * 语音是否可以播放(3s间隔)
     */
    private boolean isAudioDelayedPlay = true;


    private static final int NOTIFY_REMOTE_CONTROL_CONNECT = 5032;
    /**
     * onHandleMessage handles this code by clearing planeAlertTv and hiding it.
     */
    private static final int NOTIFY_HIDE_TEXT_ALERT = 5031;
    /**
     * Posted 5 s after a new alert text is shown. Handling it sets showDefaultMessage, so later
     * packets may fall back to the GPS or attitude mode text. Any pending copy is removed before
     * posting, so each new alert restarts the 5 s wait.
     */
    private static final int NOTIFY_SHOW_DEFAULT_MESSAGE = 5034;
    /**
     * gps丢失
     */
    private static final int NOTIFY_GPS_LOSE = 6039;
    /**
     * 提示手动降低飞行器高度
     */
    private Toast mReduceToast;
    /**
     * 6035 远距离
     */
    private static final int MESSAGE_FAR_FLY = 6035;
    /**
     * 6036 空中摇拍
     */
    private static final int MESSAGE_SKY_FLY = 6036;
    /**
     * 6037 螺旋飞行
     */
    private static final int MESSAGE_SPIRAL_FLY = 6037;
    /**
     * 6038 校准窗口消失
     */
    private static final int MESSAGE_LEVEL_DISMISS = 6038;
    /**
     * 6040 语音延时
     */
    private static final int MESSAGE_AUDIO_DELAYED = 6040;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup runs first, because glFrameView is not declared in this class and is used on
        // the next lines.
        super.onCreate(savedInstanceState);
        glFrameView.setBackgroundResource(R.drawable.bg_control);
        glFrameView.getBackground().setAlpha(255);
        setContentView(R.layout.activity_control_f);
        // Binding must come after setContentView, because the @BindView ids belong to
        // activity_control_f. It must also come before initView and updateConfigSetting, which use
        // the bound fields.
        ButterKnife.bind(this);
        // The popup is built before initListener, which attaches the popup's click and dismiss
        // listeners.
        functionPopupWindow = new FunctionPopupWindow(getContext());
        TFCardUtils.startRepeatTfStatus();
        initView();
        initListener();
        // Applies the saved text-alert, voice and unit settings to the freshly bound labels and
        // the map.
        updateConfigSetting();
        SendSettingParamsUtils.getInstance().requestSet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onReceiveData(byte[] data) {
        super.onReceiveData(data);
        // Byte 4 selects the reply kind and byte 5 holds the camera's result code, so the frame
        // must be at least six bytes long. Results 0x04 and 0x0D are stored as 0x03, and 0x09 and
        // 0x0E as 0x01. Any other result leaves the stored setting unchanged.
        switch (data[4]) {
            case (byte) 0x1e:
                byte result1e = data[5];//设置摄像头分辨率
                LogUtils.d("设置录像分辨率成功", (int) result1e);
                // For 0x1e an event of type 104 is posted in every case. Its data is set only for
                // the four recognised codes, so for any other code subscribers get the event with
                // data as the constructor left it.
                EventMessage sendEvent = new EventMessage(104);
                if (result1e == 0x04 || result1e == 0x0D) {
                    sendEvent.data = 0X03;
                    SettingSPUtils.getInstance().setTFResolution(0x03);
                } else if (result1e == 0x09 || result1e == 0x0E) {
                    sendEvent.data = 0X01;
                    SettingSPUtils.getInstance().setTFResolution(0x01);

                }
                EventBus.getDefault().post(sendEvent);
                break;
            case (byte) 0x1f:
                // The query reply updates the stored value with the same mapping as the set reply
                // but posts no event.
                byte result1f = data[5];//获取摄像头分辨率
                LogUtils.d("获取录像分辨率成功:" + result1f);
                if (result1f == 0x04 || result1f == 0x0D) {
                    SettingSPUtils.getInstance().setTFResolution(0x03);
                } else if (result1f == 0x09 || result1f == 0x0E) {
                    SettingSPUtils.getInstance().setTFResolution(0x01);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the inherited views that ButterKnife does not bind here and sets the starting tags:
     * sound capture off (false) and layout mode 0 (video large). It must run after
     * ButterKnife.bind, since audioBtn and windowsBtn are bound fields.
     */
    private void initView() {
        handCountDownTv = findViewById(R.id.hand_count_down_tv);
        angleView = findViewById(R.id.angle_view);
        photoAnimView = findViewById(R.id.photo_anim_view);
        photoReceiveTv = findViewById(R.id.photo_receive_tv);
        streamTv = findViewById(R.id.stream_tv);
        toFlyBtn = findViewById(R.id.to_fly_btn);
        sdStreamTv = findViewById(R.id.sd_stream_tv);
        shutBtn = findViewById(R.id.shut_btn);
        audioBtn.setTag(false);
        windowsBtn.setTag(0);
        planeAlertTv.setVisibility(View.VISIBLE);
        magneticIv.setVisibility(View.VISIBLE);
        magneticTv.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the map's waypoint button into onClick and routes every FunctionPopupWindow button to
     * the feature handlers below. When the popup closes, updateFunctionIcon sets functionBtn to
     * match whichever feature is active.
     */
    private void initListener() {
        myMapView.setOnSendPointClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the map's send-point view into the same onClick switch ButterKnife
                // uses. There the send_point_btn case applies the connection, battery and
                // point-flight checks before opening the waypoint dialog.
                ControlHyActivity.this.onClick(v);
            }
        });
        functionPopupWindow.setOnFunctionClickListener(new FunctionPopupWindow.OnFunctionClickListener() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    case R.id.btn_live:
                        showSelectedLive("YOUR_LIVE_APP_ID", "YOUR_LIVE_SECRET_KEY");
                        break;
                    case R.id.far_fly_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // FarFlySta 1 means the drone reports far flight as running, so this tap
                        // cancels it. FarFly is raised and MESSAGE_FAR_FLY clears it after 1 s. A
                        // CancelValue of 1 is held for 1 s, then cleared, and message 5011 follows
                        // 1 s later. When far flight is not running, a slide-to-confirm dialog
                        // starts it instead.
                        if (sjHyInfo9CBean.FarFlySta == 1) {
                            if (sendControlThread != null) {
                                ((SendHyControlThread) sendControlThread).setFarFly(1);
                            }
                            functionPopupWindow.setFarFly(false);
                            myHandler.sendEmptyMessageDelayed(MESSAGE_FAR_FLY, 1000);
                            // startSendControl runs before the cast on the next line, which uses
                            // sendControlThread without a null check.
                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                                }
                            }, 1000);
                        } else {//远距离飞行
                            // A new far flight is refused while lowPower is set. data() sets
                            // lowPower whenever lgPlaneHyBean.LowBat is non-zero.
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            SlideAnimDialog pop = new SlideAnimDialog(ControlHyActivity.this, SlideAnimDialog.AnimType.FLY_FAR);
                            pop.setTitle(R.string.text_far_fly);
                            pop.setMessage(R.string.text_far_fly_hint);
                            pop.setSlideText(getString(R.string.point_slide));
                            startSendControl();
                            pop.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    // FarFly stays at 1 until MESSAGE_FAR_FLY resets it about 1 s
                                    // later. The popup's active state is not set here. It is set
                                    // in data() when a later packet reports FarFlySta changing
                                    // from 0 to 1.
                                    if (sendControlThread != null) {
                                        ((SendHyControlThread) sendControlThread).setFarFly(1);
                                    }
                                    myHandler.sendEmptyMessageDelayed(MESSAGE_FAR_FLY, 1000);
                                    functionPopupWindow.dismiss();
                                    pop.dismiss();
                                }
                            });
                            pop.show();
                        }
                        break;
                    // Sky flight uses the same cancel-or-confirm shape as far flight, with
                    // SkyFlySta, setSkyFly and MESSAGE_SKY_FLY in place of their far-flight
                    // versions.
                    case R.id.sky_fly_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        if (sjHyInfo9CBean.SkyFlySta == 1) {
                            if (sendControlThread != null) {
                                ((SendHyControlThread) sendControlThread).setSkyFly(1);
                            }
                            functionPopupWindow.setSkyFly(false);
                            myHandler.sendEmptyMessageDelayed(MESSAGE_SKY_FLY, 1000);
                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                                }
                            }, 1000);
                        } else {//空中摇拍
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            SlideAnimDialog pop = new SlideAnimDialog(ControlHyActivity.this, SlideAnimDialog.AnimType.FLY_SKY);
                            pop.setTitle(R.string.text_sky_fly);
                            pop.setMessage(R.string.text_sky_fly_hint);
                            pop.setSlideText(getString(R.string.point_slide));
                            startSendControl();
                            pop.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    if (sendControlThread != null) {
                                        ((SendHyControlThread) sendControlThread).setSkyFly(1);
                                    }
                                    myHandler.sendEmptyMessageDelayed(MESSAGE_SKY_FLY, 1000);
                                    functionPopupWindow.dismiss();
                                    pop.dismiss();
                                }
                            });
                            pop.show();
                        }
                        break;
                    case R.id.spiral_fly_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        if (sjHyInfo9CBean.SpiralSta == 1) {
                            if (sendControlThread != null) {
                                ((SendHyControlThread) sendControlThread).setSpiralFly(1);
                            }
                            functionPopupWindow.setSpiralFly(false);
                            myHandler.sendEmptyMessageDelayed(MESSAGE_SPIRAL_FLY, 1000);
                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                                }
                            }, 1000);
                        } else {// 螺旋飞行
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            SlideAnimDialog pop = new SlideAnimDialog(ControlHyActivity.this, SlideAnimDialog.AnimType.FLY_SPIRAL);
                            pop.setTitle(R.string.text_spiral_fly);
                            pop.setMessage(R.string.text_spiral_fly_hint);
                            pop.setSlideText(getString(R.string.point_slide));
                            startSendControl();
                            pop.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    // Spiral start first sends the circle-parameters frame built
                                    // by sendAround over UDP, then raises SpiralFly through the
                                    // control thread. Far and sky flight skip the sendAround step.
                                    sendAround();
                                    if (sendControlThread != null) {
                                        ((SendHyControlThread) sendControlThread).setSpiralFly(1);
                                    }
                                    myHandler.sendEmptyMessageDelayed(MESSAGE_SPIRAL_FLY, 1000);
                                    functionPopupWindow.dismiss();
                                    pop.dismiss();
                                }
                            });
                            pop.show();
                        }
                        break;
                    case R.id.surround_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // No status byte is read here. isSurround, taken from FlyMode 3 in the
                        // last 3003 packet, decides between a CancelValue pulse and the
                        // confirmation dialog.
                        if (isSurround) {
                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                                }
                            }, 1000);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            SurroundDialog dialog = new SurroundDialog(getContext());
                            dialog.show();
                            // After the slide, the circle frame is sent first. AroundValue is then
                            // held at 1 for 1 s before returning to 0, followed 1 s later by
                            // message 5011.
                            dialog.setOnUnLockListener(() -> {
                                dialog.dismiss();
                                sendAround();
                                startSendControl();
                                ((SendHyControlThread) sendControlThread).setAroundValue(1);
                                myHandler.postDelayed(() -> {
                                    if (sendControlThread != null) {
                                        ((SendHyControlThread) sendControlThread).setAroundValue(0);
                                        myHandler.sendEmptyMessageDelayed(5011, 1000);
                                    }
                                }, 1000);
                            });
                        }
                        break;
                    case R.id.filter_btn:
                        showFilterDialog();
                        break;
                    case R.id.music_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Swaps the main content for editModeView, which is added to mLayout, and
                        // hides and pauses the map while that view is shown.
                        contentView.setVisibility(View.GONE);
                        editModeView.setVisibility(View.VISIBLE);
                        mLayout.addView(editModeView);
                        myMapView.setVisibility(View.GONE);
                        myMapView.onPause();
                        break;
                    case R.id.vr_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // FunctionHelper reports the resulting VR state through these callbacks,
                        // which keep the popup's VR indicator matched to it.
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
                    case R.id.oa_btn:
                        // Only switching on asks for slide confirmation. Both directions send the
                        // same SportMode value of 1, returned to 0 after 1 s, and neither posts
                        // the 5011 follow-up used by other commands.
                        if (!functionPopupWindow.isObstacleAvoidance()) {//打开避障功能
                            UnLookDialog unLookDialog = new UnLookDialog(ControlHyActivity.this.getContext());
                            unLookDialog.setTitle(R.string.tips);
                            unLookDialog.setMessage(R.string.避障_温馨提示);
                            unLookDialog.setSlideText(R.string.向右滑动确认);
                            startSendControl();
                            unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    unLookDialog.dismiss();
                                    ((SendHyControlThread) sendControlThread).setSportMode(1);
                                    myHandler.postDelayed(() -> ((SendHyControlThread) sendControlThread).setSportMode(0), 1000);
                                }
                            });
                            unLookDialog.show();
                        } else {//关闭避障功能
                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setSportMode(1);
                            myHandler.postDelayed(() -> ((SendHyControlThread) sendControlThread).setSportMode(0), 1000);
                        }
                        break;
                    case R.id.fly_line_btn:
                        // When the map is not already the large view (tag 1), the map-large layout
                        // is applied first. The map goes full screen and the video shrinks to a
                        // 142 by 80 dp inset 13 dp from the bottom-left corner, matching
                        // windows_btn mode 1.
                        if ((Integer) windowsBtn.getTag() != 1) {
                            FrameLayout.LayoutParams mapParams = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                            mapParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            mapParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            mapParams.leftMargin = 0;
                            mapParams.bottomMargin = 0;
                            myMapView.setLayoutParams(mapParams);
                            FrameLayout.LayoutParams mGLParams = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                            mGLParams.gravity = Gravity.BOTTOM;
                            mGLParams.width = ViewUtils.dp2px(getContext(), 142);
                            mGLParams.height = ViewUtils.dp2px(getContext(), 80);
                            mGLParams.leftMargin = ViewUtils.dp2px(getContext(), 13);
                            mGLParams.bottomMargin = ViewUtils.dp2px(getContext(), 13);
                            glFrameView.setLayoutParams(mGLParams);
                            myMapView.setFullScreen(true);
                            // Each bringToFront moves that child to the end of mLayout's drawing
                            // order. After child 3 moves, four calls on index 0 lift the four
                            // lowest remaining children above the rest, in their existing order.
                            // The final stacking therefore depends on the child order the layout
                            // starts with.
                            mLayout.getChildAt(3).bringToFront(); //挪动
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            ViewUtils.gone(sdStreamLayout);
                            windowsBtn.setTag(1);
                            showAngleBtn.setVisibility(View.VISIBLE);
                            // If the attitude view had replaced one surface, it is closed so that
                            // both the map and the video show again.
                            if (ViewUtils.isVisible(angleView)) {
                                angleView.setVisibility(View.GONE);
                                myMapView.setVisibility(View.VISIBLE);
                                glFrameView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Fly-line mode hides the flight and camera buttons. windows_btn is what
                        // shows them again.
                        myMapView.setFlyLineMode(true);
                        myMapView.moveMyLocation();
                        ViewUtils.gone(toFlyBtn, goHomeBtn, functionBtn, cameraMode, shutBtn, albumBtn, audioBtn);
                        break;
                    case R.id.ptz_angle_btn:
                        // With the HACK_FLY protocol the gimbal is moved by the steering up and
                        // down buttons, so only their panel is toggled. Otherwise the slider panel
                        // opens, and MyApplication.getPTZAngle asks for the current angle, which
                        // comes back as data type 4040.
                        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                            if (ViewUtils.isVisible(steeringLayout)) {
                                steeringLayout.setVisibility(View.GONE);
                            } else {
                                steeringLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (ViewUtils.isVisible(ptzLayout)) {
                                functionPopupWindow.setPtzAngleState(false);
                                ptzLayout.setVisibility(View.GONE);
                            } else {
                                functionPopupWindow.setPtzAngleState(true);
                                ptzLayout.setVisibility(View.VISIBLE);
                                MyApplication.getPTZAngle();
                            }
                        }
                        break;
                    case R.id.gesture_photo_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // A running panorama is stopped and the shutter switched to photo before
                        // gesture capture is offered.
                        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                            if (PanoramicRotateManager.getInstance().isStarted()) {
                                PanoramicRotateManager.getInstance().stop();
                            }
                            isPhoto = true;
                            cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                        }
                        // detectorHandThread is shared by both gesture buttons. When none runs,
                        // the slide dialog starts one with detector type 1 for photos. When one
                        // runs, this tap cancels it, even if the video button started it, and
                        // clears only the photo indicator.
                        if (detectorHandThread == null) {
                            UnLookDialog unLookDialog = new UnLookDialog(getContext());
                            unLookDialog.setTitle(R.string.tips);
                            unLookDialog.setMessage(R.string.hand_tip);
                            unLookDialog.setSlideText(R.string.detector_hand_dialog_message);
                            unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    unLookDialog.dismiss();
                                    isPhoto = true;
                                    cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                                    detectorHandThread = new DetectorHandThread(myHandler);
                                    detectorHandThread.setDetectorType(1);
                                    detectorHandThread.start();
                                    functionPopupWindow.setGesturePhotoState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture);
                                }
                            });
                            unLookDialog.show();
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
                        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                            if (PanoramicRotateManager.getInstance().isStarted()) {
                                PanoramicRotateManager.getInstance().stop();
                            }
                            isPhoto = false;
                            cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        }
                        // Same flow as gesture photo, but the shutter switches to video and the
                        // detector starts with type 0.
                        if (detectorHandThread == null) {
                            UnLookDialog unLookDialog = new UnLookDialog(getContext());
                            unLookDialog.setTitle(R.string.tips);
                            unLookDialog.setMessage(R.string.hand_tip);
                            unLookDialog.setSlideText(R.string.detector_hand_dialog_message);
                            unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    unLookDialog.dismiss();
                                    isPhoto = false;
                                    cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                                    detectorHandThread = new DetectorHandThread(myHandler);
                                    detectorHandThread.setDetectorType(0);
                                    detectorHandThread.start();
                                    functionPopupWindow.setGestureVideoState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
                                }
                            });
                            unLookDialog.show();
                        } else {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGestureVideoState(false);
                        }
                        break;
                    case R.id.track_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Starting image tracking cancels any gesture detector, disables features
                        // that also drive the aircraft or camera, switches panoramic or time-lapse
                        // mode back to photo, and turns off the panoramic option. Stopping
                        // reverses the enables, sets rotate back to 64, and posts 5014 after 200
                        // ms and 5011 after 1 s.
                        if (trackThread == null) {
                            SlideAnimDialog pop = new SlideAnimDialog(getContext(), SlideAnimDialog.AnimType.FOLLOW_IMAGE);
                            pop.setTitle(R.string.tips);
                            pop.setMessage(R.string.track_dialog_message);
                            pop.setSlideText(R.string.track_dialog_slide);
                            pop.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    pop.dismiss();
                                    trackThread = new TrackThread(myHandler);
                                    trackThread.start();
                                    functionPopupWindow.setTrackState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_track);
                                    followView.setTouch(true);
                                    startSendControl();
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
                                    functionPopupWindow.setSurroundBtnEnabled(false);
                                    functionPopupWindow.setFarFlyEnabled(false);
                                    functionPopupWindow.setSkyFlyEnabled(false);
                                    functionPopupWindow.setSpiralFlyEnabled(false);
                                    functionPopupWindow.setFlyLineEnabled(false);
                                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC || ((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                                        if (PanoramicRotateManager.getInstance().isStarted()) {
                                            PanoramicRotateManager.getInstance().stop();
                                        }
                                        isPhoto = true;
                                        cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                                    }
                                    SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                                }
                            });
                            pop.show();
                        } else {
                            trackThread.cancel();
                            trackThread = null;
                            // TrackThread.isImageFollow is static, so it is cleared explicitly
                            // along with cancelling and dropping the thread.
                            TrackThread.isImageFollow = false;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            myHandler.sendEmptyMessageDelayed(5014, 200);
                            myHandler.sendEmptyMessageDelayed(5011, 1000);


                            functionPopupWindow.setGesturePhotoEnabled(true);
                            functionPopupWindow.setGestureVideoEnabled(true);
                            functionPopupWindow.setFollowEnabled(true);
                            functionPopupWindow.setSurroundBtnEnabled(true);
                            functionPopupWindow.setFarFlyEnabled(true);
                            functionPopupWindow.setSkyFlyEnabled(true);
                            functionPopupWindow.setSpiralFlyEnabled(true);
                            functionPopupWindow.setFlyLineEnabled(true);
                            SwitchCameraModePopupWindow.isPanoramicEnabled = true;
                        }
                        break;
                    case R.id.follow_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Follow counts as on when sendFollowThread.isFollow() is true, and a tap
                        // then sends a CancelValue pulse. Turning it on checks three things in
                        // order: enough battery, a phone position no more than 50 from the drone
                        // by LocationUtils.getDistance, and phone accuracy no worse than 10.
                        if (sendFollowThread.isFollow()) {
                            sendFollowThread.setFollow(false);
                            functionPopupWindow.setFollowState(false);
                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                                }
                            }, 1000);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            // When the phone position is still unknown, the distance check is
                            // skipped and only the accuracy check applies. For example, accuracy
                            // 12 is refused and accuracy 8 passes.
                            if (sendFollowThread.getMyLocation() != null && LocationUtils.getDistance(sendFollowThread.getMyLocation().getLongitude(), sendFollowThread.getMyLocation().getLatitude(), nowPlaneLon, nowPlaneLat) > 50) {
                                showToast(R.string.gps_follow_far_away);
                                return;
                            }
                            if (sendFollowThread.getAccuracy() > 10) {
                                showToast(R.string.weak_satellite_signal);
                                return;
                            }
                            SlideAnimDialog followDialog = new SlideAnimDialog(getContext(), SlideAnimDialog.AnimType.FOLLOW_GPS);
                            followDialog.setTitle(R.string.tips);
                            followDialog.setMessage(R.string.follow_dialog_message);
                            followDialog.setSlideText(R.string.follow_dialog_slide);
                            followDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    followDialog.dismiss();
                                    // The phone-side follow thread is switched on before
                                    // FollowValue is held at 1 for 1 s. That value then returns to
                                    // 0, followed 1 s later by message 5011.
                                    sendFollowThread.setFollow(true);
                                    functionPopupWindow.setFollowState(true);
                                    startSendControl();
                                    ((SendHyControlThread) sendControlThread).setFollowValue(1);
                                    myHandler.postDelayed(() -> {
                                        if (sendControlThread != null) {
                                            ((SendHyControlThread) sendControlThread).setFollowValue(0);
                                            myHandler.sendEmptyMessageDelayed(5011, 1000);
                                        }
                                    }, 1000);
                                }
                            });
                            followDialog.show();
                        }
                        break;
                }
            }


        });
        // Changes made while the popup was open reach functionBtn only when the popup closes and
        // the icon is recomputed.
        functionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.i("----onDismiss---");
                updateFunctionIcon();
            }
        });

    }

    /**
     * Keeps the popup's live indicator matched to the base class's live-stream state after the
     * base handling runs.
     */
    @Override
    protected void liveState(boolean isLive) {
        super.liveState(isLive);
        functionPopupWindow.setLiveState(isLive);
    }

    /**
     * Runs on the main thread while registered. Types 600 to 602 show or hide the three overlay
     * guides according to MoreFragment's static flags. Type 501 carries a Boolean for entering
     * (true) or leaving (false) a no-fly zone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage messageEvent) {
        if (messageEvent.type == 600) {
            //十字开启
            ivCross.setVisibility(MoreFragment.isCross ? View.VISIBLE : View.GONE);
        }
        if (messageEvent.type == 601) {
            ivWell.setVisibility(MoreFragment.isWell ? View.VISIBLE : View.GONE);
        }
        if (messageEvent.type == 602) {
            ivPlusSign.setVisibility(MoreFragment.isPlusSign ? View.VISIBLE : View.GONE);
        }
        if (messageEvent.type == 501) {
            if ((boolean) messageEvent.data) {
                // The warning popup is created the first time it is needed and kept while inside
                // the zone. setHighWarning and the warning sound run on every true event, even
                // when the popup is already visible.
                if (noFlyZoneWarningPopupWindow == null) {
                    noFlyZoneWarningPopupWindow = new NoFlyZoneWarningPopupWindow(this);
                }
                if (!noFlyZoneWarningPopupWindow.isShowing()) {
                    noFlyZoneWarningPopupWindow.show(contentView);
                }
                noFlyZoneWarningPopupWindow.setHighWarning(isFlying);
                SoundPoolUtils.play(R.raw.hint_no_fly_zone);
                // ForbidTakeOff uses the same pulse on entry and exit. On entry it is sent only
                // while ForbidTakeOffSta is 0, and on exit only while it is 1, so no pulse goes
                // out when the reported state already matches the zone.
                if (lgPlaneHyBean.ForbidTakeOffSta == 0) {
                    startSendControl();
                    ((SendHyControlThread) sendControlThread).setForbidTakeOff(1);
                    myHandler.postDelayed(() -> {
                        if (sendControlThread != null) {
                            ((SendHyControlThread) sendControlThread).setForbidTakeOff(0);
                            myHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                    }, 1000);
                }
            } else {
                if (noFlyZoneWarningPopupWindow != null) {
                    noFlyZoneWarningPopupWindow.dismiss();
                    // Nulling the field makes the next zone entry build a fresh popup.
                    noFlyZoneWarningPopupWindow = null;
                }
                if (lgPlaneHyBean.ForbidTakeOffSta == 1) {
                    startSendControl();
                    ((SendHyControlThread) sendControlThread).setForbidTakeOff(1);
                    myHandler.postDelayed(() -> {
                        if (sendControlThread != null) {
                            ((SendHyControlThread) sendControlThread).setForbidTakeOff(0);
                            myHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.isChinese();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with the unregister in onPause. EventBus throws if the same
        // subscriber registers twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void callBackClick(View v) {
        super.callBackClick(v);
        // The base handler runs first. This class adds only update_btn, which opens the
        // no-fly-zone download screen when AppUtils.isChinese() returns true and does nothing
        // otherwise.
        switch (v.getId()) {
            case R.id.update_btn:
                if (AppUtils.isChinese()) {
                    startActivity(DownloadNoFlyZoneDataActivity.class);
                } else {
                    return;
                }
                break;
        }
    }


    /**
     * Converts the raw coordinates of each feature in each collected bean into LngLat values on
     * its GeometryBean, then hands the bean to the map. Coordinates are turned back into text with
     * toString and parsed by Gson as nested lists of doubles, longitude first. Point takes one
     * pair, Polygon a list of rings, LineString a list of pairs. The full list is walked on every
     * call, so beans from earlier responses are parsed and passed to the map again.
     */
    protected void drawAeraZone() {
        Gson gson = new Gson();
        for (int i = 0; i < aaMapDataBeanList.size(); i++) {
            //大总集合
            AAMapDataBean aaMapDataBean = aaMapDataBeanList.get(i);
            //空白判断
            if (aaMapDataBean.getFeatures() == null || ObjectUtils.isEmpty(aaMapDataBean.getFeatures())) {
                // Beans with a null or empty feature list are skipped and never reach
                // setNoFlyZoneNewData.
                continue;
            }
            for (FeaturesBean featuresBean : aaMapDataBean.getFeatures()) {
                GeometryBean geometry = featuresBean.getGeometry();
                if (geometry == null) continue;
                if ("Point".equals(geometry.getType())) {//Point
                    Type type = new TypeToken<List<Double>>() {
                    }.getType();

                    // A Point needs at least two numbers. A shorter array or a parse failure
                    // throws here, because only the Polygon branch catches exceptions.
                    List<Double> values = gson.fromJson(geometry.getCoordinates().toString(), type);

                    double lng = values.get(0);//经度
                    double lat = values.get(1);//纬度
                    geometry.setSingle(new LngLat(lng, lat));
                } else if ("Polygon".equals(geometry.getType())) {
                    // A malformed polygon is logged by feature id and left without its converted
                    // rings. The loop then moves on to the next feature of the same bean.
                    try {
                        Type type = new TypeToken<List<List<List<Double>>>>() {
                        }.getType();
                        List<List<List<Double>>> values = gson.fromJson(geometry.getCoordinates().toString(), type);
                        List<List<LngLat>> multiple = new ArrayList<>();
                        for (List<List<Double>> list1 : values) {
                            List<LngLat> multiple1 = new ArrayList<>();
                            for (List<Double> list2 : list1) {
                                double lng = list2.get(0);//经度
                                double lat = list2.get(1);//纬度
                                multiple1.add(new LngLat(lng, lat));
                            }
                            multiple.add(multiple1);
                        }
                        geometry.setMMultiple(multiple);
                    } catch (Exception e) {
                        LogUtils.i("Polygon 结构不正常不解析", featuresBean.getId());
                    }
                } else if ("LineString".equals(geometry.getType())) {
                    Type type = new TypeToken<List<List<Double>>>() {
                    }.getType();
                    List<List<Double>> values = gson.fromJson(geometry.getCoordinates().toString(), type);
                    // Only the length of the first position is checked. For example, [[1.0, 2.0],
                    // [1.5, 2.5]] is converted, but a first position holding three numbers makes
                    // the whole line be skipped and logged.
                    if (values.get(0).size() == 2) {
                        List<LngLat> multiple = new ArrayList<>();
                        for (List<Double> list2 : values) {
                            double lng = list2.get(0);//经度
                            double lat = list2.get(1);//纬度
                            multiple.add(new LngLat(lng, lat));
                        }
                        geometry.setMultiple(multiple);
                    } else {
                        LogUtils.i("LineString 结构不正常不解析", featuresBean.getId());
                    }
                } else {
                    LogUtils.i("不解析");
                }
            }
            // Runs once per bean after all its features are visited, including beans whose
            // polygons or lines were skipped.
            myMapView.setNoFlyZoneNewData(aaMapDataBean);
        }
    }

    @Override
    protected void onPause() {
        // An active recording is stopped before the activity pauses. record(false) goes through
        // the same onStop listener used when the user stops recording, so VideoValue returns to 0
        // and the buttons are enabled again.
        if (isRecord) {
            // 返回根据状态判断是否关闭录像
            record(false);
        }
        super.onPause();
        // Matches the registration made in onResume, so messages are not delivered while the
        // screen is paused.
        EventBus.getDefault().unregister(this);
    }



    /**
     * Builds one 16-byte circle frame: three fixed header bytes, the LGCycleBean payload from
     * LGDataUtils.convertCycle copied in from index 3, and a checksum in byte 15. The centre is
     * sent as 0.0 and 0.0 and the speed as 100. Altitude and radius are SurroundDialog's static
     * values times 10, cast to short, so 30 becomes 300. The frame goes over UDP, while waypoints
     * use TCP.
     */
    private void sendAround() {
        byte[] sendData = new byte[16];
        sendData[0] = 0x68;
        sendData[1] = 0x03;
        sendData[2] = 0x0C;
        LGCycleBean bean = new LGCycleBean();
        int speed = 100;
        bean.CircleGpsLon = 0.0f;
        bean.CircleGpsLat = 0.0f;
        bean.CircleSpeed = (byte) speed;
        bean.CircleAltitude = (short) (SurroundDialog.altitude * 10);
        bean.CircleRadius = (short) (SurroundDialog.radius * 10);
        bean.CircleNumber = 0;
        byte[] by = LGDataUtils.convertCycle(bean);
        System.arraycopy(by, 0, sendData, 3, by.length);
        // The checksum is the XOR of bytes 1 to 14 and leaves out byte 0. For example, if bytes 1
        // to 14 were 0x03, 0x0C and twelve zeros, byte 15 would be 0x03 ^ 0x0C = 0x0F. The payload
        // must fit in bytes 3 to 14 to be covered.
        sendData[15] = (byte) (sendData[1] ^ sendData[2] ^ sendData[3] ^ sendData[4] ^ sendData[5] ^ sendData[6] ^ sendData[7] ^ sendData[8] ^
                sendData[9] ^ sendData[10] ^ sendData[11] ^ sendData[12] ^ sendData[13] ^ sendData[14]);
        MyApplication.getInstance().writeUDPCmd(sendData);
    }

    @OnClick({R.id.back_btn, R.id.btn_camera_mode, R.id.show_angle_btn, R.id.album_btn, R.id.audio_btn,
            R.id.function_btn, R.id.more, R.id.go_home_btn, R.id.to_fly_btn, R.id.windows_btn,
            R.id.send_point_btn, R.id.sd_stream_tv, R.id.ptz_up_btn, R.id.ptz_down_btn, R.id.btn_camera_mode_photo,
            R.id.btn_camera_mode_video, R.id.btn_camera_mode_time_lapse_photography, R.id.steering_up_btn, R.id.steering_down_btn})
    @Optional
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.to_fly_btn:
                showSJFlyLockOrLandDialog();
                break;
            case R.id.sd_stream_tv:
                showSdDeleteDialog();
                break;

            case R.id.audio_btn:
                // The tag is false while sound capture is off. Turning it on first asks for
                // RECORD_AUDIO, and the tag and icon flip only when the result observed on the
                // main thread is granted. A denial or an error shows a toast and leaves the tag
                // false. Turning it off needs no permission.
                if (!(boolean) audioBtn.getTag()) {
                    RxPermissions rxPermissions = new RxPermissions(this);
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    if (aBoolean) {
                                        audioBtn.setImageResource(R.drawable.ic_audio_on);
                                        audioBtn.setTag(true);
                                    } else {
                                        showToast("No permissions!");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.e(throwable);
                                    showToast("No permissions!");
                                }
                            });
                } else {
                    audioBtn.setImageResource(R.drawable.ic_audio_off);
                    audioBtn.setTag(false);
                }
                break;
            case R.id.show_angle_btn:
                // The attitude view replaces whichever surface is large. In map-large mode (tag 1)
                // it hides the video and the camera buttons. In video-large mode it hides the map.
                // A second tap while it is visible does nothing, because windows_btn closes it.
                if (!ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.VISIBLE);
                    showAngleBtn.setVisibility(View.GONE);
                    if ((Integer) windowsBtn.getTag() == 1) {
                        glFrameView.setVisibility(View.GONE);
                        ViewUtils.gone(cameraMode, shutBtn, albumBtn, audioBtn);
                    } else {
                        myMapView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.windows_btn:
                showAngleBtn.setVisibility(View.VISIBLE);
                // While the attitude view is open, this button only closes it and restores both
                // surfaces and the camera buttons. Otherwise it flips the layout mode between 0
                // and 1.
                if (ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.GONE);
                    myMapView.setVisibility(View.VISIBLE);
                    glFrameView.setVisibility(View.VISIBLE);
                    ViewUtils.visible(cameraMode, shutBtn, albumBtn, audioBtn);
                } else {
                    // Tag 0 becomes 1 and 1 becomes 0. The popup's map indicator follows the new
                    // mode.
                    int mode = (int) windowsBtn.getTag() == 0 ? 1 : 0;
                    windowsBtn.setTag(mode);
                    functionPopupWindow.setShowMapState(mode == 1);
                    if (mode == 1) {
                        FrameLayout.LayoutParams mapParams = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                        mapParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        mapParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        mapParams.leftMargin = 0;
                        mapParams.bottomMargin = 0;
                        myMapView.setLayoutParams(mapParams);
                        FrameLayout.LayoutParams mGLParams = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                        mGLParams.gravity = Gravity.BOTTOM;
                        mGLParams.width = ViewUtils.dp2px(this, 142);
                        mGLParams.height = ViewUtils.dp2px(this, 80);
                        mGLParams.leftMargin = ViewUtils.dp2px(this, 13);
                        mGLParams.bottomMargin = ViewUtils.dp2px(this, 13);
                        glFrameView.setLayoutParams(mGLParams);
                        myMapView.setFullScreen(true);
                        mLayout.getChildAt(3).bringToFront(); //挪动
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        ViewUtils.gone(sdStreamLayout);
                    } else {
                        // Mode 0 returns the video to full screen and shrinks the map to the 142
                        // by 80 dp inset. The map is kept windowed by setFullScreen(false), and
                        // child 0 and then child 3 are moved to the end of the drawing order.
                        FrameLayout.LayoutParams glParams = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                        glParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        glParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        glParams.leftMargin = 0;
                        glParams.bottomMargin = 0;
                        glFrameView.setLayoutParams(glParams);

                        FrameLayout.LayoutParams mapParams = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                        mapParams.gravity = Gravity.BOTTOM;
                        mapParams.width = ViewUtils.dp2px(this, 142);
                        mapParams.height = ViewUtils.dp2px(this, 80);
                        mapParams.leftMargin = ViewUtils.dp2px(this, 13);
                        mapParams.bottomMargin = ViewUtils.dp2px(this, 13);
                        myMapView.setLayoutParams(mapParams);
                        myMapView.setFullScreen(false);
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(3).bringToFront(); //挪动
                        ViewUtils.visible(sdStreamLayout);

                    }
                    myMapView.moveMyLocation();
                    // Shows again every button that fly_line_btn hides, whichever mode was chosen.
                    ViewUtils.visible(toFlyBtn, goHomeBtn, functionBtn, cameraMode, shutBtn, albumBtn, audioBtn);
                }
                break;
            case R.id.go_home_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                // isGoHome is overwritten from FlyMode on every 3003 packet. The value set by this
                // button therefore lasts only until the drone's next report.
                if (!isGoHome) {
                    UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    unLookDialog.setIcon(R.drawable.ic_unlock_back);
                    unLookDialog.setTitle(R.string.return_title);
                    unLookDialog.setMessage(R.string.return_mesage);
                    unLookDialog.setSlideText(R.string.return_slide);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {

                        @Override
                        public void onSuccess() {
                            // Starting return stops image tracking and sets rotate to 64 alongside
                            // GoHome. GoHome returns to 0 after 1 s, followed 1 s later by message
                            // 5011. Message 5014 is posted after 200 ms, as in cancelTrack.
                            unLookDialog.dismiss();
                            isGoHome = true;
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            // trackThread is nulled and the popup and followView reset whether or
                            // not tracking was running. The clear-frame toast appears only when a
                            // thread was actually cancelled.
                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            myHandler.sendEmptyMessageDelayed(5014, 200);
                            startSendControl();
                            sendControlThread.setGoHome(1);
                            sendControlThread.setRotate(64);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    sendControlThread.setGoHome(0);
                                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                                }
                            }, 1000);
                        }
                    });
                    unLookDialog.show();
                } else {
                    // A second tap cancels return with a CancelValue pulse and changes the icon at
                    // once, before the drone confirms. The next packet may set it again from
                    // FlyMode.
                    isGoHome = false;
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                    startSendControl();
                    ((SendHyControlThread) sendControlThread).setCancelValue(1);
                    myHandler.postDelayed(() -> {
                        if (sendControlThread != null) {
                            ((SendHyControlThread) sendControlThread).setCancelValue(0);
                            myHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                    }, 1000);
                }
                break;
            case R.id.shut_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                // Open camera-mode and time-lapse speed popups are closed before the shutter acts.
                if (switchCameraModePopupWindow != null && switchCameraModePopupWindow.isShowing()) {
                    switchCameraModePopupWindow.dismiss();
                }
                if (tlpSpeedPopupWindow != null && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }
                // The mode icon is reset to match the shutter's current mode. Other code switches
                // the shutter mode through switchMode without always updating this icon.
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PHOTO) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                } else if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.VIDEO) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                } else if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_time_lapse_photography);
                } else if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_all_picture);
                }
                // In panoramic mode the shutter toggles the rotate-and-stitch run. It installs a
                // fresh listener and starts PanoramicRotateManager when idle, and stops it when
                // running.
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                    if (!PanoramicRotateManager.getInstance().isStarted()) {
                        PanoramicRotateManager.getInstance().setOnStateListener(new PanoramicRotateManager.OnStateListener() {
                            @Override
                            public void onStartDrawing() {
                                // While frames are collected, tracking and gestures are cancelled,
                                // the other features are disabled, and the album, mode and audio
                                // buttons are dimmed. The shutter shows its recording state and
                                // vision follow is switched on in the control thread.
                                startSendControl();
                                cancelTrack();
                                cancelGesture();
                                functionPopupWindow.setGesturePhotoEnabled(false);
                                functionPopupWindow.setGestureVideoEnabled(false);
                                functionPopupWindow.setFollowEnabled(false);
                                functionPopupWindow.setTrackEnabled(false);
                                functionPopupWindow.setFlyLineEnabled(false);
                                functionPopupWindow.setFarFlyEnabled(false);
                                functionPopupWindow.setSkyFlyEnabled(false);
                                functionPopupWindow.setSpiralFlyEnabled(false);
                                functionPopupWindow.setSurroundBtnEnabled(false);
                                updateFunctionIcon();
                                ((CameraButton) shutBtn).setRecordState(true);
                                ViewUtils.setEnabledByAlpha(albumBtn, false);
                                ViewUtils.setEnabledByAlpha(cameraMode, false);
                                ViewUtils.setEnabledByAlpha(audioBtn, false);
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setVisionFollow(true);
                                }
                            }

                            @Override
                            public void onStitchPercentage(float percentage) {
                                videoTimeChronometer.setVisibility(View.VISIBLE);
                                // The value is multiplied by 100 and truncated to int, so 0.375 is
                                // shown as 37%.
                                videoTimeChronometer.setText(String.format(Locale.ENGLISH, "%d%%", (int) (percentage * 100)));
                            }

                            @Override
                            public void onStitchRotate(boolean rotate) {
                                LogUtils.d("PanoramicRotateManager ", rotate);
                                // The rotate channel is set to 40 while the manager asks for
                                // rotation and back to 64 when it asks to stop.
                                if (rotate) {
                                    if (sendControlThread != null) {
                                        sendControlThread.setRotate(40);
                                    }
                                } else {
                                    if (sendControlThread != null) {
                                        sendControlThread.setRotate(64);
                                    }
                                }
                            }

                            @Override
                            public void onStartStitch() {
                                if (sendControlThread != null) {
                                    sendControlThread.setRotate(64);
                                }
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setVisionFollow(false);
                                }
                                ((CameraButton) shutBtn).setRecordState(false);
                                ViewUtils.setEnabledByAlpha(shutBtn, false);
                            }

                            @Override
                            public void onStitchFinish(boolean success) {
                                // Everything that onStartDrawing and onStartStitch disabled is
                                // enabled again whatever the result. Only the toast tells success
                                // from failure, and message 5011 follows after 1 s.
                                ViewUtils.setEnabledByAlpha(albumBtn, true);
                                ViewUtils.setEnabledByAlpha(cameraMode, true);
                                ViewUtils.setEnabledByAlpha(audioBtn, true);
                                ViewUtils.setEnabledByAlpha(shutBtn, true);
                                ViewUtils.setEnabledByAlpha(shutBtn, true);
                                functionPopupWindow.setGesturePhotoEnabled(true);
                                functionPopupWindow.setGestureVideoEnabled(true);
                                functionPopupWindow.setFollowEnabled(true);
                                functionPopupWindow.setTrackEnabled(true);
                                functionPopupWindow.setFlyLineEnabled(true);
                                functionPopupWindow.setFarFlyEnabled(true);
                                functionPopupWindow.setSkyFlyEnabled(true);
                                functionPopupWindow.setSpiralFlyEnabled(true);
                                functionPopupWindow.setSurroundBtnEnabled(true);
                                videoTimeChronometer.setVisibility(View.GONE);
                                if (success) {
                                    showToast(R.string.合成成功);
                                } else {
                                    showToast(R.string.合成失败);
                                }
                                myHandler.sendEmptyMessageDelayed(5011, 1000);
                            }
                        });
                        PanoramicRotateManager.getInstance().start();
                    } else {
                        PanoramicRotateManager.getInstance().stop();
                    }
                } else {
                    // Outside panoramic mode, isPhoto chooses between a single photo and a
                    // recording toggle. TFCardUtils.getStatus is called before either one.
                    TFCardUtils.getStatus();
                    if (isPhoto) {
                        // For Hisi streams an I-frame is requested and the camera command depends
                        // on SJBaseApplication.SENSOR. Names containing 586 use photoSingle, names
                        // containing 4653 use recordPhoto, and all others use photoSingle.
                        // photoSeq travels with each command.
                        if (PlayInfo.isHisi()) {
                            StreamVideoManager.getInstance().setRequestIFrame(true);
                            if (SJBaseApplication.SENSOR.contains("586")) {
                                HisiCommandHelper.photoSingle(photoSeq);
                            } else if (SJBaseApplication.SENSOR.contains("4653")) {
                                HisiCommandHelper.recordPhoto(photoSeq);
                            } else {
                                HisiCommandHelper.photoSingle(photoSeq);
                            }
                            // photoSeq runs from 1 to 254. After 254 is sent, the increment gives
                            // 255, which the check turns back into 1.
                            photoSeq++;
                            if (photoSeq >= 0xFF) {
                                photoSeq = 1;
                            }
                        }

                        // photograph() runs for every stream type, after any Hisi command.
                        photograph();
                    } else {
                        // isRecord is flipped before record() is called. record's onStart and
                        // onStop listeners then set it again to the outcome they report.
                        isRecord = !isRecord;
                        record(isRecord);
                    }
                }
                break;
            case R.id.album_btn:
                startActivity(MyMediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                break;
            case R.id.more: {
                SettingDialogFragment fragment = new SettingDialogFragment();
                // Settings changed in the dialog take effect only when it closes, at which point
                // updateConfigSetting reloads them.
                fragment.setOnDismissListener(new SettingDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updateConfigSetting();
                    }
                });
                fragment.show(getSupportFragmentManager(), "setting");
            }
            break;
            case R.id.steering_up_btn: {
                // The steering buttons set PtzV to 1 (up) or 2 (down) for only 100 ms, shorter
                // than the 1 s other commands use. They then clear it and post 5011 after 1 s. No
                // connection check is made first.
                startSendControl();
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setPtzV(1);
                }
                myHandler.postDelayed(() -> {
                    if (sendControlThread != null) {
                        ((SendHyControlThread) sendControlThread).setPtzV(0);
                        myHandler.sendEmptyMessageDelayed(5011, 1000);
                    }
                }, 100);
            }
            break;
            case R.id.steering_down_btn: {

                startSendControl();
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setPtzV(2);
                }
                myHandler.postDelayed(() -> {
                    if (sendControlThread != null) {
                        ((SendHyControlThread) sendControlThread).setPtzV(0);
                        myHandler.sendEmptyMessageDelayed(5011, 1000);
                    }
                }, 100);

            }
            break;
            case R.id.ptz_up_btn:

                // Up lowers progress by 5 and down raises it by 5. The guards stop only when the
                // bar is already at 0 or at its maximum, so a progress of 3 is still stepped once.
                // The resulting progress is then sent with setPTZData.
                if (ptzSeekBar.getProgress() <= 0) {
                    return;
                }
                ptzSeekBar.setProgress(ptzSeekBar.getProgress() - 5);
                MyApplication.setPTZData(ptzSeekBar.getProgress());
                break;
            case R.id.ptz_down_btn:
                if (ptzSeekBar.getProgress() >= ptzSeekBar.getMax()) {
                    return;
                }
                ptzSeekBar.setProgress(ptzSeekBar.getProgress() + 5);
                MyApplication.setPTZData(ptzSeekBar.getProgress());
                break;
            case R.id.function_btn:
                functionPopupWindow.show(findViewById(R.id.function_btn));
                break;
            case R.id.send_point_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                if (lowPower) {
                    showToast(R.string.low_power_hint);
                    return;
                }
                // A new waypoint dialog is not opened while the drone reports point flight
                // (FlyMode 4), and the tap is ignored without a message.
                if (isPointFlight) {
                    return;
                }
                showSendPointDialog();
                break;
            case R.id.btn_camera_mode:
                if (tlpSpeedPopupWindow != null && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }
                if (switchCameraModePopupWindow == null) {
                    switchCameraModePopupWindow = new SwitchCameraModePopupWindow(getContext());
                    // The popup's buttons are routed back into this method, which handles the
                    // btn_camera_mode_* cases. The popup is built once and reused.
                    switchCameraModePopupWindow.setOnClickListener(this::onClick);
                }
                if (!switchCameraModePopupWindow.isShowing()) {
                    switchCameraModePopupWindow.show(v);
                }
                break;
            case R.id.btn_camera_mode_photo:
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
                // Time-lapse counts as non-photo, so the shutter goes through record(). record()
                // chooses timeLapsePhotography for this mode and passes timeLapsePhotographySpeed.
                isLaspVideo = true;
                isPhoto = false;
                cameraMode.setImageResource(R.drawable.ic_camera_mode_time_lapse_photography);
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
                // The speed popup is created once with the current speed. Its listener keeps
                // timeLapsePhotographySpeed up to date, and record() divides elapsed time by it
                // for the clock.
                if (tlpSpeedPopupWindow == null) {
                    tlpSpeedPopupWindow = new TLPSpeedPopupWindow(getContext(), timeLapsePhotographySpeed);
                    tlpSpeedPopupWindow.setOnSpeedChangeListener(timeLapsePhotographySpeed -> this.timeLapsePhotographySpeed = timeLapsePhotographySpeed);
                }
                if (!tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.show(v);
                }
                // Entering time-lapse cancels any gesture detector and clears whichever gesture
                // indicator was on before the function icon is recomputed.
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
                updateFunctionIcon();
                break;
            case R.id.btn_camera_mode_panoramic:
                cameraMode.setImageResource(R.drawable.ic_camera_mode_all_picture);
                // The hint dialog has no confirm listener. The shutter switches to panoramic at
                // once, and any gesture detector or image tracking is cancelled, using the same
                // steps as cancelGesture and cancelTrack except that TrackThread.isImageFollow is
                // not cleared.
                SlideAnimDialog pop = new SlideAnimDialog(getContext(), SlideAnimDialog.AnimType.PANORAMIC_PHOTOGRAPHY);
                pop.setTitle(R.string.tips);
                pop.setMessage(R.string.text_panoramic_hint);
                pop.show();
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PANORAMIC);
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
        }
    }

    @Override
    protected void onSavePictureStart() {
        super.onSavePictureStart();
        // Album and mode buttons are dimmed while the base class saves a picture. onSavePictureEnd
        // enables them again.
        ViewUtils.setEnabledByAlpha(albumBtn, false);
        ViewUtils.setEnabledByAlpha(cameraMode, false);
    }

    @Override
    protected void onSavePictureEnd() {
        super.onSavePictureEnd();
        ViewUtils.setEnabledByAlpha(albumBtn, true);
        ViewUtils.setEnabledByAlpha(cameraMode, true);
    }

    /**
     * Starts or stops capture. All UI and command side effects live in the listener, which is
     * passed to timeLapsePhotography in time-lapse mode or to recordVideo otherwise. recordVideo
     * also receives the audio tag. isRecord, the shutter state and VideoValue are therefore set
     * from the callbacks, not from the isRecord argument.
     */
    private void record(boolean isRecord) {
        OnRecordListener onRecordListener = new OnRecordListener() {

            @Override
            public void onStart() {
                // When sound capture is on, SoundPoolUtils playback is switched off until onStop
                // switches it back on.
                if ((boolean) audioBtn.getTag()) {
                    SoundPoolUtils.setCanPlay(false);
                }
                ((CameraButton) shutBtn).setRecordState(true);
                SoundPoolUtils.play(getContext(), R.raw.video_rec);
                ControlHyActivity.this.isRecord = true;
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(cameraMode, false);
                ViewUtils.setEnabledByAlpha(audioBtn, false);
                functionPopupWindow.setFullEnabled(false);
                // The tick listener is cleared first, so a time-lapse formatter left from an
                // earlier run cannot change the text of an ordinary recording.
                videoTimeChronometer.setOnChronometerTickListener(null);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
                TFCardUtils.startRepeatTfStatus();
                LogRecordUtils.addLog("录像开始");
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    // Time-lapse replaces the normal clock text with real elapsed time divided by
                    // the speed. At speed 10, 45 s of recording shows 00:04, since 45000 / 10 is
                    // 4500 ms. Formatting in UTC keeps the device time zone from shifting the
                    // mm:ss value. Only minutes and seconds are shown.
                    videoTimeChronometer.setOnChronometerTickListener(chronometer -> {
                        long millis = (SystemClock.elapsedRealtime() - chronometer.getBase()) / timeLapsePhotographySpeed;
                        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String mmss = formatter.format(new Date(millis));
                        videoTimeChronometer.setText(mmss);
                    });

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
                // VideoValue stays at 1 for the whole recording rather than being pulsed, and the
                // Hisi camera is told to record.
                startSendControl();
                ((SendHyControlThread) sendControlThread).setVideoValue(1);
                HisiCommandHelper.record(true);
            }

            @Override
            public void onStop() {
                ControlHyActivity.this.isRecord = false;
                SoundPoolUtils.setCanPlay(true);
                ((CameraButton) shutBtn).setRecordState(false);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(cameraMode, true);
                ViewUtils.setEnabledByAlpha(audioBtn, true);
                functionPopupWindow.setFullEnabled(true);
                videoTimeChronometer.setVisibility(View.INVISIBLE);
                videoTimeChronometer.stop();
                TFCardUtils.stopRepeatTfStatus();
                LogRecordUtils.addLog("录像结束");
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    functionPopupWindow.setGesturePhotoEnabled(true);
                    functionPopupWindow.setGestureVideoEnabled(true);
                }
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setVideoValue(0);
                    myHandler.sendEmptyMessageDelayed(5011, 1000);
                }
                // The shutter is disabled for 1 s after stopping. The 3003 video sync also checks
                // shutBtn.isEnabled, so drone-side video changes in that second are not acted on.
                ViewUtils.setEnabledByAlpha(shutBtn, false);
                shutBtn.setEnabled(false);
                myHandler.postDelayed(() -> {
                    ViewUtils.setEnabledByAlpha(shutBtn, true);
                    shutBtn.setEnabled(true);
                }, 1000);
                HisiCommandHelper.record(false);
            }
        };
        // Time-lapse passes the current speed. Ordinary recording passes the audio tag so that
        // sound capture follows the audio button.
        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
            timeLapsePhotography(isRecord, timeLapsePhotographySpeed, onRecordListener);
        } else {
            recordVideo(isRecord, (boolean) audioBtn.getTag(), onRecordListener);
        }
    }

    /**
     * Reloads the text-alert, voice and unit choices and applies them to the labels and the map.
     * Unit type 5 shows feet for every value, 10 shows metres and m/s, and 15 shows metres with
     * km/h for horizontal speed only. Any other value leaves the unit labels unchanged. data()
     * converts the numbers with a matching switch.
     */
    private void updateConfigSetting() {
        SettingSPUtils settingSPUtils = SettingSPUtils.getInstance();
        showTextAlert = settingSPUtils.isShowTextHint();
        playAudio = settingSPUtils.isOpenAudio();
        unitType = settingSPUtils.getUnit();

        if (showTextAlert) {//文字提示
            planeAlertTv.setVisibility(View.VISIBLE);
        } else {
            planeAlertTv.setVisibility(View.GONE);
        }
        switch (unitType) {
            case 5:
                distanceUnitTv.setText("ft");
                heightUnitTv.setText("ft");
                horizontalSpeedUnitTv.setText("ft/s");
                verticalSpeedUnitTv.setText("ft/s");
                break;
            case 10:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("m/s");
                verticalSpeedUnitTv.setText("m/s");
                break;
            case 15:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("km/h");
                verticalSpeedUnitTv.setText("m/s");
                break;
        }
        // The fly-line preference is applied only when the map view exists.
        if (myMapView != null) {
            myMapView.setShowToFlyLine(settingSPUtils.isShowFlyLine());
        }
    }

    /**
     * After the base handling, waypoints are sent on a new background thread, one 16-byte frame
     * per point over TCP, 50 ms apart. Longitude and latitude are multiplied by 10,000,000 and
     * stored as float, so 22.5 becomes 225,000,000. Altitude is the current height times 10,
     * truncated to int. Speed 4 and time 2 are fixed. Data type 3004 later compares the reported
     * index with the map's point count.
     */
    @Override
    protected void sendPointData(final List<LngLat> lngLats) {
        super.sendPointData(lngLats);
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < lngLats.size(); i++) {
                    byte[] sendData = new byte[16];
                    sendData[0] = 0x68;
                    sendData[1] = 0x04;
                    sendData[2] = 0x0C;

                    LGFlyLineBean bean = new LGFlyLineBean();
                    bean.PointGpsLon = (float) (lngLats.get(i).getLongitude() * 10000000);
                    bean.PointGpsLat = (float) (lngLats.get(i).getLatitude() * 10000000);
                    // PointNum is zero-based. The 3004 handler adds 1 to the reported index before
                    // comparing it with the list size.
                    bean.PointNum = i;
                    // height is read on the sending thread for every point, so if it changes
                    // during sending, later points carry the newer altitude. For example, 12.34
                    // becomes 123.
                    bean.PointAltitude = (int) (height * 10);
                    bean.PointSpeed = 4;
                    bean.PointTime = 2;
                    byte[] by = LGDataUtils.convertFlyLine(bean);
                    System.arraycopy(by, 0, sendData, 3, by.length);
                    sendData[15] = (byte) (sendData[1] ^ sendData[2] ^ sendData[3] ^ sendData[4] ^ sendData[5] ^ sendData[6] ^ sendData[7] ^ sendData[8] ^
                            sendData[9] ^ sendData[10] ^ sendData[11] ^ sendData[12] ^ sendData[13] ^ sendData[14]);
                    MyApplication.getInstance().writeTCPCmd(sendData);
                    try {
                        // An interrupt only prints the stack trace, and the loop carries on with
                        // the next point.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Picks one icon by fixed priority: gesture photo, gesture video, track, follow, around, far,
     * sky, spiral, then the plain icon. When two states are set at once, the earlier one in this
     * order wins.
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
        } else if (functionPopupWindow.isAround()) {
            functionBtn.setImageResource(R.drawable.icon_function_around);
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

    /**
     * Stops image tracking if it is running. It clears the static image-follow flag, resets the
     * popup and follow view, cancels the follow PID, sets rotate to 64, and posts 5014 after 200
     * ms and 5011 after 1 s. Nothing happens when no tracking thread exists, so it is safe to call
     * on every packet.
     */
    public void cancelTrack() {
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
            TrackThread.isImageFollow = false;
            functionPopupWindow.setTrackState(false);
            followView.setTouch(false);
            FollowUtils.cancelPid();
            if (sendControlThread != null) {
                sendControlThread.setRotate(64);
            }
            myHandler.sendEmptyMessageDelayed(5014, 200);
            myHandler.sendEmptyMessageDelayed(5011, 1000);
        }
    }

    /**
     * Stops any gesture detector and clears both gesture indicators, because one thread serves
     * both buttons. Nothing happens when no detector runs.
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
     * Entry point for decoded link events after the base class has handled them. 2016 resets state
     * when the link drops. 3003 drives almost the whole screen from the telemetry beans. 3004
     * counts waypoint acknowledgements, 4040 delivers the gimbal angle, and 3005 confirms a
     * settings save.
     */
    @Override
    public void data(int type, byte[] bytes) {
        super.data(type, bytes);
        switch (type) {
            case 2016:
                LogRecordUtils.addLog("NOTIFY_WIFI_DISCONNECTED");
                // An active recording is stopped, then battery tracking is reset. droneBatPer goes
                // back to 100 so the next minimum starts fresh, and lastRemotePer to 101 so the
                // next remote reading is shown.
                if (isRecord) {
                    record(false);
                }
                droneBatPer = 100;
                lastRemotePer = 101;
                // The map circle radius returns to 300 from the low-battery value of 30, lowPower
                // is cleared, and the blinking battery animations are cancelled and removed.
                CustomMapView.CIRCLE_RADIUS = 300;
                lowPower = false;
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
                if (remoteControlTv.getAnimation() != null) {
                    remoteControlTv.getAnimation().cancel();
                    remoteControlTv.setAnimation(null);
                }
                break;
            case 3009:
                // The 9E bean is decoded only to be written to the log.
                SJ9EBean sj9E = LGDataUtils.convertSjHy9EInfo(bytes);
                LogRecordUtils.addLog("功能字9E:" + sj9E.toString());
                int terrainDistance = sj9E.TerrainDistanceDm;
                break;
            case 3003: {
                long currTime = System.currentTimeMillis();
                // The five bean dumps are written at most once per SAVE_LOG_TIME (1 s), using
                // their own timestamp. The power and GPS log lines further down keep separate
                // timestamps.
                if (currTime - lastSave9CInfoTime > SAVE_LOG_TIME) {
                    LogRecordUtils.addLog("功能字8B:" + lgPlaneHyBean.toString());
                    LogRecordUtils.addLog("功能字8C:" + lgPlaneGpsBean.toString());
                    LogRecordUtils.addLog("功能字9D:" + lgPlaneGpsBean2.toString());
                    LogRecordUtils.addLog("功能字9B:" + sjHyInfo9BBean.toString());
                    LogRecordUtils.addLog("功能字9C:" + sjHyInfo9CBean.toString());

                    lastSave9CInfoTime = currTime;
                }

                // Any non-zero Armed value counts as unlocked. Further down, only 0x02 counts as
                // flying.
                isUnlock = lgPlaneHyBean.Armed > 0;
                // Sets the go-home icon and the follow and surround indicators for FlyMode 0 to 4.
                // Other values, such as 9, leave them as they were. Return mode also drops phone
                // follow, tracking and gestures on every packet while it lasts.
                switch (lgPlaneHyBean.FlyMode) {
                    case 0:
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setSurroundState(false);
                        SwitchCameraModePopupWindow.isPanoramicEnabled = true;
                        break;
                    case 1://返航
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(false);
                        if (isFollow && sendFollowThread.isFollow()) {
                            isFollow = false;
                            sendFollowThread.setFollow(false);
                        }
                        cancelTrack();
                        cancelGesture();
                        break;
                    case 2://跟随
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(true);
                        functionPopupWindow.setSurroundState(false);
                        if (sendControlThread != null) {
                            // In follow, surround and point flight, GoHome in the control thread
                            // is forced back to 0.
                            sendControlThread.setGoHome(0);
                        }
                        break;
                    case 3://环绕
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(true);
                        if (sendControlThread != null) {
                            sendControlThread.setGoHome(0);
                        }
                        if (isFollow && sendFollowThread.isFollow()) {
                            isFollow = false;
                            sendFollowThread.setFollow(false);
                        }
                        break;
                    case 4://航点飞行
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(false);
                        if (sendControlThread != null) {
                            sendControlThread.setGoHome(0);
                        }
                        if (isFollow && sendFollowThread.isFollow()) {
                            isFollow = false;
                            sendFollowThread.setFollow(false);
                        }
                        break;
                }
                // These flags describe only the current packet. A change made by a button to
                // isGoHome or isFollow lasts until the next 3003 packet.
                isGoHome = lgPlaneHyBean.FlyMode == 1;
                //FlyMode :0 空闲    1 返航    2 跟随    3 环绕 4 航点飞行
                isFollow = lgPlaneHyBean.FlyMode == 2;
                isSurround = lgPlaneHyBean.FlyMode == 3;
                isPointFlight = lgPlaneHyBean.FlyMode == 4;
                myMapView.setPointFlying(isPointFlight);
                // The transition blocks compare against lastFlyMode, which starts at -1, so none
                // of them fires on the first packet. Idle to return disables every other feature,
                // leaves panoramic mode for photo and hides the panoramic option. Return to idle
                // enables them again.
                if (lastFlyMode == 0 && lgPlaneHyBean.FlyMode == 1) {
                    cancelTrack();
                    cancelGesture();
                    functionPopupWindow.setFollowEnabled(false);
                    functionPopupWindow.setTrackEnabled(false);
                    functionPopupWindow.setSurroundBtnEnabled(false);
                    functionPopupWindow.setFlyLineEnabled(false);
                    functionPopupWindow.setFarFlyEnabled(false);
                    functionPopupWindow.setSkyFlyEnabled(false);
                    functionPopupWindow.setSpiralFlyEnabled(false);
                    functionPopupWindow.setGestureVideoEnabled(false);
                    functionPopupWindow.setGesturePhotoEnabled(false);
                    if (isFollow && sendFollowThread.isFollow()) {
                        isFollow = false;
                        sendFollowThread.setFollow(false);
                    }
                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                        if (PanoramicRotateManager.getInstance().isStarted()) {
                            PanoramicRotateManager.getInstance().stop();
                        }
                        isPhoto = true;
                        cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                    }
                    SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                }
                if (lastFlyMode == 1 && lgPlaneHyBean.FlyMode == 0) {
                    functionPopupWindow.setFollowEnabled(true);
                    functionPopupWindow.setTrackEnabled(true);
                    functionPopupWindow.setSurroundBtnEnabled(true);
                    functionPopupWindow.setFlyLineEnabled(true);
                    functionPopupWindow.setFarFlyEnabled(true);
                    functionPopupWindow.setSkyFlyEnabled(true);
                    functionPopupWindow.setSpiralFlyEnabled(true);
                    functionPopupWindow.setGestureVideoEnabled(true);
                    functionPopupWindow.setGesturePhotoEnabled(true);
                    SwitchCameraModePopupWindow.isPanoramicEnabled = true;
                }
                // Idle to follow turns on the follow indicator and disables the competing
                // features. Follow to idle enables them again, along with the camera-mode button,
                // and stops phone follow.
                if (lastFlyMode == 0 && lgPlaneHyBean.FlyMode == 2) {
                    cancelTrack();
                    cancelGesture();
                    functionPopupWindow.setFollowState(true);
                    functionPopupWindow.setTrackEnabled(false);
                    functionPopupWindow.setSurroundBtnEnabled(false);
                    functionPopupWindow.setFlyLineEnabled(false);
                    functionPopupWindow.setFarFlyEnabled(false);
                    functionPopupWindow.setSkyFlyEnabled(false);
                    functionPopupWindow.setSpiralFlyEnabled(false);
                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                        if (PanoramicRotateManager.getInstance().isStarted()) {
                            PanoramicRotateManager.getInstance().stop();
                        }
                        isPhoto = true;
                        cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                    }
                    SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                }
                if (lastFlyMode == 2 && lgPlaneHyBean.FlyMode == 0) {
                    functionPopupWindow.setFollowState(false);
                    functionPopupWindow.setTrackEnabled(true);
                    functionPopupWindow.setSurroundBtnEnabled(true);
                    functionPopupWindow.setFlyLineEnabled(true);
                    functionPopupWindow.setFarFlyEnabled(true);
                    functionPopupWindow.setSkyFlyEnabled(true);
                    functionPopupWindow.setSpiralFlyEnabled(true);
                    ViewUtils.setEnabledByAlpha(cameraMode, true);
                    if (isFollow && sendFollowThread.isFollow()) {
                        isFollow = false;
                        sendFollowThread.setFollow(false);
                    }
                    SwitchCameraModePopupWindow.isPanoramicEnabled = true;
                }
                // Idle to surround disables follow, track, fly-line and the scripted flights, but
                // leaves the surround button and the gesture buttons as they were.
                if (lastFlyMode == 0 && lgPlaneHyBean.FlyMode == 3) {
                    cancelTrack();
                    cancelGesture();
                    functionPopupWindow.setFollowEnabled(false);
                    functionPopupWindow.setTrackEnabled(false);
                    functionPopupWindow.setFlyLineEnabled(false);
                    functionPopupWindow.setFarFlyEnabled(false);
                    functionPopupWindow.setSkyFlyEnabled(false);
                    functionPopupWindow.setSpiralFlyEnabled(false);
                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                        if (PanoramicRotateManager.getInstance().isStarted()) {
                            PanoramicRotateManager.getInstance().stop();
                        }
                        isPhoto = true;
                        cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                    }
                    SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                }
                if (lastFlyMode == 3 && lgPlaneHyBean.FlyMode == 0) {
                    functionPopupWindow.setFollowEnabled(true);
                    functionPopupWindow.setTrackEnabled(true);
                    functionPopupWindow.setFlyLineEnabled(true);
                    functionPopupWindow.setFarFlyEnabled(true);
                    functionPopupWindow.setSkyFlyEnabled(true);
                    functionPopupWindow.setSpiralFlyEnabled(true);
                    if (isFollow && sendFollowThread.isFollow()) {
                        isFollow = false;
                        sendFollowThread.setFollow(false);
                    }
                    SwitchCameraModePopupWindow.isPanoramicEnabled = true;

                }
                // The function icon is recomputed only when FlyMode changed from the previous
                // packet.
                if (lgPlaneHyBean.FlyMode != lastFlyMode) {
                    updateFunctionIcon();
                }
                // At most one toast per packet. Point-flight start or end takes precedence over
                // surround start or end.
                if (lastFlyMode != 4 && isPointFlight) {
                    showToast(getString(R.string.begin_flying));
                } else if (lastFlyMode == 4 && !isPointFlight) {
                    showToast(getString(R.string.flight_complete));
                    myMapView.finishFlying();
                } else if (lastFlyMode != 3 && isSurround) {
                    showToast(R.string.开始环绕);
                } else if (lastFlyMode == 3 && !isSurround) {
                    showToast(R.string.取消环绕);
                }
                // gps 信号丢失
                if (lastModeGps == 1 && lgPlaneHyBean.modeGps != 1 && !isShowGPSLose && isUnlock) {
                    // GPS loss is announced only while unlocked, when modeGps leaves 1.
                    // NOTIFY_GPS_LOSE then repeats its toast every 5 s. When modeGps returns to 1,
                    // the block below clears isShowGPSLose, removes the pending message, and shows
                    // a recovery toast if still unlocked.
                    isShowGPSLose = true;
                    myHandler.sendEmptyMessage(NOTIFY_GPS_LOSE);
                }
                if (lastModeGps != 1 && lgPlaneHyBean.modeGps == 1 && isShowGPSLose) {
                    isShowGPSLose = false;
                    myHandler.removeMessages(NOTIFY_GPS_LOSE);
                    if (isUnlock) {
                        showToast(R.string.GPS信号已恢复);
                    }
                }
                // Any non-zero LowBat sets lowPower, shows the empty icon with blinking, and
                // shrinks the map circle to 30. The forced-descent toast appears when LowBat
                // changes to 3. lastLowBat is updated only in this branch, so if LowBat goes 3,
                // then 0, then 3 again, the toast is not repeated.
                if (lgPlaneHyBean.LowBat != 0) {
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_0);
                    if (planeVoltageIv.getAnimation() == null) {
                        planeVoltageIv.startAnimation(getTwinkleAnimation());
                        planeVoltageTv.startAnimation(getTwinkleAnimation());
                    }
                    if (lastLowBat != 3 && lgPlaneHyBean.LowBat == 3) {
                        showToast(R.string.低电保护_强制下降);
                    }
                    CustomMapView.CIRCLE_RADIUS = 30;
                    lastLowBat = lgPlaneHyBean.LowBat;
                    lowPower = true;
                } else {
                    lowPower = false;
                }
                // 取最小值
                droneBatPer = Math.min(droneBatPer, sjHyInfo9CBean.BatPer);
                // droneBatPer takes the minimum of itself and each reading, so it never rises
                // until a disconnect resets it to 100. Readings 80, 82, 78 display as 80, 80, 78.
                if (!lowPower) {
                    // Icon levels: 75 and above is level 3, 50 to 74 is level 2, 25 to 49 is level
                    // 1. Below 25 without a LowBat flag, no branch runs and the previous icon and
                    // animation stay.
                    if (droneBatPer >= 75) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_3);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    } else if (droneBatPer < 75 && droneBatPer >= 50) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_2);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    } else if (droneBatPer < 50 && droneBatPer >= 25) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_1);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    }
                }
                voltageSeekBar.setLowPower(lowPower);
                voltageSeekBar.setProgress(droneBatPer);
                planeVoltageTv.setText(String.format("%s%s", droneBatPer, "%"));
                // For drone types 7 to 12, a battery-legality toast is built and shown on every
                // packet while BatLegal is 0 and the drone is not flying (Armed is not 0x02).
                if ((SJBaseApplication.DRONE_TYPE == 9 || SJBaseApplication.DRONE_TYPE == 10 || SJBaseApplication.DRONE_TYPE == 7 || SJBaseApplication.DRONE_TYPE == 8 || SJBaseApplication.DRONE_TYPE == 11 || SJBaseApplication.DRONE_TYPE == 12) && (sjHyInfo9CBean.BatLegal == 0) && (lgPlaneHyBean.Armed != 0x02)) {
                    showBatLegalToast();
                }

                // The remote battery display only moves down: a reading is shown when it is below
                // lastRemotePer. Levels are: under 26 empty and blinking, under 43 level 1, under
                // 62 level 2, under 81 level 3, otherwise level 4, so 50 shows level 2. RcFastMode
                // 3 shows no signal and resets lastRemotePer to 101, so the next reading is shown
                // whatever its value.
                if (lgPlaneHyBean.RcFastMode == 3) {//遥控器模式为3的话，显示遥控器掉线
                    remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_no);
                    remoteControlTv.setVisibility(View.GONE);
                    if (remoteControlVIv.getAnimation() != null) {
                        remoteControlVIv.getAnimation().cancel();
                        remoteControlVIv.setAnimation(null);
                    }
                    if (remoteControlTv.getAnimation() != null) {
                        remoteControlTv.getAnimation().cancel();
                        remoteControlTv.setAnimation(null);
                    }
                    lastRemotePer = 101;
                } else if (lastRemotePer > sjHyInfo9CBean.RmoteVol) {
                    remoteControlTv.setVisibility(View.VISIBLE);
                    remoteControlTv.setText(String.format("%s%s", sjHyInfo9CBean.RmoteVol, "%"));

                    if (sjHyInfo9CBean.RmoteVol < 26) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_0);
                        if (remoteControlVIv.getAnimation() == null) {
                            remoteControlVIv.startAnimation(getTwinkleAnimation());
                            remoteControlTv.startAnimation(getTwinkleAnimation());
                        }
                    } else if (sjHyInfo9CBean.RmoteVol < 43) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_1);
                        if (remoteControlVIv.getAnimation() != null) {
                            remoteControlVIv.getAnimation().cancel();
                            remoteControlVIv.setAnimation(null);
                        }
                        if (remoteControlTv.getAnimation() != null) {
                            remoteControlTv.getAnimation().cancel();
                            remoteControlTv.setAnimation(null);
                        }
                    } else if (sjHyInfo9CBean.RmoteVol < 62) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_2);
                        if (remoteControlVIv.getAnimation() != null) {
                            remoteControlVIv.getAnimation().cancel();
                            remoteControlVIv.setAnimation(null);
                        }
                        if (remoteControlTv.getAnimation() != null) {
                            remoteControlTv.getAnimation().cancel();
                            remoteControlTv.setAnimation(null);
                        }
                    } else if (sjHyInfo9CBean.RmoteVol < 81) {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_3);
                        if (remoteControlVIv.getAnimation() != null) {
                            remoteControlVIv.getAnimation().cancel();
                            remoteControlVIv.setAnimation(null);
                        }
                        if (remoteControlTv.getAnimation() != null) {
                            remoteControlTv.getAnimation().cancel();
                            remoteControlTv.setAnimation(null);
                        }
                    } else {
                        remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_4);
                        if (remoteControlVIv.getAnimation() != null) {
                            remoteControlVIv.getAnimation().cancel();
                            remoteControlVIv.setAnimation(null);
                        }
                        if (remoteControlTv.getAnimation() != null) {
                            remoteControlTv.getAnimation().cancel();
                            remoteControlTv.setAnimation(null);
                        }
                    }
                    lastRemotePer = sjHyInfo9CBean.RmoteVol;
                }
                // The power summary line is logged at most once per second with its own timestamp.
                if (currTime - lastSavePowerInfoTime > SAVE_LOG_TIME) {
                    LogRecordUtils.addLog(String.format(Locale.getDefault(), "飞机电量:%d%s 是否低电:%d    遥控器电量:%d%s",
                            sjHyInfo9CBean.BatPer, "%", lgPlaneHyBean.LowBat, sjHyInfo9CBean.RmoteVol, "%"));
                    lastSavePowerInfoTime = currTime;
                }


                // The fields stay in metres and angleView gets the raw distance. Only these local
                // copies are converted, and the reduce-height and surround checks below use the
                // converted locals.
                float distance = this.distance;
                float height = this.height;
                float horizontalSpeed = this.horizontalSpeed;
                float verticalSpeed = this.verticalSpeed;
                angleView.setDistance(distance);

                // Type 5 converts all four values with toFeet, type 15 converts only horizontal
                // speed to km/h, and type 10 or any other value keeps metres and m/s.
                switch (unitType) {
                    case 5:
                        height = TransformationUtils.toFeet(height);
                        distance = TransformationUtils.toFeet(distance);
                        horizontalSpeed = TransformationUtils.toFeet(horizontalSpeed);
                        verticalSpeed = TransformationUtils.toFeet(verticalSpeed);
                        break;
                    case 10:
                        break;
                    case 15:
                        horizontalSpeed = TransformationUtils.toKMH(horizontalSpeed);
                        break;
                }

                distanceTv.setText(TransformationUtils.showFloat("D %s", distance));
                heightTv.setText(TransformationUtils.showFloat("H %s", height));
                horizontalSpeedTv.setText(TransformationUtils.showFloat("DS %s", horizontalSpeed));
                verticalSpeedTv.setText(TransformationUtils.showFloat("VS %s", verticalSpeed));
                String info = String.format("单位类型：%s   D:%s H:%s DS:%s VS:%s", unitType, TransformationUtils.showFloat(distance), TransformationUtils.showFloat(height), TransformationUtils
                        .showFloat(horizontalSpeed), TransformationUtils.showFloat(verticalSpeed));
                // The distance line is logged only when its text changes, so a hovering drone does
                // not fill the log.
                if (!info.equals(lastDistanceInfo)) {
                    LogRecordUtils.addLog(info);
                }
                lastDistanceInfo = info;

                gpsStatus = lgPlaneHyBean.GpsNum;
                gpsNumberTv.setText(String.valueOf(gpsStatus));
                gpsNumberTv.setVisibility(View.VISIBLE);

                // GPS icon by satellite count: 12 or more is level 5, 9 to 11 level 4, 5 to 8
                // level 2. Below 5 the icon is level 0 and the count is hidden.
                if (lgPlaneHyBean.GpsNum >= 12) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_5);
                } else if (lgPlaneHyBean.GpsNum >= 9) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_4);
                } else if (lgPlaneHyBean.GpsNum >= 5) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_2);
                } else {
                    gpsNumberTv.setVisibility(View.GONE);
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_0);
                }


                // Take-off and landing are detected as changes in Armed == 0x02 compared with the
                // previous isFlying. Take-off starts the flight record and places the take-off
                // marker once the drone position is non-zero and the map is ready. Landing stops
                // the record and calls setDefaultStatus.
                if (!isFlying && lgPlaneHyBean.Armed == 0x02) {
                    LogUtils.i("----起飞------");
                    flightRecordUtils.start();
                    if (0 != nowPlaneLon && 0 != nowPlaneLat) {
                        if (myMapView != null && myMapView.isInit() && !myMapView.toFlyMarkerShowed()) {
                            myMapView.showPlaneToFlyMarker(new LngLat(nowPlaneLon, nowPlaneLat));
                        }
                    }
                } else if (isFlying && lgPlaneHyBean.Armed != 0x02) {
                    LogUtils.i("----降落------");
                    flightRecordUtils.stop();
                    setDefaultStatus();
                }
                isFlying = lgPlaneHyBean.Armed == 0x02;
                if (isFlying) {
                    toFlyBtn.setImageResource(R.drawable.ic_to_land_off);
                } else {
                    toFlyBtn.setImageResource(R.drawable.ic_to_fly_off);
                }


                // The window start is stamped only when RtlSetp enters 0x03. Staying in step 3
                // keeps the stamp, and leaving step 3 resets the stamp, the current time and the
                // flag.
                if (lastRtlSetp != 0x03 && sjHyInfo9CBean.RtlSetp == 0x03) {
                    lastShowReduceToastTime = System.currentTimeMillis();
                }
                if (sjHyInfo9CBean.RtlSetp == 0x03) {
                    currShowReduceToastTime = System.currentTimeMillis();
                    // The altitude hint needs return step 3 to have lasted at least 20 s without a
                    // break. Entering step 3 at t = 0 allows it from t = 20 s. The speed and
                    // distance checked here are the unit-converted locals: with unit type 15 the
                    // limit of 5 is km/h, and with type 5 both values come from toFeet.
                    isShowReduceToast = ((currShowReduceToastTime - lastShowReduceToastTime) >= 20 * 1000);
                    //水平速度小于5且距离大于100时提示降低高度
                    if ((horizontalSpeed) < 5 && distance > 100 && isShowReduceToast) {
                        showReduceToast();
                    }
                } else {
                    lastShowReduceToastTime = 0;
                    currShowReduceToastTime = 0;
                    isShowReduceToast = false;
                }
                lastRtlSetp = sjHyInfo9CBean.RtlSetp;

                // While PTZadj stays non-zero, the gimbal angle is requested again on every
                // packet.
                if (lgPlaneHyBean.PTZadj != 0) {
                    MyApplication.getPTZAngle();
                }
                // Compass calibration while grounded. With both axes calibrated, a showing dialog
                // is replaced by a completion dialog that closes after 3 s. Otherwise the dialog
                // is created once the first packets are past and given step 3 while MagXYCalib is
                // 0, or step 4 when only MagZCalib is 0. The dialog object is kept after dismissal
                // and reused.
                if (!isFlying) {
                    if (lgPlaneHyBean.MagXYCalib != 0 && lgPlaneHyBean.MagZCalib != 0) {
                        if (calibrationDialog != null && calibrationDialog.isShowing()) {
                            // isFirst is updated further down in this method, so it is still true
                            // here for the first 11 packets. Those packets never create or close
                            // these calibration dialogs.
                            if (!isFirst) {
                                calibrationDialog.dismiss();
                                final CalibrationCompleteDialog completeDialog = new CalibrationCompleteDialog(this);
                                completeDialog.show();
                                myHandler.postDelayed(completeDialog::dismiss, 3000);
                            }
                        }
                    } else {
                        if (calibrationDialog == null && !isFirst) {
                            calibrationDialog = new SJCalibrationDialog(this);
                        }
                        if (calibrationDialog != null) {// 提示校准
                            calibrationDialog.setStepCmd(lgPlaneHyBean.MagXYCalib == 0 ? 3 : 4);
                            if (!calibrationDialog.isShowing()) {
                                calibrationDialog.show();
                            }
                        }
                    }
                }
                if (!isFlying) {
                    // With InsCalib 0, stick values from the 9B bean choose the dialog. Throttle
                    // below 127 with yaw above 127 asks for a factory reset, and both above 127
                    // asks for level calibration. The return leaves data() entirely while the
                    // compass dialog shows, so the rest of the packet, including alert text and
                    // the last* values, is skipped.
                    if (lgPlaneHyBean.InsCalib == 0) {
                        if (sjHyInfo9BBean.getThor() < 127 && sjHyInfo9BBean.getYaw() > 127) {
                            if (gyroscopeF7Dialog != null && gyroscopeF7Dialog.isShowing()) {
                                return;
                            }
                            if (resetCalibrationDialog == null && !isFirst) {
                                resetCalibrationDialog = new ResetCalibrationDialog(this);
                            }
                            if (resetCalibrationDialog != null && !resetCalibrationDialog.isShowing()) {
                                resetCalibrationDialog.show();
                            }
                        } else if (sjHyInfo9BBean.getThor() > 127 && sjHyInfo9BBean.getYaw() > 127) {
                            if (gyroscopeF7Dialog != null && gyroscopeF7Dialog.isShowing()) {
                                return;
                            }
                            if (levelCalibrationDialog == null && !isFirst) {
                                levelCalibrationDialog = new SJLevelCalibrationDialog(this);
                            }
                            if (levelCalibrationDialog != null && !levelCalibrationDialog.isShowing()) {
                                levelCalibrationDialog.show();
                            }
                        }
                    } else {
                        // Once InsCalib is non-zero, a showing level or reset dialog is closed 1.5
                        // s later by MESSAGE_LEVEL_DISMISS. isLevelDismiss keeps that message from
                        // being scheduled again on each packet.
                        if (levelCalibrationDialog != null && levelCalibrationDialog.isShowing()) {
                            if (!isLevelDismiss) {
                                isLevelDismiss = true;
                                myHandler.removeMessages(MESSAGE_LEVEL_DISMISS);
                                myHandler.sendEmptyMessageDelayed(MESSAGE_LEVEL_DISMISS, 1500);
                            }
                        }
                        if (resetCalibrationDialog != null && resetCalibrationDialog.isShowing()) {
                            if (!isLevelDismiss) {
                                isLevelDismiss = true;
                                myHandler.removeMessages(MESSAGE_LEVEL_DISMISS);
                                myHandler.sendEmptyMessageDelayed(MESSAGE_LEVEL_DISMISS, 1500);
                            }
                        }
                    }
                }

                //显示默认信息
                if (showDefaultMessage) {
                    // showDefaultMessage is true except during the 5 s after a new alert text.
                    // Outside that window, GPS or attitude mode becomes the base message for this
                    // packet.
                    if (sjHyInfo9CBean.IndoorMode == 1) {
                        currentMsg = R.string.姿态模式;
                    } else {
                        currentMsg = R.string.GPS模式;
                    }
                }

                // From here on, each check may overwrite currentMsg, so later blocks take
                // priority. This first chain covers remote and GPS state. Then come low battery,
                // compass interference (above 180 in flight, above 150 on the ground), sensor init
                // faults, height and distance limits, the fly-mode chain, and last the emergency
                // and calibration chain.
                if (lgPlaneHyBean.RcFastMode == 3) {
                    currentMsg = R.string.没有遥控器信号;
                } else if (sjHyInfo9CBean.RmoteVol < 14) {
                    currentMsg = R.string.遥控器电压低;
                } else if (lgPlaneHyBean.GpsFine == 0 && sjHyInfo9CBean.IndoorMode == 0) {
                    currentMsg = R.string.搜星中;
                } else if (sjHyInfo9CBean.IndoorMode == 0 && lgPlaneHyBean.modeGps == 0 && lgPlaneHyBean.GpsFine == 1 && lgPlaneHyBean.GpsNum == 0) {
                    currentMsg = R.string.等待GPS信号;
                } else if (sjHyInfo9CBean.IndoorMode == 0 && lgPlaneHyBean.modeGps == 0 && lgPlaneHyBean.GpsFine == 1 && lgPlaneHyBean.GpsNum > 0) {
                    currentMsg = R.string.GPS信号弱;
                } else if (sjHyInfo9CBean.IndoorMode == 0 && lgPlaneHyBean.modeGps == 1 && lgPlaneHyBean.GpsFine == 1 && lgPlaneHyBean.Armed != 2) {
                    currentMsg = R.string.可以起飞;
                }

                // LowBat 2 while flying in GPS mode announces a forced return. Any other case with
                // LowBat 1 or 2 announces low voltage.
                if (lgPlaneHyBean.LowBat == 1) {
                    currentMsg = R.string.无人机电压低;
                } else if (lgPlaneHyBean.LowBat == 2 && lgPlaneHyBean.Armed == 2 && sjHyInfo9CBean.IndoorMode == 0) {
                    currentMsg = R.string.无人机电压低_正强行返航;
                } else if (lgPlaneHyBean.LowBat == 2) {
                    currentMsg = R.string.无人机电压低;
                }
                if (isFlying) {
                    if (sjHyInfo9CBean.MagInterference > 180) {
                        currentMsg = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                    }
                } else {
                    if (sjHyInfo9CBean.MagInterference > 150) {
                        currentMsg = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                    }
                }

                if (lgPlaneHyBean.MagInitOk == 0) {
                    currentMsg = R.string.指南针异常;
                }
                if (lgPlaneHyBean.BaroInitOk == 0) {
                    currentMsg = R.string.气压计异常;
                }
                if (sjHyInfo9CBean.HeighLimt == 1) {
                    currentMsg = R.string.到达高度限制;
                }
                if (sjHyInfo9CBean.DistanceLimit == 1) {
                    currentMsg = R.string.到达限制距离;
                }

                // Return counts only while RtlSetp is neither 0 nor 4. This else-if chain also
                // carries actions: the scripted-flight start, end and cancel branches and the
                // landing branches run only when no earlier branch in the chain matched, for
                // example when FlyMode is not 1, 2, 3, 4 or 9 and Takeoff is not 1.
                if (lgPlaneHyBean.FlyMode == 1 && sjHyInfo9CBean.RtlSetp != 0 && sjHyInfo9CBean.RtlSetp != 4) {
                    currentMsg = R.string.返航;
                } else if (lastFlyMode == 1 && lgPlaneHyBean.FlyMode == 0) {
                    currentMsg = R.string.停止返航;
                } else if (lgPlaneHyBean.FlyMode == 3) {
                    currentMsg = R.string.开始环绕;
                } else if (lastFlyMode == 3 && lgPlaneHyBean.FlyMode == 0) {
                    currentMsg = R.string.取消环绕;
                } else if (lgPlaneHyBean.FlyMode == 4) {
                    currentMsg = R.string.航点飞行;
                } else if (lastFlyMode == 4 && lgPlaneHyBean.FlyMode == 0) {
                    // After point flight ends, pitch and roll both at 127 count as a completed
                    // route. Any other stick values count as a cancel.
                    if (sjHyInfo9BBean.getPitch() == 127 && sjHyInfo9BBean.getRoll() == 127) {
                        currentMsg = R.string.完成航点飞行;
                    } else {
                        currentMsg = R.string.取消航点飞行;
                    }
                } else if (lgPlaneHyBean.FlyMode == 2) {
                    currentMsg = R.string.跟随;
                } else if (lastFlyMode == 2 && lgPlaneHyBean.FlyMode == 0) {
                    currentMsg = R.string.退出跟随;
                } else if (lgPlaneHyBean.FlyMode == 9) {
                    currentMsg = R.string.定速巡航中;
                } else if (lastFlyMode == 9 && lgPlaneHyBean.FlyMode == 0) {
                    currentMsg = R.string.已退出定速巡航;
                } else if (lgPlaneHyBean.Takeoff == 1) {
                    currentMsg = R.string.起飞;
                } else if (sjHyInfo9CBean.FarFlySta == 1 && lastFarFly == 0) {//远距离开始
                    // The drone reports far flight starting. The popup marks it active and the
                    // shutter is forced to video. If not already recording, recording starts
                    // through a shutter click. Phone follow, tracking and gestures stop, and the
                    // other features stay disabled until the end or cancel branch.
                    functionPopupWindow.setFarFly(true);
                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY || ((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                        if (PanoramicRotateManager.getInstance().isStarted()) {
                            PanoramicRotateManager.getInstance().stop();
                        }
                        isPhoto = false;
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                    }
                    if (isFollow && sendFollowThread.isFollow()) {
                        isFollow = false;
                        sendFollowThread.setFollow(false);
                    }
                    isPhoto = false;
                    if (!isRecord) {
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        // callOnClick runs shutBtn's click listener with isPhoto false, so the
                        // non-panoramic path toggles recording.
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
                    currentMsg = R.string.current_far_fly_start;
                    updateFunctionIcon();
                } else if (sjHyInfo9CBean.FarFlySta == 0 && lastFarFly == 1) {//远距离飞行完成
                    // End (status 0) and cancel (status 2) both stop an active recording with
                    // another shutter click, enable the features again and restore the panoramic
                    // option. Only the message differs.
                    functionPopupWindow.setFarFly(false);
                    isPhoto = false;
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
                    currentMsg = R.string.current_far_fly_end;
                    updateFunctionIcon();
                } else if (sjHyInfo9CBean.FarFlySta == 2 && lastFarFly == 1) {//  远距离飞行被取消
                    functionPopupWindow.setFarFly(false);
                    isPhoto = false;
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
                    currentMsg = R.string.current_far_fly_complete;
                    updateFunctionIcon();
                } else if (sjHyInfo9CBean.SkyFlySta == 1 && lastSkyFly == 0) {//空中摇拍开始
                    // Sky flight start mirrors far flight start, but disables far flight instead
                    // of sky flight.
                    functionPopupWindow.setSkyFly(true);
                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY || ((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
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
                    currentMsg = R.string.current_sky_fly_start;
                } else if (sjHyInfo9CBean.SkyFlySta == 0 && lastSkyFly == 1) {//空中摇拍完成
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
                    currentMsg = R.string.current_sky_fly_end;
                } else if (sjHyInfo9CBean.SkyFlySta == 2 && lastSkyFly == 1) {  //空中摇拍被取消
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
                    currentMsg = R.string.current_sky_fly_complete;
                } else if (sjHyInfo9CBean.SpiralSta == 1 && lastSpiralFly == 0) {  //螺旋飞行开始
                    // Spiral flight start mirrors far flight start as well, disabling far and sky
                    // flight. Its end and cancel branches match those of the other two flights.
                    functionPopupWindow.setSpiralFly(true);
                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY || ((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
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
                    currentMsg = R.string.current_Spiral_fly_start;
                } else if (sjHyInfo9CBean.SpiralSta == 0 && lastSpiralFly == 1) {//螺旋飞行完成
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
                    currentMsg = R.string.current_Spiral_fly_end;
                } else if (sjHyInfo9CBean.SpiralSta == 2 && lastSpiralFly == 1) { //螺旋飞行被取消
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
                    currentMsg = R.string.current_Spiral_fly_complete;
                } else if (lgPlaneHyBean.AutoLand == 1 || sjHyInfo9CBean.RtlSetp == 4) {
                    // Auto landing or return step 4 shows the landing message and, on every packet
                    // while it holds, cancels tracking and gestures, disables the features and
                    // leaves panoramic mode.
                    currentMsg = R.string.降落;
                    cancelTrack();
                    cancelGesture();
                    functionPopupWindow.setFollowEnabled(false);
                    functionPopupWindow.setTrackEnabled(false);
                    functionPopupWindow.setFlyLineEnabled(false);
                    functionPopupWindow.setFarFlyEnabled(false);
                    functionPopupWindow.setSkyFlyEnabled(false);
                    functionPopupWindow.setSpiralFlyEnabled(false);
                    functionPopupWindow.setSurroundBtnEnabled(false);
                    functionPopupWindow.setGestureVideoEnabled(false);
                    functionPopupWindow.setGesturePhotoEnabled(false);
                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                        if (PanoramicRotateManager.getInstance().isStarted()) {
                            PanoramicRotateManager.getInstance().stop();
                        }
                        isPhoto = true;
                        cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                    }
                    SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                    updateFunctionIcon();
                } else if (lgPlaneHyBean.AutoLand == 0 && lastAutoLand == 1 && lgPlaneHyBean.LandFinish == 1) {
                    // Leaving auto landing takes the same steps for either LandFinish value. It
                    // enables the features again but keeps the panoramic option off.
                    currentMsg = R.string.取消降落;
                    functionPopupWindow.setFollowEnabled(true);
                    functionPopupWindow.setTrackEnabled(true);
                    functionPopupWindow.setFlyLineEnabled(true);
                    functionPopupWindow.setFarFlyEnabled(true);
                    functionPopupWindow.setSkyFlyEnabled(true);
                    functionPopupWindow.setSpiralFlyEnabled(true);
                    functionPopupWindow.setSurroundBtnEnabled(true);
                    functionPopupWindow.setGestureVideoEnabled(true);
                    functionPopupWindow.setGesturePhotoEnabled(true);
                    SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                    updateFunctionIcon();
                } else if (lgPlaneHyBean.AutoLand == 0 && lastAutoLand == 1 && lgPlaneHyBean.LandFinish == 0) {
                    currentMsg = R.string.取消降落;
                    functionPopupWindow.setFollowEnabled(true);
                    functionPopupWindow.setTrackEnabled(true);
                    functionPopupWindow.setFlyLineEnabled(true);
                    functionPopupWindow.setFarFlyEnabled(true);
                    functionPopupWindow.setSkyFlyEnabled(true);
                    functionPopupWindow.setSpiralFlyEnabled(true);
                    functionPopupWindow.setSurroundBtnEnabled(true);
                    functionPopupWindow.setGestureVideoEnabled(true);
                    functionPopupWindow.setGesturePhotoEnabled(true);
                    SwitchCameraModePopupWindow.isPanoramicEnabled = false;
                    updateFunctionIcon();
                } else if (sjHyInfo9CBean.IndoorMode == 0 && sjHyInfo9CBean.IndoorMode != lastIndoorMode) {
                    // A change in IndoorMode announces GPS or attitude mode only when no earlier
                    // branch of this chain matched.
                    currentMsg = R.string.GPS模式;
                } else if (sjHyInfo9CBean.IndoorMode == 1 && sjHyInfo9CBean.IndoorMode != lastIndoorMode) {
                    currentMsg = R.string.姿态模式;
                }

                // This final chain overrides everything above: emergency stop, gyro prompts chosen
                // by stick positions as in the dialogs above, level-calibration success, compass
                // calibration and its success, compass fault, motor protection, and compass
                // interference.
                if (lgPlaneHyBean.CurrOver == 3) {
                    currentMsg = R.string.紧急停止;
                } else if (lgPlaneHyBean.InsCalib == 0) {
                    if (sjHyInfo9BBean.getThor() < 127 && sjHyInfo9BBean.getYaw() > 127) {
                        currentMsg = R.string.把飞机放在水平地面恢复出厂设置;
                    } else if (sjHyInfo9BBean.getThor() > 127 && sjHyInfo9BBean.getYaw() > 127) {
                        currentMsg = R.string.把飞机放在水平地面进行陀螺仪校准;
                    }
                } else if (lgPlaneHyBean.InsCalib == 1 && lastInsCalib == 0) {
                    // Success is shown only when the previous packet's message was the
                    // level-calibration prompt. A reset prompt followed by InsCalib becoming 1
                    // shows nothing new.
                    if (lastMsg == R.string.把飞机放在水平地面进行陀螺仪校准) {
                        currentMsg = R.string.水平校准成功;
                    }
                } else if (lgPlaneHyBean.MagXYCalib == 0 && lgPlaneHyBean.MagZCalib == 0) {
                    currentMsg = R.string.指南针校准;
                } else if (lgPlaneHyBean.MagXYCalib == 1 && lgPlaneHyBean.MagZCalib == 1 && lastMagZCalib == 0) {
                    currentMsg = R.string.指南针校准成功;
                } else if (sjHyInfo9CBean.MagErr == 1) {
                    currentMsg = R.string.指南针故障_需手动返航和降落;
                } else if ((lgPlaneHyBean.CurrOver == 1)) {
                    currentMsg = R.string.电机保护;
                } else if (sjHyInfo9CBean.MagNeedCal == 1) {
                    currentMsg = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                }
                // Output happens only when the message changes. When text alerts are on, the new
                // text suppresses the default message for 5 s and is written to the log.
                if (lastMsg != currentMsg) {
                    if (showTextAlert) {
                        planeAlertTv.setText(currentMsg);
                        showDefaultMessage = false;
                        myHandler.removeMessages(NOTIFY_SHOW_DEFAULT_MESSAGE);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_SHOW_DEFAULT_MESSAGE, 5000);
                        LogRecordUtils.addLog(planeAlertTv.getText().toString());
                    }
                    // GPS and attitude mode are voiced only when IndoorMode really changed. Other
                    // messages are voiced on any change. isAudioDelayedPlay blocks further prompts
                    // for 3 s, even for messages without a sound below, and a change during that
                    // window is not voiced later because lastMsg already holds it.
                    if (playAudio) {
                        //因为切换指令状态时有变化，所以这里不做播放
                        if ((currentMsg != R.string.GPS模式 && currentMsg != R.string.姿态模式) || lastIndoorMode != sjHyInfo9CBean.IndoorMode) {
                            //延时 3s才能播放声音
                            if (isAudioDelayedPlay) {
                                isAudioDelayedPlay = false;
                                switch (currentMsg) {
                                    case R.string.到达高度限制:
                                        SoundPoolUtils.play(R.raw.hint_height_limited);
                                        break;
                                    case R.string.到达限制距离:
                                        SoundPoolUtils.play(R.raw.hint_distance_limited);
                                        break;
                                    case R.string.无人机电压低:
                                        SoundPoolUtils.play(R.raw.hint_drone_low_voltage);
                                        break;
                                    case R.string.返航:
                                        SoundPoolUtils.play(R.raw.hint_return_home);
                                        break;
                                    case R.string.停止返航:
                                        SoundPoolUtils.play(R.raw.hint_stop_return_home);
                                        break;
                                    case R.string.取消降落:
                                        SoundPoolUtils.play(R.raw.hint_cancel_down);
                                        break;
                                    case R.string.降落:
                                        SoundPoolUtils.play(R.raw.hint_down);
                                        break;
                                    case R.string.起飞:
                                        SoundPoolUtils.play(R.raw.hint_fly);
                                        break;
                                    case R.string.姿态模式:
                                        SoundPoolUtils.play(R.raw.hint_attitude_mode);
                                        break;
                                    case R.string.GPS模式:
                                        SoundPoolUtils.play(R.raw.hint_gps_mode);
                                        break;
                                    case R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针:
                                        SoundPoolUtils.play(R.raw.hint_compass_disturbed_alert);
                                        break;
                                }
                                myHandler.removeMessages(MESSAGE_AUDIO_DELAYED);
                                myHandler.sendEmptyMessageDelayed(MESSAGE_AUDIO_DELAYED, 3000);
                            }
                        }
                    }
                }

                // The last* values are saved here, after all comparisons. If this branch returns
                // early, they keep the previous packet's values.
                lastFlyMode = lgPlaneHyBean.FlyMode;
                lastInsCalib = lgPlaneHyBean.InsCalib;
                lastMagZCalib = lgPlaneHyBean.MagZCalib;
                lastMsg = currentMsg;
                lastAutoLand = lgPlaneHyBean.AutoLand;
                lastIndoorMode = sjHyInfo9CBean.IndoorMode;
                lastModeGps = lgPlaneHyBean.modeGps;
                lastFarFly = sjHyInfo9CBean.FarFlySta;
                lastSkyFly = sjHyInfo9CBean.SkyFlySta;
                lastSpiralFly = sjHyInfo9CBean.SpiralSta;
                // A drone-side photo request (Photo changing to 1) takes a picture when not
                // recording and no photo animation is visible. In panoramic mode it toggles the
                // panorama instead of switching to photo.
                if (lgPlaneHyBean.Photo == 1 && lgPlaneHyBean.Photo != lastPhoto && !isRecord && photoAnimView.getVisibility() == View.GONE) {
                    if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                        shutBtn.callOnClick();
                    } else {
                        isPhoto = true;
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                        shutBtn.callOnClick();
                    }
                }


                // videoCount counts the first packets. isFirst turns false on packet 11, so video
                // sync below applies from packet 11 and the calibration dialogs above from packet
                // 12.
                if (isFirst) {
                    videoCount++;
                    if (videoCount > 10) {
                        isFirst = false;
                    }
                }
                //控制录像状态
                if (lgPlaneHyBean.VideoOn != lastVideo && shutBtn.isEnabled() && !isFirst) {
                    // Reached when VideoOn differs from the previous packet, the shutter is
                    // enabled and the first packets are past. VideoOn and Camera both 1 start
                    // recording and both 0 stop it, through the shutter. Time-lapse keeps its
                    // mode, and any other mode switches to video first. lastVideo is updated below
                    // in every case.
                    isPhoto = false;
                    if (lgPlaneHyBean.VideoOn == 1 && lgPlaneHyBean.Camera == 1 && !isRecord) {
                        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                            shutBtn.callOnClick();
                        } else {
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                            shutBtn.callOnClick();
                        }
                    } else if (lgPlaneHyBean.VideoOn == 0 && lgPlaneHyBean.Camera == 0 && isRecord) {
                        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                            shutBtn.callOnClick();
                        } else {
                            ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                            shutBtn.callOnClick();
                        }
                    }
                }
                lastPhoto = lgPlaneHyBean.Photo;
                lastVideo = lgPlaneHyBean.VideoOn;
                if (angleView != null) {
                    angleView.setDroneAngle(nowPlaneAngle);
                }
                // Position work needs both coordinates non-zero: the map marker, the once-only
                // zone request, the attitude view, the saved last location and the throttled
                // location log.
                if (0 != nowPlaneLat && 0 != nowPlaneLon) {
                    myMapView.setDroneLocation(nowPlaneLon, nowPlaneLat, nowPlaneAngle);
                    // 禁飞区: 有飞机位置后向 Altitude Angel 取一次
                    if (aaMapDataBeanList == null) {
                        aaMapDataBeanList = new ArrayList<>();
                        // The request runs on an IO thread and delivers on the main thread, where
                        // each bean is appended and the whole list redrawn. Errors are only
                        // logged, and because the list already exists the request is not sent
                        // again.
                        AltitudeAngelRepository.getMapData("YOUR_ALTITUDE_ANGEL_KEY", nowPlaneLat, nowPlaneLon).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(bean -> {
                                    aaMapDataBeanList.add(bean);
                                    drawAeraZone();
                                }, e -> LogUtils.e(e));
                    }
                    if (angleView != null) {
                        angleView.setDroneInfo(nowPlaneLat, nowPlaneLon);
                    }
                    SharedPreferencesUtils.getInstance().savePlaneLastLocation(nowPlaneLon, nowPlaneLat, (int) nowPlaneAngle);
                    String followLocation;
                    if (sendFollowThread.getMyLocation() == null) {
                        followLocation = "";
                    } else {
                        followLocation = String.format("坐标:[%s , %s] 精度:%s", sendFollowThread.getMyLocation().getLongitude(), sendFollowThread.getMyLocation().getLatitude(), sendFollowThread
                                .getAccuracy());
                    }
                    String planeLocation = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s°  前后倾斜角度:%s°  左右倾斜角度:%s°  手机gps信息:%s", nowPlaneLon, nowPlaneLat, gpsStatus,
                            nowPlaneAngle, planeYAngle, planeXAngle, followLocation);
                    if (currTime - lastSaveGPSInfoTime > SAVE_LOG_TIME) {
                        LogRecordUtils.addLog(planeLocation);
                        lastSaveGPSInfoTime = currTime;
                    }
                }
                // Zoom moves in steps of 0.5 between 1.0 and 5.0, only when ZoomInOut leaves 0.
                // For example, 4.5 goes to 5.0, and at 5.0 a further zoom-in does nothing.
                if (lastZoomInOut == 0 && sjHyInfo9CBean.ZoomInOut == 2) {
                    if (ZoomDialog.getInstance().getNowZoom() < 5.0f) {
                        ZoomDialog.getInstance().setNowZoom(ZoomDialog.getInstance().getNowZoom() + 0.5f);
                        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, ZoomDialog.getInstance().getNowZoom());
                    }
                } else if (lastZoomInOut == 0 && sjHyInfo9CBean.ZoomInOut == 1) {
                    if (ZoomDialog.getInstance().getNowZoom() > 1.0f) {
                        ZoomDialog.getInstance().setNowZoom(ZoomDialog.getInstance().getNowZoom() - 0.5f);
                        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, ZoomDialog.getInstance().getNowZoom());
                    }
                }

                lastZoomInOut = sjHyInfo9CBean.ZoomInOut;
                // While grounded, the compass dialog is created and shown once MagNeedCal is 1
                // with both axes calibrated. It is dismissed and dropped as soon as that condition
                // stops holding.
                if (!isFlying) {
                    if (sjHyInfo9CBean.MagNeedCal == 1 && lgPlaneHyBean.MagXYCalib != 0 && lgPlaneHyBean.MagZCalib != 0) {
                        if (gyroscopeF7Dialog == null) {
                            gyroscopeF7Dialog = new GyroscopeF7Dialog(this);
                            gyroscopeF7Dialog.show();
                        }
                    } else if (gyroscopeF7Dialog != null && gyroscopeF7Dialog.isShowing()) {
                        gyroscopeF7Dialog.dismiss();
                        gyroscopeF7Dialog = null;
                    } else {
                        gyroscopeF7Dialog = null;
                    }
                }
                // While surrounding, a cancel pulse is sent on every packet where the distance, in
                // display units, is more than twice the configured distance. With 50 configured,
                // any distance over 100 triggers it.
                if (isSurround) {
                    if (distance > (SettingSPUtils.getInstance().getDistance() * 2)) {
                        LogRecordUtils.addLog("判断距离大于设置距离取消环绕");
                        startSendControl();
                        ((SendHyControlThread) sendControlThread).setCancelValue(1);
                        myHandler.postDelayed(() -> {
                            if (sendControlThread != null) {
                                ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                myHandler.sendEmptyMessageDelayed(5011, 1000);
                            }
                        }, 1000);
                    }
                }
                magneticTv.setText(String.valueOf(sjHyInfo9CBean.MagInterference));
                lastRcFastMode = lgPlaneHyBean.RcFastMode;

            }
            break;
            case 3004:
                // The reply carries a zero-based waypoint index, and adding 1 gives a count. With
                // 5 points, index 4 matches the list size and PointValue is held at 1 for 1 s.
                int result = ObjectUtils.toInt(bytes[0]);
                result += 1;
                LogUtils.d("", result);
                if (result == myMapView.getLngLatList().size()) {
                    LogRecordUtils.addLog("航点发送完成");
                    LogUtils.i("航点发送完成");
                    startSendControl();
                    ((SendHyControlThread) sendControlThread).setPointValue(1);
                    myHandler.postDelayed(() -> {
                        if (sendControlThread != null) {
                            ((SendHyControlThread) sendControlThread).setPointValue(0);
                            myHandler.sendEmptyMessageDelayed(5011, 1000);
                        }
                    }, 1000);
                }
                break;
            case 4040:
                byte angle = bytes[0];
                // The angle byte is applied to the slider as it is. Java bytes are signed, so
                // values above 0x7F arrive as negative numbers.
                ptzSeekBar.setProgress(angle);
                break;
            case 3005:
                // Every save reply is reported to SendSettingParamsUtils. Clearing the waypoint
                // markers and the toast happen only when isSetSave was set, and the flag is then
                // reset so the next reply stays silent.
                SendSettingParamsUtils.getInstance().sendSuccess();
                if (SendSettingParamsUtils.isSetSave) {
                    if (myMapView != null) {
                        myMapView.deleteAllPointMarker();
                    }
                    showToast(R.string.set_successfully);
                    SendSettingParamsUtils.isSetSave = false;
                }
                break;
        }
    }

    /**
     * Runs work posted on myHandler, after the base class has handled the same message.
     */
    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case NOTIFY_SHOW_DEFAULT_MESSAGE:
                showDefaultMessage = true;
                break;
            case NOTIFY_HIDE_TEXT_ALERT:
                planeAlertTv.setText("");
                planeAlertTv.setVisibility(View.GONE);
                break;
            // 5012 sets photo mode and presses the shutter. 180502 sets non-photo mode and presses
            // it, which toggles recording outside panoramic mode.
            case 5012:
                isPhoto = true;
                shutBtn.callOnClick();
                break;
            case 180502:
                isPhoto = false;
                shutBtn.callOnClick();
                break;
            // Each scripted-flight flag is cleared about 1 s after it was raised. The null check
            // covers a control thread that is gone by then.
            case MESSAGE_FAR_FLY:
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setFarFly(0);
                }
                break;
            case MESSAGE_SKY_FLY:
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setSkyFly(0);
                }
                break;
            case MESSAGE_SPIRAL_FLY:
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setSpiralFly(0);
                }
                break;
            // Both calibration dialogs are closed and dropped, and isLevelDismiss is reset so a
            // later close can be scheduled again.
            case MESSAGE_LEVEL_DISMISS:
                if (levelCalibrationDialog != null) {
                    isLevelDismiss = false;
                    levelCalibrationDialog.dismiss();
                    levelCalibrationDialog = null;
                }
                if (resetCalibrationDialog != null) {
                    isLevelDismiss = false;
                    resetCalibrationDialog.dismiss();
                    resetCalibrationDialog = null;
                }

                break;
            case MESSAGE_AUDIO_DELAYED:
                isAudioDelayedPlay = true;
                break;
            // Re-posts itself every 5 s while isShowGPSLose holds. data() clears the flag and
            // removes the pending message when GPS recovers.
            case NOTIFY_GPS_LOSE:
                if (isShowGPSLose) {
                    showToast(R.string.GPS信号丢失_请小心飞行);
                    myHandler.removeMessages(NOTIFY_GPS_LOSE);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_GPS_LOSE, 5000);
                }
                break;
        }
    }

    /**
     * 显示避障开启Toast
     */
    private void showObstacleAvoidanceOpenToast() {
        // Plays the obstacle-avoidance sound and shows a long, centred toast built from a custom
        // layout.
        SoundPoolUtils.play(R.raw.hint_obstacle_avoidance_open);
        Toast toast = new Toast(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_oa_open_toast, null);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示切换Toast
     */
    private void showObstacleAvoidanceSwitchToast() {
        Toast toast = new Toast(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_oa_close_toast, null);
        // The close-toast layout is reused here and only its title text is replaced.
        TextView tv = layout.findViewById(R.id.tv_oa_title);
        tv.setText(R.string.切换至运动模式);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示关闭避障Toast
     */
    private void showObstacleAvoidanceCloseToast() {
        Toast toast = new Toast(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_oa_close_toast, null);
        TextView tv = layout.findViewById(R.id.tv_oa_title);
        tv.setText(R.string.避障模式已关闭_标题);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * 显示电池是否合法Toast
     */
    private void showBatLegalToast() {
        // A new toast is built on every call, and data() may call this once per packet while the
        // battery condition holds.
        Toast toast = new Toast(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_batlegal_toast, null);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * 提示手动降低飞行器高度
     */
    private void showReduceToast() {

        // When an earlier toast exists, it is cancelled and replaced, and the gate clears after 2
        // s. The first toast clears the gate after 1 s. While the gate is set, calls do nothing,
        // so repeated requests from data() collapse into one toast per window.
        if (mReduceToast != null && !isReduceToastShow) {
            isReduceToastShow = true;
            mReduceToast.cancel();
            mReduceToast = null;
            mReduceToast = Toast.makeText(getContext(), R.string.请手动降低飞行器高度, Toast.LENGTH_SHORT);
            mReduceToast.show();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReduceToastShow = false;
                }
            }, 2000);
        } else if (mReduceToast == null && !isReduceToastShow) {
            isReduceToastShow = true;
            mReduceToast = Toast.makeText(getContext(), R.string.请手动降低飞行器高度, Toast.LENGTH_SHORT);
            mReduceToast.show();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReduceToastShow = false;
                }
            }, 1000);
        }
    }
}
