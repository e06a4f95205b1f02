package com.valdelix.baselibrary.listeners;

/**
 * 视频流数据回调 (StreamTcpConnection / StreamUdpConnection / MsgUsbConnection), called on the link's
 * read thread. Only the first length bytes of data are valid.
 */
public interface OnStreamReceiveListener {

    void onReceive(byte[] data, int length);
}
