/*
 * Downloads a URL through the shared OkHttp client into saveDir/fileName, streaming the body to
 * disk and reporting percent progress and then success or failure to a listener. download()
 * returns at once, and the network and file work run on OkHttp's callback thread. Every listener
 * call is posted to the main looper of the given context, so the listener may update views
 * directly.
 */
package com.valdelix.macrochip.sj.gps.pro.util;

import android.content.Context;
import android.os.Handler;

import com.sj.baselibrary.remote.RemoteManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载：保存到 saveDir/fileName，进度（0-100）和结果在主线程回调
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    public void download(Context context, String saveDir, String url, String fileName, OnDownloadListener listener) {
        // Posting through this main-looper Handler moves each callback off OkHttp's background
        // thread and onto the UI thread.
        Handler handler = new Handler(context.getMainLooper());
        Request request = new Request.Builder().url(url).build();
        RemoteManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection-level failure: no file has been opened yet, so there is nothing to
                // delete.
                LogUtils.e("下载失败", url, e.getMessage());
                handler.post(listener::onDownloadFailed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(saveDir, fileName);
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body is turned into an IOException, so it
                    // takes the same delete-and-fail path as a read or write error.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength() is -1 when the server sends no length; in that case no
                    // progress is posted, only the final result.
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buf = new byte[2048];
                    // 边下载边写文件，失败时删除不完整的文件
                    try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // For example, 51200 of 204800 bytes gives 25. The product is
                                // computed in long, so large files do not overflow. A post is
                                // queued for every chunk of up to 2048 bytes, so the same percent
                                // can be reported several times.
                                int progress = (int) (sum * 100 / total);
                                handler.post(() -> listener.onDownloading(progress));
                            }
                        }
                    }
                    // Posted only after the inner try has closed the output stream, so the file is
                    // complete when success is reported.
                    handler.post(listener::onDownloadSuccess);
                } catch (IOException e) {
                    LogUtils.e("下载失败", url, e.getMessage());
                    file.delete();
                    handler.post(listener::onDownloadFailed);
                }
            }
        });
    }

    /**
     * Callbacks for download(), all run on the main thread: onDownloading with values from 0 to
     * 100 any number of times, then success or failure.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
