/*
 * Builds ffmpeg argument lists and runs them through RxFFmpeg for a video editor. It can sample a
 * few thumbnails, cut a time range with stream copy, or join two clips by repacking each as
 * MPEG-TS and then concatenating them. Results reach the caller only as empty messages on its
 * Handler, using the codes declared at the top. Thumbnails and the temporary .ts segments are
 * written under the static SAVE_PATH, so it must be set before createThumbnail or merge runs.
 * Clipped and merged output goes to a new file in the application save directory.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit;

import android.os.Handler;

import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FFmpegUtils {

    //生成缩略图
    public static final int CREATE_THUMBNAIL_FINISH = 9001;
    //截取完成
    public static final int CLIPPING_FINISH = 9002;
    /**
     * Clipping and merge failures send this code. Thumbnail failures post no message at all.
     */
    public static final int CLIPPING_ERROR = 9003;
    /**
     * Sent when the concat step of merge finishes; merge failures reuse CLIPPING_ERROR.
     */
    public static final int MERGE_FINISH = 9004;

    /**
     * Working directory for thumbnails and .ts segments; it stays null until a caller assigns it,
     * and the activity sets it to a hidden .editTemp folder in onCreate.
     */
    public static String SAVE_PATH;

    static {
        // Runs once when the class loads, switching off the library's debug logging before any
        // command is issued.
        RxFFmpegInvoke.getInstance().setDebug(false);
    }

    /**
     * 创建缩略图
     *
     * @param videoFile 文件
     * @param second    时长 秒
     * @param handler   handler
     */
    public static void createThumbnail(final File videoFile, double second, final Handler handler) {
        // Aims for six evenly spaced frames across the clip, and the rate is in frames per second,
        // so the duration must be positive. For second = 8: 1 / (8 / 6) = 0.75, formatted as
        // "0.75", which takes one frame every 1.33 s.
        float defaultCount = 6f;
        //fps=1/(8/6.0)
        String fps = String.format(Locale.US, "%.2f", 1 / (second / defaultCount));

        LogUtils.i(fps);

        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        // -y overwrites images left by an earlier video instead of stopping at ffmpeg's overwrite
        // prompt.
        cmdList.append("-y");
        cmdList.append("-i");
        cmdList.append(videoFile.getAbsolutePath());
        cmdList.append("-f");
        cmdList.append("image2");
        cmdList.append("-vframes");
        // Caps output at seven images, the six-interval count plus one.
        cmdList.append(String.valueOf((int) (defaultCount + 1)));
        cmdList.append("-r");
        cmdList.append(fps);
        cmdList.append("-s");
        cmdList.append("160x90");
        cmdList.append(SAVE_PATH + "/thumbnail%2d.jpg");
        LogUtils.i("--开始--");
        RxFFmpegInvoke.getInstance().runCommandAsync(cmdList.build(), new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                LogUtils.i("--end--");
                handler.sendEmptyMessage(CREATE_THUMBNAIL_FINISH);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * 截取元文件
     *
     * @param videoFile 原文件
     * @param start     开始时间
     * @param end       结束时间
     * @param handler   handler
     */
    public static void clipping(File videoFile, double start, double end, final Handler handler) {
        // Inputs are milliseconds and ffmpeg takes seconds, so 1500 becomes "1.500". Three
        // decimals keep millisecond precision, and Locale.US forces a dot separator.
        String startStr = String.format(Locale.US, "%.3f", start / 1000);
        String endStr = String.format(Locale.US, "%.3f", end / 1000);

        LogUtils.i(videoFile, startStr, endStr);

        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        // -ss and -to placed before -i act on the input. Copying both codecs avoids re-encoding,
        // so the cut is fast but its boundaries follow the source's keyframes.
        cmdList.append("-ss");
        cmdList.append(startStr);
        cmdList.append("-to");
        cmdList.append(endStr);
        cmdList.append("-i");
        cmdList.append(videoFile.getAbsolutePath());
        cmdList.append("-vcodec");
        cmdList.append("copy");
        cmdList.append("-acodec");
        cmdList.append("copy");
        // Output goes to the application save directory rather than SAVE_PATH, so the clip appears
        // when the activity rescans its list.
        cmdList.append(FileUtils.createVideoFile(MyApplication.SAVE_PATH));

        LogUtils.i("--开始--", startStr, endStr);
        RxFFmpegInvoke.getInstance().runCommandAsync(cmdList.build(), new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                LogUtils.i("--end--");
                handler.sendEmptyMessage(CLIPPING_FINISH);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                handler.sendEmptyMessage(CLIPPING_ERROR);
            }
        });
    }

    /**
     * 合并文件
     * fileA 前面文件
     * fileB 后面文件
     */
    public static void merge(File fileA, File fileB, final Handler handler) {
        List<File> fileList = new ArrayList<>();
        fileList.add(fileA);
        fileList.add(fileB);

        LogUtils.i(fileList);

        //打包，生成ts文件
        packingTs(new ArrayList<>(fileList));

        // packingTs empties the list it is given, so it receives a copy and fileList keeps both
        // entries for the concat string. The concat step expects both .ts files to exist once
        // packingTs returns.
        LogUtils.i(fileList);

        StringBuilder tsFiles = new StringBuilder("concat:");
        // Segments are read in descending index order because packingTs names each one by the
        // count still left. fileA becomes input1.ts and fileB input0.ts, so the loop yields
        // concat:SAVE_PATH/input1.ts|SAVE_PATH/input0.ts, with fileA first.
        for (int i = fileList.size() - 1; i >= 0; i--) {
            tsFiles.append(String.format("%s/input%s.ts", SAVE_PATH, i));
            if (i != 0) {
                tsFiles.append("|");
            }
        }

        LogUtils.i(tsFiles.toString());

        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-i");
        cmdList.append(tsFiles.toString());
        cmdList.append("-c");
        cmdList.append("copy");
        // MPEG-TS carries AAC in ADTS framing; aac_adtstoasc converts it for the MP4 container,
        // and +faststart moves the index to the front of the file.
        cmdList.append("-bsf:a");
        cmdList.append("aac_adtstoasc");
        cmdList.append("-movflags");
        cmdList.append("+faststart");
        cmdList.append(FileUtils.createVideoFile(MyApplication.SAVE_PATH));

        LogUtils.i("--开始--");

        RxFFmpegInvoke.getInstance().runCommandAsync(cmdList.build(), new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                LogUtils.i("--end--");
                handler.sendEmptyMessage(MERGE_FINISH);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                LogUtils.i("onError", message);
                handler.sendEmptyMessage(CLIPPING_ERROR);
            }
        });
    }

    /**
     * 打包视频
     *
     * @param fileList 列表
     */
    private static void packingTs(List<File> fileList) {
        // Packs one file per call and recurses from onFinish; an empty list is the stop condition.
        if (!fileList.isEmpty()) {
            File file = fileList.get(0);
            // Removing the file before naming the output makes the index equal to the number of
            // files still left, so the last file packed is input0.ts.
            fileList.remove(file);

            RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
            cmdList.append("-i");
            cmdList.append(file.getAbsolutePath());
            cmdList.append("-c");
            cmdList.append("copy");
            // h264_mp4toannexb rewrites the H.264 stream into the start-code form that MPEG-TS
            // needs, without re-encoding.
            cmdList.append("-bsf:v");
            cmdList.append("h264_mp4toannexb");
            cmdList.append("-f");
            cmdList.append("mpegts");
            cmdList.append(String.format("%s/input%s.ts", SAVE_PATH, fileList.size()));

            LogUtils.i("--开始--");
            // runCommand is the synchronous call, unlike runCommandAsync used elsewhere. Each
            // segment is therefore finished, and the next one started from onFinish, before merge
            // builds its concat input.
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    LogUtils.i("--end--");
                    packingTs(fileList);
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String message) {
                    LogUtils.i("onError", message);
                    // On failure the partial segment for this index is deleted and the recursion
                    // stops, so any remaining files are not packed.
                    new File(String.format("%s/input%s.ts", SAVE_PATH, fileList.size())).delete();
                }
            });
        }
    }
}
