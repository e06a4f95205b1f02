/*
 * Static helpers for emptiness checks and for converting between bytes, hex text and integers in
 * both byte orders. Each decoder reads the whole array it is given, so callers must pass exactly
 * the bytes of one field.
 */
package com.valdelix.baselibrary.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 字节 / 十六进制 / 整数转换
 */
public class ObjectUtils {

    /**
     * null、空字符串、空集合、空 Map、长度为 0 的数组都算空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof CharSequence) return ((CharSequence) obj).length() == 0;
        if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
        if (obj instanceof Map) return ((Map<?, ?>) obj).isEmpty();
        // Any other object, including the number zero, counts as non-empty.
        if (obj.getClass().isArray()) return Array.getLength(obj) == 0;
        return false;
    }

    /**
     * 小写、无分隔：{0x5A, 0x0E} -> "5a0e"；null 给 ""
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) return "";
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            // Masking after the shift removes sign extension: (byte) 0xA5 >> 4 is -6, and & 0x0F
            // turns it into 10, which is printed as a.
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }

    /**
     * 每两个字符一个字节，大小写均可："143A" -> {0x14, 0x3A}；奇数长度或非十六进制字符抛 IllegalArgumentException
     */
    public static byte[] hexStringToByte(String hex) {
        // hex must not be null; an empty string yields an empty array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex);
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * 无符号：(byte) 0xFF -> 255
     */
    public static int toInt(byte b) {
        return b & 0xFF;
    }

    /**
     * 小端（低字节在前），整个数组：{0x09, 0x00} -> 9
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            // Walks from the last byte so that it ends up most significant; for {0x09, 0x00},
            // value goes 0 then 9. With more than four bytes, the earliest bytes are shifted out.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * 大端（高字节在前），整个数组：{0x00, 0x00, 0x01, 0x00} -> 256
     */
    public static int bytesToInt2(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // With more than four bytes, only the last four survive the shifts.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * 大端，整个数组（TF 卡容量 8 字节）
     */
    public static long bytesToLongBigEndian(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // The 0xFFL mask keeps the arithmetic in long, so up to eight bytes fit.
            value = (value << 8) | (b & 0xFFL);
        }
        return value;
    }

    /**
     * 4 字节小端：WifiInfo 的 IP 整数 -> 网络顺序的地址字节
     */
    public static byte[] intToByte(int value) {
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)};
    }

    /**
     * 2 字节小端：300 -> {0x2C, 0x01}
     */
    public static byte[] intTo2Bytes(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    /**
     * 2 字节小端有符号：{0xF6, 0xFF} -> -10
     */
    public static short byte2ToShort2(byte[] bytes) {
        // Needs at least two bytes; the short cast restores the sign, so 0xFFF6 becomes -10.
        return (short) ((bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8));
    }
}
