/*
 * Builds commands made of a one-byte type followed by a payload and sends them through the
 * application's UDP write method.
 */
package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;

import java.nio.charset.StandardCharsets;

/**
 * 图传 Wi-Fi 模块命令（经 UDP 控制连接）
 */
public class WifiCommandHelper {

    /**
     * 命令类型：设置 5G 国家码
     */
    private static final byte TYPE_COUNTRY_CODE = 10;

    /**
     * 设置 5G 国家码：{10, 两位小写国家码 ASCII}；发出后记为 PlayInfo.countryCode
     */
    public static void setCountryCode(String countryCode) {
        // Encoded as US-ASCII, so "cn" yields {10, 'c', 'n'}, three bytes in all.
        byte[] code = countryCode.getBytes(StandardCharsets.US_ASCII);
        byte[] cmd = new byte[1 + code.length];
        cmd[0] = TYPE_COUNTRY_CODE;
        System.arraycopy(code, 0, cmd, 1, code.length);
        BaseApplication.getInstance().writeUDPCmd(cmd);
        // The value is recorded as soon as the write call returns, without waiting for any reply.
        PlayInfo.countryCode = countryCode;
    }
}
