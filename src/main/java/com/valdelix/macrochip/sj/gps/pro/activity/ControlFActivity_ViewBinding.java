/*
 * Connects a ControlFActivity's layout views to its fields and sends their clicks to the
 * activity's single onClick method, then undoes both when unbind is called. The two-argument
 * constructor looks up each view under a root view. It stores the views into the activity's fields
 * and attaches a debouncing click listener to the clickable ones. It also keeps those clickable
 * views in private fields, so unbind can later detach the listeners without searching again. Nine
 * clickable views are required and nine are optional; each optional one is wired only if the
 * layout contains it. Each binding may be unbound once; a second unbind throws.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;

public class ControlFActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields this binding fills; unbind sets it to null, and that null is what marks
   * the binding as already cleared.
   */
  private ControlFActivity target;

  /**
   * Clickable views remembered only so unbind can remove their listeners; the constructor sets
   * this field and the eight below it from required lookups, so they are non-null while bound.
   */
  private View cameraModeClickView;
  private View albumBtnClickView;
  private View audioBtnClickView;
  private View backBtnClickView;
  private View moreClickView;
  private View goHomeBtnClickView;
  private View functionBtnClickView;
  private View windowsBtnClickView;
  private View showAngleBtnClickView;
  /**
   * This field and the ones after it come from optional lookups and stay null when the layout
   * lacks that id, which is why unbind null-checks each of them.
   */
  private View shutBtnClickView;
  private View toFlyBtnClickView;
  private View sdStreamTvClickView;
  private View cameraModePanoramicClickView;
  private View ptzUpBtnClickView;
  private View ptzDownBtnClickView;
  private View cameraModePhotoClickView;
  private View cameraModeVideoClickView;
  private View cameraModeTimeLapseClickView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set. Otherwise every required lookup below fails.
   */
  public ControlFActivity_ViewBinding(ControlFActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against an explicit root view. Any missing required id, or any view of the wrong class,
   * makes the Butter Knife utilities throw and stops the constructor partway through.
   */
  public ControlFActivity_ViewBinding(final ControlFActivity target, View source) {
    this.target = target;

    View view;
    // Clickable required views take two steps: findRequiredView gets the view, then castView
    // checks its class before it is stored. The quoted "field '...'" text only names the field in
    // the error message if a step fails.
    view = Utils.findRequiredView(source, R.id.btn_camera_mode, "field 'cameraMode'");
    target.cameraMode = Utils.castView(view, R.id.btn_camera_mode, "field 'cameraMode'", CustomButton.class);
    cameraModeClickView = view;
    // Every listener forwards to the same target.onClick. The activity must therefore tell buttons
    // apart by the clicked view, usually its id. The debouncing base class drops rapid repeat
    // clicks, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.album_btn, "field 'albumBtn'");
    target.albumBtn = Utils.castView(view, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    albumBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_btn, "field 'audioBtn'");
    target.audioBtn = Utils.castView(view, R.id.audio_btn, "field 'audioBtn'", CustomButton.class);
    audioBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only views are found and cast in one call and get no listener, so nothing about them
    // needs remembering for unbind.
    target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_iv, "field 'remoteControlVIv'", ImageView.class);
    target.remoteControlTv = Utils.findRequiredViewAsType(source, R.id.remote_control_tv, "field 'remoteControlTv'", TextView.class);
    target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
    target.planeVoltageIv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_iv, "field 'planeVoltageIv'", ImageView.class);
    target.planeVoltageTv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_tv, "field 'planeVoltageTv'", TextView.class);
    target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    backBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'more'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
    moreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.go_home_btn, "field 'goHomeBtn'");
    target.goHomeBtn = Utils.castView(view, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
    goHomeBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.function_btn, "field 'functionBtn'");
    target.functionBtn = Utils.castView(view, R.id.function_btn, "field 'functionBtn'", CustomButton.class);
    functionBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
    target.heightTv = Utils.findRequiredViewAsType(source, R.id.height_tv, "field 'heightTv'", TextView.class);
    target.distanceTv = Utils.findRequiredViewAsType(source, R.id.distance_tv, "field 'distanceTv'", TextView.class);
    target.horizontalSpeedTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_tv, "field 'horizontalSpeedTv'", TextView.class);
    target.verticalSpeedTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_tv, "field 'verticalSpeedTv'", TextView.class);
    target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
    view = Utils.findRequiredView(source, R.id.windows_btn, "field 'windowsBtn'");
    target.windowsBtn = Utils.castView(view, R.id.windows_btn, "field 'windowsBtn'", ImageButton.class);
    windowsBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.sdStreamLayout = Utils.findRequiredViewAsType(source, R.id.sd_stream_layout, "field 'sdStreamLayout'", LinearLayout.class);
    target.voltageSeekBar = Utils.findRequiredViewAsType(source, R.id.voltage_seek_bar, "field 'voltageSeekBar'", VoltageSeekBar.class);
    // ptzBtn is bound as a required CustomButton, but no listener is attached here. Its clicks do
    // not reach onClick through this binding.
    target.ptzBtn = Utils.findRequiredViewAsType(source, R.id.ptz_btn, "field 'ptzBtn'", CustomButton.class);
    view = Utils.findRequiredView(source, R.id.show_angle_btn, "field 'showAngleBtn'");
    target.showAngleBtn = Utils.castView(view, R.id.show_angle_btn, "field 'showAngleBtn'", ImageButton.class);
    showAngleBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.distanceUnitTv = Utils.findRequiredViewAsType(source, R.id.distance_unit_tv, "field 'distanceUnitTv'", TextView.class);
    target.heightUnitTv = Utils.findRequiredViewAsType(source, R.id.height_unit_tv, "field 'heightUnitTv'", TextView.class);
    target.horizontalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_unit_tv, "field 'horizontalSpeedUnitTv'", TextView.class);
    target.verticalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_unit_tv, "field 'verticalSpeedUnitTv'", TextView.class);
    // ptzSeekBar and voltageSeekBar are custom widgets from a separate library. The lookup throws
    // if the layout's view at that id is not that class.
    target.ptzSeekBar = Utils.findRequiredViewAsType(source, R.id.ptz_seek_bar, "field 'ptzSeekBar'", VerticalSeekBar.class);
    target.ptzLayout = Utils.findRequiredViewAsType(source, R.id.ptz_layout, "field 'ptzLayout'", LinearLayout.class);
    target.gpsNumberTv = Utils.findRequiredViewAsType(source, R.id.gps_number_tv, "field 'gpsNumberTv'", TextView.class);
    target.ivCross = Utils.findRequiredViewAsType(source, R.id.iv_cross, "field 'ivCross'", ImageView.class);
    target.ivWell = Utils.findRequiredViewAsType(source, R.id.iv_well, "field 'ivWell'", ImageView.class);
    target.ivPlusSign = Utils.findRequiredViewAsType(source, R.id.iv_plus_sign, "field 'ivPlusSign'", ImageView.class);
    // Optional views use plain findViewById, which returns null when the id is absent instead of
    // throwing. They also set no activity field and only get a click listener. For example, a
    // layout without shut_btn leaves shutBtnClickView null, and unbind then skips it.
    view = source.findViewById(R.id.shut_btn);
    if (view != null) {
      shutBtnClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.to_fly_btn);
    if (view != null) {
      toFlyBtnClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.sd_stream_tv);
    if (view != null) {
      sdStreamTvClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    // The four camera-mode choices (panoramic, photo, video, time lapse) and the ptz up/down
    // buttons are all optional. A layout may offer any subset of them without failing the bind.
    view = source.findViewById(R.id.btn_camera_mode_panoramic);
    if (view != null) {
      cameraModePanoramicClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.ptz_up_btn);
    if (view != null) {
      ptzUpBtnClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.ptz_down_btn);
    if (view != null) {
      ptzDownBtnClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_camera_mode_photo);
    if (view != null) {
      cameraModePhotoClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_camera_mode_video);
    if (view != null) {
      cameraModeVideoClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_camera_mode_time_lapse_photography);
    if (view != null) {
      cameraModeTimeLapseClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared before any other work. A second unbind
    // then finds null and throws instead of clearing fields again.
    ControlFActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all thirty-five view fields the constructor assigned, so the activity no longer holds
    // its views after unbind. Activity code that runs later and touches these fields will see
    // null.
    target.cameraMode = null;
    target.albumBtn = null;
    target.audioBtn = null;
    target.remoteControlVIv = null;
    target.remoteControlTv = null;
    target.gpsStatusIv = null;
    target.planeVoltageIv = null;
    target.planeVoltageTv = null;
    target.planeAlertTv = null;
    target.backBtn = null;
    target.more = null;
    target.topLayout = null;
    target.goHomeBtn = null;
    target.functionBtn = null;
    target.leftLayout = null;
    target.heightTv = null;
    target.distanceTv = null;
    target.horizontalSpeedTv = null;
    target.verticalSpeedTv = null;
    target.videoTimeChronometer = null;
    target.windowsBtn = null;
    target.sdStreamLayout = null;
    target.voltageSeekBar = null;
    target.ptzBtn = null;
    target.showAngleBtn = null;
    target.distanceUnitTv = null;
    target.heightUnitTv = null;
    target.horizontalSpeedUnitTv = null;
    target.verticalSpeedUnitTv = null;
    target.ptzSeekBar = null;
    target.ptzLayout = null;
    target.gpsNumberTv = null;
    target.ivCross = null;
    target.ivWell = null;
    target.ivPlusSign = null;

    // The nine required click views are detached without a null check. A finished constructor
    // always set them, because any missing one would have thrown before this object existed.
    cameraModeClickView.setOnClickListener(null);
    cameraModeClickView = null;
    albumBtnClickView.setOnClickListener(null);
    albumBtnClickView = null;
    audioBtnClickView.setOnClickListener(null);
    audioBtnClickView = null;
    backBtnClickView.setOnClickListener(null);
    backBtnClickView = null;
    moreClickView.setOnClickListener(null);
    moreClickView = null;
    goHomeBtnClickView.setOnClickListener(null);
    goHomeBtnClickView = null;
    functionBtnClickView.setOnClickListener(null);
    functionBtnClickView = null;
    windowsBtnClickView.setOnClickListener(null);
    windowsBtnClickView = null;
    showAngleBtnClickView.setOnClickListener(null);
    showAngleBtnClickView = null;
    // Optional click views are detached only when the constructor actually found them. This
    // mirrors the null checks used when they were bound.
    if (shutBtnClickView != null) {
      shutBtnClickView.setOnClickListener(null);
      shutBtnClickView = null;
    }
    if (toFlyBtnClickView != null) {
      toFlyBtnClickView.setOnClickListener(null);
      toFlyBtnClickView = null;
    }
    if (sdStreamTvClickView != null) {
      sdStreamTvClickView.setOnClickListener(null);
      sdStreamTvClickView = null;
    }
    if (cameraModePanoramicClickView != null) {
      cameraModePanoramicClickView.setOnClickListener(null);
      cameraModePanoramicClickView = null;
    }
    if (ptzUpBtnClickView != null) {
      ptzUpBtnClickView.setOnClickListener(null);
      ptzUpBtnClickView = null;
    }
    if (ptzDownBtnClickView != null) {
      ptzDownBtnClickView.setOnClickListener(null);
      ptzDownBtnClickView = null;
    }
    if (cameraModePhotoClickView != null) {
      cameraModePhotoClickView.setOnClickListener(null);
      cameraModePhotoClickView = null;
    }
    if (cameraModeVideoClickView != null) {
      cameraModeVideoClickView.setOnClickListener(null);
      cameraModeVideoClickView = null;
    }
    if (cameraModeTimeLapseClickView != null) {
      cameraModeTimeLapseClickView.setOnClickListener(null);
      cameraModeTimeLapseClickView = null;
    }
  }
}
