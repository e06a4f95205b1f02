/*
 * Fetches map features from the Altitude Angel GeoJSON endpoint around one point and converts each
 * feature's raw coordinates into LngLat objects stored back on its geometry. getMapData derives a
 * box from four points offset from the centre and calls the API. Inside a flatMap it checks the
 * HTTP result, walks the features by geometry type (Point, LineString or Polygon) and emits the
 * same modified body. A failed status or a missing body ends the stream with an error instead. No
 * scheduler is set here, so the subscriber decides which threads run the request and the parsing.
 */
package com.sj.baselibrary.remote.repository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.remote.RemoteManager;
import com.sj.baselibrary.remote.api.AltitudeAngelApi;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;
import com.sj.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 获取天空地图信息的第三方API
 *
 */
public class AltitudeAngelRepository {
    /**
     * Created once when the class is initialised, from the shared RemoteManager instance, and
     * reused by every call.
     */
    private static final AltitudeAngelApi api = RemoteManager.getInstance().createApi(AltitudeAngelApi.class);

    /**
     * Emits one AAMapDataBean whose features carry converted coordinates, or an error. Nothing
     * runs until the returned Observable is subscribed.
     */
    public static Observable<AAMapDataBean> getMapData(String appKey, double latitude, double longitude) {
        // Each call offsets the centre by the same distance, 2000, along a compass bearing: 0 for
        // north, 180 for south, 270 for west and 90 for east.
        double[] north = LocationUtils.getLocation(latitude, longitude, 2000, 0);
        double[] south = LocationUtils.getLocation(latitude, longitude, 2000, 180);
        double[] west = LocationUtils.getLocation(latitude, longitude, 2000, 270);
        double[] east = LocationUtils.getLocation(latitude, longitude, 2000, 90);

        // Only one component of each offset point is used. Index 1 of the north and south points
        // and index 0 of the west and east points become the four box edges sent to the API.
        double n = north[1];
        double s = south[1];
        double w = west[0];
        double e = east[0];

        // The header value is the literal scheme prefix, a space, then the key. For a key k the
        // header reads "X-AA-ApiKey k".
        String xAAApiKey = "X-AA-ApiKey " + appKey;
        return api.getMapData(xAAApiKey, n, s, w, e)
                .compose(new ObservableTransformer<Response<AAMapDataBean>, AAMapDataBean>() {
                    @Override
                    public ObservableSource<AAMapDataBean> apply(Observable<Response<AAMapDataBean>> observable) {
                        // This flatMap overload takes two functions. The first decides between
                        // success and error; the second builds the emitted item from the original
                        // response and whatever the inner Observable emits.
                        return observable.flatMap(new Function<Response<AAMapDataBean>, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Response<AAMapDataBean> response) throws Exception {
                                        // Success needs exactly status 200 and a non-null body, so
                                        // any other 2xx status, such as 204, falls to the error
                                        // branch.
                                        if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                                            //把坐标转过来
                                            Gson gson = new Gson();
                                            //获取地图信息
                                            AAMapDataBean aaMapDataBean = response.body();
                                            // When ObjectUtils judges the feature list empty,
                                            // conversion is skipped and the body is emitted
                                            // unchanged.
                                            if (!ObjectUtils.isEmpty(aaMapDataBean.getFeatures())) {
                                                //开始解析
                                                for (FeaturesBean featuresBean : aaMapDataBean.getFeatures()) {
                                                    //解析
                                                    GeometryBean geometry1 = featuresBean.getGeometry();
                                                    // Features without a geometry are left as they are.
                                                    if (geometry1 != null) {
                                                        //坐标格式有三种：1.点(一维数组) 2.线(二维数组) 3.多边形(三维数组)
                                                        if ("Point".equals(geometry1.getType())) {
                                                            //一维数组
                                                            Type listType = new TypeToken<List<Double>>() {
                                                            }.getType();
                                                            // The coordinates are turned back into text with
                                                            // toString and re-parsed by Gson into the target
                                                            // list shape. This branch has no try, so a parse
                                                            // failure escapes the flatMap function and RxJava
                                                            // delivers it as onError for the whole request.
                                                            List<Double> result = gson.fromJson(geometry1.getCoordinates().toString(), listType);
                                                            // GeoJSON positions list longitude first, then
                                                            // latitude, so [8.5, 47.3] gives lng 8.5 and lat
                                                            // 47.3.
                                                            double lng = result.get(0);
                                                            double lat = result.get(1);
                                                            // The converted point goes into the single-value
                                                            // slot that Point geometries use.
                                                            geometry1.setSingle(new LngLat(lng, lat));//转化坐标系
                                                        } else if ("Polygon".equals(geometry1.getType())) {
                                                            //三维数组
                                                            //先适配一种方案，如果结构不正确就不解析
                                                            try {
                                                                // A polygon is a list of rings, and each ring is a
                                                                // list of positions. Because the whole conversion
                                                                // sits inside try, a mismatch leaves this feature
                                                                // unconverted while the loop carries on with the
                                                                // next feature.
                                                                Type listType = new TypeToken<List<List<List<Double>>>>() {
                                                                }.getType();
                                                                List<List<List<Double>>> result = gson.fromJson(geometry1.getCoordinates().toString(), listType);
                                                                List<List<LngLat>> result2 = new ArrayList<>();
                                                                // Worked example: [[[1,2],[3,4],[1,2]]] yields one
                                                                // ring of three LngLat values, (1,2), (3,4) and
                                                                // (1,2), in order.
                                                                for (List<List<Double>> itemZ : result) {
                                                                    List<LngLat> itemZList = new ArrayList<>();
                                                                    for (List<Double> itemY : itemZ) {
                                                                        double lng = itemY.get(0);
                                                                        double lat = itemY.get(1);
                                                                        itemZList.add(new LngLat(lng, lat));
                                                                    }
                                                                    result2.add(itemZList);
                                                                }
                                                                // This is set only after every ring has converted,
                                                                // so a failure midway assigns nothing.
                                                                geometry1.setMMultiple(result2);//转化坐标系
                                                            } catch (Exception e) {
                                                                //数据不正确
                                                                LogUtils.i("Polygon 结构不正常不解析", featuresBean.getId());
                                                            }
                                                        } else if ("LineString".equals(geometry1.getType())) {
                                                            //二维数组
                                                            Type listType = new TypeToken<List<List<Double>>>() {
                                                            }.getType();
                                                            // Unlike the polygon branch, a parse failure here is
                                                            // not caught and ends the request with an error.
                                                            List<List<Double>> result = gson.fromJson(geometry1.getCoordinates().toString(), listType);
                                                            // Only the first position is checked for exactly two
                                                            // values, so a third value there skips the feature.
                                                            // Later positions are not checked, and any values
                                                            // after the first two in them are ignored.
                                                            if (result.get(0).size() == 2) {
                                                                //结构正常
                                                                List<LngLat> result2 = new ArrayList<>();
                                                                for (List<Double> item : result) {
                                                                    double lng = item.get(0);
                                                                    double lat = item.get(1);
                                                                    result2.add(new LngLat(lng, lat));
                                                                }
                                                                // Line positions go into setMultiple as a flat list,
                                                                // unlike the nested list that polygons use.
                                                                geometry1.setMultiple(result2);//转化坐标系
                                                            } else {
                                                                //数据不正确
                                                                LogUtils.i("LineString 结构不正常不解析", featuresBean.getId());
                                                            }

                                                        } else {
                                                            // Any other geometry type is logged and keeps only
                                                            // its raw coordinates.
                                                            LogUtils.i("不解析");
                                                            //不识别，不解析
                                                        }
                                                    }
                                                }
                                            }
                                            // The body object itself was modified in place, so
                                            // emitting it carries the converted coordinates.
                                            return Observable.just(aaMapDataBean);
                                        } else {
                                            // An empty string replaces the body when it is
                                            // missing, so the message never contains null.
                                            String log = String.format("请求失败：%s", response.body() == null ? "" : response.body().toString());
                                            LogRecordUtils.addLog(log);
                                            LogUtils.e(log);
                                            // The error carries neither the HTTP status nor the
                                            // body, so subscribers see only the fixed message.
                                            return Observable.error(new RuntimeException("Request error"));
                                        }
                                    }
                                },
                                new BiFunction<Response<AAMapDataBean>, Object, AAMapDataBean>() {
                                    @Override
                                    public AAMapDataBean apply(Response<AAMapDataBean> response, Object object) throws Exception {
                                        // The inner value is ignored and the response body is
                                        // returned, which is the same object the first function
                                        // modified. This runs only on success, because an error
                                        // from the inner Observable skips it.
                                        return response.body();
                                    }
                                });
                    }
                });
    }
}
