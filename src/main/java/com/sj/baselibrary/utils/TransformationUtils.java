/*
 * Packs and unpacks 16- and 32-bit integers to and from byte arrays, and formats and converts
 * measurements. byte2Short reads big-endian. byte2Short2, bytesToInt, shortToByte, shortToBytes
 * and intToBytes use little-endian order, with the low byte at index 0.
 */
package com.sj.baselibrary.utils;

import java.util.Locale;

public class TransformationUtils {

    /**
     * Public and not final, so assigning it changes every later toFeet result.
     */
    public static float FT_UNIT =3.281f;

    public static short byte2Short(byte[] bytes) {
        int a = ((bytes[0] & 0xff) << 8);//byte转为int,并直接左移8位
        a |= (bytes[1] & 0xff);//byte转int，拼接低8位
        return (short) a;
    }

    public static short byte2Short2(byte[] bytes) {
        int a = ((bytes[1] & 0xff) << 8);//byte转为int,并直接左移8位
        a |= (bytes[0] & 0xff);//byte转int，拼接低8位
        return (short) a;
    }

    /**
     * Reads little-endian tenths and drops the sign: {0x0A,0x00} gives 10 and then 1.0, and
     * {0xF6,0xFF} gives -10 and also 1.0.
     */
    public static  float byte2ToFloat(byte[] bytes){
        return Math.abs(byte2Short2(bytes)/10.0f);
    }

    public static byte[]  shortToByte(short a) {
        int temp = a;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.valueOf(temp & 0xff).byteValue();// 低位在前
            temp = temp >> 8;// 向右移8位
        }
        return b;
    }

    /**
     * Rounds to one decimal via tenths: 1.26 becomes 12.6, rounds to 13 and prints 1.3.
     */
    public static String  showFloat(float value) {
        float value2=value*10.0f;
        int value2i=(int)Math.round(value2);
        value=value2i/10.0f;
        return String.valueOf(value);
    }

    public static String  showFloat(String format ,float value){
        return String.format(Locale.getDefault(), format, showFloat(value));
    }

    /**
     * Multiplies by 3.6: 10 m/s gives 36.
     */
    public  static float toKMH(float mps){ return mps/1000.0f*60*60; }

    public  static float toFeet(float metres){ return metres * FT_UNIT; }

    /**
     * Reads from the last index down, so index 0 lands in the lowest byte; with more than four
     * bytes, those at the highest indices are shifted out.
     */
    public static int bytesToInt(byte[] bytes) {
        int addr = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            addr = addr << 8;
            addr = addr | (bytes[i] & 0xff);
        }
        return addr;
    }

    /**
     * An empty array counts as empty.
     */
    public static boolean isEmpty(byte[] value) {
        for (byte b : value) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    public static byte[] intToBytes(int value){
        byte[] bytes = new byte[4];
        // 由低位到高位
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        bytes[2] = (byte) ((value >> 16) & 0xFF);
        bytes[3] = (byte) ((value >> 24) & 0xFF);
        return bytes;
    }

    public static  byte[] shortToBytes(short s) {
        byte[] targets = new byte[2];
        targets[0] = (byte) (s & 0xff);
        targets[1] = (byte) (s >> 8 & 0xff);
        return targets;
    }
}
