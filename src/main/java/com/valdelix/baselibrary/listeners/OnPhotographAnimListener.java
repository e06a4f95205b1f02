/*
 * Two callbacks, onPhotoStart then onPhotoEnd, bracketing a photo animation.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 拍照动画开始/结束
 */
public interface OnPhotographAnimListener {
    void onPhotoStart();

    void onPhotoEnd();
}
