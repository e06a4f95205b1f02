/*
 * Stores Serializable values, one file per key under files/ACache, with one shared instance per
 * directory path. put writes the object with Java serialization, replacing any earlier file for
 * that key. getAsObject reads it back or returns the caller's default. Both methods are
 * synchronized on the instance, so reads and writes through one instance do not overlap.
 */
package com.sj.baselibrary.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 键值存储：每个键一个文件（Java 序列化），目录 files/ACache
 */
public class ACache {
    private static final Map<String, ACache> instances = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * Keyed by absolute path, so contexts with the same files directory share one instance and its
     * lock.
     */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getFilesDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public synchronized void put(String key, Serializable value) {
        if (!dir.exists()) {
            // The directory is created on the first put; if creation fails, the stream below
            // throws and the write is only printed.
            dir.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            // Write errors go to the stack trace only; the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 无此键或读取失败时返回 defaultValue
     */
    public synchronized Object getAsObject(String key, Object defaultValue) {
        File file = file(key);
        if (!file.exists()) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A truncated or unreadable file, or a class that cannot be loaded, also yields
            // defaultValue.
            return defaultValue;
        }
    }

    private File file(String key) {
        // 文件名为键的 UTF-8 十六进制，避免键里的特殊字符
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            // Each byte becomes two lowercase hex digits: the key "ab" has bytes 0x61 0x62 and
            // maps to the file name "6162".
            name.append(String.format("%02x", b));
        }
        return new File(dir, name.toString());
    }
}
