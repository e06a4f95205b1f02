/*
 * Remembers where the aircraft was last seen, in the preferences file named by SP_NAME.
 * savePlaneLastLocation() writes the newest position under fixed keys and also into one of five
 * numbered slots picked by PLANE_INDEX; nextPlaneIndex() moves to the next slot, and
 * getAllLocation() reads back the filled slots. Coordinates are stored as the raw bit pattern of
 * each double, since SharedPreferences has no double type. Generic boolean and string accessors
 * use the same file.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.LngLat;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtils {

    private static SharedPreferencesUtils instance;
    private SharedPreferences sharedPreferences;
    private static String SP_NAME = "default_config";
    private static final String PLANE_LAST_LONGITUDE = "planeLongitude";
    private static final String PLANE_LAST_LATITUDE = "planeLatitude";
    private static final String PLANE_LAST_ANGLE = "plane_angle";
    private static final String PLANE_INDEX_NAME = "planeIndex";
    private static final String SAVE_TIME = "saveTime";
    @Deprecated
    private static int PLANE_INDEX;

    /**
     * In-memory copy of the last saved position, read only by nextPlaneIndex() to tell whether a
     * position was saved in this process.
     */
    private double lastLongitude;
    private double lastLatitude;


    private SharedPreferencesUtils() {
        sharedPreferences = SJBaseApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    public boolean savePlaneLastLocation(double lng, double lat, int angle) {
        lastLongitude = lng;
        lastLatitude = lat;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(PLANE_LAST_LONGITUDE, Double.doubleToRawLongBits(lng));
        edit.putLong(PLANE_LAST_LATITUDE, Double.doubleToRawLongBits(lat));
        edit.putInt(PLANE_LAST_ANGLE, angle);
        edit.putLong(SAVE_TIME, System.currentTimeMillis());
        // Slot copy: with PLANE_INDEX 2 these keys become "planeLongitude2", "planeLatitude2" and
        // "saveTime2".
        edit.putLong(PLANE_LAST_LONGITUDE + PLANE_INDEX, Double.doubleToRawLongBits(lng));
        edit.putLong(PLANE_LAST_LATITUDE + PLANE_INDEX, Double.doubleToRawLongBits(lat));
        edit.putLong(SAVE_TIME + PLANE_INDEX, System.currentTimeMillis());
        return edit.commit();
    }


    public double[] getPlaneLastLocation() {
        // With nothing saved the bits are 0, which decodes to 0.0, so the result is {0.0, 0.0};
        // index 0 is longitude, index 1 latitude.
        long longitudeBit = sharedPreferences.getLong(PLANE_LAST_LONGITUDE, 0);
        long latitudeBit = sharedPreferences.getLong(PLANE_LAST_LATITUDE, 0);
        return new double[]{Double.longBitsToDouble(longitudeBit), Double.longBitsToDouble(latitudeBit)};
    }

    public int getLastAngle() {
        return sharedPreferences.getInt(PLANE_LAST_ANGLE, 0);
    }

    public boolean nextPlaneIndex() {
        // Does not advance until savePlaneLastLocation() has stored a non-zero longitude and
        // latitude in this process.
        if (0 == lastLongitude || 0 == lastLatitude) {
            return false;
        }
        PLANE_INDEX++;
        // Wraps the ring: from 4 the index goes to 5 and is reset to 0.
        if (PLANE_INDEX >= 5) {
            PLANE_INDEX = 0;
        }
        LogUtils.i("nextPlaneIndex", PLANE_INDEX);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(PLANE_INDEX_NAME, PLANE_INDEX);
        return edit.commit();
    }

    public List<LngLat> getAllLocation() {
        LngLat lngLat = null;
        List<LngLat> lngLats = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            long longitudeBit = sharedPreferences.getLong(PLANE_LAST_LONGITUDE + i, 0);
            long latitudeBit = sharedPreferences.getLong(PLANE_LAST_LATITUDE + i, 0);
            long saveTime = sharedPreferences.getLong(SAVE_TIME + i, 0);
            double longitude = Double.longBitsToDouble(longitudeBit);
            double latitude = Double.longBitsToDouble(latitudeBit);
            // Slots whose bits are 0 count as empty; a coordinate saved as exactly +0.0 also has
            // bits 0 and is skipped. The list follows slot order 0 to 4, not save time, and holds
            // 0 to 5 entries.
            if (0 != longitudeBit && 0 != latitudeBit) {
                lngLat = new LngLat(longitude, latitude, saveTime);
                lngLats.add(lngLat);
            }
        }
        return lngLats;
    }


    /**
     * putBoolean takes a primitive, so a null value throws NullPointerException on unboxing.
     */
    public void setBooleanValue(String key, Boolean value) {
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanValue(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setStringValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * Returns an empty string for a key that was never saved.
     */
    public String getStringValue(String key) {
        return sharedPreferences.getString(key, "");
    }

}
