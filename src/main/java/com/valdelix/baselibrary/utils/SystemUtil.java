/*
 * Thin wrapper that exposes the device brand string from android.os.Build.
 */
package com.valdelix.baselibrary.utils;

import android.os.Build;

public class SystemUtil {

    /**
     * 手机品牌，如 "samsung"
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
