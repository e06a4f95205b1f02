/*
 * Static helpers for media files. They build time-stamped file names in a given folder, delete
 * files together with their MediaStore rows, and ask the media scanner to index files. They also
 * write EXIF make and model tags, dump raw bytes to the cache, and measure and format file or
 * folder sizes. For sizes, getFileOrFilesSize and getAutoFileOrFilesSize call either the recursive
 * getFileSizes or the single-file getFileSize, then pass the byte count to one of the two
 * getFormetFileSize overloads. When ConfigureInfo.IS_ORDER_NAME is set, every name builder appends
 * the order value returned by BaseApplication.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class FileUtils {

    /**
     * These values pick the divisor in getFormetFileSize(long, int): 1, 1024, 1048576 or
     * 1073741824.
     */
    public static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    public static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    public static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    public static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值


    /**
     * 创建一个图片文件输出路径
     *
     * @return
     */
    public static File createImageFile(String folder) {
        // The name is IMG_ plus this timestamp; when IS_ORDER_NAME is set, an underscore and the
        // onGetPhotoOrder value come before the extension.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.ENGLISH);
        String datetime = sdf.format(new Date());
        String imageFileName = "IMG_" + datetime + ".jpg";
        if (ConfigureInfo.IS_ORDER_NAME) {
            imageFileName = "IMG_" + datetime + "_" + BaseApplication.getInstance().onGetPhotoOrder() + ".jpg";
        }
        // Only a File object is built; neither the folder nor the file is created on disk.
        return new File(folder, imageFileName);
    }


    /**
     * 创建一个测试图片文件输出路径
     *
     * @return
     */
    public static File createTestImageFile(String folder) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.ENGLISH);
        String datetime = sdf.format(new Date());
        String imageFileName = "TEST_" + datetime + ".jpg";
        File file1 = new File(folder, imageFileName);
        // folder must not be null; otherwise getParentFile returns null and this line throws
        // NullPointerException. Unlike createImageFile, missing parent folders are created here.
        if (!file1.getParentFile().exists()) {
            file1.getParentFile().mkdirs();
        }
        return file1;
    }


    /**
     * 创建视频文件 h264
     *
     * @return
     */
    public static String createH26VideoFile(String folder) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.getDefault());
        String datetime = sdf.format(new Date());
        String videoFileName = "Video_" + datetime + ".mp4";
        if (ConfigureInfo.IS_ORDER_NAME) {
            videoFileName = "Video_" + datetime + "_" + BaseApplication.getInstance().onGetVideoOrder() + ".mp4";
        }
        File file = new File(folder, videoFileName);
        String path = null;
        try {
            // Creates an empty file on disk, and isNew is false if the file already existed. The
            // folder is not created, so a missing folder makes createNewFile throw IOException and
            // the method returns null.
            boolean isNew = file.createNewFile();
            LogUtils.d("isNew", isNew);
            path = file.getCanonicalPath();
            LogUtils.d("path", path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * 创建视频文件
     *
     * @return
     */
    public static String createVideoFile(String folder) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String dateTime = dateFormat.format(new Date());
        String videoFileName = "Video_" + dateTime + ".mp4";
        if (ConfigureInfo.IS_ORDER_NAME) {
            videoFileName = "Video_" + dateTime + "_" + BaseApplication.getInstance().onGetVideoOrder() + ".mp4";
        }
        File file = new File(folder, videoFileName);

        String path = null;

        try {
            // Only the path is computed and nothing is created; an IOException leaves the result
            // null.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * 创建视频文件
     *
     * @return
     */
    public static String createVideoMergeMusicFile(String folder) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String dateTime = dateFormat.format(new Date());
        String videoFileName = "Music_" + dateTime + ".mp4";
        if (ConfigureInfo.IS_ORDER_NAME) {
            videoFileName = "Music_" + dateTime + "_" + BaseApplication.getInstance().onGetVideoOrder() + ".mp4";
        }

        File file = new File(folder, videoFileName);

        // requireNonNull throws NullPointerException when folder is null, because the file then
        // has no parent.
        if (!Objects.requireNonNull(file.getParentFile()).exists()) {
            // folder missing, create it
            file.getParentFile().mkdirs();
        }

        String path = null;

        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * 创建延时摄影视频文件
     *
     * @return
     */
    public static String createTimeLapseVideoFile(String folder) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String dateTime = dateFormat.format(new Date());
        // Same scheme as createVideoFile with a TimeLapse_ prefix: nothing is created on disk, and
        // the result is null if getCanonicalPath fails.
        String fileName = "TimeLapse_" + dateTime + ".mp4";
        if (ConfigureInfo.IS_ORDER_NAME) {
            fileName = "TimeLapse_" + dateTime + "_" + BaseApplication.getInstance().onGetVideoOrder() + ".mp4";
        }
        File file = new File(folder, fileName);
        String path = null;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * 创建慢动作视频文件
     *
     * @return
     */
    public static String createSlowVideoFile(String folder) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String dateTime = dateFormat.format(new Date());
        // Same scheme with a Slow_ prefix; only the path is built.
        String fileName = "Slow_" + dateTime + ".mp4";
        if (ConfigureInfo.IS_ORDER_NAME) {
            fileName = "Slow_" + dateTime + "_" + BaseApplication.getInstance().onGetVideoOrder() + ".mp4";
        }
        File file = new File(folder, fileName);
        String path = null;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * 删除文件
     *
     * @param path
     */
    public static boolean deleteFile(String path) {
        // Returns false both for a missing file and for a failed delete; File.delete also fails on
        // a directory that is not empty.
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除图片文件,并刷新相册
     *
     * @param filePath
     * @return
     */
    public static boolean deleteImageFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            boolean isDeleteFile = file.delete();
            // LIKE with path + "%" removes every image row whose DATA starts with the path, so
            // "/x/a.jpg" also matches "/x/a.jpg2". Rows are removed even when file.delete failed,
            // and the return value reflects only the file deletion.
            String where = MediaStore.Images.Media.DATA + " like ?";
            int index = BaseApplication.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{file.getPath() + "%"});
            if (index > 0) {
                LogUtils.d("刷新相册成功");
            }
            return isDeleteFile;
        }
        return false;
    }


    /**
     * 删除视频文件,并刷新相册
     *
     * @param filePath
     * @return
     */
    public static boolean deleteVideoFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            boolean isDeleteFile = file.delete();
            String where = MediaStore.Video.Media.DATA + " like ?";
            // Same prefix match as deleteImageFile, applied to the video table.
            int index = BaseApplication.getInstance().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{file.getPath() + "%"});
            if (index > 0) {
                LogUtils.d("刷新相册成功");
            }
            return isDeleteFile;
        }
        return false;
    }


    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String getFileSize(long fileS) {
        // Sizes below 1024 stay in bytes with two decimals, so 512 gives "512.00B", and 1536 gives
        // 1536/1024 = 1.5, shown as "1.50KB". Zero is handled on its own because "#.00" would
        // format 0 as ".00". The default locale decides the decimal separator.
        java.text.DecimalFormat df = new java.text.DecimalFormat("#.00");
        String fileSizeString;
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }


    /**
     * 刷新相册
     *
     * @param mContext
     * @param mFile
     */
    public static void refreshMediaFile(Context mContext, File mFile) {
        // Asks the media scanner, through a broadcast, to index this single file.
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile));
        mContext.sendBroadcast(scannerIntent);

    }

    /**
     * 刷新图库,保存在DCIM目录时也会刷到相册中
     *
     * @param filePath
     */
    public static void refreshDatabase(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String[] paths = {filePath};
        // scanFile works asynchronously. A null mime type lets the scanner infer the type from the
        // extension, and the callback gets a null uri when the file could not be indexed.
        MediaScannerConnection.scanFile(BaseApplication.getInstance(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    LogUtils.d("刷新相册成功", path, uri.getPath());
                }
            }
        });
    }


    public static void writeExif(String path, String make, String model) {

        try {

            // When both make and model are empty, the file is left untouched.
            if (!TextUtils.isEmpty(make) || !TextUtils.isEmpty(model)) {

                LogUtils.i("写入EXIF信息", path, make, model);

                File file = new File(path);
                File cacheFile = null;
                // From API 30, the tags are edited on a copy in the app's external cache directory
                // and the copy is then written back over the original.
                if (Build.VERSION.SDK_INT >= 30) {
                    cacheFile = new File(AppUtils.getApplicationContext().getExternalCacheDir(), file.getName());
                    try (FileInputStream in = new FileInputStream(file); FileOutputStream out = new FileOutputStream(cacheFile)) {
                        android.os.FileUtils.copy(in, out);
                    }
                }

                ExifInterface exifInterface = null;
                if (cacheFile != null) {
                    exifInterface = new ExifInterface(cacheFile.getAbsolutePath());
                } else {
                    exifInterface = new ExifInterface(file.getAbsolutePath());
                }

                if (!TextUtils.isEmpty(make)) {
                    exifInterface.setAttribute(ExifInterface.TAG_MAKE, make);
                }

                if (!TextUtils.isEmpty(model)) {
                    exifInterface.setAttribute(ExifInterface.TAG_MODEL, model);
                }

                // saveAttributes rewrites whichever file the ExifInterface was opened on, either
                // the cache copy or the original.
                exifInterface.saveAttributes();

                if (cacheFile != null) {
                    // Opening a FileOutputStream truncates the original before the edited copy is
                    // streamed into it; the cache copy is then deleted.
                    try (FileInputStream in = new FileInputStream(cacheFile); FileOutputStream out = new FileOutputStream(file)) {
                        android.os.FileUtils.copy(in, out);
                    }
                    cacheFile.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public static void saveBytesToFile(byte[] data) {
        // Each call writes a new .pcm file in the external cache directory, named by the current
        // time in milliseconds.
        File sdCardFile = new File(BaseApplication.getInstance().getExternalCacheDir(), System.currentTimeMillis() + ".pcm");
        LogUtils.d("byte文件路径", sdCardFile.getPath());
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(sdCardFile));
            bos.write(data);
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 获取指定文件大小
     *
     * @return
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {

        File file = new File(filePath);

        long blockSize = 0;
        try {
            // If sizing throws, blockSize is never assigned and the result is 0.
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getFormetFileSize(blockSize, sizeType);
    }

    /**
     * 获取自动指定文件大小
     *
     * @return
     */
    public static String getAutoFileOrFilesSize(String filePath) {

        File file = new File(filePath);

        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                // Same sizing as getFileOrFilesSize, with the result formatted by
                // getFormetFileSize(long) and a unit picked automatically.
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getFormetFileSize(blockSize);
    }


    /**
     * 获取指定文件大小
     *
     * @param file
     * @return
     * @throws Exception
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        // The size is File.length(). Because a stream is opened first, an unreadable file throws
        // FileNotFoundException to the caller.
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = file.length();
            fis.close();
        } else {
            // A missing file counts as 0 bytes and is created empty as a side effect.
            file.createNewFile();
        }
        return size;
    }

    /**
     * 获取指定文件夹
     *
     * @param f
     * @return
     * @throws Exception
     */
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        // Sums the files in every subfolder recursively. If listFiles returns null for an
        // unreadable folder, the NullPointerException reaches the caller's catch, and the caller's
        // total is 0.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }


    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    private static String getFormetFileSize(long fileS) {
        // Uses the same thresholds and output as the public getFileSize(long).
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 转换文件大小,指定转换的类型
     *
     * @param fileS
     * @param sizeType
     * @return
     */
    private static double getFormetFileSize(long fileS, int sizeType) {
        // English symbols give a '.' separator that Double.valueOf can parse, and
        // format-then-parse rounds to two decimals. For example, 1572864 bytes as SIZETYPE_MB
        // gives "1.50", which becomes 1.5, and 0 bytes gives ".00", which parses to 0.0.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        double fileSizeLong = 0;
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case SIZETYPE_KB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case SIZETYPE_MB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case SIZETYPE_GB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            // An unknown sizeType returns 0.0.
            default:
                break;
        }
        return fileSizeLong;
    }


}
