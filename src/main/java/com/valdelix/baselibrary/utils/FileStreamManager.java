/*
 * Keeps one lazily created, process-wide FileStreamUtils writer at a time. createFile opens a new
 * writer and sets the static isStart flag, the write methods forward to that writer, and closeFile
 * closes it, sets the field to null and resets the flag.
 */
package com.valdelix.baselibrary.utils;

public class FileStreamManager {
    public static boolean isStart = false;
    private static FileStreamManager mInstance;
    private FileStreamUtils mFileStreamUtils;

    public static FileStreamManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileStreamManager();
        }
        return mInstance;
    }

    public void createFile(int streamType) {
        isStart = true;
        mFileStreamUtils = new FileStreamUtils();
        mFileStreamUtils.createFile(streamType);
    }

    public void writeFile(byte[] data) {
        // Writes made before createFile or after closeFile are dropped without any error.
        if (mFileStreamUtils != null) {
            mFileStreamUtils.write(data);
        }
    }

    public void writeString(String msg) {
        if (mFileStreamUtils != null) {
            mFileStreamUtils.write(msg);
        }
    }

    public void closeFile() {
        isStart = false;
        if (mFileStreamUtils != null) {
            mFileStreamUtils.close();
            mFileStreamUtils = null;
        }
    }

}
