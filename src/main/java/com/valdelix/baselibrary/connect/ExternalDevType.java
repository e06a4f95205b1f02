package com.valdelix.baselibrary.connect;

/**
 * 外部设备连接方式
 */
public enum ExternalDevType {
    WIFI,
    USB
}
