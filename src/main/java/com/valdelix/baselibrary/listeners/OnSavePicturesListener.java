/*
 * Callbacks for saving pictures: onStartAnim receives a bitmap, onProgress a number, then
 * onComplete.
 */
package com.valdelix.baselibrary.listeners;

import android.graphics.Bitmap;

/**
 * 保存图片过程回调（主线程）：开始动画、进度、完成
 */
public interface OnSavePicturesListener {
    void onStartAnim(Bitmap bitmap);

    void onProgress(int progress);

    void onComplete();
}
