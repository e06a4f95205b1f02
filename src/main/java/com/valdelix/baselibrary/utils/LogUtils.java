/*
 * Writes to logcat under one fixed tag at four levels, all silenced together by setShowLog(false).
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * 日志输出（logcat），参数用空格拼接
 */
public class LogUtils {
    private static final String TAG = "LogUtils";
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void i(Object... msg) {
        if (showLog) Log.i(TAG, join(msg));
    }

    public static void d(Object... msg) {
        if (showLog) Log.d(TAG, join(msg));
    }

    public static void e(Object... msg) {
        if (showLog) Log.e(TAG, join(msg));
    }

    public static void print(Object... msg) {
        if (showLog) Log.v(TAG, join(msg));
    }

    private static String join(Object... msg) {
        // A null varargs array logs the word null; elements are joined with single spaces, so
        // i("fps", 30) logs "fps 30", and null elements print as null.
        if (msg == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(msg[i]);
        }
        return sb.toString();
    }
}
