/*
 * Picks folders for saved media and log files, preferring a removable storage volume and otherwise
 * falling back to locations provided by BaseApplication. getNewStoragePath finds the first
 * removable volume that has a directory and returns its canonical path, or "" when there is none.
 * initMainSaveFilePath uses that path to set the shared static BaseApplication.SAVE_PATH.
 * getLogFolder uses it to build a cache folder on the volume. isHasSdRemovable only checks whether
 * any removable volume exists, and getStoragePath reads volume paths through reflection on hidden
 * platform classes.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

public class ExternalStorage {
    /**
     * 初始化主文件路径
     */
    public static void initMainSaveFilePath(Context context) {
        String saveFile = null;
        // StorageVolume.getDirectory, which getNewStoragePath relies on, exists only from API 30,
        // so older devices leave saveFile null and take the default branch.
        if (Build.VERSION.SDK_INT >= 30) {
            saveFile = getNewStoragePath(context);
        }
        // Empty covers three cases: API below 30, no removable volume with a directory, and an
        // exception inside getNewStoragePath, which returns "".
        if (TextUtils.isEmpty(saveFile)) {
            BaseApplication.getInstance().initMainSaveFilePath();
        } else {
            // mkdirs creates every missing level, including "<volume>/DCIM", for the app folder.
            File file = new File(saveFile + "/DCIM/", BaseApplication.getInstance().getAppName());

            if (!file.exists()) {
                boolean isNew = file.mkdirs();
                if (isNew) {
                    LogUtils.d("SAVE_PATH 外部SD创建成功");
                }
            }
            // SAVE_PATH falls back to the default location when the folder could not be created.
            if (file.isDirectory()) {
                BaseApplication.SAVE_PATH = file.getAbsolutePath();
            } else {
                BaseApplication.getInstance().initMainSaveFilePath();
            }
        }
        // Logs the SAVE_PATH that was finally set, whichever branch set it.
        LogUtils.d("ExternalStorage", BaseApplication.SAVE_PATH);
    }


    /**
     * 获取日志保存文件夹
     *
     * @return 外部SD卡上的应用缓存目录, 没有外部SD卡时为应用外部缓存目录
     */
    public static File getLogFolder(Context context) {

        // Any exception here is caught below, and the method then falls through to the app's
        // external cache directory.
        try {

            String newStoragePath = null;
            if (Build.VERSION.SDK_INT >= 30) {
                newStoragePath = getNewStoragePath(context);
            }
            LogUtils.d("getLogFolder", newStoragePath);
            if (TextUtils.isEmpty(newStoragePath)) {
                return BaseApplication.getInstance().getExternalCacheDir();
            } else {
                // Builds the path <volume>/Android/data/<applicationId>/cache, the same
                // app-specific cache layout placed on the removable volume.
                File file = new File(newStoragePath + "/Android/data/" + AppUtils.getApplicationId() + "/cache");
                if (!file.exists()) {
                    boolean isNew = file.mkdirs();
                    if (isNew) {
                        LogUtils.d("外部SD日志文件夹创建成功");
                    }
                }
                // The File is returned whether or not mkdirs succeeded, so a caller can receive a
                // path whose folder does not exist yet.
                return file;
            }

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return BaseApplication.getInstance().getExternalCacheDir();
    }

    /**
     * Scans volumes in the order StorageManager lists them and stops at the first match; returns
     * "" when nothing matches or any step throws, so callers test the result with
     * TextUtils.isEmpty.
     */
    public static String getNewStoragePath(Context context) {

        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = storageManager.getStorageVolumes();
            String newStoragePath = "";
            for (int i = 0; i < volumes.size(); ++i) {
                StorageVolume vol = volumes.get(i);
                // getDirectory is null for a volume that is not mounted, so such a volume is
                // skipped and the scan moves on to the next one.
                if (vol.isRemovable() && vol.getDirectory() != null) {
                    // getCanonicalPath resolves symbolic links and may throw IOException, which
                    // the catch turns into a "" result.
                    String state = Objects.requireNonNull(vol.getDirectory()).getCanonicalPath();
                    newStoragePath = state;

                    LogUtils.print("getNewStoragePath", state);

                    return newStoragePath;
                }
            }

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return "";
    }


    /**
     * 是否有sd卡
     *
     * @return
     */
    public static boolean isHasSdRemovable(Context context) {
        // A removable volume counts here even without a directory, so this can return true while
        // getNewStoragePath returns "".
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = storageManager.getStorageVolumes();
            for (int i = 0; i < volumes.size(); ++i) {
                StorageVolume vol = volumes.get(i);
                if (vol.isRemovable()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return false;
    }


    /**
     * 获取存储位置
     * sdCard
     *
     * @return String like -> storage/sdcard1
     */
    private static String getStoragePath(Context mContext) {
        // Reads volumes through reflection on hidden VolumeInfo and DiskInfo classes; each volume
        // that has a disk overwrites path, so the result is the last such volume's path, or ""
        // when none has one.
        String path = "";
        try {

            StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            Class<?> volInfoClazz = Class.forName("android.os.storage.VolumeInfo");

            Class<?> diskInfoClazz = Class.forName("android.os.storage.DiskInfo");

            Method getVolumes = Class.forName("android.os.storage.StorageManager").getMethod("getVolumes");

            Method getDisk = volInfoClazz.getMethod("getDisk");
            Method getPath = volInfoClazz.getMethod("getPath");
            Method isUsb = diskInfoClazz.getMethod("isUsb");
            Method isSd = diskInfoClazz.getMethod("isSd");
            List<Object> volumes = (List<Object>) getVolumes.invoke(storageManager);


            for (int i = 0; i < volumes.size(); i++) {
                Object vol = volumes.get(i);
                Object disk = getDisk.invoke(vol);

                if (disk != null) {
                    ((Boolean) isSd.invoke(disk)).booleanValue();
                    ((Boolean) isUsb.invoke(disk)).booleanValue();

                    File internalPath = (File) getPath.invoke(vol);
                    // A volume with a disk but no path ends the scan early and returns whatever
                    // path was found before it, possibly "".
                    if (internalPath == null) {
                        return path;
                    }
                    path = internalPath.getAbsolutePath();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;

    }


}
