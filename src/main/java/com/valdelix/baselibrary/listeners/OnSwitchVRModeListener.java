/*
 * switchVRMode calls onOpen on switching to DOUBLE and onClose on switching back to SINGLE.
 */
package com.valdelix.baselibrary.listeners;

/**
 * VR 分屏开关回调
 */
public interface OnSwitchVRModeListener {
    void onOpen();

    void onClose();
}
