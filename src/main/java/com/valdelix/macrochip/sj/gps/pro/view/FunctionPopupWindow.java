/*
 * Builds a popup panel of flight and camera function buttons and forwards taps on them to one
 * listener as view ids. It dismisses itself after any tap. The host keeps the panel in sync
 * through the state setters. These swap each button's on/off icon, store the flag that the
 * matching getter returns, and grey out buttons whose modes conflict. The enabled-only setters
 * change availability without touching icons or flags. Taps never change the stored flags
 * themselves, so the getters report only what the host last set.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenOrientation;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class FunctionPopupWindow {
    private final PopupWindow popupWindow;

    @BindView(R.id.spiral_fly_btn)
    TextView spiralFlyBtn;
    @BindView(R.id.sky_fly_btn)
    TextView skyFlyBtn;
    @BindView(R.id.far_fly_btn)
    TextView farFlyBtn;
    @BindView(R.id.gesture_photo_btn)
    TextView gesturePhotoBtn;
    @BindView(R.id.gesture_video_btn)
    TextView gestureVideoBtn;
    @BindView(R.id.track_btn)
    TextView trackBtn;
    @BindView(R.id.oa_btn)
    TextView oaBtn;
    @BindView(R.id.surround_btn)
    TextView surroundBtn;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.vr_btn)
    TextView vrBtn;
    @BindView(R.id.full_btn)
    TextView fullBtn;
    @BindView(R.id.ptz_angle_btn)
    TextView ptzAngleBtn;
    @BindView(R.id.ptz_angle_btn_f11)
    TextView ptzAngleF11Btn;
    @BindView(R.id.filter_btn)
    TextView filterBtn;
    @BindView(R.id.fly_line_btn)
    TextView flyLineBtn;
    @BindView(R.id.music_btn)
    TextView musicBtn;
    @BindView(R.id.btn_live)
    TextView btnLive;
    @BindView(R.id.zoom_btn)
    TextView zoomBtn;

    private int ROOT_WIDTH = 0;
    private int ROOT_HEIGHT = 0;
    private OnFunctionClickListener onFunctionClickListener;
    /**
     * These flags start false and change only through the matching state setters, never on a tap.
     */
    private boolean gesturePhoto = false;
    private boolean gestureVideo = false;
    private boolean track = false;
    private boolean follow = false;
    private boolean around = false;
    private boolean obstacleAvoidance = false;
    private boolean farFly = false;
    private boolean skyFly = false;
    private boolean spiralFly = false;


    public FunctionPopupWindow(Context context) {
        // Inflated without a parent because the PopupWindow becomes the view's container.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_function, null);
        // Binding must come before the visibility code below, since the annotated button fields
        // stay null until ButterKnife fills them.
        ButterKnife.bind(this, contentView);
        ROOT_WIDTH = ViewUtils.dp2px(context, 330);
        ROOT_HEIGHT = ViewUtils.dp2px(context, 130);
        // The popup sizes itself to the layout's content. It is created focusable (the last
        // argument), so it takes input focus while shown.
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

        // The protocol is read once here. A protocol change after construction does not change
        // which buttons are visible.
        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            surroundBtn.setVisibility(View.VISIBLE);
            farFlyBtn.setVisibility(View.VISIBLE);
            skyFlyBtn.setVisibility(View.VISIBLE);
            spiralFlyBtn.setVisibility(View.VISIBLE);
            ptzAngleF11Btn.setVisibility(View.GONE);
            ptzAngleBtn.setVisibility(View.VISIBLE);
        } else {
            surroundBtn.setVisibility(View.GONE);
            oaBtn.setVisibility(View.GONE);
            ptzAngleF11Btn.setVisibility(View.GONE);
            ptzAngleBtn.setVisibility(View.GONE);
        }
        // Runs after both branches, so the obstacle-avoidance button ends hidden whatever the
        // protocol is.
        oaBtn.setVisibility(View.GONE);

        btnLive.setVisibility(View.GONE);

    }

    /**
     * A single handler covers all 18 bound buttons. Each case except the full-screen one only
     * forwards its id, and nothing happens there when no listener is set.
     */
    @OnClick({R.id.spiral_fly_btn, R.id.sky_fly_btn, R.id.far_fly_btn, R.id.gesture_photo_btn, R.id.gesture_video_btn, R.id.track_btn, R.id.oa_btn, R.id.surround_btn, R.id.follow_btn, R.id.vr_btn, R.id.full_btn, R.id.ptz_angle_btn, R.id.ptz_angle_btn_f11, R.id.filter_btn, R.id.fly_line_btn, R.id.music_btn, R.id.btn_live, R.id.zoom_btn})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.far_fly_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.far_fly_btn);
                }
                break;
            case R.id.sky_fly_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.sky_fly_btn);
                }
                break;
            case R.id.spiral_fly_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.spiral_fly_btn);
                }
                break;
            case R.id.gesture_photo_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.gesture_photo_btn);
                }
                break;
            case R.id.gesture_video_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.gesture_video_btn);
                }
                break;
            case R.id.track_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.track_btn);
                }
                break;
            case R.id.oa_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.oa_btn);
                }
                break;
            case R.id.full_btn:

                // Full screen is handled here and not reported to the listener. A landscape screen
                // switches to PORTRAIT_CORP, and any other orientation switches to LANDSCAPE.
                if (PlayInfo.screenOrientation == ScreenOrientation.LANDSCAPE) {
                    FunctionHelper.switchScreenOrientation(ScreenOrientation.PORTRAIT_CORP);
                } else {
                    FunctionHelper.switchScreenOrientation(ScreenOrientation.LANDSCAPE);
                }
                break;

            case R.id.surround_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.surround_btn);
                }
                break;
            case R.id.follow_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.follow_btn);
                }
                break;
            case R.id.ptz_angle_btn:
            // Both angle buttons report R.id.ptz_angle_btn, so the listener needs to handle only
            // one id whichever variant is visible.
            case R.id.ptz_angle_btn_f11:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.ptz_angle_btn);
                }
                break;
            case R.id.vr_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.vr_btn);
                }
                break;
            case R.id.music_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.music_btn);
                }
                break;
            case R.id.filter_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.filter_btn);
                }
                break;
            case R.id.fly_line_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.fly_line_btn);
                }
                break;
            case R.id.btn_live:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.btn_live);
                }
                break;
            case R.id.zoom_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.zoom_btn);
                }
                break;
        }
        // Dismissal follows every tap, including taps with no listener set and the full-screen
        // toggle.
        dismiss();
    }

    public void show(View anchorView) {
        // With showAsDropDown, x 0 is the anchor's left edge and y 0 is its bottom. Shifting x by
        // the anchor's width places the popup just right of the anchor. Shifting y by minus 120
        // dp, converted with ViewUtils.dp2px, raises it above the anchor's bottom edge.
        popupWindow.showAsDropDown(anchorView, anchorView.getWidth(), 0 - ViewUtils.dp2px(anchorView.getContext(), 120), 0);
    }

    public void dismiss() {
        // The guard makes dismiss callable at any time, including when the popup was never shown.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setVrState(boolean state) {
        if (state) {
            vrBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_vr_on, 0, 0);
        } else {
            vrBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_vr_off, 0, 0);
        }
    }

    /**
     * Far fly excludes sky fly, spiral fly and follow: turning it on greys those three out.
     * Turning it off re-enables all three without checking the other modes.
     */
    public void setFarFly(boolean isFarFly) {
        farFly = isFarFly;
        if (isFarFly) {
            farFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_far_pressed, 0, 0);
            ViewUtils.setEnabledByAlpha(false, skyFlyBtn, spiralFlyBtn, followBtn);
        } else {
            farFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_far, 0, 0);
            ViewUtils.setEnabledByAlpha(true, skyFlyBtn, spiralFlyBtn, followBtn);
        }
    }

    /**
     * Same pattern as setFarFly: sky fly greys out far fly, spiral fly and follow while on.
     */
    public void setSkyFly(boolean sky) {
        skyFly = sky;
        LogUtils.d("返航调用 2", sky);
        if (sky) {
            skyFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_sky_pressed, 0, 0);
            ViewUtils.setEnabledByAlpha(false, farFlyBtn, spiralFlyBtn, followBtn);
        } else {
            skyFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_sky, 0, 0);
            ViewUtils.setEnabledByAlpha(true, farFlyBtn, spiralFlyBtn, followBtn);
        }
    }

    /**
     * Spiral fly greys out far fly, sky fly and follow while on, and turning it off enables them
     * again.
     */
    public void setSpiralFly(boolean spiral) {
        spiralFly = spiral;
        if (spiral) {
            spiralFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_spiral_pressed, 0, 0);
            ViewUtils.setEnabledByAlpha(false, farFlyBtn, skyFlyBtn, followBtn);
        } else {
            spiralFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_spiral, 0, 0);
            ViewUtils.setEnabledByAlpha(true, farFlyBtn, skyFlyBtn, followBtn);
        }
    }

    /**
     * Enabled-only setters like this change availability alone; the icon and any stored flag stay
     * as they were.
     */
    public void setPtzAngleEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, ptzAngleBtn);
    }

    public void setFarFlyEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, farFlyBtn);
    }

    public void setSkyFlyEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, skyFlyBtn);
    }

    public void setSpiralFlyEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, spiralFlyBtn);
    }

    /**
     * Tracking disables follow and the fly-line button while on, and re-enables both when cleared.
     */
    public void setTrackState(boolean isTrack) {
        track = isTrack;
        if (isTrack) {
            trackBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_track_on, 0, 0);
            ViewUtils.setEnabledByAlpha(false, followBtn, flyLineBtn);
        } else {
            trackBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_track_off, 0, 0);
            ViewUtils.setEnabledByAlpha(true, followBtn, flyLineBtn);
        }
    }

    public void setTrackEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, trackBtn);
    }

    public void setFlyLineEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, flyLineBtn);
    }

    /**
     * Gesture photo and gesture video exclude each other: each one greys out the other while on.
     */
    public void setGesturePhotoState(boolean isInGesturePhoto) {
        gesturePhoto = isInGesturePhoto;
        if (isInGesturePhoto) {
            gesturePhotoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_on, 0, 0);
            ViewUtils.setEnabledByAlpha(false, gestureVideoBtn);
        } else {
            gesturePhotoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_off, 0, 0);
            ViewUtils.setEnabledByAlpha(true, gestureVideoBtn);
        }
    }

    public void setGesturePhotoEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, gesturePhotoBtn);
    }

    public void setGestureVideoState(boolean isInGestureVideo) {
        gestureVideo = isInGestureVideo;
        if (isInGestureVideo) {
            gestureVideoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_video_on, 0, 0);
            ViewUtils.setEnabledByAlpha(false, gesturePhotoBtn);
        } else {
            gestureVideoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_video_off, 0, 0);
            ViewUtils.setEnabledByAlpha(true, gesturePhotoBtn);
        }
    }

    public void setGestureVideoEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, gestureVideoBtn);
    }

    /**
     * Follow changes only its icon and flag; it does not enable or disable other buttons.
     */
    public void setFollowState(boolean isFollow) {
        follow = isFollow;
        if (isFollow) {
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gps_follow_on, 0, 0);
        } else {
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gps_follow_off, 0, 0);
        }
    }

    public void setFollowEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, followBtn);
    }


    /**
     * The angle state only swaps the icon of ptzAngleBtn. It is not stored and has no getter.
     */
    public void setPtzAngleState(boolean isOn) {
        if (isOn) {
            ptzAngleBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ptz_angle_on, 0, 0);
        } else {
            ptzAngleBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ptz_angle_off, 0, 0);
        }
    }

    public void setSurroundState(boolean isOn) {
        around = isOn;
        if (isOn) {
            surroundBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_function_around_on, 0, 0);
        } else {
            surroundBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_function_around_off, 0, 0);
        }
    }

    public void setSurroundBtnEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, surroundBtn);
    }

    /**
     * The flag is stored and returned by isObstacleAvoidance even though the constructor hides
     * this button.
     */
    public void setOAState(boolean isOn) {
        obstacleAvoidance = isOn;
        if (isOn) {
            oaBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_function_obstacle_avoidance_on, 0, 0);
        } else {
            oaBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_function_obstacle_avoidance_off, 0, 0);
        }
    }

    public void setShowMapState(boolean isOn) {
    }

    public void setFlyLineState(boolean isOn) {
    }

    /**
     * Only the icon changes; the constructor hides this button.
     */
    public void setLiveState(boolean isOn) {
        if (isOn) {
            btnLive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_on, 0, 0);
        } else {
            btnLive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_off, 0, 0);
        }
    }

    public void setFullEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(enabled, fullBtn);
    }

    /**
     * Receives the tapped button's view id, except that both angle buttons arrive as
     * R.id.ptz_angle_btn.
     */
    public interface OnFunctionClickListener {
        void onClick(int id);
    }

    public void setOnFunctionClickListener(OnFunctionClickListener onFunctionClickListener) {
        this.onFunctionClickListener = onFunctionClickListener;
    }

    /**
     * Registered on the PopupWindow itself, so it fires whether the popup closes through dismiss()
     * or otherwise.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * Returns the value last passed to setGesturePhotoState, not whether the button was tapped.
     */
    public boolean isGesturePhoto() {
        return gesturePhoto;
    }

    public boolean isGestureVideo() {
        return gestureVideo;
    }

    public boolean isTrack() {
        return track;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isAround() {
        return around;
    }

    public boolean isObstacleAvoidance() {
        return obstacleAvoidance;
    }

    public boolean isFarFly() {
        return farFly;
    }

    public boolean isSkyFly() {
        return skyFly;
    }

    public boolean isSpiralFly() {
        return spiralFly;
    }
}
