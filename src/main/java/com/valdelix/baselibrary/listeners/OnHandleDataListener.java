/*
 * Receives raw bytes tagged with the connection type and the external device type they arrived on.
 */
package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;

/**
 * 连接收到的数据
 */
public interface OnHandleDataListener {
    void onHandleData(ConnectionType connectionType, ExternalDevType externalDevType, byte[] data);
}
