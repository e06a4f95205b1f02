/*
 * ButterKnife binding for AppProblemsActivity. The constructor looks up the pager, the back button
 * and the indicator by id and assigns them straight into the activity's fields, and unbind clears
 * them again. The one-argument constructor searches the window's decor view, and each lookup
 * throws if its id is missing or the view has another type.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.sj.gps.pro.R;

public class AppProblemsActivity_ViewBinding implements Unbinder {
  private AppProblemsActivity target;

  public AppProblemsActivity_ViewBinding(AppProblemsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppProblemsActivity_ViewBinding(AppProblemsActivity target, View source) {
    this.target = target;

    target.contentVp = Utils.findRequiredViewAsType(source, R.id.content_vp, "field 'contentVp'", ViewPager.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.indicatorView, "field 'indicatorView'", IndicatorView.class);
  }

  @Override
  public void unbind() {
    AppProblemsActivity target = this.target;
    // A second unbind is rejected because the stored target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentVp = null;
    target.backBtn = null;
    target.indicatorView = null;
  }
}
