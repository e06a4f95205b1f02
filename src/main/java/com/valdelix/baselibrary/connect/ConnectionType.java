package com.valdelix.baselibrary.connect;

/**
 * 数据通道类型
 */
public enum ConnectionType {
    TCP,
    UDP
}
