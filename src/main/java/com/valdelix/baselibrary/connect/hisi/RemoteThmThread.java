/*
 * Fetches a list of remote thumbnails one after another over TCP on a worker thread started by
 * start. For each name run opens a new socket to BaseApplication.hostIp on the port from the
 * system property drone.thmPort (8888 if unset) and writes the request bytes from
 * RemoteImageHelper.remoteThm. readRemoteImage then collects a framed reply, made of 0xFF 0xFF, a
 * four-byte total length and a payload, into one array. Progress, the completed image and failures
 * go to the listener, and close resets the buffer state and socket before the next name.
 */
package com.valdelix.baselibrary.connect.hisi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.connect.manager.NetworkManager;
import com.valdelix.baselibrary.listeners.OnRemoteThmListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

class RemoteThmThread implements Runnable {

    private List<String> thmNames;

    private Socket mSocket;

    private InputStream inputStream;
    private OutputStream outputStream;

    private byte[] imageByte;


    private int sumLength;
    private int nowLength;

    private OnRemoteThmListener onRemoteThmListener;


    private long connectTime;
    private int delayTimeConnect = 3000;

    private long readTime;
    /**
     * Read timeout in milliseconds given to setSoTimeout; a read blocked longer than this throws,
     * and the catch block reports the failure through error.
     */
    private int delayTimeRead = 6000;

    /**
     * index is the next name to fetch; run sets lastIndex equal to it after each fetch ends.
     */
    private int index = 0;
    private int lastIndex = 0;

    public RemoteThmThread(List<String> thmNames) {
        this.thmNames = thmNames;
        init();
    }

    /**
     * Resets both counters so that the list is fetched from its first name; each call starts
     * another thread.
     */
    public void start() {
        index = 0;
        lastIndex = 0;
        new Thread(this, this.getClass().getSimpleName()).start();
    }

    public void init() {
        delayTimeRead = 6000;
    }


    private void connectSocket(String thmName) {
        try {
            // 1、创建客户端Socket，指定服务器地址和端口
            InetAddress ipAddress = InetAddress.getByName(BaseApplication.hostIp);
            mSocket = NetworkManager.getInstance().createTcpSocket(ipAddress, Integer.getInteger("drone.thmPort", 8888), delayTimeConnect);
            connectTime = System.currentTimeMillis();
            // 设置超时时间
            mSocket.setSoTimeout(delayTimeRead);
            // 2、获取输入流和输出流
            inputStream = mSocket.getInputStream();
            // 3、利用输出流write方法，发送数据
            outputStream = mSocket.getOutputStream();
            outputStream.write(RemoteImageHelper.remoteThm(thmName));
            LogUtils.d("获取缩略图-连接状态", mSocket.isConnected());
        } catch (IOException e) {
            long connectNowTime = System.currentTimeMillis();
            LogUtils.e("获取缩略图-连接Socket失败 " + (connectNowTime - connectTime));
            error("获取缩略图-连接Socket失败 " + (connectNowTime - connectTime));
            e.printStackTrace();
            // close nulls mSocket, so the following readRemoteImage returns at once and run moves
            // to the next name.
            close();
        }
    }

    private void readRemoteImage(String thmName) {

        if (mSocket == null || inputStream == null) {
            return;
        }
        readTime = System.currentTimeMillis();
        // 4、读取输入流中的数据
        LogUtils.d("开始读取数据");
        try {


            // A 1 MiB buffer is reused for every read, and each chunk is copied into an array of
            // exactly the bytes read.
            byte[] imgHeadBuffer = new byte[1024 * 1024];
            int readLength = 0;
            while ((readLength = inputStream.read(imgHeadBuffer, 0, imgHeadBuffer.length)) != -1) {
                byte[] imgBuffer = new byte[readLength];
                System.arraycopy(imgHeadBuffer, 0, imgBuffer, 0, readLength);

                // 包头: 0xFF 0xFF + 4字节总长度
                if (readLength >= 6 && imgBuffer[0] == (byte) 0xFF && imgBuffer[1] == (byte) 0xFF) {
                    byte[] lengthBytes = new byte[]{
                            imgBuffer[2],
                            imgBuffer[3],
                            imgBuffer[4],
                            imgBuffer[5]
                    };
                    sumLength = ObjectUtils.bytesToInt2(lengthBytes);
                    // A header that declares fewer bytes than already arrived in the same chunk
                    // ends the fetch as a failure.
                    if (sumLength < readLength - 6) {
                        LogUtils.d("数据异常");
                        error("数据异常");
                        close();
                        break;
                    }
                    imageByte = new byte[sumLength];
                    System.arraycopy(imgBuffer, 6, imageByte, 0, readLength - 6);
                    nowLength = readLength - 6;
                } else if (imageByte != null && sumLength > 0 && readLength <= sumLength - nowLength) {
                    System.arraycopy(imgBuffer, 0, imageByte, nowLength, readLength);
                    nowLength += readLength;
                } else {
                    LogUtils.d("数据异常");
                    error("数据异常");
                    close();
                    break;
                }

                //进度
                LogUtils.d("正在取缩略图", sumLength, nowLength);
                if (onRemoteThmListener != null) {
                    // Example: 1024 / 5000 = 0.2048 gives progress 20.
                    float fProgress = (float) nowLength / sumLength;
                    int iProgress = (int) (fProgress * 100);
                    onRemoteThmListener.onProgress(iProgress);
                }

                // close still runs without a listener, so the socket is closed either way.
                if (nowLength == sumLength) {
                    if (onRemoteThmListener != null) {
                        lastIndex = index;
                        LogUtils.d("取缩略图成功", imageByte.length, lastIndex, index);
                        onRemoteThmListener.onSuccess(thmName, imageByte);
                    }
                    close();
                    break;
                }
            }
            // Reached when the peer ends the stream before the image is complete; no failure is
            // reported in that case.
            close();
        } catch (IOException e) {
            long nowTime = System.currentTimeMillis();
            LogUtils.e("读取缩略图失败 " + (nowTime - readTime));
            error(e.getMessage());
            e.printStackTrace();
            close();
        }
    }


    /**
     * Each field is nulled after closing, so close can run more than once. The buffer state is
     * also reset, so the next image starts empty.
     */
    public void close() {

        imageByte = null;

        nowLength = 0;
        sumLength = 0;

        try {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void run() {
        // 上一张结束后(lastIndex 追上 index)才取下一张
        while (index < thmNames.size()) {
            // run both advances index and sets lastIndex on this same thread, so this check holds
            // on every pass and names are fetched strictly in order. A failed name does not stop
            // the loop.
            if (index == lastIndex) {
                String thmName = thmNames.get(index);
                index ++;
                connectSocket(thmName);
                readRemoteImage(thmName);
                lastIndex = index;
            }
        }
    }


    private void error(String reason) {
        if (onRemoteThmListener != null) {
            onRemoteThmListener.onFail(reason);
        }
    }

    //================外部接口=================

    public void setOnRemoteThmListener(OnRemoteThmListener listener) {
        this.onRemoteThmListener = listener;
    }
}
