/*
 * Fixed photo resolutions with the landscape width first; each constant carries its pixel size, so
 * P_4K gives 3840 by 2160.
 */
package com.valdelix.baselibrary.model;

/**
 * 拍照分辨率
 */
public enum MediaPixel {
    P_1080(1920, 1080),
    P_4K(3840, 2160);

    private final int width;
    private final int height;

    MediaPixel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
