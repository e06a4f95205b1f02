package com.sj.baselibrary.utils;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * 客户模块判断: the customer a build is made for is named by one segment of its application id, e.g.
 * com.valdelix.macrochip.sj.gps.pro is the SJ module.
 */
public class ModuleUtils {

    private static boolean isModule(String module) {
        for (String segment : AppUtils.getApplicationId().split("\\.")) {
            if (segment.equalsIgnoreCase(module)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSJ() {
        return isModule("sj");
    }

    public static boolean isRuko() {
        return isModule("ruko");
    }

    public static boolean isRukoF11() {
        return isModule("rukof11");
    }

    public static boolean isBwine() {
        return isModule("bwine");
    }

    public static boolean isHolyStone() {
        return isModule("holystone");
    }

    public static boolean isMaginonAir() {
        return isModule("maginonair");
    }

    public static boolean isZhuoYou() {
        return isModule("zhuoyou");
    }
}
