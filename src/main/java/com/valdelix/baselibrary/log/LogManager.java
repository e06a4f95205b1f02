/*
 * Appends timestamped lines to daily text files under the app's cache, keeping one open writer per
 * file prefix. addLog and addDisplayLog use the log_ prefix and RCLogUtils uses rc_. All of them
 * go through the synchronized append, which reopens a prefix's writer whenever today's file path
 * differs from the one it has open. getFiles lists every file in the folder, whatever its prefix.
 */
package com.valdelix.baselibrary.log;

import android.content.Context;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文本日志：每天一个文件，位于外部缓存目录 log/ 下，每行 "HH:mm:ss.SSS 内容"
 */
public class LogManager {
    private static final String FOLDER_NAME = "log";
    private static final String LOG_PREFIX = "log_";
    /**
     * Created lazily; getInstance is synchronized so two threads cannot create two instances
     * holding writers to the same file.
     */
    private static LogManager instance;

    // 前缀 -> 打开的文件
    private final Map<String, BufferedWriter> writers = new HashMap<>();
    /**
     * Path currently open for each prefix; comparing it with today's path is how append notices a
     * new day.
     */
    private final Map<String, String> openNames = new HashMap<>();

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public void addLog(String log) {
        append(LOG_PREFIX, log);
    }

    /**
     * 写入日志文件，同时输出到 logcat
     */
    public void addDisplayLog(String log) {
        LogUtils.d(log);
        append(LOG_PREFIX, log);
    }

    /**
     * 日志目录下的全部文件，新的在前；没有时为空数组
     */
    public File[] getFiles() {
        File dir = getDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        // Sorted newest first by last modification time.
        Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        return files;
    }

    /**
     * 追加一行到 prefix + 当天日期 + ".txt"
     */
    synchronized void append(String prefix, String line) {
        File dir = getDir();
        if (dir == null) {
            return;
        }
        Date now = new Date();
        // A new SimpleDateFormat is made on each call because that class is not thread-safe, so no
        // instance is shared.
        String fileName = prefix + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt";
        try {
            File file = new File(dir, fileName);
            BufferedWriter writer = writers.get(prefix);
            if (writer == null || !file.getPath().equals(openNames.get(prefix))) {
                // 换天（或目录变了）时关闭之前的文件
                if (writer != null) {
                    writer.close();
                }
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(file, true), StandardCharsets.UTF_8));
                writers.put(prefix, writer);
                openNames.put(prefix, file.getPath());
            }
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now));
            writer.write(' ');
            // A null line is written as "null" instead of throwing.
            writer.write(String.valueOf(line));
            writer.newLine();
            // Flushed after every line, so each line reaches the file without waiting for a close.
            writer.flush();
        } catch (IOException e) {
            // Write errors are only logged, and the line is lost.
            LogUtils.e("LogManager", e.getMessage());
        }
    }

    private File getDir() {
        Context context = BaseApplication.getInstance();
        if (context == null) {
            return null;
        }
        // Uses the external cache first and falls back to the internal cache when external storage
        // is unavailable.
        File parent = context.getExternalCacheDir();
        if (parent == null) {
            parent = context.getCacheDir();
        }
        File dir = new File(parent, FOLDER_NAME);
        // A null result makes append write nothing and getFiles return an empty array.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
