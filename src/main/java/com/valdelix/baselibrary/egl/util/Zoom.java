package com.valdelix.baselibrary.egl.util;

/**
 * 缩放方式：CENTER_INVARIANT 以画面中心缩放；CENTER_VARIABLE 缩放后再按 ParamsManager 的平移量移动中心
 */
public enum Zoom {
    CENTER_VARIABLE,
    CENTER_INVARIANT
}
