/*
 * Declares the Java side of a native converter between raw byte arrays and the mode beans. Methods
 * taking a byte[] return a filled bean, and methods taking a bean return a byte[]. Every method
 * here is native, with its body in the LGDataUtils library that the static initializer loads
 * before any of them can run. The class keeps no Java state, so the only precondition for callers
 * is that the library is packaged with the app.
 */
package com.valdelix.macrochip.sdk;

import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean2;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.LGPlaneSjBean;
import com.valdelix.macrochip.mode.LGSettingBean;
import com.valdelix.macrochip.mode.SJ9EBean;
import com.valdelix.macrochip.mode.SJHyGetSettingBean;
import com.valdelix.macrochip.mode.SJHyInfo9BBean;
import com.valdelix.macrochip.mode.SJHyInfo9CBean;
import com.valdelix.macrochip.mode.SJHyInfoBFBean;
import com.valdelix.macrochip.mode.SJHySettingBean;
import com.valdelix.macrochip.mode.SJHyUUIDBean;

// LG 数据转换（native 实现）
public class LGDataUtils {
    static {
        // Runs once, when the class is first initialized. If the library cannot be found or
        // loaded, the error escapes class initialization and every later call to a native method
        // here fails.
        System.loadLibrary("LGDataUtils");
    }

    //飞机 gps 信息
    public static native LGPlaneGpsBean convertGetPlaneGpsInfo(byte[] data);

    //飞机 gps 信息2
    public static native LGPlaneGpsBean2 convertGetPlaneGpsInfo2(byte[] data);

    //飞机飞行参数信息
    public static native LGPlaneHyBean convertGetPlaneHyInfo(byte[] data);

    //飞机 设置信息
    public static native LGPlaneSjBean convertGetPlaneSjInfo(byte[] data);

    /**
     * This and the other bean-taking methods work in the opposite direction from the getters
     * above: each turns a bean into a byte array that is built entirely in native code.
     */
    public static native byte[] convertSetInfo(LGSettingBean infoBean);

    public static native byte[] convertFlyLine(LGFlyLineBean infoBean);

    public static native byte[] convertExtend(HyExtendBean bean);

    // LG native library version
    public static native String getVersion();

    public static native byte[] convertCycle(LGCycleBean bean);

    public static native byte[] convertHyControl(LGControlHyBean bean);

    /******************* start  ly-sj固件 *******************/
    // sj-ly data conversion
    public static native SJHyInfo9BBean convertSjGetHyInfo9B(byte[] data);

    // sj-ly data conversion
    public static native SJHyInfo9CBean convertSjGetHyInfo9C(byte[] data);

    // sj-ly data conversion
    public static native SJ9EBean convertSjHy9EInfo(byte[] data);

    // sj-ly data conversion
    public static native byte[] convertSJHySetInfo(SJHySettingBean bean);

    // sj-ly data conversion
    public static native SJHyGetSettingBean convertSjHyGetSetInfo(byte[] data);

    // sj-ly/ sj-lf data conversion
    public static native SJHyInfoBFBean convertSjHyBfInfo(byte[] data);

    // sj-ly/ sj-lf data conversion
    public static native SJHyUUIDBean convertSjHyUUIDInfo(byte[] data);
    /******************* end  ly-sj固件 *******************/
}
