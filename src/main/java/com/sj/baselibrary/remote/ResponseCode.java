/*
 * Holds the status codes the server puts in a ResponseWrapper, as plain int constants grouped by
 * range: 10000 to 10005 for general system states, 11000 to 11005 for access and identity, 12000
 * to 12006 for parameter and content checks, 13000 to 13002 for an unsupported API, method or
 * encoding, and 21000 to 22003 for account and verification errors. BaseRepository compares a
 * wrapper's code only with SUCCESS. Every other value, listed here or not, becomes a
 * ServerException that carries it, so error handlers match against these constants. The parameter
 * block is not in declaration order: SYS_PARAMETER_MISSING is 12001 and SYS_PARAMETER_ILLEGAL is
 * 12000.
 */
package com.sj.baselibrary.remote;

/**
 * 响应数据Code
 */
public class ResponseCode {
    /**
     * The private constructor keeps the class a holder of constants that is never instantiated.
     */
    private ResponseCode() {
    }

    /***** 系统级状态码Start *****/
    /*** 成功 ***/
    public static final int SUCCESS = 10000;

    /*** 未知错误 ***/
    public static final int SYS_ERROR = 10001;

    /*** 拥堵 ***/
    public static final int SYS_BUSY = 10002;

    /*** 系统暂停 ***/
    public static final int SYS_PAUSE = 10003;

    /*** 应答数据部位json ***/
    public static final int SYS_RESPONSE_FAIL = 10004;

    /*** 请求超时 ***/
    public static final int SYS_TIMEOUT = 10005;

    /*** 未允许IP ***/
    public static final int SYS_ILLEGAL_IP = 11000;

    /*** 非法用户 ***/
    public static final int SYS_ILLEGAL_USER = 11001;

    /*** 需要登录 ***/
    public static final int SYS_NEED_LOGIN = 11002;

    /*** 操作未授权 ***/
    public static final int SYS_PERMISSION_DENIED = 11003;

    /*** 不合法的请求 ***/
    public static final int SYS_ILLEGAL_REQUEST = 11004;

    /*** 请求超出规定次 ***/
    public static final int SYS_EXCEEDED_REQUEST_COUNT = 11005;

    /*** 参数不全 ***/
    public static final int SYS_PARAMETER_MISSING = 12001;

    /*** 参数错误 ***/
    public static final int SYS_PARAMETER_ILLEGAL = 12000;

    /*** 参数过长 ***/
    public static final int SYS_PARAMETER_TOO_LONG = 12002;

    /*** 不支持的文件类型 ***/
    public static final int SYS_UNSUPPORTED_FILE_TYPE = 12003;

    /*** 不支持的文件格式 ***/
    public static final int SYS_UNSUPPORTED_IMAGE_TYPE = 12004;

    /*** 类似内容不允许创建 ***/
    public static final int SYS_SIMILAR_CONTENT = 12005;

    /*** 法律风险内容 ***/
    public static final int SYS_LAW_CONTENT = 12006;

    /*** api不存在或不支持 ***/
    public static final int SYS_NONSUPPORT_API = 13000;

    /*** 不支持的请求方式 ***/
    public static final int SYS_NONSUPPORT_METHOD = 13001;

    /*** 不支持的加密方式 ***/
    public static final int SYS_NONSUPPORT_ENCTYPE = 13002;
    /***** 系统级状态码End *****/

    /*** 用户不存在 ***/
    public static final int USER_NOT_EXISTENT = 21000;

    /*** 用户已注册 ***/
    public static final int USER_REGISTERED = 21001;

    /*** 验证码错误 ***/
    public static final int VERIFICATION_CODE_ERROR = 22000;

    /*** 不合法的邮箱 ***/
    public static final int EMAIL_FORMAT_ERROR = 22001;

    /*** 不合法的密码 ***/
    public static final int PASSWORD_FORMAT_ERROR = 22002;

    /*** 账号或密码错误 ***/
    public static final int ACCOUNT_OR_PASSWORD_ERROR = 22003;
}
