/*
 * Two-value choice read through PlayInfo.screenOrientation, which defaults to LANDSCAPE.
 */
package com.valdelix.baselibrary.model;

/**
 * 画面方向：横屏全画面，或从中间裁出竖屏画面
 */
public enum ScreenOrientation {
    LANDSCAPE,
    PORTRAIT_CORP
}
