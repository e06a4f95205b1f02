package com.sj.convert;

import com.sj.convert.model.FlyInfo;
import com.sj.convert.model.FlyInfoBy0A;

public class DataUtils {

    // Used to load the 'dataConvert-lib' library on application startup.
    static {
        // This runs once when the class is first used. Every native method below needs the library
        // loaded first, or the call throws UnsatisfiedLinkError.
        System.loadLibrary("dataConvert-lib");
    }

    /**
     * A native method that is implemented by the 'dataConvert-lib' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI();

    /**
     * 解析获取飞行数据[反馈]
     */
    public static native FlyInfo convertGetFlyInfo(byte[] data);

    /**
     * 解析获取飞行数据[控制]
     */
    public static native byte[] convertFlyInfoBy0A(FlyInfoBy0A flyInfoBy0A);
}
