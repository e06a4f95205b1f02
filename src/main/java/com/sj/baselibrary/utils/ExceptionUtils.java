/*
 * Turns a throwable into display text. Null gives a fixed unknown-error text, and server errors
 * use their own message except code 22003, which gives a fixed text. Any other throwable is logged
 * and shown as a network failure.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.remote.exception.ServerException;
import com.valdelix.baselibrary.utils.LogUtils;

/***
 * get description of exception
 */
public class ExceptionUtils {
    public static String getDescription(Throwable throwable) {
        if (throwable == null) {
            return "unknown error";
        }
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            if (exception.getCode() == 22003) {
                return "账号或密码错误";
            } else {
                return throwable.getMessage();
            }
        } else {
            LogUtils.e(throwable.getMessage());
            return "网络异常";
        }

    }
}
