/*
 * Lists the two link protocols; the constant names are the only data.
 */
package com.sj.baselibrary.model;

/**
 * 飞机通信协议
 */
public enum ProtocolEnum {
    SJ,
    HACK_FLY
}
