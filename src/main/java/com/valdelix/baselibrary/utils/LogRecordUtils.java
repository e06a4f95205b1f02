/*
 * Passes one line to the shared LogManager instance for persistent logging.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.log.LogManager;

/**
 * 记录到日志文件（LogManager）
 */
public class LogRecordUtils {

    public static void addLog(String log) {
        LogManager.getInstance().addLog(log);
    }
}
