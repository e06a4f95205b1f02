/*
 * Builds the warning popup once in the constructor and reuses it afterwards. setHighWarning
 * changes the text and background in place, show() places the popup at the top centre 55 dp down,
 * and dismiss() hides it only if it is showing.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * 禁飞区警告（EventBus 501）：地面上提示禁止起飞，飞行中提示尽快离开或降落。
 * 不抢焦点，下面的控制界面照常可用。
 */
public class NoFlyZoneWarningPopupWindow {
    private final Context context;
    private final PopupWindow popupWindow;
    private final TextView warnTv;

    public NoFlyZoneWarningPopupWindow(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_no_fly_zone_warn, null);
        warnTv = view.findViewById(R.id.warn_tv);
        // WRAP_CONTENT in both directions, so the popup's size follows the length of the current
        // message.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void show(View view) {
        // The 55 dp offset is converted to pixels, so the gap stays the same on every screen
        // density; the anchor view serves only to find the window to show in.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ViewUtils.dp2px(context, 55));
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        // The guard lets dismiss() be called whether or not the popup is up.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * @param high true = 飞行中（高级警告），false = 地面上（禁止起飞）
     */
    public void setHighWarning(boolean high) {
        // Text and background are switched by the same flag in one call, so the message and its
        // colour always match.
        warnTv.setText(high ? R.string.no_fly_zone_warn_flying : R.string.no_fly_zone_warn_ground);
        // 红色 = 飞行中，橙色 = 地面
        warnTv.setBackgroundColor(high ? 0xCCE53935 : 0xCCFB8C00);
    }
}
