/*
 * Builds the remote address of each video from two inputs read at call time. AppUtils.isChinese()
 * picks the zh or en branch, and the static SJBaseApplication.DRONE_TYPE picks the folder. Every
 * getter uses the same decision table, so they differ only in file names. The two branches do not
 * cover the same type values: type 10 has its own case only in the English branch, and in English,
 * types 5 and 9 return an empty string instead of an address. Any value without a case falls back
 * to the F11 folder.
 */
package com.valdelix.macrochip.sj.gps.pro.model;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.AppUtils;

public class VideoUrls {

    /**
     * Every returned address is this fixed prefix plus a folder and a file name, so changing it
     * moves every video at once.
     */
    private static final String BASE_PATH = "https://gitlab.com/example-user/sj_video/-/raw/main/";

    /**
     * Six folders; which DRONE_TYPE value reaches each folder is decided only by the if-chains in
     * the getters, not by these constant names.
     */
    private static final String F11_BASE_PATH = BASE_PATH + "f11_4k_pro/";
    private static final String F11S_BASE_PATH = BASE_PATH + "f11s_4k_pro/";
    private static final String F7_BASE_PATH = BASE_PATH + "f7_4k_pro/";
    private static final String F7S_BASE_PATH = BASE_PATH + "f7s_4k_pro/";
    private static final String F22_BASE_PATH = BASE_PATH + "f22_4k_pro/";
    private static final String F22S_BASE_PATH = BASE_PATH + "f22s_4k_pro/";

    /**
     * Example: with isChinese() true and DRONE_TYPE 9, the chain skips 3, 2 and 5 and returns
     * F22S_BASE_PATH plus a file whose name follows a different pattern from the other folders.
     * With isChinese() false and the same type, the call returns an empty string.
     */
    public static String getPublicity() {
        // Re-evaluated on every call; nothing is cached in this class.
        if (AppUtils.isChinese()) {
            // Checks run in the order 3, 2, 5, 9. The values are distinct, so the order does not
            // change the result, but a new type needs its own branch before the final else or it
            // takes the F11 path.
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "publicity_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "publicity_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5) {
                return F7S_BASE_PATH + "publicity_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 9) {
                return F22S_BASE_PATH + "xuanchuan_zh.mp4";
            } else {
                return F11_BASE_PATH + "publicity_zh.mp4";
            }
        } else {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "publicity_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "publicity_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5 || SJBaseApplication.DRONE_TYPE == 9) {
                return "";
            } else if (SJBaseApplication.DRONE_TYPE == 10) {
                return F22_BASE_PATH + "xuanchuan_en.mp4";
            } else {
                return F11_BASE_PATH + "publicity_en.mp4";
            }
        }
    }

    /**
     * Same decision table as getPublicity with different file names; the F22 and F22S folders use
     * their own naming instead of the unboxing_ prefix.
     */
    public static String getUnboxing() {
        if (AppUtils.isChinese()) {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "unboxing_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "unboxing_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5) {
                return F7S_BASE_PATH + "unboxing_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 9) {
                return F22S_BASE_PATH + "kaixiang_zh.mp4";
            } else {
                return F11_BASE_PATH + "unboxing_zh.mp4";
            }
        } else {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "unboxing_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "unboxing_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5 || SJBaseApplication.DRONE_TYPE == 9) {
                return "";
            } else if (SJBaseApplication.DRONE_TYPE == 10) {
                return F22_BASE_PATH + "kaixiang_en.mp4";
            } else {
                return F11_BASE_PATH + "unboxing_en.mp4";
            }
        }
    }

    /**
     * Same table again; for example, English with DRONE_TYPE 2 yields F11S_BASE_PATH followed by
     * remote_control_en.mp4.
     */
    public static String getRemoteControl() {
        if (AppUtils.isChinese()) {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "remote_control_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "remote_control_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5) {
                return F7S_BASE_PATH + "remote_control_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 9) {
                return F22S_BASE_PATH + "yaokong_zh.mp4";
            } else {
                return F11_BASE_PATH + "remote_control_zh.mp4";
            }
        } else {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "remote_control_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "remote_control_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5 || SJBaseApplication.DRONE_TYPE == 9) {
                return "";
            } else if (SJBaseApplication.DRONE_TYPE == 10) {
                return F22_BASE_PATH + "yaokong_en.mp4";
            } else {
                return F11_BASE_PATH + "remote_control_en.mp4";
            }
        }
    }

    /**
     * Same branching; for example, English with DRONE_TYPE 7 matches no listed value and returns
     * the F11 folder path ending in first_flight_en.mp4.
     */
    public static String getFirstFlight() {
        if (AppUtils.isChinese()) {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "first_flight_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "first_flight_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5) {
                return F7S_BASE_PATH + "first_flight_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 9) {
                return F22S_BASE_PATH + "shouci_zh.mp4";
            } else {
                return F11_BASE_PATH + "first_flight_zh.mp4";
            }
        } else {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "first_flight_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "first_flight_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5 || SJBaseApplication.DRONE_TYPE == 9) {
                return "";
            } else if (SJBaseApplication.DRONE_TYPE == 10) {
                return F22_BASE_PATH + "shouci_en.mp4";
            } else {
                return F11_BASE_PATH + "first_flight_en.mp4";
            }
        }
    }

    /**
     * Same branching; Chinese with DRONE_TYPE 10 gets the F11 aerial_photography_zh.mp4 path,
     * because only the English branch matches 10.
     */
    public static String getAerialPhotography() {
        if (AppUtils.isChinese()) {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "aerial_photography_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "aerial_photography_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5) {
                return F7S_BASE_PATH + "aerial_photography_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 9) {
                return F22S_BASE_PATH + "hangpai_zh.mp4";
            } else {
                return F11_BASE_PATH + "aerial_photography_zh.mp4";
            }
        } else {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "aerial_photography_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "aerial_photography_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5 || SJBaseApplication.DRONE_TYPE == 9) {
                return "";
            } else if (SJBaseApplication.DRONE_TYPE == 10) {
                return F22_BASE_PATH + "hangpai_en.mp4";
            } else {
                return F11_BASE_PATH + "aerial_photography_en.mp4";
            }
        }
    }

    /**
     * Same branching; English with DRONE_TYPE 5 returns an empty string rather than a folder path,
     * even though Chinese type 5 has an F7S file.
     */
    public static String getMultimediaEditing() {
        if (AppUtils.isChinese()) {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "multimedia_editing_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "multimedia_editing_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5) {
                return F7S_BASE_PATH + "multimedia_editing_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 9) {
                return F22S_BASE_PATH + "duomeiti_zh.mp4";
            } else {
                return F11_BASE_PATH + "multimedia_editing_zh.mp4";
            }
        } else {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "multimedia_editing_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "multimedia_editing_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5 || SJBaseApplication.DRONE_TYPE == 9) {
                return "";
            } else if (SJBaseApplication.DRONE_TYPE == 10) {
                return F22_BASE_PATH + "duomeiti_en.mp4";
            } else {
                return F11_BASE_PATH + "multimedia_editing_en.mp4";
            }
        }
    }

    /**
     * Same branching; for example, Chinese with DRONE_TYPE 3 returns F7_BASE_PATH plus
     * finding_the_aircraft_zh.mp4.
     */
    public static String getFindingAircraft() {
        if (AppUtils.isChinese()) {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "finding_the_aircraft_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "finding_the_aircraft_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5) {
                return F7S_BASE_PATH + "finding_the_aircraft_zh.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 9) {
                return F22S_BASE_PATH + "zhaohui_zh.mp4";
            } else {
                return F11_BASE_PATH + "finding_the_aircraft_zh.mp4";
            }
        } else {
            if (SJBaseApplication.DRONE_TYPE == 3) {
                return F7_BASE_PATH + "finding_the_aircraft_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 2) {
                return F11S_BASE_PATH + "finding_the_aircraft_en.mp4";
            } else if (SJBaseApplication.DRONE_TYPE == 5 || SJBaseApplication.DRONE_TYPE == 9) {
                // As in every getter, English types 5 and 9 get no address here.
                return "";
            } else if (SJBaseApplication.DRONE_TYPE == 10) {
                // Type 10 reaches the F22 folder only in this English branch; in Chinese it falls
                // through to the F11 file.
                return F22_BASE_PATH + "zhaohui_en.mp4";
            } else {
                return F11_BASE_PATH + "finding_the_aircraft_en.mp4";
            }
        }
    }

}
