/*
 * Three link-state callbacks: first success, loss, and recovery after a loss.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 心跳状态回调
 */
public interface OnHeartbeatListener {
    void onCommunicationSuccess();

    void onCommunicationLost();

    void onCommunicationRestore();
}
