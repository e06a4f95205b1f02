/*
 * Pushes a firmware image bundled in the app's assets to the device in fixed-size pages over the
 * application's TCP command channel, then polls the device for the result. init compares versions,
 * loads the whole image into memory, computes the page count and opens a blocking progress dialog.
 * sendData resends one page every 100 ms until changeUpload receives that page's acknowledgement
 * and moves on to the next page. After the last page, status requests go out every 500 ms until
 * uploadState sees the success code. A Handler-posted runnable marks the upload as failed if a
 * page gets no acknowledgement within 5 seconds, or if no success status arrives within 60
 * seconds.
 */
package com.sj.baselibrary.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PtzUpdateManager {
    private Context mContext;
    /**
     * Set only after the image is fully read, and cleared by either failure runnable; while false,
     * changeUpload and uploadState ignore all input.
     */
    private boolean isReady = false;
    private static String FILE_NAME;

    /**
     * Holds the whole image; mFileSize is its length and mPageSum the page count derived from it.
     */
    private byte[] mFileBytes;
    private int mFileSize;
    private int mPageSum;
    /**
     * Payload bytes per page; this also stays below the range of the single length byte in a
     * frame.
     */
    private static final int PAGE_SIZE_MAX = 200;

    private Timer uploadTimer;
    private Timer sendFirmwareTimer;

    private ProgressDialog mUpdateDialog;
    private static PtzUpdateManager mInstance;

    private Handler mHandler;

    /**
     * Lazily creates one shared instance, so page state and timers carry over between calls to
     * init.
     */
    public static PtzUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new PtzUpdateManager();
        }
        return mInstance;
    }

    public void init(Context ctx) {
        mContext = ctx;

        //升级文件
        FILE_NAME = "YT-F22-11C9-22-12-12.bin";

        // When no current device version is known, the check is skipped and the upload always goes
        // ahead.
        if (!TextUtils.isEmpty(SJBaseApplication.ptzVersion)) {
            //提取待升级文件版本信息
            String newVersion1 = FILE_NAME.substring(7, 11);
            String newVersion2 = newVersion1.substring(2, 4);
            // One byte parsed from two hex characters of the bundled file name is compared with
            // one byte parsed from characters 2–3 of the reported version; the upload runs only if
            // the bundled value is greater.
            byte[] tmp1 = ObjectUtils.hexStringToByte(newVersion2);

            //提取无人机当前版本信息
            String oldVision1 = SJBaseApplication.ptzVersion;
            String oldVision2 = oldVision1.substring(2, 4);
            byte[] tmp2 = ObjectUtils.hexStringToByte(oldVision2);

            String logString = String.format(Locale.ENGLISH, "ptz固件升级: APP固件完整名字 = %s 无人机固件版本 = %s  APP固件版本 = %s", newVersion1, tmp2[0], tmp1[0]);
            LogRecordUtils.addLog(logString);
            LogUtils.d(logString);

            //如果新版本号不大于老版本号则不更新
            if (tmp1[0] <= tmp2[0]) {
                Toast.makeText(mContext, mContext.getText(R.string.ptz_new_not_update), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The timeout runnables post to the Looper of the calling thread, so init must be called
        // from a thread that has one, normally the main thread where the dialog and toasts also
        // run.
        mHandler = new Handler(Looper.myLooper());

        try (InputStream is = SJBaseApplication.getInstance().getAssets()
                    .open(FILE_NAME)) {

            // available() is taken as the full asset length; the loop reads until that many bytes
            // arrive, and a short read throws IOException, so isReady stays false and startUpdate
            // does nothing.
            mFileSize = is.available();
            mFileBytes = new byte[mFileSize];
            int readTotal = 0;
            while (readTotal < mFileSize) {
                int n = is.read(mFileBytes, readTotal, mFileSize - readTotal);
                if (n < 0) {
                    break;
                }
                readTotal += n;
            }
            if (readTotal != mFileSize) {
                LogUtils.e("读取的文件长度不正确");
                throw new IOException("读取的文件长度不正确");
            }

            // Ceiling division: a 450-byte image gives 450/200 = 2 with remainder 50, so 3 pages.
            mPageSum = mFileSize / PAGE_SIZE_MAX;
            if (mFileSize % PAGE_SIZE_MAX > 0) {
                mPageSum++;
            }
            isReady = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        startUpdate();

        LogUtils.d(mPageSum, mFileSize);
    }

    private void startUpdate() {
        if (!isReady) {
            return;
        }

        // The dialog cannot be cancelled, so the user cannot leave mid-transfer; pages are
        // numbered from 1, so the transfer starts with page 1.
        mUpdateDialog = new ProgressDialog(mContext);
        mUpdateDialog.setMessage(mContext.getString(R.string.ptz_uploading));
        mUpdateDialog.setCanceledOnTouchOutside(false);
        mUpdateDialog.setCancelable(false);
        mUpdateDialog.show();
        // Dismissing the dialog on any path stops both timers, so no frames keep going out after
        // success or failure.
        mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (uploadTimer != null) {
                    uploadTimer.cancel();
                    uploadTimer = null;
                }
                if (sendFirmwareTimer != null) {
                    sendFirmwareTimer.cancel();
                    sendFirmwareTimer = null;
                }
            }
        });

        //发送第一页数据
        sendData(0x01);
    }

    /**
     * 发送成功，读取升级情况
     */
    public void changeUpload(byte[] data) {
        if (!isReady) {
            return;
        }

        // The acknowledged page index is read from byte 6; shorter frames are ignored.
        if (data.length < 7) {
            return;
        }

        //下一页的索引
        int pageIndex = (data[6] & 0xff) + 1;
        // Byte 6 is read unsigned, e.g. an ack for page 3 gives pageIndex 4; with 3 pages that
        // exceeds mPageSum and ends the transfer.
        if (pageIndex > mPageSum) {
            //fw已发送完毕
            mHandler.removeCallbacks(timeoutRunnable);

            if (sendFirmwareTimer != null) {
                sendFirmwareTimer.cancel();
                sendFirmwareTimer = null;
            }

            if (mUpdateDialog != null) {
                mUpdateDialog.setMessage(mContext.getString(R.string.ptz_updateing));
            }
            if (uploadTimer != null) {
                uploadTimer.cancel();
                uploadTimer = null;
            }

            uploadTimer = new Timer();
            uploadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    readUpload();
                }
            }, 0, 500);

            // Replaces any pending 60-second result timeout, so only one is armed.
            mHandler.removeCallbacks(uploadRunnable);
            mHandler.postDelayed(uploadRunnable, 60 * 1000);
        } else {
            sendData(pageIndex);
        }
    }

    public void uploadState(byte[] data) {
        if (!isReady) {
            return;
        }

        if (data.length < 5) {
            return;
        }

        // Status 0x03 in byte 4 counts as success; any other value leaves the polling and the
        // 60-second timeout running.
        if (data[4] == 0x03) {
            //升级成功
            mHandler.removeCallbacks(uploadRunnable);
            if (uploadTimer != null) {
                uploadTimer.cancel();
                uploadTimer = null;
            }
            if (mUpdateDialog != null) {
                mUpdateDialog.dismiss();
            }
            LogRecordUtils.addLog("ptz固件升级成功");
            Toast.makeText(mContext, mContext.getText(R.string.ptz_update_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts resending the requested page and replaces any earlier resend timer, so only one page
     * is being sent at a time.
     */
    public void sendData(int pageIndex) {
        if (sendFirmwareTimer != null) {
            sendFirmwareTimer.cancel();
            sendFirmwareTimer = null;
        }

        // Only the last page may be short: with 450 bytes and 3 pages, page 3 carries 450 - 2*200
        // = 50 bytes, and every other page carries 200.
        int len = pageIndex == mPageSum ? (mFileSize - (pageIndex - 1) * PAGE_SIZE_MAX)
                : PAGE_SIZE_MAX;

        // Frame layout: four fixed header bytes, total pages, payload length, page index, payload
        // from offset 7, then one checksum byte, giving 8 bytes of overhead.
        final byte[] data = new byte[8 + len];
        data[0] = (byte) 0xff;
        data[1] = (byte) 0x53;
        data[2] = (byte) 0x54;
        data[3] = (byte) 0x43;
        data[4] = (byte) mPageSum;//总包数
        data[5] = (byte) len; //当前数据包的字节长度
        data[6] = (byte) pageIndex; //当前数据包索引
        System.arraycopy(mFileBytes, (pageIndex - 1) * PAGE_SIZE_MAX, data, 7, len);

        //校验：从第3字节起异或
        byte tmp = 0;
        // The XOR runs from byte 3 through the last payload byte; it skips the first three header
        // bytes and the checksum slot itself.
        for (int i = 3; i < data.length - 1; i++) {
            tmp = (byte) (tmp ^ data[i]);
        }
        data[data.length - 1] = tmp;

        // The same frame repeats every 100 ms on a Timer thread until an acknowledgement moves to
        // the next page or a timeout cancels it.
        sendFirmwareTimer = new Timer();
        sendFirmwareTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SJBaseApplication.getInstance().writeTCPCmd(data);
            }
        }, 0, 100);
        // Restarts the 5-second acknowledgement window for this page.
        mHandler.removeCallbacks(timeoutRunnable);
        mHandler.postDelayed(timeoutRunnable, 5000);
    }

    /**
     * Failure path for a page that was never acknowledged: it stops input handling and closes the
     * dialog, whose dismiss listener also stops the timers.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            isReady = false;
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
                mUpdateDialog = null;
            }
            if (sendFirmwareTimer != null) {
                sendFirmwareTimer.cancel();
                sendFirmwareTimer = null;
            }
            LogRecordUtils.addLog("ptz固件上传失败");
            Toast.makeText(mContext, mContext.getText(R.string.ptz_upload_fail), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Fires 60 seconds after the last page if no success status has arrived; it shuts down the
     * same way as timeoutRunnable.
     */
    private final Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            isReady = false;
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
                mUpdateDialog = null;
            }
            if (sendFirmwareTimer != null) {
                sendFirmwareTimer.cancel();
                sendFirmwareTimer = null;
            }
            LogRecordUtils.addLog("升级失败，请检查飞机是否正常连接或重新开机进行升级");
            Toast.makeText(mContext, mContext.getString(R.string.ptz_update_fail), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Status request sent every 500 ms once all pages are through; the replies are expected to
     * reach uploadState.
     */
    private void readUpload() {
        //固件读取升级
        byte[] upload = new byte[]{(byte) 0xff, 0x53, 0x54, 0x44, 0x01};
        SJBaseApplication.getInstance().writeTCPCmd(upload);
    }
}
