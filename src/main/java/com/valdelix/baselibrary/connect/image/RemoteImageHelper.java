package com.valdelix.baselibrary.connect.image;

import java.nio.charset.StandardCharsets;

/**
 * 遥控器/设备端图片: 拍照命令和缩略图请求的数据。
 */
public class RemoteImageHelper {

    /**
     * 照片保存位置: 手机, 设备端, 或两边都存
     */
    public enum SaveType {
        LOCAL,
        REMOTE,
        LOCAL_REMOTE
    }

    /**
     * USB 拍照命令的数据: 1 = 计入照片序号, 0 = 不计入
     */
    public static byte[] remote(boolean isCount) {
        return new byte[]{(byte) (isCount ? 1 : 0)};
    }

    /**
     * 缩略图请求, laid out like the answer: 0xFF 0xFF, 4-byte big-endian length, then the file
     * name in UTF-8.
     */
    public static byte[] remoteThm(String thmName) {
        byte[] name = thmName.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[6 + name.length];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFF;
        data[2] = (byte) (name.length >> 24);
        data[3] = (byte) (name.length >> 16);
        data[4] = (byte) (name.length >> 8);
        data[5] = (byte) name.length;
        System.arraycopy(name, 0, data, 6, name.length);
        return data;
    }
}
