/*
 * Holds a non-focusable popup with a fixed warning layout, pinned near the top-left of the
 * anchor's window at offsets that ViewUtils.dp2px gives for 80 and 55. dismiss() checks isShowing
 * first, so calling it while the popup is closed does nothing.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

public class LongDistanceWarnPopupWindow {

    private Context context;
    private PopupWindow popupWindow;

    public LongDistanceWarnPopupWindow(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_long_distance_warn, null);
        // The popup is not focusable, so key events keep going to the window beneath it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void show(View view){
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, ViewUtils.dp2px(context, 80), ViewUtils.dp2px(context, 55));
    }

    public boolean isShowing(){
        return popupWindow.isShowing();
    }

    public void dismiss(){
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


}
