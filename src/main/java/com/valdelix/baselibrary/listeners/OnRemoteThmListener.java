package com.valdelix.baselibrary.listeners;

/**
 * 远程缩略图读取回调 (RemoteThmThread), called on its own thread.
 */
public interface OnRemoteThmListener {

    /**
     * @param percent 当前这张的进度 0..100
     */
    void onProgress(int percent);

    void onSuccess(String thmName, byte[] image);

    void onFail(String reason);
}
