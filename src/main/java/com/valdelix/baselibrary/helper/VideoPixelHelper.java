/*
 * Holds the recording size in static fields, which startRecord fills from the current frame size.
 */
package com.valdelix.baselibrary.helper;

/**
 * 录像尺寸：跟随视频帧，取 16 的倍数（编码器要求）
 */
public class VideoPixelHelper {

    public static int PIXEL_WIDTH = 1280;
    public static int PIXEL_HEIGHT = 720;

    /**
     * 按视频帧尺寸设置录像尺寸；无效尺寸不改变
     */
    public static void setPixel(int width, int height) {
        // 1080 becomes 1072 (67 * 16); sizes under 16 would round down to 0, so they are skipped.
        if (width < 16 || height < 16) return;
        PIXEL_WIDTH = width / 16 * 16;
        PIXEL_HEIGHT = height / 16 * 16;
    }
}
