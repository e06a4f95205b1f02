/*
 * Records raw video bytes into a timestamped file under the app cache, with one open file per
 * instance. createFile must be called first; write then buffers bytes into that file, and close
 * flushes and releases it, after which createFile can start a new file.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 裸流写文件：外部缓存目录 stream/vs_stream_日期_时间.h264 或 .h265
 */
public class FileStreamUtils {
    private static final String FOLDER_NAME = "stream";
    private BufferedOutputStream outStream;

    /**
     * streamType: PlayInfo.StreamType.getType()，1 为 H265，其余为 H264
     */
    public void createFile(int streamType) {
        Context context = BaseApplication.getInstance();
        // Uses the internal cache directory when there is no external cache directory.
        File parent = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(parent, FOLDER_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "vs_stream_" + time + (streamType == 1 ? ".h265" : ".h264"));
        try {
            // Append mode means two files created within the same second share a name, and the
            // second appends to the first; if opening fails, outStream keeps its previous value.
            outStream = new BufferedOutputStream(new FileOutputStream(file, true));
        } catch (IOException e) {
            LogUtils.e("FileStreamUtils", e.getMessage());
        }
    }

    public void write(byte[] data) {
        if (outStream == null) {
            return;
        }
        try {
            outStream.write(data);
        } catch (IOException e) {
            LogUtils.e("FileStreamUtils", e.getMessage());
        }
    }

    public void write(String msg) {
        write(msg.getBytes(StandardCharsets.UTF_8));
    }

    public void close() {
        if (outStream == null) {
            return;
        }
        try {
            outStream.close();
        } catch (IOException e) {
            LogUtils.e("FileStreamUtils", e.getMessage());
        }
        // Cleared even when close throws, so later writes are ignored and a repeated close returns
        // early.
        outStream = null;
    }
}
