/*
 * ButterKnife binding for ControlActivity. The constructor resolves every view the control screen
 * uses by resource id and writes it directly into the activity's fields, and unbind drops all of
 * those references. Because this class assigns the fields, they cannot be private in
 * ControlActivity, and each field's declared type must match the class passed here. Lookups search
 * the window's decor view, so binding must happen after the activity's layout is set, and unbind
 * may run only once.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sj.baselibrary.view.CustomMapView;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;

public class ControlActivity_ViewBinding implements Unbinder {
  private ControlActivity target;

  /**
   * Convenience form for activities: it searches the whole window, so every id below must be
   * present in the layout the activity has set.
   */
  public ControlActivity_ViewBinding(ControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws an IllegalStateException that names the field when its id is absent or the
   * view is not of the given class, so a single missing view stops the whole binding.
   */
  public ControlActivity_ViewBinding(ControlActivity target, View source) {
    this.target = target;

    // The chronometer is bound as a plain Chronometer, so its layout element may be a Chronometer
    // or any subclass.
    target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
    // The buttons from here through trackBtn, except gpsStatusIv, must be CustomButton instances;
    // changing one of them to a plain Button in the layout would make its lookup fail.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    target.showControlBtn = Utils.findRequiredViewAsType(source, R.id.show_control_btn, "field 'showControlBtn'", CustomButton.class);
    target.aroundBtn = Utils.findRequiredViewAsType(source, R.id.around_btn, "field 'aroundBtn'", CustomButton.class);
    target.mapShowBtn = Utils.findRequiredViewAsType(source, R.id.map_show_btn, "field 'mapShowBtn'", CustomButton.class);
    target.albumBtn = Utils.findRequiredViewAsType(source, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    target.flightRecordBtn = Utils.findRequiredViewAsType(source, R.id.flight_record_btn, "field 'flightRecordBtn'", CustomButton.class);
    target.vrBtn = Utils.findRequiredViewAsType(source, R.id.vr_btn, "field 'vrBtn'", CustomButton.class);
    target.revBtn = Utils.findRequiredViewAsType(source, R.id.rev_btn, "field 'revBtn'", CustomButton.class);
    target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
    target.settingBtn = Utils.findRequiredViewAsType(source, R.id.setting_btn, "field 'settingBtn'", CustomButton.class);
    target.showFollowBtn = Utils.findRequiredViewAsType(source, R.id.show_follow_btn, "field 'showFollowBtn'", CustomButton.class);
    target.gpsFollowBtn = Utils.findRequiredViewAsType(source, R.id.gps_follow_btn, "field 'gpsFollowBtn'", CustomButton.class);
    target.trackBtn = Utils.findRequiredViewAsType(source, R.id.track_btn, "field 'trackBtn'", CustomButton.class);
    // Both control layouts are bound as LinearLayout, so their layout elements must be
    // LinearLayout or a subclass of it.
    target.controlLayout1 = Utils.findRequiredViewAsType(source, R.id.control_layout1, "field 'controlLayout1'", LinearLayout.class);
    target.goHomeBtn = Utils.findRequiredViewAsType(source, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
    target.toFlyBtn = Utils.findRequiredViewAsType(source, R.id.to_fly_btn, "field 'toFlyBtn'", CustomButton.class);
    target.toLandBtn = Utils.findRequiredViewAsType(source, R.id.to_land_btn, "field 'toLandBtn'", CustomButton.class);
    target.detectorHandBtn = Utils.findRequiredViewAsType(source, R.id.detector_hand_btn, "field 'detectorHandBtn'", CustomButton.class);
    target.photoBtn = Utils.findRequiredViewAsType(source, R.id.photo_btn, "field 'photoBtn'", CustomButton.class);
    target.recVideoBtn = Utils.findRequiredViewAsType(source, R.id.rec_video_btn, "field 'recVideoBtn'", CustomButton.class);
    target.audioRecordBtn = Utils.findRequiredViewAsType(source, R.id.audio_record_btn, "field 'audioRecordBtn'", CustomButton.class);
    target.controlLayout2 = Utils.findRequiredViewAsType(source, R.id.control_layout2, "field 'controlLayout2'", LinearLayout.class);
    target.planeVIv = Utils.findRequiredViewAsType(source, R.id.plane_v_iv, "field 'planeVIv'", ImageView.class);
    target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_v_iv, "field 'remoteControlVIv'", ImageView.class);
    target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
    target.planeDistanceInfoTv = Utils.findRequiredViewAsType(source, R.id.plane_distance_info_tv, "field 'planeDistanceInfoTv'", TextView.class);
    target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
    target.mapZoomBtn = Utils.findRequiredViewAsType(source, R.id.map_zoom_btn, "field 'mapZoomBtn'", CustomButton.class);
    // The three marker buttons use android.widget.Button rather than CustomButton, as do the log
    // buttons further down, and the layout must keep that distinction.
    target.deleteSingleMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_single_marker_btn, "field 'deleteSingleMarkerBtn'", Button.class);
    target.deleteMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_marker_btn, "field 'deleteMarkerBtn'", Button.class);
    target.markerSendBtn = Utils.findRequiredViewAsType(source, R.id.marker_send_btn, "field 'markerSendBtn'", Button.class);
    // The map view type comes from com.sj.baselibrary, a different package from the CustomButton
    // widgets, so the layout must declare that exact class or a subclass.
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map_layout, "field 'mapLayout'", CustomMapView.class);
    target.streamInfoTv = Utils.findRequiredViewAsType(source, R.id.stream_info_tv, "field 'streamInfoTv'", TextView.class);
    target.mapTypeBtn = Utils.findRequiredViewAsType(source, R.id.map_type_btn, "field 'mapTypeBtn'", CustomButton.class);
    target.logTv = Utils.findRequiredViewAsType(source, R.id.log_tv, "field 'logTv'", TextView.class);
    target.logSv = Utils.findRequiredViewAsType(source, R.id.log_sv, "field 'logSv'", ScrollView.class);
    target.closeLogBtn = Utils.findRequiredViewAsType(source, R.id.close_log_btn, "field 'closeLogBtn'", Button.class);
    target.cleanLogBtn = Utils.findRequiredViewAsType(source, R.id.clean_log_btn, "field 'cleanLogBtn'", Button.class);
    target.logScrollBtn = Utils.findRequiredViewAsType(source, R.id.log_scroll_btn, "field 'logScrollBtn'", Button.class);
    target.showLogBtn = Utils.findRequiredViewAsType(source, R.id.show_log_btn, "field 'showLogBtn'", Button.class);
    target.logControlLayout = Utils.findRequiredViewAsType(source, R.id.log_control_layout, "field 'logControlLayout'", LinearLayout.class);
    // The zoom SeekBar and its TextView are bound as separate fields; any link between them is
    // made by the activity, not here.
    target.videoZoomSeekBar = Utils.findRequiredViewAsType(source, R.id.video_zoom_seek_bar, "field 'videoZoomSeekBar'", SeekBar.class);
    target.videoZoomTv = Utils.findRequiredViewAsType(source, R.id.video_zoom_tv, "field 'videoZoomTv'", TextView.class);
    target.mapRl = Utils.findRequiredViewAsType(source, R.id.map_rl, "field 'mapRl'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before the field is cleared, so the nulling below still
    // reaches the activity after this.target is reset.
    ControlActivity target = this.target;
    // Calling unbind a second time throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resets every field that the constructor assigned, so the activity no longer holds these
    // views once it is unbound. Any field added to the constructor must also be cleared here.
    target.videoTimeChronometer = null;
    target.backBtn = null;
    target.showControlBtn = null;
    target.aroundBtn = null;
    target.mapShowBtn = null;
    target.albumBtn = null;
    target.flightRecordBtn = null;
    target.vrBtn = null;
    target.revBtn = null;
    target.gpsStatusIv = null;
    target.settingBtn = null;
    target.showFollowBtn = null;
    target.gpsFollowBtn = null;
    target.trackBtn = null;
    target.controlLayout1 = null;
    target.goHomeBtn = null;
    target.toFlyBtn = null;
    target.toLandBtn = null;
    target.detectorHandBtn = null;
    target.photoBtn = null;
    target.recVideoBtn = null;
    target.audioRecordBtn = null;
    target.controlLayout2 = null;
    target.planeVIv = null;
    target.remoteControlVIv = null;
    target.planeAlertTv = null;
    target.planeDistanceInfoTv = null;
    target.handCountDownTv = null;
    target.mapZoomBtn = null;
    target.deleteSingleMarkerBtn = null;
    target.deleteMarkerBtn = null;
    target.markerSendBtn = null;
    target.mapLayout = null;
    target.streamInfoTv = null;
    target.mapTypeBtn = null;
    target.logTv = null;
    target.logSv = null;
    target.closeLogBtn = null;
    target.cleanLogBtn = null;
    target.logScrollBtn = null;
    target.showLogBtn = null;
    target.logControlLayout = null;
    target.videoZoomSeekBar = null;
    target.videoZoomTv = null;
    target.mapRl = null;
  }
}
