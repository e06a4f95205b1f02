/*
 * Hands the thumbnail names to a new RemoteThmThread on every call, setting the listener before
 * that thread starts.
 */
package com.valdelix.baselibrary.connect.hisi;

import com.valdelix.baselibrary.listeners.OnRemoteThmListener;

import java.util.List;

/**
 * 设备端缩略图: 按顺序从 hostIp 的缩略图端口 (drone.thmPort) 取每个文件的缩略图, 在取图线程回调。
 */
public class RemoteThmHelper {

    public static void start(List<String> thmNames, OnRemoteThmListener listener) {
        RemoteThmThread thread = new RemoteThmThread(thmNames);
        thread.setOnRemoteThmListener(listener);
        thread.start();
    }
}
