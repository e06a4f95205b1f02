/*
 * Appends timestamped binary records to a per-day file in a folder under the app's external cache
 * directory, and provides byte/long/hex conversion helpers. init must run first: it creates the
 * folder and file and opens a buffered append stream in a static field. addLog writes to that
 * stream and release closes it. getFiles lists the folder's files, newest first.
 */
package com.sj.baselibrary.utils;

import android.content.Context;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SystemUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class SJBinUtils {

    private static final int SIZE = 1000;
    private static BufferedOutputStream outStream;
    private static File saveFile;
    public static String SUFFIX = ".bin";
    private static String FOLDER_NAME = "log_bin";


    public static void init(Context mContext) {
        //用于拼接文件名的实用类---创建SimpleDateFormat对象并且指定日期格式
        SimpleDateFormat simpleDateFormatms = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date1 = simpleDateFormatms.format(new Date(System.currentTimeMillis()));
        //拼接文件名字
        String fileName = SystemUtil.getDeviceBrand() + "_" + BaseApplication.getInstance().getAppName() + "_" + date1 + SUFFIX;
        //自定义文件存放位置，若无此目录自动创建
        File parent = new File(BaseApplication.getInstance().getExternalCacheDir(), FOLDER_NAME);
        if (!parent.exists()) {
            parent.mkdir();
        }
        saveFile = new File(parent, fileName);
        if (!saveFile.exists()) {
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Append mode keeps earlier records; if opening fails, outStream stays null and addLog
            // silently drops data.
            outStream = new BufferedOutputStream(new FileOutputStream(saveFile, true));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each record is the fixed head bytes, then the current time in seconds as 4 bytes, then the
     * caller's data; it is flushed at once so records survive an abrupt exit.
     */
    public static void addLog(byte[] data) {
        long time = System.currentTimeMillis() / 1000;
        byte[] headBytes = ObjectUtils.hexStringToByte("12345678");
        byte[] timeBytes = longToByte(time);
        byte[] contentBytes = new byte[headBytes.length + timeBytes.length + data.length];

        System.arraycopy(headBytes, 0, contentBytes, 0, headBytes.length);
        System.arraycopy(timeBytes, 0, contentBytes, headBytes.length, timeBytes.length);
        System.arraycopy(data, 0, contentBytes, headBytes.length + timeBytes.length, data.length);
        try {
            if (null != outStream) {
                outStream.write(contentBytes);
                outStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the low 32 bits, least significant byte first: 0x01020304 becomes
     * {0x04,0x03,0x02,0x01}.
     */
    public static byte[] longToByte(long num) {
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (byte) ((num >> (8 * i)) & 0xff);
        }
        return result;
    }

    //从字节数组到long的转换（小端）
    public static long byteArray2Long_Little_Endian(byte[] bytes) {
        // Any array that is not exactly 8 bytes long yields 0, which cannot be told apart from a
        // real zero.
        if (bytes.length != 8) {
            return 0L;
        }
        long ret = 0;
        for (int i = 0; i < bytes.length; i++) {
            //按照低位到高位的顺序，逐个累加（每个左移8位）byte[]数组中此索引处的值，
            ret |= (bytes[i] & 0xFFL) << (i * 8);
        }
        return ret;
    }

    /**
     * Most significant byte first: {0,0,0,0,0,0,0x01,0x00} gives 256, while the little-endian
     * reader gives 0x0001000000000000 for the same array.
     */
    public static long byteArray2Long_Big_Endian(byte[] bytes) {
        if (bytes.length != 8) {
            return 0L;
        }
        long ret = 0;
        for (int i = 0; i < bytes.length; ++i) {
            ret |= (bytes[i] & 0xFFL) << 8 * (bytes.length - i - 1);
        }
        return ret;
    }

    /**
     * Inverse of the little-endian reader: writes all 8 bytes with the low byte at index 0; the
     * big-endian writer below puts it at index 7.
     */
    public static byte[] long2ByteArray_Little_Endian(long a) {
        byte[] ret = new byte[8];
        for (int i = 0; i < 8; i++)
            ret[i] = (byte) (a >> i * 8);
        return ret;
    }

    public static byte[] long2ByteArray_Big_Endian(long a) {
        byte[] ret = new byte[8];
        for (int i = 0; i < 8; i++)
            ret[7 - i] = (byte) (a >> i * 8);
        return ret;
    }

    /**
     * Two uppercase hex digits per byte with no separator, e.g. {0x0A,(byte)0xFF} gives "0AFF".
     */
    public static String convert2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * After release, addLog does nothing until init opens a new stream.
     */
    public static void release() {
        if (null != outStream) {
            try {
                outStream.close();
                outStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static File[] getFiles() {
        //自定义文件存放位置，若无此目录自动创建
        File parent = new File(BaseApplication.getInstance().getExternalCacheDir(), FOLDER_NAME);
        if (!parent.exists()) {
            parent.mkdir();
        }
        // listFiles returns null if the folder cannot be read; an empty array is returned in that
        // case.
        File[] files = parent.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Larger lastModified sorts first; the comparator uses only the sign of the long
                // difference rather than casting it to int.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return -1;
                else if (diff == 0)
                    return 0;
                else
                    return 1;
            }
        });

        return files;
    }
}
