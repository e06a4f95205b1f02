/*
 * Runs the main flight screen. It shows the base class's live video, turns taps and
 * slide-to-unlock dialogs into aircraft commands, and turns packets delivered to data(target,
 * bytes) into battery, GPS, distance, alert and route-flight state. DetectorHandThread and
 * TrackThread are built with myHandler and receive YUV frames from onUpdateFrame,
 * SendControlThread carries control values, and SendFollowThread supplies the phone's location;
 * every delayed step runs through myHandler. Toggle state lives in view tags (Boolean on most
 * buttons, Integer on the map-type and battery icons), so initView seeds those tags before any
 * click reads them. Control sending starts lazily in startSendControls and stops only through
 * closeSendControl when neither tracking nor return-home is on, and onDestroy cancels every
 * thread.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sj.baselibrary.activity.MyMediaActivity;
import com.sj.baselibrary.activity.SeekPlaneActivity;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.dao.FlightDao;
import com.sj.baselibrary.flightRecord.ui.MainActivity;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.thread.SendControlThread;
import com.sj.baselibrary.thread.SendFollowThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.ElectricityUtils;
import com.sj.baselibrary.utils.FlightRecordUtils;
import com.sj.baselibrary.utils.FollowUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.view.CustomMapView;
import com.sj.baselibrary.view.FollowView;
import com.sj.baselibrary.view.UnLookDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sj.baselibrary.activity.SJLogListActivity;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 主界面
 */
public class ControlActivity extends BaseControlActivity implements
        AnalysisListener, View.OnClickListener {

    /**
     * GPS icon chosen by the status byte of target 4032; only values 0 to 3 index this array, and
     * any other value leaves the current icon unchanged.
     */
    private static final int[] GPS_STATUS_RES = new int[]{
            R.drawable.ic_gps_0, R.drawable.ic_gps_2,
            R.drawable.ic_gps_4, R.drawable.ic_gps_5
    };

    /**
     * Private message codes for myHandler. Calling removeMessages on a code just before a delayed
     * send restarts the timer, so only the newest request fires instead of two queued ones.
     */
    private static final int NOTIFY_HIDE_FLY_ALERT = 2007;
    private static final int NOTIFY_UPDATE_FLY_ALERT = 2006;
    private static final int NOTIFY_CLEAN_FOLLOW_RECT = 2014;
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;
    private static final int NOTIFY_PHOTO = 2012;
    private static final int NOTIFY_CLOSE_SEND_CONTROL = 2011;
    private static final int NOTIFY_TO_STOP = 2010;
    private static final int NOTIFY_TO_LAND = 2009;
    private static final int NOTIFY_TO_FLY = 2008;

    /**
     * Public message codes, handled by myHandler in the same way as the private ones.
     */
    public static final int NOTIFY_STOP_POINT_FLYING = 2019;
    public static final int NOTIFY_TYPE_STREAM_INFO = 2018;
    public static final int NOTIFY_TYPE_GPS_STATUS_IV = 2026;
    public static final int NOTIFY_TYPE_PHOTO = 2027;
    private static final int NOTIFY_TO_CLOSE_PHOTO_ANIM = 2028;

    /**
     * Filled in by initView. For take-off and landing, index 0 is the idle background and index 1
     * is shown during the one-second command pulse. PLANE_V_RES holds six battery images, where a
     * battery level n from data() is drawn with index n-1.
     */
    private int[] TO_FLY_RES;
    private int[] TO_LAND_RES;
    private int[] PLANE_V_RES;

    /**
     * Thirteen frames; initView gives each of the first twelve 50 ms and gives the last one a
     * longer hold.
     */
    private static final int[] PHOTO_ANIM = new int[]{R.drawable.img_photo_anim1, R.drawable.img_photo_anim2, R.drawable.img_photo_anim3, R.drawable.img_photo_anim4, R.drawable.img_photo_anim5, R.drawable.img_photo_anim6, R.drawable.img_photo_anim7, R.drawable.img_photo_anim8, R.drawable.img_photo_anim9, R.drawable.img_photo_anim10, R.drawable.img_photo_anim11, R.drawable.img_photo_anim12, R.drawable.img_photo_anim13};
    /**
     * Delay in ms before NOTIFY_TO_CLOSE_PHOTO_ANIM is posted after a successful photo. Because
     * the field is static, each run of initView adds 12 × 50 + 1000 = 1600 ms to it.
     */
    private static int PHOTO_ANIM_SUM_DURATION = 0;

    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.show_follow_btn)
    CustomButton showFollowBtn;
    @BindView(R.id.plane_v_iv)
    ImageView planeVIv;
    @BindView(R.id.remote_control_v_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.stream_info_tv)
    TextView streamInfoTv;
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.show_control_btn)
    CustomButton showControlBtn;
    @BindView(R.id.photo_btn)
    CustomButton photoBtn;
    @BindView(R.id.rec_video_btn)
    CustomButton recVideoBtn;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.gps_follow_btn)
    CustomButton gpsFollowBtn;
    @BindView(R.id.show_log_btn)
    Button showLogBtn;
    @BindView(R.id.detector_hand_btn)
    CustomButton detectorHandBtn;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.setting_btn)
    CustomButton settingBtn;
    @BindView(R.id.log_sv)
    ScrollView logSv;
    @BindView(R.id.log_tv)
    TextView logTv;
    @BindView(R.id.log_control_layout)
    LinearLayout logControlLayout;
    @BindView(R.id.log_scroll_btn)
    Button logScrollBtn;
    @BindView(R.id.clean_log_btn)
    Button cleanLogBtn;
    @BindView(R.id.close_log_btn)
    Button closeLogBtn;
    @BindView(R.id.marker_send_btn)
    Button markerSendBtn;
    @BindView(R.id.track_btn)
    CustomButton trackBtn;
    @BindView(R.id.map_show_btn)
    CustomButton mapShowBtn;
    @BindView(R.id.flight_record_btn)
    CustomButton flightRecordBtn;
    @BindView(R.id.map_layout)
    CustomMapView mapLayout;
    @BindView(R.id.map_rl)
    RelativeLayout mapRl;
    @BindView(R.id.map_zoom_btn)
    CustomButton mapZoomBtn;
    @BindView(R.id.video_zoom_seek_bar)
    SeekBar videoZoomSeekBar;
    @BindView(R.id.video_zoom_tv)
    TextView videoZoomTv;
    @BindView(R.id.delete_marker_btn)
    Button deleteMarkerBtn;
    @BindView(R.id.map_type_btn)
    CustomButton mapTypeBtn;
    @BindView(R.id.delete_single_marker_btn)
    Button deleteSingleMarkerBtn;
    @BindView(R.id.control_layout1)
    LinearLayout controlLayout1;
    @BindView(R.id.control_layout2)
    LinearLayout controlLayout2;
    @BindView(R.id.audio_record_btn)
    CustomButton audioRecordBtn;
    @BindView(R.id.around_btn)
    CustomButton aroundBtn;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.plane_distance_info_tv)
    TextView planeDistanceInfoTv;
    @BindView(R.id.to_fly_btn)
    CustomButton toFlyBtn;
    @BindView(R.id.to_land_btn)
    CustomButton toLandBtn;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;

    private FlightDao flightDao;
    /**
     * Counts settings requests (target 4030, result 1) and is reset when it reaches 50.
     */
    private int setCount = 0;

    /**
     * Ratios between the 1280×720 tracking space and the screen's pixel size. Both stay 0 until
     * the first follow() call fills them, and 180601 divides by them to map tracking boxes back
     * onto the screen.
     */
    private double coefficientX = 0;
    private double coefficientY = 0;
    private SharedPreferencesUtils sharedPreferencesUtils;

    private FollowView followView;

    /**
     * Sliding window of the last three status bytes (data[8]) from target 4033, used to detect
     * three 0x0F values in a row.
     */
    private List<Byte> flyInfoDistanceStats = new ArrayList<>();
    private SettingPopupWindow settingPopupWindow;
    private FlyInfoBean flightBean;

    /**
     * Time of the last back press; a second press within 2000 ms exits.
     */
    private long mExitTime;
    /**
     * Time of the last accepted photo request; requests less than 800 ms after it are dropped.
     */
    private long mPhotographLastTime;
    private SendControlThread sendControlThread;
    public DetectorHandThread detectorHandThread;
    public TrackThread trackThread;
    private SendFollowThread sendFollowThread;
    /**
     * Time of the last tap and the count of quick taps on the GPS icon and on the remote-control
     * icon; these drive two hidden tap gestures in onClick.
     */
    private long gpsButtonClickTime = 0;
    private int gpsButtonClickCount = 0;
    private long remoteControlClickTime = 0;
    private int remoteControlClickCount = 0;
    public FlightRecordUtils flightRecordUtils;
    /**
     * True from the moment the user draws a target box until a lost-target message (180600). Only
     * while it is true are rotations computed from 180601 boxes sent to the control thread.
     */
    private boolean isFollow = false;
    /**
     * True while a route flight is under way; it blocks marker deletion. It is cleared by target
     * 4029 states 3 to 5 or by the NOTIFY_STOP_POINT_FLYING timeout.
     */
    private boolean pointFlying = false;
    /**
     * Timeout in seconds for a route flight. It is recomputed from the marker count each time a
     * route is sent.
     */
    private int pointFlyOutTime = 10;
    /**
     * Set by battery level 1 or by target 4030 tag 15. While true, GPS follow, tracking and route
     * sending refuse to start.
     */
    private boolean lowPower = false;


    /**
     * GPS status and tilt angles are only stored here and written into the position log line built
     * for target 4034.
     */
    private int gpsStatus = 0;
    private float flyInfoPlaneV;
    private float flyInfoControlV;
    private int planeYAngle = 0;
    private int planeXAngle = 0;

    /**
     * Alert texts shown by target 4031, indexed by its tag 0 to 6.
     */
    private String[] prompt;
    private AlertDialog promptDialog;
    private AlertDialog noRemoteControlAd;
    private MultiTouchGestureDetector mMultiTouchGestureDetector;
    private boolean isShowVideo = false;


    /**
     * Last text logged from each source: lastLog1 for aircraft alerts, lastLog2 for voltages,
     * lastLog3 for distance and speed, lastLog4 for aircraft position. A text equal to the last
     * one is not logged again.
     */
    private String lastLog1;
    private String lastLog2;
    private String lastLog3;
    private String lastLog4;
    /**
     * Count repeated texts for voltages and distance. The counters are not reset when a different
     * text arrives, so every 20th repeat is logged whether or not the repeats came in a row.
     */
    private int filterLogCount2;
    private int filterLogCount3;


    /*变倍*/
    private float mScaleFactor = 1.f;
    /**
     * Zoom bounds shared by the seek bar (1.0 + progress × 0.05, progress 0 to 80) and the pinch
     * gesture (clamped product), so both give 1.0X to 5.0X.
     */
    public float MAX_SCALE_FACTOR = 5f;
    public float MIN_SCALE_FACTOR = 1f;


    /**
     * Created during field initialisation on the main thread, so every message, including those
     * posted by the worker threads that receive it, is handled on the UI thread.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Last step of the gesture countdown: takes the photo, then turns detector action
                // back on 1200 ms later.
                case NOTIFY_PHOTO:
                    photoBtn.callOnClick();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;
                case NOTIFY_CONTINUE_DETECTOR:
                    // Turns detector action back on after a gesture photo (1200 ms) or a gesture
                    // video toggle (3000 ms).
                    LogUtils.i("---clean---");
                    if (null != detectorHandThread) {
                        detectorHandThread.setAction(true);
                    }
                    break;
                // Delegates to closeSendControl, which does nothing while tracking or return-home
                // is still on.
                case NOTIFY_CLOSE_SEND_CONTROL:
                    closeSendControl();
                    break;
                // Ends the one-second landing pulse: the value goes back to 0 and the button is
                // re-enabled. Control sending may then stop 500 ms later, and any pending close is
                // dropped so the delay restarts.
                case NOTIFY_TO_LAND:
                    if (null != sendControlThread) {
                        sendControlThread.setToLandValue(0);
                    }
                    toLandBtn.setEnabled(true);
                    toLandBtn.setBackgroundResource(TO_LAND_RES[0]);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                // The same pulse ending as landing, for take-off.
                case NOTIFY_TO_FLY:
                    if (null != sendControlThread) {
                        sendControlThread.setToFlyValue(0);
                    }
                    toFlyBtn.setEnabled(true);
                    toFlyBtn.setBackgroundResource(TO_FLY_RES[0]);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                case NOTIFY_CLEAN_FOLLOW_RECT:
                    followView.cleanView();
                    break;
                case NOTIFY_UPDATE_FLY_ALERT: {
                    // Text decoded from target 4027. It is trimmed before comparison, so texts
                    // that differ only in edge whitespace count as the same.
                    String text = (String) msg.obj;
                    text = text.trim();
                    // Only text that differs from the previous alert goes to the log. The
                    // on-screen text is refreshed every time, and the hide timer restarts at 5 s.
                    if (!text.equals(lastLog1)) {
                        addLog(text);
                        lastLog1 = text;
                    }
                    planeAlertTv.setText(text);
                    myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 5000);
                    // The compass-failure text in either language is blanked after 1 s when
                    // isFlying() reports the aircraft on the ground. Every other alert stays for 5
                    // s.
                    if (!"指南针故障,需手动返航和降落".equals(text) && !"Prompt Compass failure,manual return and landing".equals(text)) {
                        planeAlertTv.setText(text);
                        myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 5000);
                    } else {
                        if (!isFlying()) {
                            planeAlertTv.setText("");
                            myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 1000);
                        }
                    }

                    // Matched on the exact trimmed text in both languages. Texts that reach the
                    // default branch only display.
                    switch (text) {
                        case "Stop return home":
                        case "停止返航":
                            // Resets follow and return-home only if return-home was actually
                            // turned on from this screen.
                            if ((boolean) goHomeBtn.getTag()) {
                                setDefaultStatusF();
                            }
                            break;
                        case "Return home":
                        case "返回起飞点":
                            // When the aircraft reports returning home, GPS follow, image
                            // tracking, the PID and the route markers are all cleared. This is the
                            // same teardown used by the land and go-home buttons, and it also ends
                            // pointFlying.
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            gpsFollowBtn.setTag(false);
                            gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                            if (sendFollowThread != null) {
                                sendFollowThread.setFollow(false);
                            }
                            TrackThread.isImageFollow = false;
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            trackBtn.setTag(false);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                // Rotation goes back to 64, the value every tracking-cancel path
                                // in this class writes.
                                sendControlThread.setRotate(64);
                            }
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            // The close is only a request. closeSendControl checks the track and
                            // go-home tags when the message arrives 1 s later.
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                            mapLayout.deleteAllPointMarker();
                            pointFlying = false;
                            break;
                        case "Remote control connection fails":
                        case "没有遥控器信号":
                        case "遥控器电压低":
                        case "Remote control low voltage":
                        default:
                            break;
                    }
                    break;
                }
                case NOTIFY_HIDE_FLY_ALERT:
                    // Clears the alert text; NOTIFY_UPDATE_FLY_ALERT reschedules this each time.
                    planeAlertTv.setText("");
                    break;
                case NOTIFY_STOP_POINT_FLYING:
                    // Timeout set by target 4029 states 1 and 2: if no end state arrives within
                    // pointFlyOutTime seconds, markers can be deleted again.
                    pointFlying = false;
                    break;
                case NOTIFY_TYPE_PHOTO: {
                    // Turns the photo icon off 500 ms after a successful shot.
                    photoBtn.setBackgroundResource(R.drawable.ic_photo_off);
                    break;
                }
                case NOTIFY_TYPE_GPS_STATUS_IV:
                    // Re-enables the GPS icon 1.5 s after the hidden gesture opened
                    // SeekPlaneActivity.
                    gpsStatusIv.setEnabled(true);
                    break;
                /*流信息变化*/
                case NOTIFY_TYPE_STREAM_INFO:
                    streamInfoTv.setText((String) msg.obj);
                    break;
                /*手势倒计时*/
                case 180501: {
                    SoundPoolUtils.play(getContext(), R.raw.countdown);
                    AnimationSet animationSet = new AnimationSet(true);
                    // Each digit shrinks from 18× to 1× around its centre while fading out over
                    // 900 ms, which finishes before the next 1000 ms tick.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18f, 1f, 18f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    String count = msg.obj == null ? "3" : (String) msg.obj;
                    handCountDownTv.setText(count);
                    handCountDownTv.startAnimation(animationSet);
                    Message countMsg = new Message();
                    countMsg.what = 180501;
                    if (count.equals("2")) {
                        countMsg.obj = "1";
                        myHandler.sendMessageDelayed(countMsg, 1000);
                    } else if (count.equals("3")) {
                        vibrate();
                        countMsg.obj = "2";
                        myHandler.sendMessageDelayed(countMsg, 1000);
                    } else {
                        myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                    }
                    break;
                }
                /*手势录像*/
                case 180502:
                    // Gesture video toggle: flips recording through the button, vibrates, plays a
                    // sound and turns the detector back on after 3 s.
                    recVideoBtn.callOnClick();
                    vibrate();
                    SoundPoolUtils.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                case 180600:
                    // Target lost: stops sending PID rotations, clears the static image-follow
                    // flag and the drawn box, and asks the user to pick a new target. Tracking
                    // itself is not cancelled.
                    isFollow = false;
                    TrackThread.isImageFollow = false;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);
                    break;
                case 180601: {
                    // Box as x, y, w, h in 1280×720 tracking space, skipped if any value is 0.
                    // With coefficientX 0.5 (a 2560-pixel-wide screen), x = 500 and w = 100 give a
                    // screen left of 1000 and a right of 1200.
                    int[] data = (int[]) msg.obj;
                    if (data[0] != 0 && data[1] != 0 && data[2] != 0 && data[3] != 0) {
                        Rect rect = new Rect();
                        rect.left = (int) (data[0] / coefficientX);
                        rect.top = (int) (data[1] / coefficientY);
                        rect.right = rect.left + (int) (data[2] / coefficientX);
                        rect.bottom = rect.top + (int) (data[3] / coefficientY);
                        followView.setFollowRect(rect);
                        // Rotation comes from the box's horizontal centre in tracking space, for
                        // example 500 + 100 / 2 = 550. It is sent only while isFollow is true and
                        // the control thread exists.
                        int rotate = FollowUtils.getPidRotate(data[0] + data[2] / 2);
                        if (isFollow) {
                            if (sendControlThread != null)
                                sendControlThread.setRotate(rotate);
                        }
                    }
                    break;
                }
                case 180602: {
                    // Timing report from tracking; only logged.
                    LogUtils.i("跟随耗时：" + msg.obj);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate runs.
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);

        // glFrameView comes from the base class; it gets the screen background at full opacity
        // behind the video.
        glFrameView.setBackgroundResource(R.drawable.bg_control);
        glFrameView.getBackground().setAlpha(255);

        // Views must be bound before initView, which dereferences them straight away.
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);
        initView();
        initYuvListeners();
        // Registers this activity as the receiver of data(target, bytes) packets.
        MyApplication.getInstance().setAnalysisListener(this);
        flightRecordUtils = new FlightRecordUtils(this);
        // On creation the window is built here and the current settings are sent once. Later send
        // requests from target 4030 reuse the same window.
        if (null == settingPopupWindow) {
            settingPopupWindow = new SettingPopupWindow(getContext());
        }
        settingPopupWindow.sendSettingData();
    }

    private void initView() {
        sharedPreferencesUtils = SharedPreferencesUtils.getInstance();
        followView = new FollowView(getContext());
        // Inserted at child index 1 of the base layout so the tracking overlay sits above the
        // first child.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        backBtn.setOnClickListener(this);
        showControlBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        vrBtn.setOnClickListener(this);
        revBtn.setOnClickListener(this);
        showFollowBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        // Toggle buttons get a Boolean tag before any listener runs, because onClick and data()
        // cast getTag() to boolean and a null tag would throw on unboxing.
        audioRecordBtn.setTag(false);
        audioRecordBtn.setOnClickListener(this);
        recVideoBtn.setTag(false);
        recVideoBtn.setOnClickListener(this);
        toFlyBtn.setOnClickListener(this);
        toLandBtn.setOnClickListener(this);
        goHomeBtn.setTag(false);
        goHomeBtn.setOnClickListener(this);
        detectorHandBtn.setOnClickListener(this);
        trackBtn.setTag(false);
        trackBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        flightRecordBtn.setOnClickListener(this);
        mapShowBtn.setOnClickListener(this);
        mapZoomBtn.setTag(false);
        mapZoomBtn.setOnClickListener(this);
        deleteMarkerBtn.setOnClickListener(this);
        deleteSingleMarkerBtn.setOnClickListener(this);
        markerSendBtn.setOnClickListener(this);
        gpsFollowBtn.setTag(false);
        // Second, keyed tag that marks a GPS-follow change made on this phone. Target 194 reads it
        // to decide whether to toast and then clears it.
        gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
        gpsFollowBtn.setOnClickListener(this);
        // Map type is kept as an Integer tag: 0 for normal, 1 for satellite.
        mapTypeBtn.setTag(0);
        mapTypeBtn.setOnClickListener(this);
        gpsStatusIv.setOnClickListener(this);
        remoteControlVIv.setOnClickListener(this);
        closeLogBtn.setOnClickListener(this);
        cleanLogBtn.setOnClickListener(this);
        // Log auto-scroll starts on.
        logScrollBtn.setTag(true);
        logScrollBtn.setOnClickListener(this);
        showLogBtn.setOnClickListener(this);

        TO_FLY_RES = new int[]{R.drawable.ic_to_fly_off_s, R.drawable.ic_to_fly_on};
        TO_LAND_RES = new int[]{R.drawable.ic_to_land_off_s, R.drawable.ic_to_land_on};
        PLANE_V_RES = new int[]{R.drawable.ic_plane_v_0_s, R.drawable.ic_plane_v_1_s, R.drawable.ic_plane_v_2_s, R.drawable.ic_plane_v_3_s, R.drawable.ic_plane_v_4_s, R.drawable.ic_plane_v_5_s};
        toFlyBtn.setBackgroundResource(TO_FLY_RES[0]);
        toLandBtn.setBackgroundResource(TO_LAND_RES[0]);
        planeVIv.setImageResource(PLANE_V_RES[0]);
        prompt = getResources().getStringArray(R.array.prompt);

        // Location starts at once so that getAccuracy() has a value when the user asks for GPS
        // follow.
        sendFollowThread = new SendFollowThread(getContext());
        sendFollowThread.startLocation();

        AnimationDrawable animationDrawable = new AnimationDrawable();
        // The last frame is held 1500 ms, or 3500 ms on UDP_4K. The other frames get 50 ms each,
        // and PHOTO_ANIM_SUM_DURATION gains 1000 for the last frame and 50 for each other frame.
        int duration = 1500;
        if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K)
            duration = 3500;
        for (int i = 0; i < PHOTO_ANIM.length; i++) {
            int drawableId = PHOTO_ANIM[i];
            if (i == PHOTO_ANIM.length - 1) {
                // The two-argument getDrawable, which takes a theme, exists from Lollipop onward;
                // older systems use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animationDrawable.addFrame(getResources().getDrawable(drawableId, null), duration);
                } else {
                    animationDrawable.addFrame(getResources().getDrawable(drawableId), duration);
                }
                PHOTO_ANIM_SUM_DURATION += 1000;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animationDrawable.addFrame(getResources().getDrawable(drawableId, null), 50);
                } else {
                    animationDrawable.addFrame(getResources().getDrawable(drawableId), 50);
                }
                PHOTO_ANIM_SUM_DURATION += 50;
            }

        }

        // Pinch zoom goes through GestureDetectorListener, which shares mScaleFactor with the seek
        // bar.
        initTouchZoom(new GestureDetectorListener());
        videoZoomSeekBar.setMax(80);
        videoZoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 80 maps to 1.0X to 5.0X; for example, progress 30 gives 1 + 30 ×
                // 0.05 = 2.5X, shown as "2.5X".
                mScaleFactor = MIN_SCALE_FACTOR + progress * 0.05f;
                FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
                videoZoomTv.setText(String.format(Locale.ENGLISH, "%.1fX", mScaleFactor));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar at 1.0X hides the bar and its label.
                if (seekBar.getProgress() == 0) {
                    videoZoomSeekBar.setVisibility(View.GONE);
                    videoZoomTv.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initYuvListeners() {
        /*跟随*/
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int x, int y, int w, int h) {
                // Filled on the first selection. On a 1920×1080 screen both ratios are 1280/1920 =
                // 720/1080 ≈ 0.667.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / AppUtils.WIDTH_PIXELS;
                    coefficientY = 720f / AppUtils.HEIGHT_PIXELS;
                }
                // The compound assignment casts back to int and drops the fraction, so x = 1000
                // becomes 666 with a ratio of 0.667.
                x *= coefficientX;
                y *= coefficientY;
                w *= coefficientX;
                h *= coefficientY;
                LogUtils.i("开始跟随", x, y, w, h);
                int[] data = new int[]{x, y, w, h};
                isFollow = true;
                // The static flag is set even if no tracking thread exists; the box data only
                // reaches the thread when it does.
                TrackThread.isImageFollow = true;
                if (trackThread != null) {
                    trackThread.setFollowData(data);
                }
            }

            @Override
            public void onError() {
                myHandler.sendEmptyMessage(180600);
            }
        });
        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each new touch-down, setFollow(false) is called on the tracking thread before
                // a new box is drawn. Returning false lets FollowView keep handling the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (trackThread != null)
                        trackThread.setFollow(false);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case is keyed by view id. Cases that end in return rather than break skip nothing
        // else, because nothing follows the switch.
        switch (view.getId()) {
            /*返回*/
            case R.id.back_btn:
                finish();
                break;
            /*显示当前控制的计算值*/
            case R.id.show_control_btn:
                // Visibility of the first row decides the state of both rows and of the button
                // image.
                if (ViewUtils.isVisible(controlLayout1)) {
                    controlLayout1.setVisibility(View.GONE);
                    controlLayout2.setVisibility(View.GONE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control_off);
                } else {
                    controlLayout1.setVisibility(View.VISIBLE);
                    controlLayout2.setVisibility(View.VISIBLE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
                }

                break;
            /*相册*/
            case R.id.album_btn:
                // Opens the album for the save path, passing this class to return to, and closes
                // this screen.
                startActivity(MyMediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                finish();
                break;
            /*VR*/
            case R.id.vr_btn:
                FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        vrBtn.setBackgroundResource(R.drawable.ic_vr_on_s);
                    }

                    @Override
                    public void onClose() {
                        vrBtn.setBackgroundResource(R.drawable.ic_vr_off_s);
                    }
                });
                break;
            /*旋转*/
            case R.id.rev_btn:
                // Rotation switch with a 1500 ms busy period, or 4000 ms on UDP_4K. The button is
                // dimmed between onStart and onEnd.
                int time = 1500;
                if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K)
                    time = 4000;
                FunctionHelper.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {
                        ViewUtils.setEnabledByAlpha(revBtn, false);
                    }

                    @Override
                    public void onEnd() {
                        ViewUtils.setEnabledByAlpha(revBtn, true);
                    }
                }, time);
                break;
            case R.id.send_point_btn:
                // A route needs a live connection and enough battery before the dialog opens.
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
            /*拍照*/
            case R.id.photo_btn:
                // Device types outside this list use the default photograph call; the listed ones
                // request MediaPixel.P_4K. Both paths drop requests less than 800 ms after the
                // last accepted one.
                if (PlayInfo.deviceType != PlayInfo.DeviceType.UDP_1080
                        && PlayInfo.deviceType != PlayInfo.DeviceType.HZ_5G_1080_1
                        && PlayInfo.deviceType != PlayInfo.DeviceType.HZ_5G_1080_2
                        && PlayInfo.deviceType != PlayInfo.DeviceType.UDP_2K
                        && PlayInfo.deviceType != PlayInfo.DeviceType.UDP_2K_30
                        && PlayInfo.deviceType != PlayInfo.DeviceType.UDP_2_7K
                        && PlayInfo.deviceType != PlayInfo.DeviceType.UDP_4K
                ) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mPhotographLastTime > 800) {
                        mPhotographLastTime = currentTime;
                        FunctionHelper.photograph(new OnPhotographListener() {

                            @Override
                            public void onSuccess() {
                                // On success: the animation-close message is scheduled, the
                                // shutter sound plays, and the photo icon is lit for 500 ms, with
                                // any earlier pending icon reset dropped.
                                myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CLOSE_PHOTO_ANIM, PHOTO_ANIM_SUM_DURATION);
                                SoundPoolUtils.play(getContext(), R.raw.mic_photograph);
                                photoBtn.setBackgroundResource(R.drawable.ic_photo_on);

                                myHandler.removeMessages(NOTIFY_TYPE_PHOTO);
                                myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_PHOTO, 500);
                            }
                        });
                    }
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mPhotographLastTime > 800) {
                        mPhotographLastTime = currentTime;
                        FunctionHelper.photograph(MediaPixel.P_4K, new OnPhotographListener() {

                            @Override
                            public void onSuccess() {
                                myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CLOSE_PHOTO_ANIM, PHOTO_ANIM_SUM_DURATION);
                                SoundPoolUtils.play(getContext(), R.raw.mic_photograph);
                                photoBtn.setBackgroundResource(R.drawable.ic_photo_on);

                                myHandler.removeMessages(NOTIFY_TYPE_PHOTO);
                                myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_PHOTO, 500);
                            }
                        });
                    }
                }


                break;
            /*录像*/
            case R.id.rec_video_btn: {
                // The recording tag is only updated by the listener callbacks in record(), so it
                // follows the actual start and stop rather than the request.
                boolean isReco = !((boolean) recVideoBtn.getTag());
                record(isReco);
                break;
            }
            /*GPS跟随*/
            case R.id.gps_follow_btn: {
                // Turning follow on needs enough battery, a phone accuracy of at most 10 (from
                // SendFollowThread) and a slide confirmation. Turning it off takes effect at once.
                boolean isGpsFollow = !((boolean) gpsFollowBtn.getTag());
                if (isGpsFollow) {
                    if (lowPower) {
                        showLowPowerToast();
                        return;
                    }
                    if (sendFollowThread.getAccuracy() > 10) {
                        showToast(R.string.weak_satellite_signal);
                        break;
                    }
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(R.string.gps_follow_dialog_title);
                    dialog.setMessage(R.string.gps_follow_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            sendFollowThread.setFollow(true);
                            gpsFollowBtn.setTag(true);
                            gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on_s);
                            gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                            // Image tracking is dimmed while GPS follow is on; the track button
                            // does the reverse, so the two modes are never both offered.
                            ViewUtils.setEnabledByAlpha(trackBtn, false);
                        }
                    });
                    dialog.show();
                } else {
                    sendFollowThread.setFollow(false);
                    gpsFollowBtn.setTag(false);
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off_s);
                    gpsFollowBtn.setTag(R.id.gps_follow_btn, true);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                }
                break;
            }
            /*日志开关*/
            case R.id.show_log_btn:
                startActivity(SJLogListActivity.class);
                break;
            /*手势识别*/
            case R.id.detector_hand_btn: {
                // The detector thread is created only after confirmation and receives myHandler
                // for its 180501 and 180502 messages. Pressing again cancels the thread and drops
                // the reference.
                if (detectorHandThread == null) {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(R.string.tips);
                    dialog.setMessage(R.string.hand_tip);
                    dialog.setSlideText(R.string.detector_hand_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            isPhoto = true;
                            detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_on);
                            detectorHandThread = new DetectorHandThread(myHandler);
                            detectorHandThread.start();
                        }
                    });
                    dialog.show();
                } else {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_off);
                }
                break;
            }
            /*录音*/
            case R.id.audio_record_btn: {
                boolean isRecordAudio = !((boolean) audioRecordBtn.getTag());
                // Recording with audio needs RECORD_AUDIO. The tag becomes true only after the
                // grant, and record() reads this tag when recording starts.
                if (isRecordAudio) {
                    new RxPermissions(this)
                            .request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())//声明回调线程
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    if (aBoolean) {
                                        audioRecordBtn.setBackgroundResource(R.drawable.ic_audio_on_s);
                                        audioRecordBtn.setTag(true);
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
                    audioRecordBtn.setBackgroundResource(R.drawable.ic_audio_off);
                    audioRecordBtn.setTag(false);
                }
                break;
            }
            /*设置*/
            case R.id.setting_btn:
                // The window from onCreate is reused; it is rebuilt only if it is missing.
                if (null == settingPopupWindow) {
                    settingPopupWindow = new SettingPopupWindow(getContext());
                }
                settingPopupWindow.show(view);
                break;
            /*飞行记录*/
            case R.id.flight_record_btn:
                startActivity(MainActivity.class);
                break;
            /*显示/隐藏 地图*/
            case R.id.map_show_btn:
                // The map view is initialised lazily on first show.
                if (!mapLayout.isInit()) {
                    mapLayout.init(getContext());
                }
                // The circle radius is twice the saved distance, capped at 150: a distance of 50
                // gives 100, and 80 gives 150.
                int radius = SettingSPUtils.getInstance().getDistance() * 2;
                if (PlayInfo.is5G()) {
                    CustomMapView.CIRCLE_RADIUS = radius >= 150 ? 150 : radius;
                } else {
                    CustomMapView.CIRCLE_RADIUS = radius >= 150 ? 150 : radius;
                }

                // Hiding pauses the map and drops full-screen and flight-line mode. Showing
                // resumes it and turns both back on.
                if (ViewUtils.isVisible(mapLayout)) {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_off);
                    mapLayout.onPause();
                    mapLayout.setVisibility(View.GONE);
                    mapLayout.setFullScreen(false);
                    mapLayout.setFlyLineModeState(false);
                    mapRl.setVisibility(View.GONE);
                } else {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_on);
                    mapLayout.onResume();
                    mapLayout.setVisibility(View.VISIBLE);
                    mapLayout.setFullScreen(true);
                    mapLayout.setFlyLineModeState(true);
                    mapRl.setVisibility(View.VISIBLE);
                }
                break;
            /*全屏地图*/
            case R.id.map_zoom_btn:
                // The tag flips at once, and the map width is animated over 500 ms between 315 dp
                // and the full layout width. The button stays disabled until the animation ends
                // and its icon is updated.
                final boolean isFull = !((boolean) mapZoomBtn.getTag());
                mapZoomBtn.setTag(isFull);
                ValueAnimator animator;
                if (isFull) {
                    animator = ValueAnimator
                            .ofInt(ViewUtils.dp2px(getContext(), 315), mLayout.getWidth());
                } else {
                    animator = ValueAnimator
                            .ofInt(mLayout.getWidth(), ViewUtils.dp2px(getContext(), 315));
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        //获得当前动画的进度值
                        int currentValue = (Integer) valueAnimator.getAnimatedValue();
                        mapLayout.getLayoutParams().width = currentValue;
                        mapLayout.requestLayout();
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mapZoomBtn.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mapZoomBtn.setEnabled(true);
                        if (isFull) {
                            mapZoomBtn.setImageResource(R.drawable.ic_map_small);
                        } else {
                            mapZoomBtn.setImageResource(R.drawable.ic_map_big);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.setDuration(500);
                animator.start();
                break;
            /*删除所有地图点*/
            case R.id.delete_marker_btn:
                // Markers can't be removed while a route flight is under way.
                if (!pointFlying) {
                    mapLayout.deleteAllPointMarker();
                }
                break;
            /*删除一个地图点*/
            case R.id.delete_single_marker_btn:
                if (!pointFlying) {
                    mapLayout.deleteLastPointMarker();
                }
                break;
            /*发送地图点*/
            case R.id.marker_send_btn:
                // Sending a route needs enough battery, at least one marker and a slide
                // confirmation.
                if (lowPower) {
                    showLowPowerToast();
                    return;
                }
                if (!mapLayout.getLngLatList().isEmpty()) {
                    final UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    unLookDialog.setTitle(R.string.marker_dialog_title);
                    unLookDialog.setMessage(R.string.marker_dialog_message);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            unLookDialog.dismiss();
                            // The frame has four fixed leading bytes, then 8 bytes per marker
                            // starting at index 4, with the last byte holding the checksum.
                            // Indices 4 to 131 leave room for 16 markers.
                            byte[] data = new byte[133];
                            int index = 0;
                            data[index++] = 0x5A;
                            data[index++] = 0x55;
                            data[index++] = (byte) 0x81;
                            data[index++] = 0x07;
                            for (LngLat lngLat : mapLayout.getLngLatList()) {
                                // Degrees are scaled by 10^7 and truncated to int, then written
                                // most significant byte first. For example, 113.9 becomes
                                // 1139000000, and latitude follows longitude for each marker.
                                int lon = (int) (lngLat.getLongitude() * 1E7);
                                int lat = (int) (lngLat.getLatitude() * 1E7);
                                data[index++] = (byte) ((lon & 0xff000000) >> 24);
                                data[index++] = (byte) ((lon & 0xff0000) >> 16);
                                data[index++] = (byte) ((lon & 0xff00) >> 8);
                                data[index++] = (byte) (lon & 0xff);
                                data[index++] = (byte) ((lat & 0xff000000) >> 24);
                                data[index++] = (byte) ((lat & 0xff0000) >> 16);
                                data[index++] = (byte) ((lat & 0xff00) >> 8);
                                data[index++] = (byte) (lat & 0xff);
                            }
                            // XOR of every byte from index 2 on. data[132] is still 0 while the
                            // loop runs, so including it does not change the result.
                            byte check = 0;
                            for (int i = 2; i < 133; i++) {
                                check ^= data[i];
                            }
                            data[132] = check;
                            // Allows 9 s for each leg plus 10 s: 3 markers give (3 - 1) × 9 + 10 =
                            // 28 seconds, and target 4029 turns this into a 28000 ms timeout.
                            pointFlyOutTime = (mapLayout.getLngLatList().size() - 1) * 9 + 10;
                            LogUtils.i("发送指点数据", pointFlyOutTime);
                            MyApplication.getInstance().writeTCPCmd(data);
                        }
                    });
                    unLookDialog.show();
                }
                break;
            /*跟踪*/
            case R.id.track_btn:
                if (lowPower) {
                    showLowPowerToast();
                    return;
                }
                // Starting tracking creates a TrackThread fed with myHandler, lets the overlay
                // accept boxes, starts control sending so rotations can be sent, and dims GPS
                // follow.
                if (trackThread == null) {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(R.string.track_dialog_title, 13);
                    dialog.setMessage(R.string.track_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            trackThread = new TrackThread(myHandler);
                            trackThread.start();
                            trackBtn.setTag(true);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_on_s);
                            followView.setTouch(true);
                            startSendControls();
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, false);
                        }
                    });
                    dialog.show();
                } else {
                    // Stopping clears the static flag, cancels the thread, resets the PID and
                    // rotation, and re-enables GPS follow. The box is cleared after 200 ms and
                    // control sending may stop after 1 s, since the track tag is already false.
                    TrackThread.isImageFollow = false;
                    trackThread.cancel();
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_off_s);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();

                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                }
                break;
            /*地图类型切换*/
            case R.id.map_type_btn:
                // Flips between 0 and 1; any tag value other than 1 switches to satellite.
                int type = (int) mapTypeBtn.getTag();
                if (type == 1) {
                    mapLayout.setMapType(0);
                    mapTypeBtn.setTag(0);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_normal);
                } else {
                    mapLayout.setMapType(1);
                    mapTypeBtn.setTag(1);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_satellite);
                }
                break;

            case R.id.close_log_btn:
                logTv.setText(null);
                logSv.setVisibility(View.GONE);
                logControlLayout.setVisibility(View.GONE);
                break;
            case R.id.clean_log_btn:
                logTv.setText(null);
                break;
            case R.id.log_scroll_btn:
                // The label names the action the next tap will take, so "关闭滚动" is shown while
                // scrolling is on.
                boolean isOn = !((boolean) logScrollBtn.getTag());
                if (isOn) {
                    logScrollBtn.setText("关闭滚动");
                } else {
                    logScrollBtn.setText("开启滚动");
                }
                logScrollBtn.setTag(isOn);
                break;
            case R.id.remote_control_v_iv:
                // Hidden log view. The count is reset to 0 by any tap more than 1 s after the
                // previous one, so seven taps, each within 1 s of the last, reach 6 and show the
                // log.
                long time1 = System.currentTimeMillis();
                if (time1 - remoteControlClickTime < 1000) {
                    remoteControlClickCount++;
                } else {
                    remoteControlClickCount = 0;
                }
                remoteControlClickTime = time1;
                if (remoteControlClickCount >= 6) {
                    remoteControlClickCount = 0;
                    logSv.setVisibility(View.VISIBLE);
                    logControlLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "显示日志", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.gps_status_iv:
                // Three quick taps, each within 1 s of the last, open SeekPlaneActivity. The icon
                // is disabled for 1.5 s so the screen is not opened twice.
                long time2 = System.currentTimeMillis();
                if (time2 - gpsButtonClickTime < 1000) {
                    gpsButtonClickCount++;
                } else {
                    gpsButtonClickCount = 0;
                }
                gpsButtonClickTime = time2;
                if (gpsButtonClickCount >= 2) {
                    gpsButtonClickCount = 0;
                    gpsStatusIv.setEnabled(false);
                    startActivity(SeekPlaneActivity.class);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_GPS_STATUS_IV, 1500);
                }
                break;
            case R.id.to_fly_btn: {
                final UnLookDialog unLookDialog = new UnLookDialog(getContext());
                unLookDialog.setTitle(R.string.to_fly_dialog_title);
                unLookDialog.setMessage(R.string.to_fly_dialog_message);
                unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        unLookDialog.dismiss();
                        // Take-off is a pulse: the value is 1 for one second until NOTIFY_TO_FLY
                        // writes 0, and the button is disabled meanwhile.
                        startSendControls();
                        sendControlThread.setToFlyValue(1);
                        toFlyBtn.setEnabled(false);
                        toFlyBtn.setBackgroundResource(TO_FLY_RES[1]);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                    }
                });
                unLookDialog.show();
                break;
            }
            case R.id.to_land_btn: {
                final UnLookDialog unLookDialog = new UnLookDialog(getContext());
                unLookDialog.setTitle(R.string.to_land_dialog_title);
                unLookDialog.setMessage(R.string.to_land_dialog_message);
                unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        unLookDialog.dismiss();
                        // Landing sends the same one-second pulse and also tears down image
                        // tracking, so its later close request can stop control sending.
                        startSendControls();
                        sendControlThread.setToLandValue(1);
                        toLandBtn.setEnabled(false);
                        toLandBtn.setBackgroundResource(TO_LAND_RES[1]);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);

                        TrackThread.isImageFollow = false;
                        if (trackThread != null) {
                            trackThread.cancel();
                            showToast(R.string.clear_the_picture_frame);
                        }
                        trackThread = null;
                        trackBtn.setTag(false);
                        trackBtn.setBackgroundResource(R.drawable.ic_track_off_s);
                        followView.setTouch(false);
                        FollowUtils.cancelPid();

                        if (sendControlThread != null) {
                            sendControlThread.setRotate(64);
                        }
                        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                    }
                });
                unLookDialog.show();
                break;
            }
            case R.id.go_home_btn: {
                // When return-home is already on, one tap cancels it with no dialog and asks for
                // control sending to close. Turning it on needs confirmation and also ends image
                // tracking.
                if ((boolean) goHomeBtn.getTag()) {
                    // Relies on the thread started when return-home was turned on;
                    // closeSendControl keeps that thread alive while the go-home tag is true.
                    sendControlThread.setGoHome(0);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                    goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off_s);
                    goHomeBtn.setTag(false);
                } else {
                    final UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    unLookDialog.setTitle(R.string.go_home_dialog_title);
                    unLookDialog.setMessage(R.string.go_home_dialog_message);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            unLookDialog.dismiss();
                            goHomeBtn.setTag(true);
                            startSendControls();
                            sendControlThread.setGoHome(1);
                            goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_on_s);

                            TrackThread.isImageFollow = false;
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            trackBtn.setTag(false);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_off_s);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();

                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                    });
                    unLookDialog.show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onUpdateFrame(int yuvWith, int yuvHeight, byte[] yuvByte) {
        super.onUpdateFrame(yuvWith, yuvHeight, yuvByte);
        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(yuvByte, yuvWith, yuvHeight);
            detectorHandThread.setRecording(isRecord);
        }
        if (trackThread != null) {
            trackThread.setYuvInfo(yuvByte, yuvWith, yuvHeight);
        }
    }

    /**
     * Starts or stops recording through FunctionHelper. The listener keeps the button tag, the
     * dimmed buttons, the animated icon and the chronometer in step with the real state.
     */
    private void record(boolean isReco) {
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                recVideoBtn.setTag(true);
                ViewUtils.setEnabledByAlpha(photoBtn, false);
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(vrBtn, false);
                ViewUtils.setEnabledByAlpha(revBtn, false);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, false);

                recVideoBtn.setBackgroundResource(R.drawable.anim_reco);
                ((AnimationDrawable) recVideoBtn.getBackground()).start();
                // The chronometer is zeroed at the moment recording actually starts.
                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
            }

            @Override
            public void onStop() {
                recVideoBtn.setTag(false);
                ViewUtils.setEnabledByAlpha(photoBtn, true);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(vrBtn, true);
                ViewUtils.setEnabledByAlpha(revBtn, true);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, true);

                recVideoBtn.setBackgroundResource(R.drawable.ic_video_off);
                videoTimeChronometer.stop();
                videoTimeChronometer.setVisibility(View.INVISIBLE);
            }
        };
        // Audio is included when the audio button's tag is true at the moment of the call.
        FunctionHelper.recordByGL(isReco, (boolean) audioRecordBtn.getTag(), listener);
    }

    @Override
    public void data(int target, byte[] data) {
        switch (target) {
            //目标发送的设置数据包
            case 4030: {
                // Target 4030 result byte: 0 confirms receipt of settings, 1 requests settings, 3
                // reports take-off, 2 and 8 report a stop, and 15 reports low battery.
                byte resultTag = data[0];
                if (resultTag == 0) {
                    LogUtils.i("飞机收到设置数据");
                    if (settingPopupWindow != null) {
                        settingPopupWindow.sendSuccess();
                    }
                } else if (resultTag == 1) {
                    LogUtils.i("情求发送设置数据");
                    if (settingPopupWindow == null) {
                        settingPopupWindow = new SettingPopupWindow(getContext());
                    }
                    // A new window is created only when none exists. Settings are sent once, or
                    // twice when 50 requests have been counted.
                    if (setCount == 50) {
                        settingPopupWindow.sendSettingData();
                        setCount = 0;
                    }
                    settingPopupWindow.sendSettingData();
                    setCount++;
                } else if (resultTag == 3) {
                    LogUtils.i("飞机起飞");
                    // Take-off starts the flight record. A take-off marker is placed only when a
                    // non-zero position is known and the map has been initialised.
                    flightRecordUtils.start();
                    if (nowPlaneLon != 0 && nowPlaneLat != 0 && mapLayout != null && mapLayout.isInit()) {
                        mapLayout.showPlaneToFlyMarker(new LngLat(nowPlaneLon, nowPlaneLat));
                    }
                } else if (resultTag == 2) {
                    LogUtils.i("飞机正常停止");
                    // Both stop kinds end the flight record, reset follow and return-home, and
                    // remove the take-off marker.
                    flightRecordUtils.stop();
                    setDefaultStatusF();
                    mapLayout.cleanPlaneToFlyMarker();
                } else if (resultTag == 8) {
                    LogUtils.i("飞机紧急停止");
                    flightRecordUtils.stop();
                    setDefaultStatusF();
                    mapLayout.cleanPlaneToFlyMarker();
                } else if (resultTag == 15) {
                    // A missing battery tag counts as level 6. The icon is lowered to the level-2
                    // image and never raised here, then all tracking is cancelled as on the land
                    // button.
                    lowPower = true;
                    if (planeVIv.getTag() == null) {
                        planeVIv.setTag(6);
                    }
                    if ((int) planeVIv.getTag() >= 2) {
                        planeVIv.setImageResource(PLANE_V_RES[1]);
                        planeVIv.setTag(2);
                    }

                    //取消所有跟踪
                    TrackThread.isImageFollow = false;
                    if (trackThread != null) {
                        trackThread.cancel();
                        showToast(R.string.clear_the_picture_frame);
                    }
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_off_s);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();

                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                }
                break;
            }
            case 5046:
                // Target 5046 takes a photo through the same path as a tap.
                photoBtn.callOnClick();
                break;
            case 5047: {
                byte tag = data[0];
                LogUtils.i("录像 " + tag);
                // Target 5047: 32 stops recording only if it is running, and 16 starts it only if
                // it is stopped, so repeated packets don't toggle twice.
                if (tag == 32 && (boolean) recVideoBtn.getTag()) {
                    record(false);
                } else if (tag == 16 && !(boolean) recVideoBtn.getTag()) {
                    record(true);

                    // A start from this packet also reveals the control rows if they are hidden.
                    if (!ViewUtils.isVisible(controlLayout1)) {
                        controlLayout1.setVisibility(View.VISIBLE);
                        controlLayout2.setVisibility(View.VISIBLE);
                        showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
                    }
                }
                break;
            }
            case 194: {
                // Target 194 reports the follow state: 0 turns follow off and re-enables tracking,
                // 1 turns it on. The centre toast appears only when the phone had asked for follow
                // and still believed it was on.
                byte b1 = data[0];
                if (b1 == 0) {
                    if ((Boolean) gpsFollowBtn.getTag(R.id.gps_follow_btn)) {
                        if ((Boolean) gpsFollowBtn.getTag()) {
                            showCenterToast(R.string.inaccurate_accuracy);
                        }
                    }
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off_s);
                    gpsFollowBtn.setTag(false);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    sendFollowThread.setFollow(false);
                } else if (1 == b1) {
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on_s);
                    gpsFollowBtn.setTag(true);
                    sendFollowThread.setFollow(true);
                }
                // Clears the mark of a pending change made on this phone, whatever the state byte
                // was.
                gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
                break;
            }
            case 4033: {
                // Target 4033: four 2-byte values in tenths, so a raw 125 reads as 12.5. Distance
                // and horizontal speed are floored at 0, and height is floored only for readings
                // above -2.
                float vis = ObjectUtils.byte2ToShort2(new byte[]{data[0], data[1]}) / 10f;
                float vs = ObjectUtils.byte2ToShort2(new byte[]{data[2], data[3]}) / 10f;
                float hs = ObjectUtils.byte2ToShort2(new byte[]{data[4], data[5]}) / 10f;
                float vws = ObjectUtils.byte2ToShort2(new byte[]{data[6], data[7]}) / 10f;
                if (vis < 0) {
                    vis = 0;
                }
                if (vs < 0 && vs > -2) {
                    vs = 0;
                }
                if (hs < 0) {
                    hs = 0;
                }
                // The fields the flight record samples
                distance = vis;
                height = vs;
                horizontalSpeed = hs;
                verticalSpeed = vws;
                if (flyInfoDistanceStats.size() >= 3) {
                    flyInfoDistanceStats.remove(0);
                }
                flyInfoDistanceStats.add(data[8]);
                // Three 0x0F bytes in a row show all zeros, which isFlying() treats as on the
                // ground. A single 0x0F leaves the display unchanged.
                if (flyInfoDistanceStats.size() >= 3 && flyInfoDistanceStats.get(0) == 0X0F && flyInfoDistanceStats.get(1) == 0X0F && flyInfoDistanceStats.get(2) == 0X0F) {
                    planeDistanceInfoTv.setText("D:0.0 H:0.0 DS:0.0 VS:0.0");
                } else if (data[8] != 0X0F) {
                    StringBuffer sb = new StringBuffer(String.format("D:%s H:%s DS:%s VS:%s", vis, vs, hs, vws));
                    planeDistanceInfoTv.setText(sb);
                    // For distances above 1200, the raw packet in hex is added to the log text
                    // only, not to the display.
                    if (vis > 1200) {
                        sb.append("  byte:").append(ObjectUtils.bytesToHexString(data));
                    }
                    if (!sb.toString().equals(lastLog3)) {
                        addLog(sb.toString());
                        lastLog3 = sb.toString();
                    } else {
                        if (++filterLogCount3 >= 20) {
                            filterLogCount3 = 0;
                            addLog(sb.toString());
                            lastLog3 = sb.toString();
                        }
                    }
                }
                break;
            }
            case 2016:
                // Target 2016 resets both battery ranks to 6 and moves to the next aircraft index.
                planeVIv.setTag(6);
                remoteControlVIv.setTag(6);
                sharedPreferencesUtils.nextPlaneIndex();
                break;
            //错误信息提示
            case 4031: {
                byte tag = data[0];
                // Target 4031 uses one dialog for all messages. Tags 0 to 6 pick a message, -1
                // closes the dialog, and any other tag re-shows the previous message.
                if (promptDialog == null) {
                    promptDialog = new AlertDialog.Builder(getContext()).create();
                }
                if (tag >= 0 && tag <= 6) {
                    promptDialog.setMessage(prompt[tag] + "");
                }
                if (tag == -1) {
                    promptDialog.setMessage(prompt[6] + "");
                    promptDialog.dismiss();
                } else {
                    promptDialog.show();
                }
                break;
            }

            case 4029: {
                byte tag = data[0];
                // Target 4029 route states. 1 and 2 mark the route as running and restart the
                // pointFlyOutTime timeout; 3, 4 and 5 end it, and only 3 and 4 also finish the
                // map's flying display.
                if (tag == 1) {
                    LogUtils.i("飞机收到数据");
                    pointFlying = true;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_POINT_FLYING, pointFlyOutTime * 1000);
                } else if (tag == 2) {
                    LogUtils.i("开始飞行");
                    showToast(getString(R.string.begin_flying));
                    pointFlying = true;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_POINT_FLYING, pointFlyOutTime * 1000);
                } else if (tag == 3) {
                    LogUtils.i("飞行中断");
                    showToast(getString(R.string.flight_interruption));
                    mapLayout.finishFlying();
                    pointFlying = false;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                } else if (tag == 4) {
                    LogUtils.i("飞行完成");
                    showToast(getString(R.string.flight_complete));
                    mapLayout.finishFlying();
                    pointFlying = false;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                } else if (tag == 5) {
                    LogUtils.i("不适合飞行");
                    showToast(getString(R.string.unsuitable_flying));
                    pointFlying = false;
                    myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                }
                break;
            }
            //获取GPS状态
            case 4032: {
                // Kept for the position log even when out of range for the icon array.
                byte tag = data[0];
                gpsStatus = tag;
                if (tag >= 0 && tag < GPS_STATUS_RES.length) {
                    gpsStatusIv.setImageResource(GPS_STATUS_RES[tag]);
                }
                break;
            }
            case 5044: {
                // The rank is the previous battery level, stored as the icon tag (6 when unset),
                // and is passed back into newPlane with the new voltage.
                flyInfoPlaneV = ElectricityUtils.toFloat(data[0]);
                if (planeVIv.getTag() == null) {
                    planeVIv.setTag(6);
                }
                int rank = (int) planeVIv.getTag();
                int level = ElectricityUtils.newPlane(flyInfoPlaneV, rank);
                // Only levels 1 and 3 to 6 change the icon. Level 1 uses PLANE_V_RES[0] and sets
                // lowPower, levels 3 to 6 clear it, and any other level leaves both the icon and
                // lowPower unchanged.
                switch (level) {
                    case 1:
                        planeVIv.setImageResource(PLANE_V_RES[0]);
                        planeVIv.setTag(1);
                        lowPower = true;
                        break;
                    case 3:
                        planeVIv.setImageResource(PLANE_V_RES[2]);
                        planeVIv.setTag(3);
                        lowPower = false;
                        break;
                    case 4:
                        planeVIv.setImageResource(PLANE_V_RES[3]);
                        planeVIv.setTag(4);
                        lowPower = false;
                        break;
                    case 5:
                        planeVIv.setImageResource(PLANE_V_RES[4]);
                        planeVIv.setTag(5);
                        lowPower = false;
                        break;
                    case 6:
                        planeVIv.setImageResource(PLANE_V_RES[5]);
                        planeVIv.setTag(6);
                        lowPower = false;
                        break;
                }
                break;
            }
            case 5045: {
                // Target 5045 logs both voltages together. A text equal to the last one is logged
                // only on each 20th repeat.
                flyInfoControlV = ElectricityUtils.toFloat(data[0]);
                StringBuffer sb = new StringBuffer("飞机电压=");
                sb.append(flyInfoPlaneV).append("    遥控电压=").append(flyInfoControlV);
                if (!sb.toString().equals(lastLog2)) {
                    addLog(sb.toString());
                    lastLog2 = sb.toString();
                } else {
                    if (++filterLogCount2 >= 20) {
                        filterLogCount2 = 0;
                        addLog(sb.toString());
                        lastLog2 = sb.toString();
                    }
                }
                // A zero remote-control voltage is logged but leaves the icon and its rank
                // unchanged.
                if (flyInfoControlV == 0) {
                    break;
                }
                if (remoteControlVIv.getTag() == null) {
                    remoteControlVIv.setTag(6);
                }
                int gs = (int) remoteControlVIv.getTag();
                int state = ElectricityUtils.control(flyInfoControlV, gs);
                switch (state) {
                    case 1:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_0_s);
                        break;
                    case 2:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_1_s);
                        break;
                    case 3:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_2_s);
                        break;
                    case 4:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_3_s);
                        break;
                    case 5:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_4_s);
                        break;
                    case 6:
                        remoteControlVIv.setImageResource(R.drawable.ic_remote_control_5_s);
                        break;
                    default:
                        break;
                }
                // The returned state becomes the new tag, so the next packet passes it back as the
                // previous state.
                remoteControlVIv.setTag(ElectricityUtils.control(flyInfoControlV, gs));
                break;
            }
            case 4034: {
                // Target 4034: the 4-byte values are little-endian, least significant byte first,
                // in degrees × 10^7. For example, raw 1139000000 becomes 113.9.
                int lon = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
                int lat = (data[4] & 0xFF) | (data[5] & 0xFF) << 8 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 24;
                nowPlaneLon = lon / 1E7f;
                nowPlaneLat = lat / 1E7f;
                // A zero in either coordinate means no fix; the position isn't drawn, saved or
                // logged.
                if (0 == nowPlaneLat || 0 == nowPlaneLon) {
                    return;
                }
                if (ViewUtils.isVisible(mapLayout)) {
                    mapLayout.setDroneLocation(nowPlaneLon, nowPlaneLat, nowPlaneAngle);
                }
                // The last known position and heading are saved every time a valid position
                // arrives.
                sharedPreferencesUtils.savePlaneLastLocation(nowPlaneLon, nowPlaneLat, (int) nowPlaneAngle);
                String phoneGps = "";
                if (sendFollowThread.getMyLocation() != null) {
                    phoneGps = String.format("坐标:[%s , %s] 精度:%s", sendFollowThread.getMyLocation().getLongitude(), sendFollowThread.getMyLocation().getLatitude(), sendFollowThread.getAccuracy());
                }
                String planeInfo = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s  前后倾斜角度:%s  左右倾斜角度:%s  手机gps信息:%s", nowPlaneLon, nowPlaneLat, gpsStatus, nowPlaneAngle, planeYAngle, planeXAngle, phoneGps);
                LogUtils.print(planeInfo);
                if (!planeInfo.equals(lastLog4)) {
                    addLog(planeInfo);
                    lastLog4 = planeInfo;
                }
                break;
            }
            case 4035: {
                // Target 4035: the heading is 2 bytes with the high byte first. It is only stored;
                // the next 4034 packet draws and saves it.
                int angle = (data[1] & 0xFF) | (data[0] & 0xFF) << 8;
                nowPlaneAngle = angle;
                break;
            }
            case 4036: {
                // Target 4036: the tilt angles are signed bytes and go only into the position log.
                planeYAngle = data[0];
                planeXAngle = data[1];
                break;
            }
            // 获取飞机提示消息
            case 4027: {
                String msgString = null;
                try {
                    // Target 4027: the alert text is decoded as GB2312 and passed to the main
                    // thread through NOTIFY_UPDATE_FLY_ALERT.
                    msgString = new String(data, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = NOTIFY_UPDATE_FLY_ALERT;
                msg.obj = msgString;
                myHandler.sendMessage(msg);
                break;
            }
        }
    }


    /**
     * Returns GPS follow and return-home to off. Control sending is asked to close only if it
     * exists, and it actually closes later only when tracking is also off.
     */
    private void setDefaultStatusF() {
        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
        gpsFollowBtn.setTag(false);
        gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off_s);
        sendFollowThread.setFollow(false);

        goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off_s);
        goHomeBtn.setTag(false);
        if (null != sendControlThread) {
            sendControlThread.setGoHome(0);
            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
        }
    }


    /**
     * 启动发送控制信息
     */
    private void startSendControls() {
        if (null == sendControlThread) {
            sendControlThread = new SendControlThread();
            sendControlThread.start();
        }
    }

    /**
     * 停止发送控制信息
     */
    private void closeSendControl() {
        /*未跟踪且未返航时关闭线程*/
        if (!(boolean) trackBtn.getTag() && !(boolean) goHomeBtn.getTag()) {
            realCloseSendControl();
        }
    }

    /**
     * 停止发送控制信息
     */
    private void realCloseSendControl() {
        if (null != sendControlThread) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
    }

    /**
     * Every line goes to LogRecordUtils. The on-screen log shows only lines added while it is
     * visible, each on a new line with an HH:mm:ss stamp, and scrolls to the end when auto-scroll
     * is on.
     */
    private void addLog(String log) {
        if (null == log) {
            return;
        }
        LogRecordUtils.addLog(log);
        if (ViewUtils.isVisible(logSv)) {
            String date = "\n";
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
            date += formatter.format(new Date(System.currentTimeMillis()));
            String allLog = date + " : " + log;
            logTv.append(allLog);
            if ((boolean) logScrollBtn.getTag()) {
                logSv.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    }

    /**
     * The aircraft counts as flying unless the distance line reads all zeros or either coordinate
     * is 0. The check compares against the exact text set by target 4033.
     */
    private boolean isFlying() {
        if ("D:0.0 H:0.0 DS:0.0 VS:0.0".equals(planeDistanceInfoTv.getText().toString())) {
            return false;
        }
        /*飞机坐标为0*/
        if (0 == nowPlaneLat || 0 == nowPlaneLon) {
            return false;
        }
        return true;
    }

    @Override
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vibrator && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }


    @Override
    public CharSequence getDetectorHandDialogTitle() {
        Bitmap bitmapVideo = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap bitmapPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan videoImageSpan = new ImageSpan(getContext(), bitmapVideo);
        ImageSpan photoImageSpan = new ImageSpan(getContext(), bitmapPhoto);
        String messageTips;
        if (AppUtils.isChinese()) {
            messageTips = "温馨提示:请在光线充足,摄像头顺光,3米范围内操作.右手[BITMAP0]为录像,右手[BITMAP1]为拍照";
        } else {
            messageTips = "Warm tip:Under the adequate light circumstances, camera follows the light direction,within 3 meters. [BITMAP0]:Take Video [BITMAP1]:Take Photos";
        }
        int start0 = messageTips.indexOf("[BITMAP0]");
        int start1 = messageTips.indexOf("[BITMAP1]");
        SpannableString spanString = new SpannableString(messageTips);
        spanString.setSpan(videoImageSpan, start0, start0 + "[BITMAP0]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(photoImageSpan, start1, start1 + "[BITMAP1]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Detector action is turned back on whenever the screen is resumed.
        mapLayout.onResume();
        if (detectorHandThread != null) {
            detectorHandThread.setAction(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapLayout.onPause();
        // Recording is stopped on pause, and the detector stops acting until onResume.
        if ((boolean) recVideoBtn.getTag()) {
            record(false);
        }
        if (detectorHandThread != null) {
            detectorHandThread.setAction(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("--onDestroy--");
        // Every worker thread is cancelled and dropped so none outlives the screen.
        mapLayout.onDestroy();

        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
        }
        if (null != sendFollowThread) {
            sendFollowThread.cancel();
            sendFollowThread = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Leaving this screen always moves to the next aircraft index, including leaving through
        // the album button.
        sharedPreferencesUtils.nextPlaneIndex();
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast; a second press within 2000 ms finishes.
        long currentTime = System.currentTimeMillis();
        if (currentTime - mExitTime > 2000) {
            mExitTime = currentTime;
            showToast(getText(R.string.double_click_exit).toString());
        } else {
            finish();
        }
    }


    /**
     * 提示低电量
     */
    public void showLowPowerToast() {
        // Used by the follow, track and route-send guards when lowPower is set.
        showCenterToast(R.string.low_power_hint);
    }

    public void showCenterToast(int strId) {
        // Short toast centred on screen instead of placed at the bottom.
        Toast toast = Toast.makeText(getContext(), strId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    private class GestureDetectorListener extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {
        @Override
        public void onScale(MultiTouchGestureDetector detector) {
            // Each pinch step multiplies the shared factor and clamps it to 1 to 5. A scale of 1.2
            // at 4.5 gives 5.4, which is clamped to 5.0, so the seek bar and pinch never leave
            // that range.
            mScaleFactor *= detector.getScale();
            mScaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(mScaleFactor, MAX_SCALE_FACTOR));
            FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
        }
    }
}
