package com.valdelix.baselibrary.model;

import com.valdelix.baselibrary.connect.image.RemoteImageHelper;

/**
 * 应用配置, 由Application在启动时设置
 */
public class ConfigureInfo {
    /**
     * 日志列表是否显示删除全部
     */
    public static boolean LOG_SHOW_DELETE_ALL = true;
    /**
     * 打开日志是否需要密码
     */
    public static boolean LOG_SHOW_PASSWORD = false;
    /**
     * 是否支持USB传输
     */
    public static boolean USB_TRANSPORT = false;
    /**
     * USB视频帧是否累积后再送出
     */
    public static boolean useUsbDelayAccumulation = false;
    /**
     * 文件名是否带序号
     */
    public static boolean IS_ORDER_NAME = false;
    /**
     * 图片保存位置
     */
    public static RemoteImageHelper.SaveType IMAGE_SAVE_TYPE;
}
