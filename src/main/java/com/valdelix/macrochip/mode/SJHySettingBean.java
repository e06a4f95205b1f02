package com.valdelix.macrochip.mode;

/**
 * 设置限高 / 限距 / 返航高度（LGDataUtils.convertSJHySetInfo 按字段顺序编码，共 6 字节）
 */
public class SJHySettingBean {
    public short Limhigh;
    public short Limdistance;
    public short Gohomehigh;
}
