/*
 * Unpacks the bundled archive into a music folder under the app's files directory, then lists and
 * names those files for the picker. musicDir, set only by initMusicFile, is the shared state, so
 * getMusicList returns empty until that method has run.
 */
package com.sj.baselibrary.music;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 编辑模式的背景音乐: 启动时把 assets 里的音乐包解压到应用目录, 编辑模式从这里列出可选的音乐。
 */
public class MusicUtils {

    /**
     * assets 里打包的音乐
     */
    public static final String MUSIC_ASSET = "music.zip";

    private static File musicDir;

    /**
     * 解压音乐文件. A file already unpacked with the same size is kept.
     */
    public static void initMusicFile(Context context) {
        // musicDir is assigned before the folder is checked, so after a failed mkdirs it points at
        // a missing folder and the list stays empty.
        musicDir = new File(context.getFilesDir(), "music");
        if (!musicDir.exists() && !musicDir.mkdirs()) {
            LogUtils.e("音乐目录创建失败 " + musicDir);
            return;
        }
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(context.getAssets().open(MUSIC_ASSET))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last name part is kept, so every entry lands directly in musicDir;
                // entries with the same base name in different folders write the same file.
                File out = new File(musicDir, new File(entry.getName()).getName());
                // ZipEntry.getSize is -1 when the size is unknown, and in that case the file is
                // always rewritten.
                if (out.exists() && out.length() == entry.getSize()) {
                    continue;
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zis, os, buffer);
                }
            }
        } catch (IOException e) {
            LogUtils.e("解压音乐文件失败 " + e.getMessage());
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int len;
        // Reads stop at the end of the current zip entry, so each call copies one file.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * 可选的音乐, sorted by name; empty before initMusicFile.
     */
    public static List<File> getMusicList() {
        List<File> list = new ArrayList<>();
        File[] files = musicDir == null ? null : musicDir.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            list.addAll(Arrays.asList(files));
        }
        return list;
    }

    /**
     * 显示用的名字: 文件名去掉扩展名
     */
    public static String getMusicName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
