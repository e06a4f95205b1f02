/*
 * Asks the platform Geocoder for the address at a location and turns its country code and name
 * into a Country.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.valdelix.baselibrary.model.Country;

import java.util.List;
import java.util.Locale;

/**
 * 由经纬度查所在国家（系统 Geocoder，阻塞调用）
 */
public class ReverseGeocodingUtils {

    /**
     * @return 国家；没有 Geocoder 服务、查询失败或不在任何国家时为 null
     */
    public static Country getCountry(Context context, Location location) {
        if (location == null || !Geocoder.isPresent()) return null;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            @SuppressWarnings("deprecation")
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null) return null;
            for (Address address : addresses) {
                // Skips addresses without a country code and returns the first one that has a
                // code.
                if (!TextUtils.isEmpty(address.getCountryCode())) {
                    return new Country(address.getCountryCode(), address.getCountryName());
                }
            }
        } catch (Exception e) {
            // Any exception, such as a network IOException from the geocoder, is logged and ends
            // in null.
            LogUtils.e("ReverseGeocodingUtils: " + e.getMessage());
        }
        return null;
    }
}
