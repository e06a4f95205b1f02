package com.valdelix.baselibrary.egl.util;

/**
 * 显示模式：单画面，或 VR 左右分屏
 */
public enum Display {
    SINGLE,
    DOUBLE
}
