/*
 * Caches the application context and a landscape screen size once at startup, then answers
 * app-level queries from that cache. init must run before getApplicationId, isDebug and
 * getVersionName, because they dereference the context; getApplicationContext returns null until
 * then, and isChinese falls back to the default locale.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 应用信息；init 在 Application.onCreate 里调用
 */
public class AppUtils {
    public static int WIDTH_PIXELS;
    public static int HEIGHT_PIXELS;
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 横屏使用：宽取长边
        WIDTH_PIXELS = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Example: a 1080 x 2340 portrait display gives WIDTH_PIXELS 2340 and HEIGHT_PIXELS 1080,
        // whatever the orientation at init time.
        HEIGHT_PIXELS = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static String getApplicationId() {
        return context.getPackageName();
    }

    public static boolean isDebug() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty string when the package manager cannot find this package.
            return "";
        }
    }

    public static boolean isChinese() {
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        return "zh".equals(locale.getLanguage());
    }
}
