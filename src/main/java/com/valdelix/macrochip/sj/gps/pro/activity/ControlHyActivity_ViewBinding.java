/*
 * Binds the views of the activity's layout to fields of ControlHyActivity and sends clicks on its
 * buttons to the activity's single onClick method, then undoes both in unbind. The constructor
 * looks up each view by resource id under the source view. Ids looked up with findRequiredView or
 * findRequiredViewAsType must exist in the layout. The ten ids looked up with plain findViewById
 * are optional and only get a click listener. Every clickable view is also kept in a private field
 * here, so unbind can detach its listener later. unbind may run only once per binding, because a
 * second call throws.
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

public class ControlHyActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind sets it to null, and that null is what marks
   * the binding as cleared.
   */
  private ControlHyActivity target;

  /**
   * Kept only so unbind can remove this view's click listener. The View fields down to
   * showAngleBtnView do the same for required views, so they are always set once the constructor
   * returns.
   */
  private View cameraModeView;

  private View albumBtnView;

  private View audioBtnView;

  private View backBtnView;

  private View moreView;

  private View goHomeBtnView;

  private View functionBtnView;

  private View windowsBtnView;

  private View showAngleBtnView;

  /**
   * This field and the ones after it hold optional views. Each stays null when the layout has no
   * matching id, which is why unbind checks them for null first.
   */
  private View shutBtnView;

  private View toFlyBtnView;

  private View sdStreamTvView;

  private View ptzUpBtnView;

  private View ptzDownBtnView;

  private View cameraModePhotoView;

  private View cameraModeVideoView;

  private View timeLapseView;

  private View steeringUpBtnView;

  private View steeringDownBtnView;

  /**
   * Uses the window's decor view as the search root, so ids are found anywhere in the activity's
   * content. The content view must already be set, or the required lookups fail.
   */
  public ControlHyActivity_ViewBinding(ControlHyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws an IllegalStateException carrying the quoted field description if
   * the id is missing. castView and findRequiredViewAsType also throw if the view has the wrong
   * type. Any layout bound with this class must therefore contain all the required ids with
   * matching view types.
   */
  public ControlHyActivity_ViewBinding(final ControlHyActivity target, View source) {
    this.target = target;

    View view;
    // The view is found once, cast and stored in the target's typed field, then kept here as a
    // plain View so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.btn_camera_mode, "field 'cameraMode'");
    target.cameraMode = Utils.castView(view, R.id.btn_camera_mode, "field 'cameraMode'", CustomButton.class);
    cameraModeView = view;
    // Every clickable view forwards the clicked View to the same target.onClick, so that method
    // must tell the buttons apart by id. The debouncing listener drops a click that arrives on any
    // debounced view before the previous click has been re-enabled on a later main-thread pass.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.album_btn, "field 'albumBtn'");
    target.albumBtn = Utils.castView(view, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    albumBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_btn, "field 'audioBtn'");
    target.audioBtn = Utils.castView(view, R.id.audio_btn, "field 'audioBtn'", CustomButton.class);
    audioBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only views are found and typed in one call and get no listener. unbind only nulls
    // their fields.
    target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_iv, "field 'remoteControlVIv'", ImageView.class);
    target.remoteControlTv = Utils.findRequiredViewAsType(source, R.id.remote_control_tv, "field 'remoteControlTv'", TextView.class);
    target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
    target.planeVoltageIv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_iv, "field 'planeVoltageIv'", ImageView.class);
    target.planeVoltageTv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_tv, "field 'planeVoltageTv'", TextView.class);
    target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'more'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.go_home_btn, "field 'goHomeBtn'");
    target.goHomeBtn = Utils.castView(view, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
    goHomeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.function_btn, "field 'functionBtn'");
    target.functionBtn = Utils.castView(view, R.id.function_btn, "field 'functionBtn'", CustomButton.class);
    functionBtnView = view;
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
    windowsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.sdStreamLayout = Utils.findRequiredViewAsType(source, R.id.sd_stream_layout, "field 'sdStreamLayout'", LinearLayout.class);
    target.voltageSeekBar = Utils.findRequiredViewAsType(source, R.id.voltage_seek_bar, "field 'voltageSeekBar'", VoltageSeekBar.class);
    // ptzBtn is stored as a field but gets no click listener here, unlike the other CustomButton
    // fields.
    target.ptzBtn = Utils.findRequiredViewAsType(source, R.id.ptz_btn, "field 'ptzBtn'", CustomButton.class);
    view = Utils.findRequiredView(source, R.id.show_angle_btn, "field 'showAngleBtn'");
    target.showAngleBtn = Utils.castView(view, R.id.show_angle_btn, "field 'showAngleBtn'", ImageButton.class);
    showAngleBtnView = view;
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
    target.ptzSeekBar = Utils.findRequiredViewAsType(source, R.id.ptz_seek_bar, "field 'ptzSeekBar'", VerticalSeekBar.class);
    target.ptzLayout = Utils.findRequiredViewAsType(source, R.id.ptz_layout, "field 'ptzLayout'", LinearLayout.class);
    target.steeringLayout = Utils.findRequiredViewAsType(source, R.id.steering_layout, "field 'steeringLayout'", LinearLayout.class);
    target.gpsNumberTv = Utils.findRequiredViewAsType(source, R.id.gps_number_tv, "field 'gpsNumberTv'", TextView.class);
    target.magneticIv = Utils.findRequiredViewAsType(source, R.id.magnetic_iv, "field 'magneticIv'", ImageView.class);
    target.magneticTv = Utils.findRequiredViewAsType(source, R.id.magnetic_tv, "field 'magneticTv'", TextView.class);
    target.locationInfo = Utils.findRequiredViewAsType(source, R.id.loction_info, "field 'locationInfo'", TextView.class);
    target.ivCross = Utils.findRequiredViewAsType(source, R.id.iv_cross, "field 'ivCross'", ImageView.class);
    target.ivWell = Utils.findRequiredViewAsType(source, R.id.iv_well, "field 'ivWell'", ImageView.class);
    target.ivPlusSign = Utils.findRequiredViewAsType(source, R.id.iv_plus_sign, "field 'ivPlusSign'", ImageView.class);
    // From here on, ids are looked up with plain findViewById, so a null result is accepted. No
    // target field is set for these views; a listener is attached only when the view exists, and
    // it is recorded so unbind can remove it.
    view = source.findViewById(R.id.shut_btn);
    if (view != null) {
      shutBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.to_fly_btn);
    if (view != null) {
      toFlyBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.sd_stream_tv);
    if (view != null) {
      sdStreamTvView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.ptz_up_btn);
    if (view != null) {
      ptzUpBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.ptz_down_btn);
    if (view != null) {
      ptzDownBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_camera_mode_photo);
    if (view != null) {
      cameraModePhotoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_camera_mode_video);
    if (view != null) {
      cameraModeVideoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_camera_mode_time_lapse_photography);
    if (view != null) {
      timeLapseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.steering_up_btn);
    if (view != null) {
      steeringUpBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.steering_down_btn);
    if (view != null) {
      steeringDownBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  /**
   * Clears the target reference before anything else, so a repeated call fails at the guard
   * instead of dereferencing views that have already been cleared.
   */
  @Override
  public void unbind() {
    ControlHyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set on the activity, so the activity stops referencing the
    // views after unbind. Fields the activity fills itself are not touched.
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
    target.steeringLayout = null;
    target.gpsNumberTv = null;
    target.magneticIv = null;
    target.magneticTv = null;
    target.locationInfo = null;
    target.ivCross = null;
    target.ivWell = null;
    target.ivPlusSign = null;

    // The nine required clickable views were found in the constructor, so they are non-null here
    // and need no check before their listeners are removed.
    cameraModeView.setOnClickListener(null);
    cameraModeView = null;
    albumBtnView.setOnClickListener(null);
    albumBtnView = null;
    audioBtnView.setOnClickListener(null);
    audioBtnView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    goHomeBtnView.setOnClickListener(null);
    goHomeBtnView = null;
    functionBtnView.setOnClickListener(null);
    functionBtnView = null;
    windowsBtnView.setOnClickListener(null);
    windowsBtnView = null;
    showAngleBtnView.setOnClickListener(null);
    showAngleBtnView = null;
    // Optional views may never have been found, so each one is only cleared when the constructor
    // actually stored it.
    if (shutBtnView != null) {
      shutBtnView.setOnClickListener(null);
      shutBtnView = null;
    }
    if (toFlyBtnView != null) {
      toFlyBtnView.setOnClickListener(null);
      toFlyBtnView = null;
    }
    if (sdStreamTvView != null) {
      sdStreamTvView.setOnClickListener(null);
      sdStreamTvView = null;
    }
    if (ptzUpBtnView != null) {
      ptzUpBtnView.setOnClickListener(null);
      ptzUpBtnView = null;
    }
    if (ptzDownBtnView != null) {
      ptzDownBtnView.setOnClickListener(null);
      ptzDownBtnView = null;
    }
    if (cameraModePhotoView != null) {
      cameraModePhotoView.setOnClickListener(null);
      cameraModePhotoView = null;
    }
    if (cameraModeVideoView != null) {
      cameraModeVideoView.setOnClickListener(null);
      cameraModeVideoView = null;
    }
    if (timeLapseView != null) {
      timeLapseView.setOnClickListener(null);
      timeLapseView = null;
    }
    if (steeringUpBtnView != null) {
      steeringUpBtnView.setOnClickListener(null);
      steeringUpBtnView = null;
    }
    if (steeringDownBtnView != null) {
      steeringDownBtnView.setOnClickListener(null);
      steeringDownBtnView = null;
    }
  }
}
