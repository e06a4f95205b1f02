/*
 * Fills VideoEditView's two arrow buttons, two labels and six thumbnail images from views looked
 * up by id, and unbind() nulls those fields again. No listeners are attached, so clearing the
 * fields is all that unbinding does.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class VideoEditView_ViewBinding implements Unbinder {
  private VideoEditView target;

  public VideoEditView_ViewBinding(VideoEditView target) {
    // The target itself serves as the root, so every id must be found in the view's own hierarchy.
    this(target, target);
  }

  public VideoEditView_ViewBinding(VideoEditView target, View source) {
    this.target = target;

    // findRequiredViewAsType does the lookup and the type check together; a missing id or a wrong
    // view type throws an error naming the field.
    target.leftBtn = Utils.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", ImageView.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", ImageView.class);
    target.leftTv = Utils.findRequiredViewAsType(source, R.id.left_tv, "field 'leftTv'", TextView.class);
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.right_tv, "field 'rightTv'", TextView.class);
    // Six fixed thumbnail slots, each bound to its own field rather than to an array.
    target.thumbnail1Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail1_iv, "field 'thumbnail1Iv'", ImageView.class);
    target.thumbnail2Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail2_iv, "field 'thumbnail2Iv'", ImageView.class);
    target.thumbnail3Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail3_iv, "field 'thumbnail3Iv'", ImageView.class);
    target.thumbnail4Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail4_iv, "field 'thumbnail4Iv'", ImageView.class);
    target.thumbnail5Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail5_iv, "field 'thumbnail5Iv'", ImageView.class);
    target.thumbnail6Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail6_iv, "field 'thumbnail6Iv'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoEditView target = this.target;
    // A second call to unbind() throws here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftBtn = null;
    target.rightBtn = null;
    target.leftTv = null;
    target.rightTv = null;
    target.thumbnail1Iv = null;
    target.thumbnail2Iv = null;
    target.thumbnail3Iv = null;
    target.thumbnail4Iv = null;
    target.thumbnail5Iv = null;
    target.thumbnail6Iv = null;
  }
}
