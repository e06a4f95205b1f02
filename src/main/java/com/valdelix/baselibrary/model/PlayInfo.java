/*
 * Process-wide static snapshot of the connected device and its video stream, written and read
 * directly by other code with no synchronization. deviceType starts as null, so is5G and isHisi
 * both return false until it is set. The StreamType codes 0 and 1 are the values
 * FileStreamUtils.createFile expects, where 1 picks the .h265 extension and anything else .h264.
 */
package com.valdelix.baselibrary.model;

/**
 * 当前设备与视频流信息
 */
public class PlayInfo {

    public static DeviceType deviceType;
    public static int deviceId;
    public static String firmwareVer = "";
    public static int frameRate = 30;
    public static int cameraIndex = 0;
    public static String countryCode = "";
    public static int showStream;
    public static StreamType streamType;
    public static ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;

    /**
     * 是否是5G图传
     */
    public static boolean is5G() {
        return deviceType == DeviceType.HZ_5G_1080_1 || deviceType == DeviceType.HZ_5G_1080_2;
    }

    /**
     * 是否是海思
     */
    public static boolean isHisi() {
        return deviceType == DeviceType.HISI;
    }

    public enum DeviceType {
        FH8856_8812cu_4000_1280,
        HZ_5G_1080_1,
        HZ_5G_1080_2,
        UDP_1080,
        UDP_2K,
        UDP_2K_30,
        UDP_2_7K,
        UDP_4K,
        HISI
    }

    public enum StreamType {
        H264(0),
        H265(1);

        private final int type;

        StreamType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
