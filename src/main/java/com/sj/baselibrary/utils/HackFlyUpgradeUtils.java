/*
 * Drives a firmware upgrade over the application's TCP link through one shared instance.
 * updateFileName picks the firmware asset and derives its name, version and check bytes. init
 * loads the asset into memory and counts 64-byte pages. startRequest then keeps resending a
 * request packet, and the caller passes each device reply to onResult. A 0xFD reply names the page
 * to send, and sendFirmware keeps repeating that page. A 0xFE reply carries a status that either
 * starts the transfer or ends it. A 5-second timeout, restarted with each request and each page,
 * cancels everything if the device stops answering.
 */
package com.sj.baselibrary.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 无人机升级帮助类
 */
public class HackFlyUpgradeUtils {
    public static String FILE_NAME;
    public static String FIRMWARE_NAME;
    public static String FIRMWARE_VERSION;
    /**
     * Two bytes parsed from four hex characters of the file name; startRequest sends them in
     * reverse order.
     */
    public static byte[] FIRMWARE_CHECK;

    /**
     * Firmware bytes carried by each data packet; the image is split into pages of this size.
     */
    private static final int PAGE_SIZE_MAX = 64;
    public static final int CALLBACK_TIMEOUT = 1;
    /**
     * Firmware length in bytes, the page most recently requested, and the total page count.
     */
    private int firmwareSize;
    private int nowPage;
    private int pageSum;
    /**
     * Set only after the asset has been read; until then startRequest and onResult return at once.
     */
    private boolean inited = false;
    private byte[] FILE_STREAM_BYTES;
    private Timer requestTimer, sendFirmwareTimer;
    private ProgressDialog readyLoadingDialog, sendDialog;
    private AlertDialog successDialog;
    private Handler handler;
    private Context context;

    private static HackFlyUpgradeUtils instance;

    private HackFlyUpgradeUtils() {
    }

    /**
     * Lazy singleton; every caller shares the same dialogs, timers and loaded firmware.
     */
    public static HackFlyUpgradeUtils getInstance() {
        if (instance == null) {
            instance = new HackFlyUpgradeUtils();
        }
        return instance;
    }

    /**
     * Chooses the asset from SJBaseApplication.DRONE_TYPE; for types 6 and 9 the choice also
     * depends on whether hyDroneInfo contains a given substring. Any other type uses the fallback
     * name.
     */
    public void updateFileName() {
        if (SJBaseApplication.DRONE_TYPE == 3) {
            FILE_NAME = "HF-SH-F7003R-215.022.1007-0x143A.app";
        } else if (SJBaseApplication.DRONE_TYPE == 5) {
            FILE_NAME = "HF-SH-F7004R-215.022.1007-0xFA60.app";
        } else if (SJBaseApplication.DRONE_TYPE == 7) {
            FILE_NAME = "HF-SH-F5002R-244.022.0610-0xFE8E.app";
        } else if (SJBaseApplication.DRONE_TYPE == 6) {
            if (!TextUtils.isEmpty(SJBaseApplication.hyDroneInfo) && SJBaseApplication.hyDroneInfo.contains("F1102R")) {
                FILE_NAME = "HF-SH-F1102R-215.022.1007-0x2ED1.app";
            } else {
                FILE_NAME = "HF-SH-F11N3R-349.023.0208-0x0403.app";
            }
        } else if (SJBaseApplication.DRONE_TYPE == 9) {
            if (!TextUtils.isEmpty(SJBaseApplication.hyDroneInfo) && SJBaseApplication.hyDroneInfo.contains("F22N3R")) {
                FILE_NAME = "HF-SH-F22N3R-358.023.0318-0xE81F.app";
            } else {
                FILE_NAME = "HF-SH-F2202R-199.022.0721-0x57D9.app";
            }
        } else if (SJBaseApplication.DRONE_TYPE == 10) {
            FILE_NAME = "HF-SH-F22N4R-358.023.0318-0x4840.app";
        } else {
            FILE_NAME = "HF-SH-F1102R-215.022.1007-0x2ED1.app";
        }
        LogUtils.d("升级固件", SJBaseApplication.hyDroneInfo, SJBaseApplication.DRONE_TYPE, FILE_NAME);

        // Fixed positions in the name: characters 0 to 11 give the name, 13 to 24 the version, and
        // 28 to 31 are parsed as hex into FIRMWARE_CHECK. Every file name must keep this layout.
        FIRMWARE_NAME = FILE_NAME.substring(0, 12);
        FIRMWARE_VERSION = FILE_NAME.substring(13, 25);
        FIRMWARE_CHECK = ObjectUtils.hexStringToByte(FILE_NAME.substring(28, 32));
    }

    /**
     * Must run after updateFileName, because it opens the asset named by FILE_NAME.
     */
    public void init(Context ctx) {
        context = ctx;
        LogRecordUtils.addLog("升级固件,飞机类型 = " + SJBaseApplication.DRONE_TYPE);
        LogRecordUtils.addLog("升级固件,文件名称 = " + FILE_NAME);
        LogUtils.d("升级固件", SJBaseApplication.hyDroneInfo, SJBaseApplication.DRONE_TYPE, FILE_NAME);
        // The handler is bound to the looper of the calling thread, so init must be called on a
        // thread that has a looper; the timeout runs there.
        handler = new Handler(Looper.myLooper());
        try (InputStream inputStream = SJBaseApplication.getInstance().getAssets().open(FILE_NAME)) {
            firmwareSize = inputStream.available();
            FILE_STREAM_BYTES = new byte[firmwareSize];
            int result = inputStream.read(FILE_STREAM_BYTES);
            if (result != firmwareSize) {
                LogUtils.e("读取的文件长度不正确");
            }
            // Ceiling division: for a 1000-byte file, 1000 / 64 is 15 with remainder 40, so
            // pageSum is 16.
            pageSum = firmwareSize / PAGE_SIZE_MAX;
            if (firmwareSize % PAGE_SIZE_MAX > 0) {
                pageSum++;
            }
            inited = true;
        } catch (IOException e) {
            // inited is not set on failure, so the upgrade cannot start.
            e.printStackTrace();
        }
    }

    public void startRequest() {
        if (!inited) {
            return;
        }
        readyLoadingDialog = new ProgressDialog(context);
        readyLoadingDialog.setMessage(context.getString(R.string.text_update_pre));
        readyLoadingDialog.setCanceledOnTouchOutside(false);
        readyLoadingDialog.show();

        SJBaseApplication.fixedHackFly();

        //组装升级请求包
        int dataLength = 0x1F;
        // 34-byte request: 3 header bytes, a 12-byte name at 3, a 12-byte version at 15, a 4-byte
        // size at 27, the check bytes at 31 and 32, and an XOR checksum at 33.
        byte[] data = new byte[dataLength + 3];
        data[0] = 0x68;
        data[1] = 0x7E;
        data[2] = 0x1E;
        byte checkSum = 0;

        System.arraycopy(FIRMWARE_NAME.getBytes(), 0, data, 3, 12);
        System.arraycopy(FIRMWARE_VERSION.getBytes(), 0, data, 15, 12);
        System.arraycopy(TransformationUtils.intToBytes(firmwareSize), 0, data, 27, 4);
        data[31] = FIRMWARE_CHECK[1];
        data[32] = FIRMWARE_CHECK[0];

        // The checksum covers bytes 1 through 32 and leaves out the first header byte.
        for (int index = 1; index <= 32; index++) {
            checkSum = (byte) (checkSum ^ data[index]);
        }
        data[33] = checkSum;

        if (requestTimer != null) {
            requestTimer.cancel();
        }
        requestTimer = new Timer();
        // After a 200 ms delay the request is resent every 100 ms, from the timer thread, until a
        // 0xFE reply or the timeout cancels it.
        requestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SJBaseApplication.getInstance().writeTCPCmd(data);
            }
        }, 200, 100);
        handler.removeCallbacks(timeoutRunnable);
        // If no page request or status arrives within 5 seconds, timeoutRunnable aborts the
        // upgrade.
        handler.postDelayed(timeoutRunnable, 5000);
    }

    public void onResult(byte[] callbackData) {
        if (!inited || callbackData == null || callbackData.length < 2) {
            return;
        }
        // The second byte selects the reply type: 0xFD asks for a page and 0xFE reports a status.
        switch (callbackData[1]) {
            case (byte) 0xFD:
                if (callbackData.length < 7) {
                    break;
                }
                // Bytes 3 to 6 hold the requested page index, decoded by TransformationUtils.
                int page = TransformationUtils.bytesToInt(new byte[]{callbackData[3], callbackData[4], callbackData[5], callbackData[6]});
                // Rejects negative pages and pages that start past the end; the long product
                // avoids int overflow. With 1000 bytes, page 15 starting at byte 960 is accepted
                // and page 16 at byte 1024 is dropped.
                if (page < 0 || (long) page * PAGE_SIZE_MAX > firmwareSize) {
                    break;
                }
                nowPage = page;
                sendFirmware();
                break;
            case (byte) 0xFE:
                if (callbackData.length <= 27) {
                    break;
                }
                // The status sits at index 27, so at least 28 bytes are needed. The byte is
                // signed, so values of 0x80 and above become negative and match no case.
                int updateStatus = callbackData[27];
                LogUtils.i("updateStatus", updateStatus);
                String content;
                // Any status ends the request phase; statuses other than 1 also stop page sending.
                if (requestTimer != null) {
                    requestTimer.cancel();
                    requestTimer = null;
                }
                if (readyLoadingDialog != null && readyLoadingDialog.isShowing()) {
                    readyLoadingDialog.dismiss();
                    readyLoadingDialog = null;
                }
                handler.removeCallbacks(timeoutRunnable);
                if (updateStatus != 1) {
                    if (sendFirmwareTimer != null) {
                        sendFirmwareTimer.cancel();
                        sendFirmwareTimer = null;
                    }
                    if (sendDialog != null) {
                        sendDialog.dismiss();
                        sendDialog = null;
                    }
                }
                // A status with no case, such as 5, only stops the timers and dialogs, with no
                // message and no change to the interrupt flag.
                switch (updateStatus) {
                    case 1://升级请求已接收
                        LogRecordUtils.addLog("升级固件,升级请求已接收");
                        // The interrupt flag is set while a transfer runs; every other listed
                        // status clears it.
                        SettingSPUtils.getInstance().setUpdateInterrupt(true);
                        nowPage = 0;
                        sendFirmware();
                        break;
                    case 0://升级成功
                        SettingSPUtils.getInstance().setUpdateInterrupt(false);
                        // Prevents a second success dialog from stacking if the status is reported
                        // again.
                        if (successDialog == null || !successDialog.isShowing()) {
                            LogRecordUtils.addLog("升级固件,升级成功");
                            successDialog = new AlertDialog.Builder(context)
                                    .setCancelable(false)
                                    .setMessage(R.string.text_update_success)
                                    .setPositiveButton(R.string.text_I_know, null)
                                    .show();
                        }
                        break;
                    case 6://固件校验错误
                        LogRecordUtils.addLog("升级固件,固件校验错误");
                        content = context.getString(R.string.text_update_fail_firmware_error);
                        SettingSPUtils.getInstance().setUpdateInterrupt(false);
                        showToast(content);
                        break;
                    case 3://当前版本一致
                        LogRecordUtils.addLog("升级固件,当前版本一致");
                        content = context.getString(R.string.text_version_same);
                        SettingSPUtils.getInstance().setUpdateInterrupt(false);
                        showToast(content);
                        break;
                    case 7://未收到升级请求，错误收到固件数据包，飞机升级过程可能重启
                        LogRecordUtils.addLog("升级固件,未收到升级请求，错误收到固件数据包，飞机升级过程可能重启");
                        content = context.getString(R.string.text_update_fail_step_error);
                        SettingSPUtils.getInstance().setUpdateInterrupt(false);
                        showToast(content);
                        break;
                    case 2://未知原因
                        LogRecordUtils.addLog("升级固件,未知原因");
                        content = context.getString(R.string.text_fail_unknow_reason);
                        SettingSPUtils.getInstance().setUpdateInterrupt(false);
                        showToast(content);
                        break;
                    case 4://机型不正确
                        LogRecordUtils.addLog("升级固件,机型不正确");
                        content = context.getString(R.string.text_device_difference);
                        SettingSPUtils.getInstance().setUpdateInterrupt(false);
                        showToast(content);
                        break;
                }
                break;
        }
    }

    private void sendFirmware() {
        //显示进度
        if (sendDialog == null) {
            sendDialog = new ProgressDialog(context);
            sendDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            sendDialog.setCanceledOnTouchOutside(false);
            sendDialog.setMax(pageSum);
            sendDialog.setMessage(context.getString(R.string.text_update_loading));
            sendDialog.show();
        }
        sendDialog.setProgress(nowPage);

        // Only one page repeats at a time, so the previous page's timer is cancelled first.
        if (sendFirmwareTimer != null) {
            sendFirmwareTimer.cancel();
        }

        //开始发送数据包
        byte[] data = new byte[72];
        data[0] = (byte) 0x68;
        data[1] = (byte) 0x7D;
        data[2] = (byte) 0x44;
        byte k = 0;

        byte[] bytes = TransformationUtils.intToBytes(nowPage);
        System.arraycopy(bytes, 0, data, 3, 4);

        // Example with 1000 bytes on page 15: 1000 - 960 = 40 bytes are copied, and bytes 47 to 70
        // stay zero.
        int remainSize = firmwareSize - nowPage * PAGE_SIZE_MAX;
        int copySize = Math.min(remainSize, PAGE_SIZE_MAX);
        System.arraycopy(FILE_STREAM_BYTES, nowPage * PAGE_SIZE_MAX, data, 7, copySize);
        for (int index = 1; index <= 70; index++) {
            k = (byte) (k ^ data[index]);
        }
        data[71] = k;
        // The same packet repeats every 50 ms until the next 0xFD replaces the timer or a
        // terminal 0xFE status cancels it.
        sendFirmwareTimer = new Timer();
        sendFirmwareTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SJBaseApplication.getInstance().writeTCPCmd(data);
            }
        }, 0, 50);
        handler.removeCallbacks(timeoutRunnable);
        // Each page restarts the 5-second timeout, so it fires only when the device stops
        // replying.
        handler.postDelayed(timeoutRunnable, 5000);
    }

    /**
     * Runs on the handler's looper. It cancels both timers, closes both dialogs, shows a timeout
     * message and sets SJBaseApplication.showFirmwareVersion to 0, but leaves the interrupt flag
     * as it was.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (readyLoadingDialog != null && readyLoadingDialog.isShowing()) {
                readyLoadingDialog.dismiss();
                readyLoadingDialog = null;
            }
            if (requestTimer != null) {
                requestTimer.cancel();
                requestTimer = null;
            }
            if (sendFirmwareTimer != null) {
                sendFirmwareTimer.cancel();
                sendFirmwareTimer = null;
            }
            showToast(context.getString(R.string.text_update_fail_timeout));
            SJBaseApplication.showFirmwareVersion = 0;
            if (sendDialog != null) {
                sendDialog.dismiss();
                sendDialog = null;
            }
        }
    };

    /**
     * Uses the context passed to init.
     */
    private void showToast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
