/*
 * Writes each raw frame as one hex line through LogManager.append under the rc_ prefix, giving it
 * its own daily file next to the log_ files.
 */
package com.valdelix.baselibrary.log;

import com.valdelix.baselibrary.utils.ObjectUtils;

/**
 * 遥控 / 飞控收到的原始帧，十六进制记入 rc_日期.txt（与 LogManager 同目录）
 */
public class RCLogUtils {
    private static final String RC_PREFIX = "rc_";

    public static void addLog(byte[] data) {
        LogManager.getInstance().append(RC_PREFIX, ObjectUtils.bytesToHexString(data));
    }
}
