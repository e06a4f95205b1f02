/*
 * Runs the flight-control screen on top of the base video player. It adds a mini map, a tracking
 * overlay and an edit view to the player layout. Parsed device events arrive through data and raw
 * packets through onReceiveData, and slide-to-confirm dialogs become timed command pulses on a
 * lazily created control thread. Timing runs through myHandler: an action sets a value on
 * sendControlThread, a delayed message clears it, and message codes the switch does not handle go
 * to onHandleMessage. Video frames in onUpdateFrame feed the hand detector, the tracker and the
 * panoramic manager, and they clear the disconnect flag that a 15-second watchdog in data sets.
 */
package com.sj.baselibrary.base;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.opengl.EGLContext;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.hisi.HisiCommandHelper;
import com.sj.baselibrary.hisi.HisiDataObserver;
import com.sj.baselibrary.hisi.SendDataManager;
import com.sj.baselibrary.live.kwai.KwaiManager;
import com.sj.baselibrary.live.manager.LiveManager;
import com.sj.baselibrary.live.tiktok.TikTokDialog;
import com.sj.baselibrary.live.tiktok.TikTokManager;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.music.EditModeView;
import com.sj.baselibrary.thread.BaseControlThread;
import com.sj.baselibrary.thread.BaseFollowThread;
import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.thread.SJStuntThread;
import com.sj.baselibrary.thread.SendHyControlThread;
import com.sj.baselibrary.thread.SendHyFollowThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.CompassUtils;
import com.sj.baselibrary.utils.FlightRecordUtils;
import com.sj.baselibrary.utils.FollowUtils;
import com.sj.baselibrary.utils.ModuleUtils;
import com.sj.baselibrary.utils.PanoramicRotateManager;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.utils.TFCardUtils;
import com.sj.baselibrary.utils.TipControlUtils;
import com.sj.baselibrary.view.CalibrationDialog;
import com.sj.baselibrary.view.CustomMapView;
import com.sj.baselibrary.view.DisCalibrationDialog;
import com.sj.baselibrary.view.DroneAngleView;
import com.sj.baselibrary.view.FilterDialog;
import com.sj.baselibrary.view.FollowView;
import com.sj.baselibrary.view.ImageAdjustDialog;
import com.sj.baselibrary.view.LevelCalibrationDialog;
import com.sj.baselibrary.view.LongDistanceWarnPopupWindow;
import com.sj.baselibrary.view.PTZDialog;
import com.sj.baselibrary.view.PTZPitchDialog;
import com.sj.baselibrary.view.PTZReadyStatsDialog;
import com.sj.baselibrary.view.PTZRollDialog;
import com.sj.baselibrary.view.PTZYawDialog;
import com.sj.baselibrary.view.PhotoAnimView;
import com.sj.baselibrary.view.RefreshDialog;
import com.sj.baselibrary.view.SJUnLookDialog;
import com.sj.baselibrary.view.UnLockDialog;
import com.sj.baselibrary.view.UnLookDialog;
import com.sj.baselibrary.view.ZoomDialog;
import com.sj.convert.model.FlyInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.GLTextureIdProvider;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseControlActivity extends BasePlayActivity implements AnalysisListener, BaseFollowThread.OnLocationChangedListener, HisiDataObserver.HisiDataListener {
    public static final int GPS_FOLLOW_DISTANCE_MAX = 50;
    public static final int NOTIFY_CLEAN_FOLLOW_RECT = 5014;
    public static final int NOTIFY_TYPE_STREAM_FPS_INFO = 5018;
    /**
     * myHandler's switch has no case for this code, so when it fires it falls to the default
     * branch and reaches onHandleMessage. The take-off, landing, go-home and unlock pulses post it
     * after their command value has been cleared.
     */
    public static final int NOTIFY_CLOSE_SEND_CONTROL = 5011;
    private static final int NOTIFY_CONTINUE_DETECTOR = 5013;
    public static final int NOTIFY_DETECTOR_HAND_PHOTO = 5012;
    private static final int NOTIFY_TO_FLY = 5008;
    private static final int NOTIFY_TO_LAND = 5009;
    private static final int NOTIFY_TO_DIALOG_DISSMISS = 5030;
    private static final int NOTIFY_DEVICE_RECONNECTED = 5037;
    private static final int NOTIFY_PHOTO_ANIM = 5035;
    /**
     * Posted by data's 4038 branch when the gimbal reports a state other than 1. It has no case of
     * its own in myHandler, so it is delivered to onHandleMessage.
     */
    private static final int NOTIFY_PTZ_READY = 5034;
    /**
     * The lock and unlock dialogs post this one second after setting a lock or unlock value. Like
     * NOTIFY_CLOSE_SEND_CONTROL, it has no case in the switch and is forwarded to onHandleMessage.
     */
    public static final int NOTIFY_TYPE_UNLOCK = 3035;
    public static final int NOTIFY_TYPE_LOCK = 3036;
    public static final int NOTIFY_TYPE_DISMISS = 3037;
    /**
     * Static, so it is shared by every instance. It is only read here, to pick between the landing
     * dialog and the take-off or unlock dialog and to configure the PTZ dialog.
     */
    public static boolean isFlying;
    public static boolean isUnlock;
    public DetectorHandThread detectorHandThread;
    public TrackThread trackThread;//跟踪线程
    public EditModeView editModeView;
    public FollowView followView;
    public LongDistanceWarnPopupWindow longDistanceWarnPopupWindow;
    public CustomMapView myMapView;
    protected DroneAngleView angleView;
    protected TextView streamTv;
    protected TextView sdStreamTv;
    public View glFrameView;
    /**
     * Created only by startSendControl and only under the HACK_FLY protocol, so it stays null for
     * other protocols. That is why most writers check it for null first.
     */
    public BaseControlThread sendControlThread;
    /**
     * Only built in onCreate for HACK_FLY. It delivers location updates back to onLocationChanged
     * and is cancelled in onDestroy and setDefaultStatus.
     */
    public BaseFollowThread sendFollowThread;
    public SJStuntThread mSjStuntThread;
    private LevelCalibrationDialog levelCalibrationDialog;
    public RefreshDialog refreshDialog;
    private FlyInfo flyInfo;
    private String lastFlyInfo;
    private int lastPlacSt;
    public double nowPlaneLon = 0;
    public double nowPlaneLat = 0;
    public float nowPlaneAngle = 0;
    public int planeYAngle = 0;
    public int planeXAngle = 0;
    protected TextView photoReceiveTv;
    protected PhotoAnimView photoAnimView;
    /**
     * Step counter of the picture-receiving animation. It runs from 0 up to 101; the step that
     * goes past 100 ends the animation.
     */
    private int photoAnimProgress;
    /**
     * Static and reassigned in every onCreate from PlayInfo.deviceId. It sets the total length of
     * the photo animation and the wait before hand detection resumes after a gesture photo.
     */
    private static float PHOTO_ANIM_TIME = 7000;
    /**
     * Factors between screen pixels and a 1280x720 tracking frame. A value of zero means not
     * computed yet; the follow callback fills both lazily and the 180601 position update divides
     * by them.
     */
    private double coefficientX = 0;
    private double coefficientY = 0;
    /**
     * True from the moment a target is handed to the tracker until the lost-target message. While
     * it is false, position updates still redraw the box but send no rotation.
     */
    private boolean isFollow = false;
    public boolean isGoHome = false;
    /**
     * One-shot flag. The first decoded frame clears it and posts message 3004, which fades the GL
     * frame's background away.
     */
    private boolean showBackground = true;
    public boolean isPhoto = true;
    public boolean isRecord = false;
    public boolean isLaspVideo = false;
    protected CalibrationDialog calibrationDialog;
    protected int unitType = 10;
    /**
     * Set by the 15-second watchdog (message 2016). The next decoded frame clears it and posts
     * NOTIFY_DEVICE_RECONNECTED, so settings are re-requested once per reconnect.
     */
    private boolean isDeviceDisconnected = false;
    public SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Emptied whenever the watchdog declares the device silent.
     */
    private final List<Byte> flyingStats = new ArrayList<>();
    public boolean isPointFlight = false;
    protected boolean isShowing = false;
    /**
     * Alternates the unlock dialog between sending a lock value and an unlock value. Slide success
     * sets it, and the cancel and fly buttons reset it.
     */
    protected boolean isLockClick = false;
    private FilterType typeSel = FilterType.SOURCE;
    protected boolean isFlySlide = false;
    protected boolean isLockClickPhone = false;
    /**
     * Gate for the format-complete reply (command 17). The format confirmation button resets it to
     * 0, and only the first reply after that flips it to 1 and shows the toast.
     */
    private final AtomicInteger tfcardFormat = new AtomicInteger(0);

    //遥感控制值
    public int rockerFont;//上升速度
    public int rockerLeft;//向左水平飞行速度
    public int rockerRight;//向右水平飞行速度
    public int rockerUp;//前进速度
    public int rockerDown;//后退速度
    public int rockerLeftRotate;//逆时针旋转角速度
    public int rockerRightRotate;//顺时针旋转角速度
    public int rockerBack;//下降速度
    public float horizontalSpeed;
    public float verticalSpeed;
    public float height, distance;//垂直距离（相对返航点距离） 总距离
    public int gpsStatus;//GPS状态
    public int gpsNumber;
    /**
     * Instance fields, separate from BaseApplication's static fields of the same name.
     * onReceiveData fills them with byte counts, while data's 2018 case reads the static ones.
     */
    long TF_CARD_TOTAL_SPACE;
    long TF_CARD_REMAIN_SPACE;
    protected String lastGPSInfo;
    protected String lastDistanceInfo;

    protected UnLockDialog unLockDialog;
    protected View shutBtn;
    protected CustomButton toFlyBtn;
    protected TextView handCountDownTv;

    public TipControlUtils tipControlUtils;
    public FlightRecordUtils flightRecordUtils;
    private DisCalibrationDialog disCalibrationDialog;
    private PTZDialog ptzDialog;
    private PTZReadyStatsDialog readyStatsDialog;
    /**
     * Time of the last accepted photo request, in epoch milliseconds. It starts at 0, so the very
     * first tap always passes the 800 ms debounce.
     */
    private long mPhotographLastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        // The first child of the base layout. Its background is faded out by message 3004 once
        // video frames arrive.
        glFrameView = mLayout.getChildAt(0);

        myMapView = new CustomMapView(this);
        // Fixed 142x80 dp mini map at the bottom-left with 13 dp margins. It stays invisible until
        // something else shows it, for example closing the edit view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewUtils.dp2px(this, 142), ViewUtils.dp2px(this, 80));
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = ViewUtils.dp2px(this, 13);
        layoutParams.bottomMargin = ViewUtils.dp2px(this, 13);
        mLayout.addView(myMapView, layoutParams);
        myMapView.init(getContext());
        myMapView.setVisibility(View.INVISIBLE);

        followView = new FollowView(getContext());
        // Inserted at index 1, so the tracking overlay sits directly above the first child and
        // below views added later. It spans the whole layout, so touch coordinates match screen
        // pixels.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        editModeView = new EditModeView(this);
        flightRecordUtils = new FlightRecordUtils(this);
        tipControlUtils = new TipControlUtils();

        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            sendFollowThread = new SendHyFollowThread(getContext());
        }

        if (sendFollowThread != null) {
            sendFollowThread.startLocation();
            sendFollowThread.setOnLocationChangedListener(this);
        }

        // A device id of 0x25 gets a 10 s animation and every other id gets 7 s. At 100 steps that
        // is 100 ms or 70 ms per step.
        if (PlayInfo.deviceId == 0x25) {
            PHOTO_ANIM_TIME = 10 * 1000;
        } else {
            PHOTO_ANIM_TIME = 7 * 1000;
        }

        // Has to run after followView and editModeView are created, because it attaches listeners
        // to both.
        initYuvListener();

        // Routes parsed events into data and raw packets into onReceiveData. onDestroy sets the
        // listener back to null.
        SJBaseApplication.getInstance().setAnalysisListener(this);//解析监听
        SendSettingParamsUtils.getInstance().requestSet();//获取设置参数
        TFCardUtils.getStatus();//获取SD状态 和 参数
        HisiDataObserver.setHisiDataListener(this);

        // Requests the gimbal ready state. The 4038 branch of data calls the same request again
        // one second later while the state is 1.
        SJBaseApplication.getPTZReadyStats();

        if (ModuleUtils.isHolyStone()) {
            ImageAdjustDialog.sendDefault();
        }

        CompassUtils.getInstance().bind();

        // Only when the application supports it, the saved TF-card resolution is pushed to the
        // device at startup.
        if (SJBaseApplication.supportResolutionChange) {
            SJBaseApplication.setTFResolution(SettingSPUtils.getInstance().getTFResolution());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myMapView.onResume();
        LogUtils.i("---onResume--");
        // Tracks whether the screen is between onResume and onPause.
        isShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        myMapView.onPause();
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myMapView.onDestroy();
        // Detaching the analysis listener first means no further data callbacks reach this
        // activity while its threads are being torn down.
        SJBaseApplication.getInstance().setAnalysisListener(null);
        CompassUtils.getInstance().unbind();

        ZoomDialog.reset();
        FilterDialog.reset();

        // Each worker is cancelled and then set to null, so a later null check elsewhere sees it
        // as gone.
        if (flightRecordUtils != null) {
            flightRecordUtils.cancel();
            flightRecordUtils = null;
        }
        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        if (sendFollowThread != null) {
            sendFollowThread.cancel();
            sendFollowThread = null;
        }
        LiveManager.getInstance().stop();
    }

    /**
     * Wires every callback the screen depends on: target selection and tracking loss, touch on the
     * overlay, closing the edit view, compass heading, picture saving, zoom, filter, live-stream
     * textures. It is called once from onCreate.
     */
    public void initYuvListener() {
        //跟踪逻辑
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int targetX, int targetY, int targetWidth, int targetHeight) {
                // Computed once, on the first follow. For example, a 2560x1440 screen gives
                // 1280/2560 = 0.5 and 720/1440 = 0.5.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / ScreenUtils.getPxWidth(getContext());
                    coefficientY = 720f / ScreenUtils.getPxHeight(getContext());
                }
                LogRecordUtils.addLog("图像跟随========" + followView.getWidth() + "  " + followView.getHeight() + "   " + ScreenUtils.getPxWidth(getContext()) + "   " + ScreenUtils.getPxHeight(getContext()));
                // Converts the selected box from screen pixels into the 1280x720 tracking space.
                // With a factor of 0.5, a box at x=1000 and 400 wide becomes x=500 and 200 wide.
                targetX = (int) (targetX * coefficientX);
                targetY = (int) (targetY * coefficientY);
                targetWidth = (int) (targetWidth * coefficientX);
                targetHeight = (int) (targetHeight * coefficientY);
                LogUtils.i("开始跟随", targetX, targetY, targetWidth, targetHeight);
                int[] data = {targetX, targetY, targetWidth, targetHeight};
                // The static TrackThread.isImageFollow mirrors this flag so the tracking thread
                // sees the same state. The box is passed on only when a tracking thread exists.
                isFollow = true;
                TrackThread.isImageFollow = isFollow;
                if (trackThread != null) {
                    trackThread.setFollowData(data);
                }
            }

            @Override
            public void onError() {
                // Tracking failure reuses the lost-target path of message 180600.
                myHandler.sendEmptyMessage(180600);
            }
        });

        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any new press on the overlay first stops the current follow.
                if (event.getAction() == MotionEvent.ACTION_DOWN && trackThread != null) {
                    trackThread.setFollow(false);
                }
                // Returning false leaves the touch unconsumed, so FollowView can still handle it,
                // for example to draw a new selection.
                return false;
            }
        });

        editModeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editModeView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                mLayout.removeView(editModeView);
                // The map comes back only when the angle view is hidden, so the two are never
                // shown together by this listener. The map is resumed in either case.
                if (!ViewUtils.isVisible(angleView)) {
                    myMapView.setVisibility(View.VISIBLE);
                }
                myMapView.onResume();
            }
        });

        CompassUtils.getInstance().addCompassLister(new CompassUtils.CompassLister() {
            @Override
            public void onOrientationChange(float angle) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                float orientation;
                // Both branches add 90 degrees modulo 360; ROTATION_270 also subtracts 180. A
                // sensor angle of 300 gives 30, or -150 when the display is rotated 270 degrees.
                if (wm.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                    orientation = (angle + 90f) % 360f;
                    orientation -= 180;
                } else {
                    orientation = (angle + 90f) % 360f;
                }
                if (angleView != null) {
                    angleView.setOrientation((int) orientation);
                }
                if (myMapView != null) {
                    myMapView.setOrientation((int) orientation);
                }
            }
        });

        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            // Only the HACK_FLY protocol gets the picture-receiving animation, which is driven by
            // the NOTIFY_PHOTO_ANIM chain in myHandler.
            TakePictureManager.getInstance().setOnSavePicturesListener(new OnSavePicturesListener() {

                @Override
                public void onStartAnim(Bitmap bitmap) {
                    LogUtils.i("---onStartAnim--");
                    // Progress is reset and the shutter is disabled before the first tick, so a
                    // second capture cannot start while one is still being received.
                    photoAnimProgress = 0;
                    ViewUtils.setEnabledByAlpha(shutBtn, false);
                    shutBtn.setClickable(false);
                    photoAnimView.setVisibility(View.VISIBLE);
                    photoReceiveTv.setVisibility(View.VISIBLE);
                    photoAnimView.setProgress(photoAnimProgress);
                    photoReceiveTv.setText(R.string.picture_receiving);
                    myHandler.sendEmptyMessage(NOTIFY_PHOTO_ANIM);

                    onSavePictureStart();
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onProgress(int percent) {

                }
            });
        }

        // Zoom keeps the image centre fixed.
        ZoomDialog.getInstance().setZoomChangedListener(scale -> FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, scale));
        FilterDialog.getInstance().setOnFilterListener(type -> {
            typeSel = type;
            FunctionHelper.setFilterType(type);
            // After a filter change the current zoom is applied again 10 ms later, so the new
            // filter uses the zoom level the dialog still shows.
            myHandler.postDelayed(() -> FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, ZoomDialog.getInstance().getNowZoom()), 10);
        });
        KwaiManager.getInstance().initOpenAPI(this);
        // Each rendered GL texture is forwarded to LiveManager.
        ParamsManager.getInstance().setTextureIdProvider(new GLTextureIdProvider() {
            @Override
            public void onTextureId(EGLContext eglContext, int textureId, int width, int height) {
                LiveManager.getInstance().onDrawFrame(textureId, width, height);
            }
        });
    }

    protected void photograph() {
        long nowTimeInMillis = System.currentTimeMillis();
        // Debounce: taps at 1000 ms and 1500 ms send one photo, because the gap of 500 is not over
        // 800. A tap at 1900 ms is accepted.
        if (nowTimeInMillis - mPhotographLastTime > 800) {
            mPhotographLastTime = nowTimeInMillis;
            OnPhotographListener listener = new OnPhotographListener() {
                @Override
                public void onSuccess() {
                    SoundPoolUtils.play(getContext(), R.raw.mic_photograph);
                }
            };
            // Maginon Air modules capture at 1080p, all other modules at 4K. The shutter sound
            // plays only on success.
            if (ModuleUtils.isMaginonAir()) {
                FunctionHelper.photograph(MediaPixel.P_1080, listener);
            } else {
                FunctionHelper.photograph(MediaPixel.P_4K, listener);
            }
        }

    }

    /**
     * Device ids 0x34 and 0x40 use the longer recordByGL overload when the saved TF resolution is
     * 1 or 3, passing 30 or 20 and true. Every other case uses the short overload.
     */
    protected void recordVideo(boolean record, boolean wm, OnRecordListener listener) {
        if (PlayInfo.deviceId == 0x34 || PlayInfo.deviceId == 0x40) {
            if (SettingSPUtils.getInstance().getTFResolution() == 1) {
                FunctionHelper.recordByGL(record, wm, null, 30, true, listener);
            } else if (SettingSPUtils.getInstance().getTFResolution() == 3) {
                FunctionHelper.recordByGL(record, wm, null, 20, true, listener);
            } else {
                FunctionHelper.recordByGL(record, wm, listener);
            }
        } else {
            FunctionHelper.recordByGL(record, wm, listener);
        }
    }

    /**
     * Passes null as the second argument and the timelapse value unchanged.
     */
    protected void timeLapsePhotography(boolean photography, int timelapse, OnRecordListener listener) {
        FunctionHelper.recordTimeLapse(photography, null, timelapse, listener);
    }


    /**
     * A 200 ms pulse; it does nothing on devices that report no vibrator.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        vibrator.vibrate(200);
    }

    /**
     * Fades from transparent to opaque over 1.5 s, then restarts from transparent, for as long as
     * it stays attached.
     */
    public Animation getTwinkleAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        return alphaAnimation;
    }

    /**
     * Created during construction, so it binds to the main looper. Every case below runs on the UI
     * thread, which is why the view updates need no posting.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Watchdog fire. It only happens when data has received no event for 15 s.
                case 2016:
                    flyingStats.clear();
                    isDeviceDisconnected = true;
                    // Calling data with 2016 does not re-arm the watchdog, because data skips the
                    // reschedule for 2016 and 2025.
                    data(2016, null);
                    break;
                case NOTIFY_CLEAN_FOLLOW_RECT:
                    //清空跟踪
                    followView.cleanView();
                    break;
                // End of the hand-gesture countdown. The subclass hook takes the picture, and the
                // detector is re-enabled only after PHOTO_ANIM_TIME, so the preview has time to
                // finish.
                case NOTIFY_DETECTOR_HAND_PHOTO:
                    onHandleMessage(msg);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, (long) PHOTO_ANIM_TIME);
                    break;
                // Lets the hand detector act again after the pause set by the photo or timed-photo
                // cases.
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        detectorHandThread.setAction(true);
                    }
                    break;
                case NOTIFY_TYPE_STREAM_FPS_INFO:
                    if (streamTv != null) {
                        streamTv.setText((String) msg.obj);
                    }
                    break;
                // Ends the one-second take-off pulse by setting the value back to 0 and
                // re-enabling the button.
                case NOTIFY_TO_FLY:
                    if (sendControlThread != null) {
                        sendControlThread.setToFlyValue(0);
                    }
                    ViewUtils.setEnabledByAlpha(toFlyBtn, true);
                    // Removing any pending message before posting keeps a single close scheduled,
                    // 500 ms after the pulse ends.
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                case NOTIFY_TO_LAND:
                    if (sendControlThread != null) {
                        sendControlThread.setToLandValue(0);
                    }
                    ViewUtils.setEnabledByAlpha(toFlyBtn, true);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                // Scheduled 3 s after a format success or failure. It refreshes the card status
                // and drops the dialog reference so the next format builds a new one.
                case NOTIFY_TO_DIALOG_DISSMISS:
                    TFCardUtils.getStatus();
                    if (refreshDialog != null) {
                        refreshDialog.dismiss();
                        refreshDialog = null;
                    }
                    break;
                case NOTIFY_DEVICE_RECONNECTED:
                    isDeviceDisconnected = false;
                    // Runs once per reconnect, when the first frame after a watchdog timeout
                    // arrives.
                    SendSettingParamsUtils.getInstance().requestSet();//重连后获取设置
                    break;
                // Each tick adds 1 and reschedules after PHOTO_ANIM_TIME/100. With 7000 ms that is
                // every 70 ms, and the tick that reaches 101 restores the shutter and calls
                // onSavePictureEnd.
                case NOTIFY_PHOTO_ANIM:
                    photoAnimProgress += 1;
                    if (photoAnimProgress > 100) {
                        ViewUtils.setEnabledByAlpha(shutBtn, true);
                        photoAnimView.setVisibility(View.GONE);
                        photoReceiveTv.setVisibility(View.GONE);
                        shutBtn.setClickable(true);
                        onSavePictureEnd();
                    } else {
                        photoAnimView.setProgress(photoAnimProgress);
                        photoReceiveTv.setText(getString(R.string.picture_receiving_progress, photoAnimProgress, "%"));
                        myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO_ANIM, (long) (PHOTO_ANIM_TIME / 100.0f));
                    }
                    break;
                // Fades the GL frame's background drawable from alpha 255 to 0 over 1.5 s,
                // revealing the video under it.
                case 3004:
                    final Drawable drawable = glFrameView.getBackground();
                    ValueAnimator animator = ValueAnimator.ofInt(255, 0);
                    animator.setDuration(1500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            drawable.setAlpha(value);
                        }
                    });
                    animator.start();

                    break;
                // Hand-gesture countdown. Each message shows one digit, and after "1" the photo
                // message follows one second later.
                case 180501:
                    SoundPoolUtils.play(getContext(), R.raw.countdown);
                    AnimationSet animationSet = new AnimationSet(true);
                    // The digit shrinks from 18 times size to normal and fades out over 900 ms.
                    // fillAfter keeps it hidden until the next digit restarts the animation.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18, 1, 18, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    // A message without obj starts the count at "3".
                    String count = msg.obj == null ? "3" : (String) msg.obj;
                    handCountDownTv.setText(count);
                    handCountDownTv.startAnimation(animationSet);
                    Message timeMsg = new Message();
                    timeMsg.what = 180501;
                    // "3" vibrates and schedules "2", and "2" schedules "1". Any other digit falls
                    // to default and ends the countdown, so a full run lasts about 3 s.
                    switch (count) {
                        case "3":
                            vibrate();
                            timeMsg.obj = "2";
                            myHandler.sendMessageDelayed(timeMsg, 1000);
                            break;
                        case "2":
                            timeMsg.obj = "1";
                            myHandler.sendMessageDelayed(timeMsg, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_DETECTOR_HAND_PHOTO, 1000);
                            break;
                    }
                    break;
                //开启延时拍照
                case 180502:
                    // After the subclass starts the timed photo, the detector is paused for a
                    // fixed 4 s.
                    onHandleMessage(msg);
                    vibrate();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 4000);
                    break;
                //跟踪丢了
                case 180600:
                    // Clears both follow flags, cancels the PID state and sends rotate 0x40. The
                    // box is wiped 200 ms later.
                    isFollow = false;
                    TrackThread.isImageFollow = isFollow;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(0x40);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);
                    break;
                //更新位置
                case 180601:
                    // obj holds x, y, width and height in 1280x720 tracking space; a zero in any
                    // field skips the update. With factor 0.5, x=500 and width=200 become left
                    // 1000 and right 1400 on screen.
                    int[] info = (int[]) msg.obj;
                    if (info[0] != 0 && info[1] != 0 && info[2] != 0 && info[3] != 0) {
                        Rect rect = new Rect();
                        rect.left = (int) (info[0] / coefficientX);
                        rect.top = (int) (info[1] / coefficientY);
                        rect.right = rect.left + (int) (info[2] / coefficientX);
                        rect.bottom = rect.top + (int) (info[3] / coefficientY);
                        followView.setFollowRect(rect);

                        // The PID works on the box centre in tracking space. For x=500 and
                        // width=200 the centre is 600.
                        int followCenterX = info[0] + info[2] / 2;
                        int rotate = FollowUtils.getPidRotate(followCenterX);
                        // The overlay is redrawn regardless, but the rotation goes to the control
                        // thread only while following is active.
                        if (isFollow) {
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(rotate);
                            }
                        }
                    }
                    break;
                case 180602:
                    LogUtils.i("跟随耗时：" + msg.obj);
                    break;
                default:
                    // Every code without its own case is handed on, including
                    // NOTIFY_CLOSE_SEND_CONTROL, NOTIFY_TYPE_UNLOCK and NOTIFY_PTZ_READY.
                    onHandleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Called from onStartAnim when the HACK_FLY picture animation begins; onSavePictureEnd is
     * called when its progress passes 100.
     */
    protected void onSavePictureStart() {

    }

    protected void onSavePictureEnd() {

    }

    /**
     * Receives every myHandler message without a case of its own, plus the gesture photo, timed
     * photo and countdown-end messages.
     */
    public void onHandleMessage(Message msg) {
    }

    protected void onUpdateDistanceInfo(float distance, float height, float horizontalSpeed, float verticalSpeed) {

    }

    protected void onUpdateFlyInfo(FlyInfo flyInfo) {

    }

    /**
     * Creates and starts the control thread only once, and only for HACK_FLY. Repeat calls leave
     * the running thread alone, and onDestroy cancels it and sets it back to null.
     */
    public void startSendControl() {
        if (sendControlThread == null) {
            if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                sendControlThread = new SendHyControlThread();
                sendControlThread.start();
            }
        }
    }

    /**
     * Once the push begins, the UI hook is told first, and then the stream is started with the id
     * that KwaiManager returned.
     */
    KwaiManager.KwaiPushListener mKwaiPushListener = new KwaiManager.KwaiPushListener() {
        @Override
        public void onStartPush(String liveStreamId) {
            liveState(true);
            LiveManager.getInstance().start(liveStreamId);
        }
    };

    public CharSequence getDetectorHandDialogTitle() {
        Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan imageSpan0 = new ImageSpan(getContext(), bitmap0);
        ImageSpan imageSpan1 = new ImageSpan(getContext(), bitmap1);
        // Both language variants contain both placeholders, so neither index below is -1.
        String text = AppUtils.isChinese() ? "温馨提示:请在光线充足,摄像头顺光,3米范围内操作.右手[BITMAP0]为录像,右手[BITMAP1]为拍照" : "Warm tip:" + "Under the adequate light circumstances, camera follows the light direction,within 3 meters. [BITMAP0]:Take Video [BITMAP1]:Take Photos";
        int bitmap0Index = text.indexOf("[BITMAP0]");
        int bitmap1Index = text.indexOf("[BITMAP1]");
        SpannableString spannableString = new SpannableString(text);
        // Each placeholder's exact character range is replaced by its image.
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing if text is inserted at its edges.
        spannableString.setSpan(imageSpan0, bitmap0Index, bitmap0Index + "[BITMAP0]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(imageSpan1, bitmap1Index, bitmap1Index + "[BITMAP1]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Works as a toggle: a running live stream is stopped; otherwise a two-item chooser is shown.
     */
    protected void showSelectedLive(final String appId, final String appSecret) {
        if (LiveManager.getInstance().isLiveStarted()) {
            LiveManager.getInstance().stop();
            liveState(false);
        } else {
            String[] selectStr = new String[]{getString(R.string.快手直播), getString(R.string.抖音直播)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.请选择);
            builder.setItems(selectStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 starts the KwaiManager login with the given app id and secret; any
                    // other item opens the TikTok dialog.
                    if (which == 0) {
                        kwaiLive(appId, appSecret);
                    } else {
                        tiktokLive();
                    }
                }
            });
            builder.show();
        }
    }

    private void kwaiLive(String appId, String appSecret) {
        KwaiManager.getInstance().login(this, appId, appSecret, mKwaiPushListener);
    }

    private void tiktokLive() {
        TikTokDialog tikTokDialog = new TikTokDialog(this);
        tikTokDialog.show();
        tikTokDialog.setOnClick(view -> TikTokManager.getInstance().start(this));
    }

    /**
     * Called with true when a push starts and with false when showSelectedLive stops a running
     * stream.
     */
    protected void liveState(boolean isStart) {

    }

    /**
     * Checks the connection first. While isFlying, the slide sends a one-second landing pulse;
     * otherwise the unlock dialog offers slide, cancel and fly actions.
     */
    public void showFlyLockOrLandDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        if (isFlying) {
            final UnLookDialog layout = new UnLookDialog(getContext());
            layout.setIcon(R.drawable.ic_unlock_land);
            layout.setTitle(R.string.to_land_dialog_title);
            layout.setMessage(R.string.to_land_dialog_message);
            layout.setSlideText(R.string.to_land_dialog_slide);
            layout.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {

                @Override
                public void onSuccess() {
                    layout.dismiss();
                    // Landing sets land to 1 and take-off to 0. NOTIFY_TO_LAND resets land one
                    // second later and then schedules the close.
                    startSendControl();
                    ViewUtils.setEnabledByAlpha(toFlyBtn, false);
                    if (sendControlThread != null) {
                        sendControlThread.setToLandValue(1);
                        sendControlThread.setToFlyValue(0);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);

                }
            });
            layout.show();
        } else {
            // Kept in a field, because the cancel and fly listeners below dismiss this same
            // instance.
            unLockDialog = new UnLockDialog(getContext());
            unLockDialog.setIcon(R.drawable.ic_unlock_fly);
            unLockDialog.setTitle(R.string.to_fly_dialog_title);
            unLockDialog.setMessage(R.string.to_fly_dialog_message);
            unLockDialog.setSlideText(getString(R.string.text_slide_lock));
            unLockDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {

                @Override
                public void onSuccess() {
                    startSendControl();
                    // Under HACK_FLY, startSendControl has just created the thread, so it is used
                    // without a null check. isLockClick chooses unlock when true and lock when
                    // false.
                    if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                        if (isLockClick) {
                            sendControlThread.setUnLockValue(1);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                        } else {
                            sendControlThread.setLockValue(1);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                        }
                    } else {
                        if (sendControlThread != null) {
                            sendControlThread.setUnLockValue(1);
                        }
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                    }
                    // After any slide, the next slide sends unlock and the cancel button becomes
                    // active.
                    isLockClick = true;
                    isLockClickPhone = true;
                }
            });
            unLockDialog.cancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only acts after a slide has set isLockClick. It then sends a lock value and
                    // arms the slide to lock again.
                    if (isLockClick) {
                        unLockDialog.dismiss();
                        startSendControl();
                        sendControlThread.setLockValue(1);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                        isLockClick = false;
                    }
                }
            });
            unLockDialog.flyClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Take-off resets the lock toggle. It sets take-off to 1 and land to 0, and
                    // NOTIFY_TO_FLY clears take-off one second later.
                    isLockClick = false;
                    unLockDialog.dismiss();
                    startSendControl();
                    ViewUtils.setEnabledByAlpha(toFlyBtn, false);
                    if (sendControlThread != null) {
                        sendControlThread.setToLandValue(0);
                        sendControlThread.setToFlyValue(1);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                }
            });
            unLockDialog.show();
        }
    }


    /**
     * Variant of showFlyLockOrLandDialog. The landing side is the same; the unlock side sends
     * self-clearing pulses and disables the slide after use.
     */
    public void showSJFlyLockOrLandDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        if (isFlying) {
            final UnLookDialog layout = new UnLookDialog(getContext());
            layout.setIcon(R.drawable.ic_unlock_land);
            layout.setTitle(R.string.to_land_dialog_title);
            layout.setMessage(R.string.to_land_dialog_message);
            layout.setSlideText(R.string.to_land_dialog_slide);
            layout.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {

                @Override
                public void onSuccess() {
                    layout.dismiss();
                    startSendControl();
                    ViewUtils.setEnabledByAlpha(toFlyBtn, false);
                    if (sendControlThread != null) {
                        sendControlThread.setToLandValue(1);
                        sendControlThread.setToFlyValue(0);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);
                }
            });
            layout.show();
        } else {
            final SJUnLookDialog unLookDialog = new SJUnLookDialog(getContext());
            unLookDialog.setIcon(R.drawable.ic_unlock_fly);
            unLookDialog.setTitle(R.string.to_fly_dialog_title);
            unLookDialog.setMessage(R.string.to_fly_dialog_message);
            unLookDialog.setSlideText(getString(R.string.向右滑动解锁));
            unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {

                @Override
                public void onSuccess() {
                    startSendControl();
                    if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {

                        // Pulse: lock is set to 1, cleared to 0 after one second, and the close
                        // follows one second after that. NOTIFY_TYPE_UNLOCK also fires one second
                        // after the slide.
                        sendControlThread.setLockValue(1);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                        //发送解锁发送
                        myHandler.postDelayed(() -> {
                            if (sendControlThread != null) {
                                sendControlThread.setLockValue(0);
                                myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                            }
                        }, 1000);


                    } else {
                        // Non-HACK_FLY protocols get the same one-second pulse using the unlock
                        // value instead of the lock value.
                        if (sendControlThread != null) {
                            sendControlThread.setUnLockValue(1);
                        }
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                        myHandler.postDelayed(() -> {
                            if (sendControlThread != null) {
                                sendControlThread.setUnLockValue(0);
                                myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                            }
                        }, 1000);
                    }
                    // Disabling the slide prevents a second pulse from the same dialog.
                    unLookDialog.setSlideEnable(false);
                }
            });

            // This dialog's cancel button sends a take-off pulse: take-off goes to 1 and is
            // cleared both by NOTIFY_TO_FLY and by the delayed runnable one second later, followed
            // by the close.
            unLookDialog.cancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    unLookDialog.dismiss();
                    startSendControl();
                    ViewUtils.setEnabledByAlpha(toFlyBtn, false);
                    if (sendControlThread != null) {
                        sendControlThread.setToLandValue(0);
                        sendControlThread.setToFlyValue(1);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                    myHandler.postDelayed(() -> {
                        if (sendControlThread != null) {
                            sendControlThread.setToFlyValue(0);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                    }, 1000);
                }
            });
            unLookDialog.show();
        }
    }

    /**
     * One slide dialog for both directions, with the text chosen by isFlying. No command is sent
     * when the control thread could not be created, although the dialog still closes.
     */
    public void showFlyOrLandDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(com.sj.baselibrary.R.string.text_no_connect);
            return;
        }
        final UnLookDialog layout = new UnLookDialog(getContext());
        if (isFlying) {
            layout.setIcon(R.drawable.ic_unlock_land);
            layout.setTitle(R.string.to_land_dialog_title);
            layout.setMessage(R.string.to_land_dialog_message);
            layout.setSlideText(R.string.to_land_dialog_slide);
        } else {
            layout.setIcon(R.drawable.ic_unlock_fly);
            layout.setTitle(R.string.to_fly_dialog_title);
            layout.setMessage(R.string.to_fly_dialog_message);
            layout.setSlideText(R.string.to_fly_dialog_slide);
        }
        layout.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {

            @Override
            public void onSuccess() {
                layout.dismiss();
                startSendControl();
                ViewUtils.setEnabledByAlpha(toFlyBtn, false);
                // Marks that the last take-off or landing came from the slide.
                isFlySlide = true;
                if (sendControlThread != null) {
                    if (isFlying) {
                        sendControlThread.setToLandValue(1);
                        sendControlThread.setToFlyValue(0);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);

                    } else {
                        sendControlThread.setToLandValue(0);
                        sendControlThread.setToFlyValue(1);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);

                    }
                }
            }
        });
        layout.show();
    }


    /**
     * Like the other dialog openers, it only shows a toast while disconnected.
     */
    protected void showZoomDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(com.sj.baselibrary.R.string.text_no_connect);
            return;
        }
        ZoomDialog.getInstance().show(contentView);
    }

    protected void showFilterDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(com.sj.baselibrary.R.string.text_no_connect);
            return;
        }
        FilterDialog.getInstance().show(contentView);
    }

    /**
     * Confirmation for formatting the TF card. Confirm re-arms the format-complete gate before
     * sending the format command.
     */
    protected void showSdDeleteDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(com.sj.baselibrary.R.string.text_no_connect);
            return;
        }
        refreshDialog = new RefreshDialog(this);
        refreshDialog.setTitle(getString(R.string.delete_sd_dialog_title));
        refreshDialog.setConfirmClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tfcardFormat.set(0);
                TFCardUtils.format();
                // On Hisi devices the status text switches to "formatting" right away. There, the
                // completion arrives as command 17 in onReceiveData.
                if (SJBaseApplication.isHisi()) {
                    sdStreamTv.setText(R.string.status_formatted_sd_card);
                    sdStreamTv.setTextColor(Color.WHITE);
                }
                if (refreshDialog != null) {
                    refreshDialog.dismiss();
                }
            }
        });

        refreshDialog.setCancelClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (refreshDialog != null)
                    refreshDialog.dismiss();
            }
        });
        refreshDialog.show();
    }

    /**
     * Needs at least one map point. On slide, HACK_FLY hands the list to sendPointData, and other
     * protocols build one TCP frame here.
     */
    protected void showSendPointDialog() {
        List<LngLat> data = myMapView.getLngLatList();

        if (!data.isEmpty()) {
            final UnLookDialog dialog = new UnLookDialog(getContext());
            dialog.setIcon(R.drawable.ic_unlock_point);
            dialog.setTitle(R.string.point_title);
            dialog.setMessage(R.string.point_message);
            dialog.setSlideText(R.string.point_slide);
            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {

                @Override
                public void onSuccess() {
                    dialog.dismiss();
                    if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                        sendPointData(myMapView.getLngLatList());
                    } else {
                        // 133 bytes: a 4-byte header, room for 16 points of 8 bytes each at
                        // offsets 4 to 131, and a checksum in the last byte. The list has to stay
                        // within 16 points to fit, and unused slots remain zero.
                        byte[] sendData = new byte[133];
                        sendData[0] = 0x5A;
                        sendData[1] = 0x55;
                        sendData[2] = -127;
                        sendData[3] = 7;
                        int sendCount = 4;
                        List<LngLat> lngLatList = myMapView.getLngLatList();
                        // each point: longitude then latitude, scaled by 1e7, big-endian
                        for (LngLat lngLat : lngLatList) {
                            // For example, a longitude of 1.0 becomes 10000000, which is
                            // 0x00989680, and is written as 00 98 96 80.
                            int lon = (int) (lngLat.getLongitude() * 10000000);
                            int lat = (int) (lngLat.getLatitude() * 10000000);
                            // The shift sign-extends for negative values, but the byte cast keeps
                            // only the low 8 bits, so negative coordinates are still encoded
                            // correctly.
                            sendData[sendCount++] = (byte) ((lon & (0xFF << 24)) >> 24);
                            sendData[sendCount++] = (byte) ((lon & (0xFF << 16)) >> 16);
                            sendData[sendCount++] = (byte) ((lon & (0xFF << 8)) >> 8);
                            sendData[sendCount++] = (byte) (lon & 0xFF);
                            sendData[sendCount++] = (byte) ((lat & (0xFF << 24)) >> 24);
                            sendData[sendCount++] = (byte) ((lat & (0xFF << 16)) >> 16);
                            sendData[sendCount++] = (byte) ((lat & (0xFF << 8)) >> 8);
                            sendData[sendCount++] = (byte) (lat & 0xFF);
                        }

                        // XOR of every byte from offset 2 onward. The last byte is still 0 during
                        // the loop, so it does not change the result before it is overwritten.
                        byte crc = 0;
                        for (int i = 2; i < sendData.length; i++) {
                            crc ^= sendData[i];
                        }
                        sendData[sendData.length - 1] = crc;
                        LogUtils.i("发送指点数据");
                        SJBaseApplication.getInstance().writeTCPCmd(sendData);
                    }
                }
            });
            dialog.show();
        } else {
            showToast(R.string.not_point_toast);
        }
    }

    protected void sendPointData(List<LngLat> data) {

    }

    /**
     * The three buttons each close the menu and open the matching roll, pitch or yaw dialog
     * anchored to contentView.
     */
    protected void showPTZDialog() {

        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(com.sj.baselibrary.R.string.text_no_connect);
            return;
        }
        ptzDialog = new PTZDialog(getContext());
        ptzDialog.setOnRollClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzDialog.dismiss();
                PTZRollDialog rollDialog = new PTZRollDialog(getContext());
                rollDialog.show(contentView);
            }
        });
        ptzDialog.setOnPitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzDialog.dismiss();
                PTZPitchDialog pitchDialog = new PTZPitchDialog(getContext());
                pitchDialog.show(contentView);
            }
        });

        ptzDialog.setOnYawClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzDialog.dismiss();
                PTZYawDialog yawDialog = new PTZYawDialog(getContext());
                yawDialog.show(contentView);
            }
        });

        // Passes the flight state to the dialog before it is shown.
        ptzDialog.setFlying(isFlying);
        ptzDialog.show(contentView);
    }


    /**
     * Returns to a neutral state: follow off, go-home cleared with a close one second later,
     * tracking stopped, and the map's point-flight marker removed.
     */
    protected void setDefaultStatus() {
        if (sendFollowThread != null) {
            sendFollowThread.setFollow(false);
        }
        isGoHome = false;

        if (sendControlThread != null) {
            sendControlThread.setGoHome(0);
            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
        }
        //跟踪置空
        if (trackThread != null) {
            // The tracker is cancelled and set to null, touch selection is turned off, and the
            // same 0x40 rotation as on target loss is sent. The box is cleared after 200 ms.
            trackThread.cancel();
            trackThread = null;
            followView.setTouch(false);
            FollowUtils.cancelPid();
            if (sendControlThread != null) {
                sendControlThread.setRotate(0x40);
            }
            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
        }

        // The marker is only touched once the map reports it is initialised.
        if (myMapView != null && myMapView.isInit()) {
            //清除指点标记
            if (myMapView.toFlyMarkerShowed()) {
                myMapView.cleanPlaneToFlyMarker();
            }
        }
    }


    /**
     * Click dispatcher keyed on view id; an unmatched id does nothing.
     */
    public void callBackClick(View v) {
        if (v.getId() == R.id.adjust_btn) {
            ImageAdjustDialog dialog = new ImageAdjustDialog(getContext());
            dialog.show(contentView);
        } else if (v.getId() == R.id.calibration_btn) {
            final UnLookDialog dialog = new UnLookDialog(getContext());
            dialog.setTitle(R.string.warning);
            dialog.setMessage(R.string.level_hint);
            dialog.setSlideText(R.string.slide_calibrate);
            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                @Override
                public void onSuccess() {
                    dialog.dismiss();
                    // The gimbal is turned off before calibration starts. Progress then comes back
                    // as event 4039 in data.
                    SJBaseApplication.setPTZOnOff(false);
                    SJBaseApplication.startDisCalibration();
                }
            });
            dialog.show();

        } else if (v.getId() == R.id.roll_btn) {
            PTZRollDialog dialog = new PTZRollDialog(getContext());
            dialog.show(contentView);
        } else if (v.getId() == R.id.pitch_btn) {
            PTZPitchDialog dialog = new PTZPitchDialog(getContext());
            dialog.show(contentView);
        } else if (v.getId() == R.id.yaw_btn) {
            PTZYawDialog dialog = new PTZYawDialog(getContext());
            dialog.show(contentView);
        } else if (v.getId() == R.id.reset_btn) {
            SJBaseApplication.resetPTZ();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (angleView != null) {
            angleView.setLocation(location);
        }
    }

    /**
     * Every decoded frame is shared with the hand detector, the tracker and the panoramic manager.
     * It also carries the reconnect check and the one-time background fade.
     */
    @Override
    public void onUpdateFrame(int width, int height, byte[] data) {
        super.onUpdateFrame(width, height, data);
        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(data, width, height);
            // The detector also gets the current recording flag with each frame.
            detectorHandThread.setRecording(isRecord);
        }
        if (trackThread != null) {
            trackThread.setYuvInfo(data, width, height);
        }
        PanoramicRotateManager.getInstance().setYuvData(data, width, height);

        // The first frame after a watchdog timeout counts as the reconnect. Removing the pending
        // message first keeps it to one delivery.
        if (isDeviceDisconnected) {
            isDeviceDisconnected = false;
            myHandler.removeMessages(NOTIFY_DEVICE_RECONNECTED);
            myHandler.sendEmptyMessage(NOTIFY_DEVICE_RECONNECTED);
        }

        if (showBackground) {
            showBackground = false;
            myHandler.sendEmptyMessage(3004);
        }
    }

    /**
     * Each event except 2016 and 2025 pushes the 15-second watchdog further out, so the device
     * counts as lost only after 15 s without events.
     */
    @Override
    public void data(int type, byte[] data) {
        if (myHandler != null) {
            if (type != 2025 && type != 2016) {
                myHandler.removeMessages(2016);
                myHandler.sendEmptyMessageDelayed(2016, 15 * 1000);
            }
        }
        switch (type) {
            case 2018:
                sdStreamTv.setTextColor(Color.WHITE);
                // The static counters are divided by 1024 once before display in G. Remaining
                // 15360 and total 30720 show as "15.00G/30.00G".
                if (BaseApplication.TF_CARD_REMAIN_SPACE != 0 || BaseApplication.TF_CARD_TOTAL_SPACE != 0) {
                    double remainSpace = BaseApplication.TF_CARD_REMAIN_SPACE / 1024.0;
                    double tolSpace = BaseApplication.TF_CARD_TOTAL_SPACE / 1024.0;
                    sdStreamTv.setText(String.format(Locale.getDefault(), "%.2fG/%.2fG", remainSpace, tolSpace));
                }
                // A zero remaining value triggers a fresh status request even if the text was just
                // updated.
                if (BaseApplication.TF_CARD_REMAIN_SPACE == 0) {
                    TFCardUtils.getStatus();//获取SD状态 和 参数
                }
                break;
            case 2019:
                sdStreamTv.setText(R.string.status_no_sd_card);
                sdStreamTv.setTextColor(Color.RED);
                break;
            case 2023:
                sdStreamTv.setText(R.string.status_sd_card_plugged);
                sdStreamTv.setTextColor(Color.RED);
                break;
            case 2024:
                sdStreamTv.setText(R.string.status_sd_card_needs_formatting);
                sdStreamTv.setTextColor(Color.RED);
                break;
            // Format in progress. An existing dialog is only retitled; otherwise a dialog without
            // a cancel button is created.
            case 2020:
                if (refreshDialog != null) {
                    refreshDialog.setTitle("正在格式化，请稍等");
                } else {
                    refreshDialog = new RefreshDialog(this);
                    refreshDialog.cancelGone();
                    refreshDialog.setTitle("正在格式化，请稍等");
                    refreshDialog.setConfirmClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            refreshDialog.dismiss();
                        }
                    });
                    refreshDialog.show();
                }
                sdStreamTv.setText(R.string.status_formatted_sd_card);
                sdStreamTv.setTextColor(Color.WHITE);
                break;
            case 2021:
                // The success and failure titles stay up for 3 s before NOTIFY_TO_DIALOG_DISSMISS
                // closes them. With no dialog, only the status text changes.
                if (refreshDialog != null) {
                    refreshDialog.setTitle("格式化成功");
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_DIALOG_DISSMISS, 3000);
                }
                sdStreamTv.setText(R.string.status_formatted_successfully);
                sdStreamTv.setTextColor(Color.WHITE);
                break;
            case 2022:
                if (refreshDialog != null) {
                    refreshDialog.setTitle("格式化失败");
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_DIALOG_DISSMISS, 3000);
                }
                sdStreamTv.setText(R.string.status_formatted_failure);
                sdStreamTv.setTextColor(Color.WHITE);
                break;
            case 4039:
                // Any calibration event closes the PTZ menu. data[0] has to hold at least one byte
                // here.
                if (ptzDialog != null) {
                    ptzDialog.dismiss();
                    ptzDialog = null;
                }
                // State 0 opens the calibration dialog, creating it once and reusing it later.
                // Every event then updates the dialog if it is showing.
                if (data[0] == 0) {
                    if (disCalibrationDialog == null) {
                        disCalibrationDialog = new DisCalibrationDialog(this);
                    }
                    if (!disCalibrationDialog.isShowing()) {
                        disCalibrationDialog.show();
                    }
                }
                if (disCalibrationDialog != null && disCalibrationDialog.isShowing()) {
                    disCalibrationDialog.setStatus(data[0]);
                }
                break;
            case 4038:
                // State 1 shows the ready dialog and schedules another status request after one
                // second, so it keeps polling until another state arrives.
                if (data[0] == 1) {
                    if (readyStatsDialog == null) {
                        readyStatsDialog = new PTZReadyStatsDialog(getContext());
                    }
                    if (!readyStatsDialog.isShowing()) {
                        readyStatsDialog.show(contentView);
                    }

                    // A one-shot Timer that cancels itself after running. The request is made from
                    // the timer's own thread, not the UI thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            SJBaseApplication.getPTZReadyStats();
                            timer.cancel();
                        }
                    }, 1000);

                } else {
                    // Any other state shows the ready message, but only when a dialog already
                    // exists from an earlier state 1.
                    if (readyStatsDialog != null) {
                        readyStatsDialog.setMessage(R.string.ptz_ready_message);
                        if (!readyStatsDialog.isShowing()) {
                            readyStatsDialog.show(contentView);
                        }
                        myHandler.sendEmptyMessageDelayed(NOTIFY_PTZ_READY, 1000);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Every packet goes to SendDataManager first. Only packets longer than 5 bytes are read here,
     * with byte 4 as the command and byte 5 as its first data byte.
     */
    @Override
    public void onReceiveData(byte[] data) {
        SendDataManager.getInstance().processMessage(data);
        if (data.length <= 5) {
            return;
        }
        byte cmd = data[4];

        switch (cmd) {
            // TF card storage info
            case 46:
                // Status 0 means the card is readable, 1 shows the no-card text, 2 shows the
                // needs-formatting text, and other values change nothing.
                byte readStatus = data[5];
                if (readStatus == 0) {
                    sdStreamTv.setTextColor(Color.WHITE);
                    // Total space is read from bytes 6 to 13 big-endian and remaining space from
                    // bytes 14 to 21. A shorter packet keeps the previous value.
                    if (data.length >= 14) {
                        byte[] totalSapce = new byte[8];
                        totalSapce[0] = data[6];
                        totalSapce[1] = data[7];
                        totalSapce[2] = data[8];
                        totalSapce[3] = data[9];
                        totalSapce[4] = data[10];
                        totalSapce[5] = data[11];
                        totalSapce[6] = data[12];
                        totalSapce[7] = data[13];
                        TF_CARD_TOTAL_SPACE = ObjectUtils.bytesToLongBigEndian(totalSapce);
                    }

                    if (data.length >= 22) {
                        byte[] remainSapce = new byte[8];
                        remainSapce[0] = data[14];
                        remainSapce[1] = data[15];
                        remainSapce[2] = data[16];
                        remainSapce[3] = data[17];
                        remainSapce[4] = data[18];
                        remainSapce[5] = data[19];
                        remainSapce[6] = data[20];
                        remainSapce[7] = data[21];
                        TF_CARD_REMAIN_SPACE = ObjectUtils.bytesToLongBigEndian(remainSapce);
                    }

                    if (TF_CARD_REMAIN_SPACE != 0 || TF_CARD_TOTAL_SPACE != 0) {
                        // Byte counts are divided by 1024 three times. 32212254720 bytes is
                        // 30.00G.
                        double remainSpace = TF_CARD_REMAIN_SPACE / 1024.0 / 1024.0 / 1024;
                        double tolSpace = TF_CARD_TOTAL_SPACE / 1024.0 / 1024.0 / 1024;
                        sdStreamTv.setText(String.format(Locale.getDefault(), "%.2fG/%.2fG", remainSpace, tolSpace));
                    }
                } else if (readStatus == 1) {
                    sdStreamTv.setText(R.string.status_no_sd_card);
                    sdStreamTv.setTextColor(Color.RED);
                } else if (readStatus == 2) {
                    sdStreamTv.setText(R.string.status_sd_card_needs_formatting);
                    sdStreamTv.setTextColor(Color.RED);
                }

                break;
            // TF card formatted
            case 17:
                // compareAndSet lets only the first reply after a confirmed format through.
                // Further replies are ignored until the format button resets the gate to 0.
                if (tfcardFormat.compareAndSet(0, 1)) {
                    showToast(getString(R.string.格式化成功));
                    sdStreamTv.setText(R.string.status_formatted_successfully);
                    sdStreamTv.setTextColor(Color.WHITE);
                    // Asks for fresh card info, which arrives as command 46 and replaces the
                    // status text with the space figures.
                    HisiCommandHelper.getSDInfo();
                }
                break;
        }
    }

    /**
     * Returns the last filter chosen in the filter dialog; it starts as SOURCE.
     */
    public FilterType getTypeSel() {
        return typeSel;
    }
}
