/*
 * Reads the display metrics at call time, so width and height swap with rotation, unlike the fixed
 * AppUtils sizes.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;

/**
 * 当前方向下的屏幕像素
 */
public class ScreenUtils {

    public static int getPxWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPxHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
