/*
 * Holds raw ID, name and version byte arrays for the aircraft and remote, and exposes them only as
 * text through getters. The two ID getters return hex strings made by
 * ObjectUtils.bytesToHexString. The name and version getters decode bytes to text and return null
 * for empty input. The fields have no setters in this class.
 */
package com.valdelix.macrochip.mode;

import com.sj.baselibrary.utils.TransformationUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

public class SJHyUUIDBean {
    private byte[] UavUUID;
    private byte[] RcName;
    private byte[] RcVersion;
    private byte[] RcUUID;

    /**
     * Converts the raw ID to hex on every call, with no empty check, unlike the name and version
     * getters.
     */
    public String getUavUUID() {
        return ObjectUtils.bytesToHexString(UavUUID);
    }

    /**
     * Returns null when TransformationUtils.isEmpty reports the array as empty. Otherwise it
     * decodes the bytes with the platform default charset.
     */
    public String getRcName() {
        if (TransformationUtils.isEmpty(RcName)) return null;
        return new String(RcName);
    }

    public String getRcVersion() {
        if (TransformationUtils.isEmpty(RcVersion)) return null;
        return new String(RcVersion);
    }

    /**
     * Uses the same hex conversion as getUavUUID, so the two IDs print in the same format.
     */
    public String getRcUUID() {
        return ObjectUtils.bytesToHexString(RcUUID);
    }

    /**
     * Builds its text from the getters, so it shows hex IDs and decoded text rather than raw byte
     * arrays.
     */
    @Override
    public String toString() {
        return "SJHyUUIDBean{" +
                "飞机ID=" + getUavUUID() +
                ", 遥控器型号=" + getRcName() +
                ", 遥控器版本=" + getRcVersion() +
                ", 遥控器ID=" + getRcUUID() +
                '}';
    }
}
