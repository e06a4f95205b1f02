/*
 * FunctionHelper.photograph calls onSuccess directly in REMOTE mode and leaves other modes to
 * TakePictureManager.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 拍照结果回调（主线程）
 */
public interface OnPhotographListener {
    void onSuccess();
}
