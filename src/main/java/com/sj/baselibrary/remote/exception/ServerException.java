/*
 * Unchecked, so callers need not declare it; keeps the reply's code next to the message text.
 */
package com.sj.baselibrary.remote.exception;

/**
 * 服务器返回的错误码（非 ResponseCode.SUCCESS）
 */
public class ServerException extends RuntimeException {
    private final int code;

    public ServerException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
