/*
 * Connects FunctionPopupWindow to the views inside a given root. The constructor finds eighteen
 * required TextViews by id, stores each in the matching field of the target, and sends its clicks
 * to the target's single onClick(View) through a debouncing listener. The binding also keeps its
 * own reference to each of those views, so unbind() can later clear both the target's fields and
 * the listeners. Construct it once the popup's content view exists, and call unbind() once when
 * the popup is torn down.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class FunctionPopupWindow_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind(); a null value marks the binding as already
   * cleared.
   */
  private FunctionPopupWindow target;

  /**
   * Private copies of the bound views, one per button, kept so unbind() can still detach each
   * listener after the target's own fields have been nulled.
   */
  private View spiralFlyBtnView;

  private View skyFlyBtnView;

  private View farFlyBtnView;

  private View gesturePhotoBtnView;

  private View gestureVideoBtnView;

  private View trackBtnView;

  private View oaBtnView;

  private View surroundBtnView;

  private View followBtnView;

  private View vrBtnView;

  private View fullBtnView;

  private View ptzAngleBtnView;

  private View ptzAngleF11BtnView;

  private View filterBtnView;

  private View flyLineBtnView;

  private View musicBtnView;

  private View btnLiveView;

  private View zoomBtnView;

  /**
   * source is the root in which the ids are looked up; target is the object whose fields are
   * filled and whose onClick receives every click.
   */
  public FunctionPopupWindow_ViewBinding(final FunctionPopupWindow target, View source) {
    this.target = target;

    // Reused for each button: every block assigns it, casts it into the target field, saves it in
    // the matching private copy and then attaches the listener.
    View view;
    // findRequiredView throws, naming the field, when the id is absent from source. A layout that
    // lacks any one of these buttons therefore fails here during binding rather than later.
    view = Utils.findRequiredView(source, R.id.spiral_fly_btn, "field 'spiralFlyBtn'");
    // castView checks that the found view is a TextView and reports the field name if it is not.
    target.spiralFlyBtn = Utils.castView(view, R.id.spiral_fly_btn, "field 'spiralFlyBtn'", TextView.class);
    spiralFlyBtnView = view;
    // The debouncing listener ignores clicks that arrive before the re-enable posted by the
    // previous click has run on the main thread, so a quick double tap does not call onClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eighteen buttons forward to this one method, which has to tell them apart by the
        // clicked view's id.
        target.onClick(v);
      }
    });
    // Each remaining button follows the same four steps: required lookup, typed cast into the
    // target field, saved copy, debounced click forwarding.
    view = Utils.findRequiredView(source, R.id.sky_fly_btn, "field 'skyFlyBtn'");
    target.skyFlyBtn = Utils.castView(view, R.id.sky_fly_btn, "field 'skyFlyBtn'", TextView.class);
    skyFlyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.far_fly_btn, "field 'farFlyBtn'");
    target.farFlyBtn = Utils.castView(view, R.id.far_fly_btn, "field 'farFlyBtn'", TextView.class);
    farFlyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.gesture_photo_btn, "field 'gesturePhotoBtn'");
    target.gesturePhotoBtn = Utils.castView(view, R.id.gesture_photo_btn, "field 'gesturePhotoBtn'", TextView.class);
    gesturePhotoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.gesture_video_btn, "field 'gestureVideoBtn'");
    target.gestureVideoBtn = Utils.castView(view, R.id.gesture_video_btn, "field 'gestureVideoBtn'", TextView.class);
    gestureVideoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.track_btn, "field 'trackBtn'");
    target.trackBtn = Utils.castView(view, R.id.track_btn, "field 'trackBtn'", TextView.class);
    trackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.oa_btn, "field 'oaBtn'");
    target.oaBtn = Utils.castView(view, R.id.oa_btn, "field 'oaBtn'", TextView.class);
    oaBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.surround_btn, "field 'surroundBtn'");
    target.surroundBtn = Utils.castView(view, R.id.surround_btn, "field 'surroundBtn'", TextView.class);
    surroundBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_btn, "field 'followBtn'");
    target.followBtn = Utils.castView(view, R.id.follow_btn, "field 'followBtn'", TextView.class);
    followBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vr_btn, "field 'vrBtn'");
    target.vrBtn = Utils.castView(view, R.id.vr_btn, "field 'vrBtn'", TextView.class);
    vrBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.full_btn, "field 'fullBtn'");
    target.fullBtn = Utils.castView(view, R.id.full_btn, "field 'fullBtn'", TextView.class);
    fullBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ptz_angle_btn, "field 'ptzAngleBtn'");
    target.ptzAngleBtn = Utils.castView(view, R.id.ptz_angle_btn, "field 'ptzAngleBtn'", TextView.class);
    ptzAngleBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // ptz_angle_btn_f11 is a separate view from ptz_angle_btn, with its own field and its own
    // saved copy; both are required in the layout.
    view = Utils.findRequiredView(source, R.id.ptz_angle_btn_f11, "field 'ptzAngleF11Btn'");
    target.ptzAngleF11Btn = Utils.castView(view, R.id.ptz_angle_btn_f11, "field 'ptzAngleF11Btn'", TextView.class);
    ptzAngleF11BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_btn, "field 'filterBtn'");
    target.filterBtn = Utils.castView(view, R.id.filter_btn, "field 'filterBtn'", TextView.class);
    filterBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fly_line_btn, "field 'flyLineBtn'");
    target.flyLineBtn = Utils.castView(view, R.id.fly_line_btn, "field 'flyLineBtn'", TextView.class);
    flyLineBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_btn, "field 'musicBtn'");
    target.musicBtn = Utils.castView(view, R.id.music_btn, "field 'musicBtn'", TextView.class);
    musicBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_live, "field 'btnLive'");
    target.btnLive = Utils.castView(view, R.id.btn_live, "field 'btnLive'", TextView.class);
    btnLiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Last lookup. If any lookup above throws, the constructor never returns, and the target keeps
    // only the fields that were assigned before the failure.
    view = Utils.findRequiredView(source, R.id.zoom_btn, "field 'zoomBtn'");
    target.zoomBtn = Utils.castView(view, R.id.zoom_btn, "field 'zoomBtn'", TextView.class);
    zoomBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local before the field is nulled, so the clearing below can still
    // reach the popup.
    FunctionPopupWindow target = this.target;
    // A second call to unbind() throws here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The popup's references are dropped first, so it holds no views once it is detached.
    target.spiralFlyBtn = null;
    target.skyFlyBtn = null;
    target.farFlyBtn = null;
    target.gesturePhotoBtn = null;
    target.gestureVideoBtn = null;
    target.trackBtn = null;
    target.oaBtn = null;
    target.surroundBtn = null;
    target.followBtn = null;
    target.vrBtn = null;
    target.fullBtn = null;
    target.ptzAngleBtn = null;
    target.ptzAngleF11Btn = null;
    target.filterBtn = null;
    target.flyLineBtn = null;
    target.musicBtn = null;
    target.btnLive = null;
    target.zoomBtn = null;

    // Next, each click listener is removed. Those anonymous listeners capture target, so leaving
    // them attached would keep the popup reachable from any view that is still alive.
    spiralFlyBtnView.setOnClickListener(null);
    spiralFlyBtnView = null;
    skyFlyBtnView.setOnClickListener(null);
    skyFlyBtnView = null;
    farFlyBtnView.setOnClickListener(null);
    farFlyBtnView = null;
    gesturePhotoBtnView.setOnClickListener(null);
    gesturePhotoBtnView = null;
    gestureVideoBtnView.setOnClickListener(null);
    gestureVideoBtnView = null;
    trackBtnView.setOnClickListener(null);
    trackBtnView = null;
    oaBtnView.setOnClickListener(null);
    oaBtnView = null;
    surroundBtnView.setOnClickListener(null);
    surroundBtnView = null;
    followBtnView.setOnClickListener(null);
    followBtnView = null;
    vrBtnView.setOnClickListener(null);
    vrBtnView = null;
    fullBtnView.setOnClickListener(null);
    fullBtnView = null;
    ptzAngleBtnView.setOnClickListener(null);
    ptzAngleBtnView = null;
    ptzAngleF11BtnView.setOnClickListener(null);
    ptzAngleF11BtnView = null;
    filterBtnView.setOnClickListener(null);
    filterBtnView = null;
    flyLineBtnView.setOnClickListener(null);
    flyLineBtnView = null;
    musicBtnView.setOnClickListener(null);
    musicBtnView = null;
    btnLiveView.setOnClickListener(null);
    btnLiveView = null;
    zoomBtnView.setOnClickListener(null);
    zoomBtnView = null;
  }
}
