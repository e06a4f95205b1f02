/*
 * Static helpers that convert dp to pixels and set the visibility or enabled state of one or many
 * views at once; disabled views are drawn at half opacity.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

/**
 * View 显示 / 可用状态
 */
public class ViewUtils {
    private static final float DISABLED_ALPHA = 0.5f;

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void visible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void invisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    public static void gone(View... views) {
        setVisibility(View.GONE, views);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 不可用时半透明
     */
    public static void setEnabledByAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Enabling restores full opacity, so the state can be toggled repeatedly.
        view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    public static void setEnabledByAlpha(boolean enabled, View... views) {
        for (View view : views) {
            setEnabledByAlpha(view, enabled);
        }
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}
