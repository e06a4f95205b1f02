/*
 * Base screen for live video: a black FrameLayout holds a full-screen DrawerSurfaceView at the
 * bottom, a snapshot overlay above it, and subclass content on top, which is added through the
 * overridden setContentView. While the activity is resumed it is the StreamVideoManager frame
 * listener and forwards every frame to DrawerManager; onPause detaches it and disconnects. Photo
 * callbacks from TakePictureManager reach the main-thread mHandler, which shows the captured
 * bitmap, shrinks it toward the top-right corner and hides it 400 ms after saving finishes. In 5G
 * mode it checks location permissions, then sends a country code derived from the last known
 * location to the device over Wi-Fi.
 */
package com.valdelix.baselibrary.base;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.connect.manager.StreamInfoManager;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.view.DrawerSurfaceView;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.listeners.OnPhotographAnimListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;
import com.valdelix.baselibrary.widgets.squareprogressbar.SquareProgressBar;

import java.util.ArrayList;
import java.util.List;

public class BasePlayActivity extends BaseActivity implements OnUpdateFrameListener {
    private static final int NOTICE_PICTURE_START = 3;
    private static final int NOTICE_PICTURE_END = 4;
    /**
     * Protected and non-final, so a subclass can replace the list before onCreate; it is only
     * checked when PlayInfo.is5G() is true.
     */
    protected String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_COARSE_LOCATION};
    protected FrameLayout mLayout;
    protected DrawerSurfaceView mSurfaceView;
    protected View contentView;
    /**
     * 拍照动画
     */
    protected View snapshotView;
    protected MultiTouchGestureDetector mMultiTouchGestureDetector;
    private SquareProgressBar squareprogressbar;
    /**
     * Read once in onCreate, so setShowPhotoAnimation only has an effect when called before that,
     * for example from onInitPre.
     */
    private boolean showPhotoAnimation = true;
    /**
     * Defaults to false, so touches reach onSurfaceTouch but not the gesture detector until
     * setTouchZoomScale(true) is called.
     */
    private boolean isTouchZoomScale;
    private AnimatorSet animatorSet;
    protected List<String> failPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hook that runs before any view exists, so subclasses can set flags that onCreate reads.
        onInitPre();
        setFullscreen();
        mLayout = new FrameLayout(this);
        mLayout.setBackgroundColor(Color.BLACK);

        mSurfaceView = new DrawerSurfaceView(this);
        mSurfaceView.setLayoutParams(getGlSurfaceViewParams());
        // Index 0 keeps the video surface below the snapshot overlay and every content view added
        // later.
        mLayout.addView(mSurfaceView, 0);

        snapshotView = LayoutInflater.from(this).inflate(R.layout.layout_screenshots, null);
        mLayout.addView(snapshotView);
        squareprogressbar = snapshotView.findViewById(R.id.squareprogressbar);
        squareprogressbar.setWidth(10);
        squareprogressbar.setColor("#FFFFFF");
        squareprogressbar.setRoundedCorners(true, 40);
        // Progress starts full and the overlay stays hidden until a photo start message arrives.
        squareprogressbar.setProgress(100);
        snapshotView.setVisibility(View.INVISIBLE);

        // Only the int overload is overridden, so this call installs mLayout itself; subclasses
        // must call setContentView(int) after super.onCreate, because mLayout is null before this
        // point.
        setContentView(mLayout);
        // When the flag is false, no save listener is registered and animatorSet stays null, so
        // this class never posts the photo messages.
        if (showPhotoAnimation) initAnimation();
        initPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StreamVideoManager.getInstance().setOnUpdateFrameListener(this);
        // Connecting on every resume and disconnecting on every pause keeps the stream active only
        // while the screen is in the foreground.
        StreamVideoManager.getInstance().connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StreamVideoManager.getInstance().setOnUpdateFrameListener(null);
        StreamVideoManager.getInstance().disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StreamInfoManager.getInstance().release();
        // Removing queued messages stops a pending delayed NOTICE_PICTURE_END from touching views
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 2019 matches the request code in initPermissions; setCountryCode runs whether or not
            // permission was granted, and it does nothing if no location is available.
            case 2019:
                setCountryCode();
                break;
        }
    }

    protected void onInitPre() {

    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated without a parent and stacked on top of earlier children; repeated
        // calls add more views instead of replacing the previous one.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentRoot(view);
    }

    public void setContentRoot(View view) {
        contentView = view;
        mLayout.addView(view);
    }

    private void initAnimation() {
        TakePictureManager.getInstance().setOnSavePicturesListener(new OnSavePicturesListener() {
            @Override
            public void onStartAnim(Bitmap bitmap) {
                Message message = new Message();
                message.what = NOTICE_PICTURE_START;
                message.obj = bitmap;
                mHandler.sendMessage(message);
            }

            @Override
            public void onProgress(int progress) {
                // Unlike the start and end callbacks, progress is written straight to the bar
                // without going through mHandler.
                squareprogressbar.setProgress(progress);
            }

            @Override
            public void onComplete() {
                // The 400 ms delay keeps the shrunken thumbnail visible for a moment after the 300
                // ms animation ends.
                mHandler.sendEmptyMessageDelayed(NOTICE_PICTURE_END, 400);
            }
        });
        // On a 1920 x 1080 screen, the overlay shrinks from scale 1 to 0.2 while moving to
        // translationX 1920/2 - 400 = 560 and translationY -1080/2 + 300 = -240, which is up and
        // to the right.
        float endScale = 0.2f;
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(snapshotView, "scaleX", 1f, endScale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(snapshotView, "scaleY", 1f, endScale);
        /*把大小设置小一些,然后利用属性动画,移动到屏幕右上角*/
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(snapshotView, "translationY", 0, -ScreenUtils.getPxHeight(this) / 2 + 300);
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(snapshotView, "translationX", 0, ScreenUtils.getPxWidth(this) / 2 - 400);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, objectAnimatorY, objectAnimatorX);
        animatorSet.setDuration(300);
    }

    @Override
    public void onUpdateFrame(int width, int height, byte[] bytes) {
        // Width and height come with each frame, so a change in stream resolution reaches the
        // drawer on the next frame.
        DrawerManager.getInstance().setFrameBuffer(bytes, width, height);
    }

    /**
     * Bound to the main looper, so view changes happen on the UI thread whichever thread sent the
     * message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTICE_PICTURE_START:
                    snapshotView.setVisibility(View.VISIBLE);
                    squareprogressbar.setImageBitmap((Bitmap) msg.obj);
                    // The animators have explicit start values, so each photo restarts from full
                    // size in the centre, even though the end state from the previous photo is
                    // left in place.
                    animatorSet.start();
                    if (mOnPhotographAnimListener != null) {
                        mOnPhotographAnimListener.onPhotoStart();
                    }
                    break;
                case NOTICE_PICTURE_END:
                    snapshotView.setVisibility(View.INVISIBLE);
                    // Clearing the bitmap drops the overlay's reference to the captured frame.
                    squareprogressbar.setImageBitmap(null);
                    if (mOnPhotographAnimListener != null) {
                        mOnPhotographAnimListener.onPhotoEnd();
                    }
                    break;
            }
        }
    };

    protected void setShowPhotoAnimation(boolean showPhotoAnimation) {
        this.showPhotoAnimation = showPhotoAnimation;
    }

    protected void setTouchZoomScale(boolean isTouchZoomScale) {
        this.isTouchZoomScale = isTouchZoomScale;
    }

    /**
     * Subclasses must call this for the surface to react to touches; without it the surface has no
     * touch listener.
     */
    protected void initTouchZoom(MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener simpleOnMultiTouchGestureListener) {
        mMultiTouchGestureDetector = new MultiTouchGestureDetector(this, simpleOnMultiTouchGestureListener);
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onSurfaceTouch(event);
                // Returning false when zoom is off lets the event continue to other handlers;
                // returning true consumes it after the detector has processed it.
                if (!isTouchZoomScale) return false;
                mMultiTouchGestureDetector.onTouchEvent(event);
                return true;
            }
        });

    }

    protected void onSurfaceTouch(MotionEvent event) {

    }

    private OnPhotographAnimListener mOnPhotographAnimListener;

    protected void setOnPhotographAnimListener(OnPhotographAnimListener onPhotographAnimListener) {
        this.mOnPhotographAnimListener = onPhotographAnimListener;
    }

    protected FrameLayout.LayoutParams getGlSurfaceViewParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initPermissions() {
        // Outside 5G mode, no permission check runs and no country code is sent.
        if (!PlayInfo.is5G()) return;
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                failPermissions.add(permission);
            }
        }
        if (ObjectUtils.isEmpty(failPermissions)) {
            setCountryCode();
        } else {
            ActivityCompat.requestPermissions(this, failPermissions.toArray(new String[failPermissions.size()]), 2019);
        }
    }

    /**
     * 设置国家代码
     */
    protected void setCountryCode() {
        Location location = new LocationUtils(getContext()).getLastKnownLocation();
        if (location != null) {
            LogManager.getInstance().addLog(location.toString());
            Country country = ReverseGeocodingUtils.getCountry(getContext(), location);
            if (country != null) {
                // The country id is lower-cased, so "US" becomes "us"; if it already equals
                // PlayInfo.countryCode, nothing is sent.
                String countryCode = country.getId().toLowerCase();
                if (!countryCode.equals(PlayInfo.countryCode)) {
                    LogManager.getInstance().addLog("设置国家码:" + countryCode);
                    LogUtils.i("设置国家码:" + countryCode);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            int value = 3;
                            // The post-decrement test passes for 3, 2 and 1, so the command is
                            // sent three times, one second apart, which takes about three seconds
                            // in total.
                            while (value-- > 0) {
                                WifiCommandHelper.setCountryCode(countryCode);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // An interrupt is only printed, and the loop goes on to the
                                    // remaining sends.
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    thread.start();
                }
            }
        }
    }
}
