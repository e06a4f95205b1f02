/*
 * Connects the activity's annotated fields and its click method to the layout. Each view is looked
 * up by id under the given root and cast to its field's type, and the three buttons forward clicks
 * to onClick. unbind reverses this by nulling the fields and detaching the listeners, and it may
 * run only once.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.view.VideoEditView;

public class VideoEditActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private VideoEditActivity target;

  /**
   * Buttons are kept separately so that unbind can remove their listeners after the activity
   * fields have been nulled.
   */
  private View backBtnView;

  private View reselectBtnView;

  private View clippingBtnView;

  public VideoEditActivity_ViewBinding(VideoEditActivity target) {
    // Searches the window's decor view, so this must run after setContentView, as the activity's
    // ButterKnife.bind call does.
    this(target, target.getWindow().getDecorView());
  }

  public VideoEditActivity_ViewBinding(final VideoEditActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has another type, and the message
    // names the field.
    target.videoRv = Utils.findRequiredViewAsType(source, R.id.video_rv, "field 'videoRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    backBtnView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has finished handling
    // the current one, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.videoVv = Utils.findRequiredViewAsType(source, R.id.video_vv, "field 'videoVv'", VideoView.class);
    target.editProgressView = Utils.findRequiredViewAsType(source, R.id.edit_progress_view, "field 'editProgressView'", VideoEditView.class);
    target.currentPositionTv = Utils.findRequiredViewAsType(source, R.id.current_position_tv, "field 'currentPositionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reselect_btn, "field 'reselectBtn' and method 'onClick'");
    target.reselectBtn = Utils.castView(view, R.id.reselect_btn, "field 'reselectBtn'", CustomButton.class);
    reselectBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.clipping_btn, "field 'clippingBtn' and method 'onClick'");
    target.clippingBtn = Utils.castView(view, R.id.clipping_btn, "field 'clippingBtn'", CustomButton.class);
    clippingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.hintTv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'hintTv'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoEditActivity target = this.target;
    // A second unbind throws here instead of failing later on the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoRv = null;
    target.backBtn = null;
    target.videoVv = null;
    target.editProgressView = null;
    target.currentPositionTv = null;
    target.reselectBtn = null;
    target.clippingBtn = null;
    target.hintTv = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;
    reselectBtnView.setOnClickListener(null);
    reselectBtnView = null;
    clippingBtnView.setOnClickListener(null);
    clippingBtnView = null;
  }
}
