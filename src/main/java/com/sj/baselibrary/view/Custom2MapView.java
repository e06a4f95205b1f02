/*
 * Wraps a Google Maps MapView, created and attached in init(), and shows markers for the user, the
 * live drone and the drone's last known position, plus drawn routes. init() reads the last known
 * location, requests the map asynchronously and registers this view as the location listener. 1500
 * ms after the map arrives it sets isMapReady, draws the stored user position and calls the ready
 * listener. The drone setters do nothing until isMapReady is set, while setMyLocation only needs
 * gMap. The host must call init() first and pass its lifecycle through onResume, onPause and
 * onDestroy.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sj.baselibrary.R;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.utils.RegionUtils;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class Custom2MapView extends FrameLayout implements LocationListener {

    /**
     * Set at the end of init() and exposed through isInit(), so callers can tell whether the map
     * has been created.
     */
    private boolean init = false;

    /**
     * Static, so this value and CIRCLE_RADIUS are shared by every instance of the view.
     */
    public static boolean showCircle = false;
    public static int CIRCLE_RADIUS = 100;

    //定位工具类
    private LocationUtils locationUtils;

    //用户位置信息
    private Location myLocation;

    //是否使用高德,默认中文
    private boolean isAMap = true;

    //Marker
    private Marker gMyMarker;
    /**
     * Marker for the live drone, moved and rotated by setDroneLocation.
     */
    private Marker gDroneMarker;
    /**
     * Marker for the drone's last known position; its title carries the distance to the user and
     * its rotation is reapplied whenever the camera bearing changes.
     */
    private Marker gSeekDroneMarker;
    private Marker gToFlyMarker;

    //Line
    private Polyline gPolyline;
    private Polyline gToFlyLine;

    //Circle
    private Circle gCircle;

    private GoogleMap gMap;

    /**
     * Last orientation passed on to rotate(); starts at 0, and setOrientation ignores changes of 2
     * degrees or less relative to it.
     */
    private int lastOrientation;
    /**
     * Heading from setSeekDroneLocation, kept so rotate() can recompute the seek marker's rotation
     * after the bearing changes.
     */
    private int seekDroneAngle;

    private boolean fullScreen = false;

    private MapView gMapView;

    /**
     * Set only inside the delayed runnable, so gMap can already be non-null for up to 1500 ms
     * while this is still false.
     */
    private boolean isMapReady;

    private OnMapReadyListener onMapReadyListener;

    /**
     * getLngLatList returns this list itself, so callers' changes show up here.
     */
    private List<LngLat> lngLatList = new ArrayList<>();
    private List<Marker> gMarkerList = new ArrayList<>();

    public Custom2MapView(Context context) {
        super(context);
    }


    public Custom2MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom2MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing before init(), because gMapView is created there; onPause and onDestroy behave
     * the same way.
     */
    public void onResume() {
        if (gMapView != null)
            gMapView.onResume();

    }

    public void onPause() {
        if (gMapView != null)
            gMapView.onPause();

    }

    public void onDestroy() {
        if (gMapView != null)
            gMapView.onDestroy();

    }

    public void init(Context context) {
        locationUtils = new LocationUtils(context);
        //获取最后位置
        myLocation = locationUtils.getLastKnownLocation();
        //判断是否使用高德
        if (myLocation != null)
            isAMap = RegionUtils.isCh(context, myLocation.getLatitude(), myLocation.getLongitude());
        else
            isAMap = AppUtils.isChinese();

        gMapView = new MapView(context);
        addView(gMapView);
        // MapView needs onCreate before getMapAsync; passing null means no saved map state is
        // restored.
        gMapView.onCreate(null);
        gMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gMap = googleMap;

                UiSettings uiSettings = gMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setCompassEnabled(false);
                uiSettings.setAllGesturesEnabled(true);
                uiSettings.setMyLocationButtonEnabled(true);
                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setZoomGesturesEnabled(true);
                uiSettings.setTiltGesturesEnabled(true);
                uiSettings.setRotateGesturesEnabled(true);
                uiSettings.setMapToolbarEnabled(false);


                gMap.setMyLocationEnabled(false);

                // The Handler takes the looper of the thread running onMapReady, which is the main
                // thread, so the delayed step also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isMapReady = true;
                        if (myLocation != null) {

                            // Draws the marker for a fix recorded before the map existed, then
                            // centres on it at zoom 19 or closer.
                            setMyLocation(myLocation);
                            moveMyLocation();
                        }
                        if (onMapReadyListener != null)
                            onMapReadyListener.onMapReady();
                    }
                }, 1500);

            }
        });
        // Registered after the async request, so any fix that arrives before the map does only
        // updates myLocation, because setMyLocation returns early while gMap is null.
        locationUtils.setLocationListener(this);

        init = true;

    }

    /**
     * 设置地图类型
     *
     * @param type
     */
    public void setMapType(int type) {
        // Codes 0, 1 and 2 pick normal, satellite and terrain; other codes, and any call made
        // before the map arrives, change nothing.
        switch (type) {
            case 0:
                if (gMap != null)
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                if (gMap != null)
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                if (gMap != null)
                    gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
        }
    }


    /**
     * 设置用户位置
     *
     * @param location
     */
    public void setMyLocation(Location location) {
        myLocation = location;
        //地图未就绪时只记录位置,就绪后再绘制
        if (gMap == null)
            return;
        // Creates the marker on the first call and only moves it afterwards; the title refresh
        // below is needed because the distance depends on this position.
        LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        if (gMyMarker == null) {
            // The anchor at 0.5, 0.5 centres the icon on the point instead of its bottom edge.
            MarkerOptions options = new MarkerOptions().position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_my_loaction));

            gMyMarker = gMap.addMarker(options);
        } else {
            gMyMarker.setPosition(latLng);
        }

        updateSeekDroneTitle();
    }


    /**
     * Keeps tilt and bearing and raises the zoom to at least 19, so zoom 15 becomes 19 and zoom 20
     * stays. gMyMarker exists only after gMap is set, so the null check also guards gMap.
     */
    public void moveMyLocation() {
        if (gMyMarker == null)
            return;
        CameraPosition cameraPosition = gMap.getCameraPosition();
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                gMyMarker.getPosition(),
                cameraPosition.zoom > 19f ? cameraPosition.zoom : 19f,
                cameraPosition.tilt, cameraPosition.bearing
        ));
        gMap.moveCamera(cu);
    }


    /**
     * Same camera move as moveMyLocation, centred on the seek marker, which exists only after the
     * map is ready.
     */
    public void moveSeekDroneLocation() {
        if (gSeekDroneMarker == null)
            return;
        CameraPosition cameraPosition = gMap.getCameraPosition();
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                gSeekDroneMarker.getPosition(),
                cameraPosition.zoom > 19f ? cameraPosition.zoom : 19f,
                cameraPosition.tilt, cameraPosition.bearing
        ));
        gMap.moveCamera(cu);
    }

    /**
     * 设置无人机位置
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @param heading   无人机航向角
     */
    public void setDroneLocation(double longitude, double latitude, float heading) {

        // Positions that arrive before the map is ready are dropped, not queued.
        if (!isMapReady)
            return;

        LatLng latLng = new LatLng(latitude, longitude);

        if (gDroneMarker == null) {
            MarkerOptions options = new MarkerOptions().position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_drone_location));
            gDroneMarker = gMap.addMarker(options);
        } else {
            gDroneMarker.setPosition(latLng);
        }

        // Marker rotation is heading minus camera bearing, modulo 360; for example, bearing 300 and
        // heading 90 give (90 - 300 + 360) % 360 = 150.
        gDroneMarker.setRotation((heading - gMap.getCameraPosition().bearing + 360) % 360);


    }

    /**
     * 设置无人机最后一次位置
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @param heading   无人机航向角
     */
    public void setSeekDroneLocation(double longitude, double latitude, int heading) {
        if (!isMapReady)
            return;

        seekDroneAngle = heading;
        LatLng latLng = new LatLng(latitude, longitude);

        if (gSeekDroneMarker == null) {
            MarkerOptions options = new MarkerOptions().position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_drone_location));
            gSeekDroneMarker = gMap.addMarker(options);
        } else {
            gSeekDroneMarker.setPosition(latLng);
        }
        // Rotation is bearing plus heading, modulo 360; for example, bearing 270 and heading 100
        // give 10.
        gSeekDroneMarker.setRotation((gMap.getCameraPosition().bearing+heading) % 360);

        updateSeekDroneTitle();
    }


    /**
     * Builds the info-window title from the marker's longitude and latitude and the distance from
     * LocationUtils.getDistance, using "0" when there is no user location yet.
     */
    private void updateSeekDroneTitle(){
        if (gSeekDroneMarker != null) {
            String title = String.format(
                    "无人机最后的飞行位置：经度:%s，纬度:%s 距你当前位置%sm",
                    gSeekDroneMarker.getPosition().longitude,
                    gSeekDroneMarker.getPosition().latitude,
                    myLocation==null?"0":LocationUtils.getDistance(gSeekDroneMarker.getPosition().longitude, gSeekDroneMarker.getPosition().latitude, myLocation.getLongitude(), myLocation.getLatitude()));

            gSeekDroneMarker.setTitle(title);
        }
    }

    /**
     * Sets the camera bearing to rotate minus 90 and keeps target, zoom and tilt, so rotate 90
     * gives bearing 0. This needs gMap, which setOrientation only guarantees by calling it once
     * the map is ready.
     */
    public void rotate(float rotate) {
        CameraPosition cameraPosition = gMap.getCameraPosition();
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                cameraPosition.target,
                cameraPosition.zoom,
                cameraPosition.tilt,
                rotate - 90
        ));
        gMap.moveCamera(cu);


        if (gSeekDroneMarker != null) {
            gSeekDroneMarker.setRotation((gMap.getCameraPosition().bearing+seekDroneAngle) % 360);
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix moves the user marker but does not move the camera.
        setMyLocation(location);
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public boolean isInit() {
        return init;
    }

    public List<LngLat> getLngLatList() {
        return lngLatList;
    }

    /**
     * With lastOrientation at 10, a value of 12 is ignored and 13 turns the map, which limits
     * camera updates from small sensor jitter.
     */
    public void setOrientation(int orientation) {
        if (isMapReady && Math.abs(orientation - lastOrientation) > 2) {
            rotate(orientation);
            lastOrientation = orientation;
        }
    }

    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    /**
     * Called once, 1500 ms after the map arrives, and only if a listener was set by then.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }

    /**
     * 画线
     *
     * @param pointInfos
     */
    public void showLine(List<LngLat> pointInfos) {
        // Each point is converted to Google's latitude-first LatLng. The polyline and markers are
        // not kept in fields, so repeated calls draw on top of earlier routes.
        if (pointInfos.isEmpty()) return;
        PolylineOptions options = new PolylineOptions().width(10);
        List<LatLng> latLngs = new ArrayList<>();
        for (LngLat pointInfo : pointInfos) {
            latLngs.add(new LatLng(pointInfo.getLatitude(), pointInfo.getLongitude()));
        }
        options.color(Color.parseColor("#3875FA"));
        options.addAll(latLngs);
        Polyline polyline = gMap.addPolyline(options);
        //移动到航线首点
        CameraPosition cameraPosition = gMap.getCameraPosition();
        // Centres on the first route point and resets the bearing to 0, keeping zoom and tilt.
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                polyline.getPoints().get(0),
                cameraPosition.zoom,
                cameraPosition.tilt,
                0
        ));
        gMap.moveCamera(cu);

        // Start and end markers are added only for routes of four or more points.
        if (pointInfos.size() > 3) {
            MarkerOptions startMarker = new MarkerOptions();
            startMarker.position(polyline.getPoints().get(0));
            startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_start));
            gMap.addMarker(startMarker);

            MarkerOptions endMarker = new MarkerOptions();
            endMarker.position(polyline.getPoints().get(polyline.getPoints().size() - 1));
            endMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
            gMap.addMarker(endMarker);
        }

    }
}
