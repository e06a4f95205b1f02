package com.valdelix.baselibrary.listeners;

/**
 * 解码后的一帧 (StreamVideoManager), called on the decoder's output thread.
 * bytes is I420: Y (width * height), then U and V (width * height / 4 each).
 */
public interface OnUpdateFrameListener {

    void onUpdateFrame(int width, int height, byte[] bytes);
}
