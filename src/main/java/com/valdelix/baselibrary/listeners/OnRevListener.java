package com.valdelix.baselibrary.listeners;

/**
 * 画面旋转回调：onStart 立即回调，onEnd 在锁定时间之后
 */
public interface OnRevListener {
    void onStart();

    void onEnd();
}
