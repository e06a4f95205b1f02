/*
 * FunctionHelper.startRecord maps VideoManager's onStarted and onStopped to onStart and onStop.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 录像开始/结束回调（主线程）
 */
public interface OnRecordListener {
    void onStart();

    void onStop();
}
