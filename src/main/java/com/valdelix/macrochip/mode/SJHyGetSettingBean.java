/*
 * Holds limit values plus raw name and version byte arrays, and turns the byte arrays into text on
 * request. The two getters decode the bytes on every call and do not cache the result. toString
 * builds on those getters.
 */
package com.valdelix.macrochip.mode;

import com.sj.baselibrary.utils.TransformationUtils;

public class SJHyGetSettingBean {
    public int Maxhigh;
    public int Maxdistance;
    public int Gohomehigh;
    public byte[] UavName;
    public byte[] UavVersion;

    /**
     * Returns null when TransformationUtils.isEmpty reports the array as empty. Otherwise it
     * decodes the bytes with the platform default charset, so the text can differ between devices
     * whose default charset differs.
     */
    public String getUavNameStr() {
        if (TransformationUtils.isEmpty(UavName)) return null;
        return new String(UavName);
    }

    public String getUavVersionStr() {
        if (TransformationUtils.isEmpty(UavVersion)) return null;
        return new String(UavVersion);
    }

    /**
     * Because it calls the string getters, a missing name or version appears as UavName=null, not
     * as an array dump.
     */
    @Override
    public String toString() {
        return "设置数据{" +
                "UavName=" + getUavNameStr() +
                ", UavVersion=" + getUavVersionStr() +
                ", Maxhigh=" + Maxhigh +
                ", Maxdistance=" + Maxdistance +
                ", Gohomehigh=" + Gohomehigh +
                '}';
    }
}
