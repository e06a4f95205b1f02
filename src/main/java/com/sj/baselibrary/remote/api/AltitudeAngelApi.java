/*
 * Declares the one call that fetches GeoJSON map data for a bounding box. The absolute URL in the
 * annotation overrides the Retrofit base URL.
 */
package com.sj.baselibrary.remote.api;

import com.sj.baselibrary.remote.model.AAMapDataBean;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * 获取天空地图信息的第三方API
 *
 */
public interface AltitudeAngelApi {
    /**
     * Returns the raw Response so that the repository can test the HTTP status itself.
     */
    @GET("https://api.altitudeangel.com/v2/mapdata/geojson")
    Observable<Response<AAMapDataBean>> getMapData(@Header("Authorization") String XAAApiKey,
                                                   @Query("n") double north,
                                                   @Query("s") double south,
                                                   @Query("w") double west,
                                                   @Query("e") double east);
}
