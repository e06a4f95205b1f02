/*
 * Callback that receives a parsed type code together with its data bytes.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 飞机数据解析结果回调, type为AnalysisUtils.NOTIFY_TYPE_*
 */
public interface AnalysisListener {
    void data(int type, byte[] data);
}
