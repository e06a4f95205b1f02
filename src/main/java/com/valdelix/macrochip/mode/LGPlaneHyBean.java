package com.valdelix.macrochip.mode;

// 飞机飞行参数（LGDataUtils.convertGetPlaneHyInfo）
public class LGPlaneHyBean {
}
