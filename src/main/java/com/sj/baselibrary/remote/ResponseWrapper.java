/*
 * No setters: the converter fills these fields by reflection from the reply body, so they mirror
 * its keys.
 */
package com.sj.baselibrary.remote;

/**
 * 服务器应答：code 为 ResponseCode，data 为数据
 */
public class ResponseWrapper<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
