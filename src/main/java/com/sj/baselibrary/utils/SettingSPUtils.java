/*
 * Persists flight and app settings in two stores. Flight values (update-interrupt flag, novice
 * mode, distance, fly and return altitude) go to the ACache instance under keys prefixed by the
 * current SJBaseApplication.DRONE_TYPE, so each drone type keeps its own set. The remaining values
 * go to the private SharedPreferences file named by SP_NAME under fixed keys that every drone type
 * shares. The SharedPreferences setters write with commit(), which blocks and returns whether the
 * write succeeded; saveZoneSettingBean uses apply() instead. Callers reach everything through the
 * lazily created singleton.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.cache.ACache;
import com.sj.baselibrary.model.ZoneSetting;
import com.valdelix.baselibrary.utils.ObjectUtils;

public class SettingSPUtils {
    /**
     * Single shared instance, created on the first getInstance() call and kept in a static field
     * for the life of the process.
     */
    private static SettingSPUtils instance;
    private SharedPreferences sharedPreferences;
    /**
     * Name of the preferences file; changing it would leave previously saved values unread, so
     * every getter would fall back to its default.
     */
    private static final String SP_NAME = "fly_param4";

    private static final String OPEN_AUDIO = "open_audio";
    private static final String NOVICE = "novice";
    private static final String DISTANCE = "distance";
    private static final String FLY_ALTITUDE = "fly_altitude";
    private static final String RETURN_ALTITUDE = "return_altitude";
    private static final String SHOW_TEXT_HINT = "show_text_hint";
    private static final String UNIT = "unit";
    private static final String PHOTO_QUALITY = "photo_quality";
    private static final String DRONE_TYPE = "drone_type";
    private static final String SHOW_FLY_LINE = "show_fly_line";
    private static final String ZONE_SETTING_JSON = "zone_setting_json";
    private static final String SHOW_EMAIL_COUNT = "show_email_count";
    private static final String SHOW_DIALOG_COUNT = "show_dialog_count";
    private static final String DRONE_SERIAL_NUMBER = "drone_serial_number";
    private static final String TF_RESOLUTION = "tf_resolution";
    private static final String CLICK_EMAIL_COUNT = "click_email_count";

    //更新相关
    private static final String UPDATE_INTERRUPT = "update_interrupt";
    private static final String UPDATE_PTZ = "UPDATE_PTZ";

    /**
     * Codes stored under TF_RESOLUTION.
     */
    public static final int TF_RESOLUTION_1080P = 2;
    public static final int TF_RESOLUTION_4K = 3;
    public static final int TF_RESOLUTION_27K = 1;

    /**
     * Codes stored under PHOTO_QUALITY.
     */
    public static final int PHOTO_QUALITY_4K = 0;
    public static final int PHOTO_QUALITY_6K = 5;

    /**
     * Defaults passed to the cache by the per-drone-type getters, for use when nothing has been
     * saved under that key.
     */
    public static final int DEFAULT_DISTANCE = 30;
    public static final int DEFAULT_DISTANCE_z5 = 15;
    public static final int DEFAULT_FLY_ALTITUDE = 30;
    private static final boolean DEFAULT_NOVICE = true;
    private static final boolean UPDATE_INTERRUPT_FLAG = false;
    public static final int DEFAULT_RETURN_ALTITUDE = 20;

    public static final int UNIT_BRITISH_SYSTEM = 5;  //英制
    public static final int UNIT_METRIC_SYSTEM_MS = 10; //公制，单位米/秒
    public static final int UNIT_METRIC_SYSTEM_KMH = 15; //公制，单位千米/时

    private ACache mACache;

    /**
     * Both stores are opened from the application context, so the application instance must exist
     * before the first getInstance() call.
     */
    private SettingSPUtils() {
        mACache = ACache.get(SJBaseApplication.getInstance().getApplicationContext());
        sharedPreferences = SJBaseApplication.getInstance().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SettingSPUtils getInstance() {
        if (instance == null) {
            instance = new SettingSPUtils();
        }
        return instance;
    }

    public void setUpdateInterrupt(boolean value) {
        // Key example: with SJBaseApplication.DRONE_TYPE equal to 3 the key is
        // "3_update_interrupt", so a different DRONE_TYPE reads and writes a separate value.
        String key = SJBaseApplication.DRONE_TYPE + "_" + UPDATE_INTERRUPT;
        mACache.put(key, value);
    }

    public boolean isUpdateInterruptFlag() {
        String key = SJBaseApplication.DRONE_TYPE + "_" + UPDATE_INTERRUPT;
        // The cast unboxes whatever object the cache returns, so a value of another type stored
        // under this key would throw ClassCastException.
        return (boolean) mACache.getAsObject(key, UPDATE_INTERRUPT_FLAG);
    }

    public void setNovice(boolean value) {
        String key = SJBaseApplication.DRONE_TYPE + "_" + NOVICE;
        mACache.put(key, value);
    }

    public boolean isNovice() {
        String key = SJBaseApplication.DRONE_TYPE + "_" + NOVICE;
        return (boolean) mACache.getAsObject(key, DEFAULT_NOVICE);
    }

    public void setDistance(int value) {
        String key = SJBaseApplication.DRONE_TYPE + "_" + DISTANCE;
        mACache.put(key, value);
    }

    public int getDistance() {
        String key = SJBaseApplication.DRONE_TYPE + "_" + DISTANCE;
        return (int) mACache.getAsObject(key, DEFAULT_DISTANCE);
    }

    /**
     * Reads the same key as getDistance() and differs only in its default, 15 instead of 30; once
     * a distance is saved both return it.
     */
    public int getDistanceZ5() {
        String key = SJBaseApplication.DRONE_TYPE + "_" + DISTANCE;
        return (int) mACache.getAsObject(key, DEFAULT_DISTANCE_z5);
    }

    public void setFlyAltitude(int value) {
        String key = SJBaseApplication.DRONE_TYPE + "_" + FLY_ALTITUDE;
        mACache.put(key, value);
    }

    public int getFlyAltitude() {
        String key = SJBaseApplication.DRONE_TYPE + "_" + FLY_ALTITUDE;
        return (int) mACache.getAsObject(key, DEFAULT_FLY_ALTITUDE);
    }

    public void setReturnAltitude(int value) {
        String key = SJBaseApplication.DRONE_TYPE + "_" + RETURN_ALTITUDE;
        mACache.put(key, value);
    }

    public int getReturnAltitude() {
        String key = SJBaseApplication.DRONE_TYPE + "_" + RETURN_ALTITUDE;
        return (int) mACache.getAsObject(key, DEFAULT_RETURN_ALTITUDE);
    }


    /**
     * commit() writes synchronously and returns false if the write failed; the text hint, fly line
     * and audio flags all default to true when never saved.
     */
    public boolean setShowTextHint(boolean bool) {
        return sharedPreferences.edit().putBoolean(SHOW_TEXT_HINT, bool).commit();
    }

    public boolean isShowTextHint() {
        return sharedPreferences.getBoolean(SHOW_TEXT_HINT, true);
    }

    public boolean setShowFlyLine(boolean value) {
        return sharedPreferences.edit().putBoolean(SHOW_FLY_LINE, value).commit();
    }

    public boolean isShowFlyLine() {
        return sharedPreferences.getBoolean(SHOW_FLY_LINE, true);
    }

    public boolean setOpenAudio(boolean bool) {
        return sharedPreferences.edit().putBoolean(OPEN_AUDIO, bool).commit();
    }

    public boolean isOpenAudio() {
        return sharedPreferences.getBoolean(OPEN_AUDIO, true);
    }


    public boolean setUnit(int unit) {
        return sharedPreferences.edit().putInt(UNIT, unit).commit();
    }

    public int getUnit() {
        // Imperial (5) is returned until a unit is saved; the constants define 10 and 15 for the
        // metric variants.
        return sharedPreferences.getInt(UNIT, UNIT_BRITISH_SYSTEM);
    }

    public boolean setPhotoQuality(int quality) {
        return sharedPreferences.edit().putInt(PHOTO_QUALITY, quality).commit();
    }

    public int getPhotoQuality() {
        return sharedPreferences.getInt(PHOTO_QUALITY, PHOTO_QUALITY_4K);
    }

    /**
     * Stored under a fixed key, unlike the per-type values above; saving it does not change
     * SJBaseApplication.DRONE_TYPE, which is what the cache keys are built from.
     */
    public boolean setDroneType(int droneType) {
        return sharedPreferences.edit().putInt(DRONE_TYPE, droneType).commit();
    }

    public int getDroneType() {
        // Falls back to the current SJBaseApplication.DRONE_TYPE when no type has been saved.
        return sharedPreferences.getInt(DRONE_TYPE, SJBaseApplication.DRONE_TYPE);
    }

    /**
     * These counters read as 0 when never saved; callers read, change and write them back
     * themselves.
     */
    public boolean setShowEmailCount(int count) {
        return sharedPreferences.edit().putInt(SHOW_EMAIL_COUNT, count).commit();
    }

    public int getShowEmailCount() {
        return sharedPreferences.getInt(SHOW_EMAIL_COUNT, 0);
    }

    public boolean setShowDialogCount(int count) {
        return sharedPreferences.edit().putInt(SHOW_DIALOG_COUNT, count).commit();
    }

    public int getClickEmailCount() {
        return sharedPreferences.getInt(CLICK_EMAIL_COUNT, 0);
    }

    public boolean setClickEmailCount(int count) {
        return sharedPreferences.edit().putInt(CLICK_EMAIL_COUNT, count).commit();
    }

    public int getShowDialogCount() {
        return sharedPreferences.getInt(SHOW_DIALOG_COUNT, 0);
    }


    /**
     * 保存
     */
    public void saveZoneSettingBean(ZoneSetting zoneSetting) {
        // Serialized to a JSON string with Gson because SharedPreferences has no object type;
        // apply() queues the write and returns at once, so no success flag is reported.
        String json = new Gson().toJson(zoneSetting);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ZONE_SETTING_JSON, json);
        editor.apply();
    }

    /**
     * 获取对象
     */
    public ZoneSetting getZoneSetting() {
        ZoneSetting msetting = new ZoneSetting();
        // An unsaved value reads as an empty string and yields a new default ZoneSetting;
        // otherwise Gson rebuilds the object, and malformed JSON makes fromJson throw
        // JsonSyntaxException.
        String json = sharedPreferences.getString(ZONE_SETTING_JSON, "");
        if (ObjectUtils.isEmpty(json)) {
            return msetting;
        } else {
            msetting = new Gson().fromJson(json, ZoneSetting.class);
            return msetting;
        }
    }


    /**
     * 保存飞行器序列号
     */
    public boolean saveDroneSerialNumber(String serialNumber) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DRONE_SERIAL_NUMBER, serialNumber);
        return editor.commit();
    }

    /**
     * 读取序列号
     */
    public String getDroneSerialNumber() {
       // Returns null until a serial number has been saved.
       return sharedPreferences.getString(DRONE_SERIAL_NUMBER, null);
    }


    /**
     * 保存TF卡录制分辨率
     */
    public boolean setTFResolution(int resolution) {
        return sharedPreferences.edit().putInt(TF_RESOLUTION, resolution).commit();
    }

    /**
     * 读取TF卡录制分辨率
     */
    public int getTFResolution() {
        // Defaults to TF_RESOLUTION_4K (3) when never set.
        return sharedPreferences.getInt(TF_RESOLUTION, TF_RESOLUTION_4K);
    }
}
