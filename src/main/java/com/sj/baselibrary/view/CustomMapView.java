/*
 * Shows a Google map inside a rounded-corner FrameLayout with overlay buttons, and draws the
 * user's position, a drone and a seek-drone marker, waypoints tapped in fly-line mode, and no-fly
 * zones built from an AAMapDataBean. init(context) must run first: it creates the MapView,
 * inflates and wires the buttons, and registers this view for location updates, so most other
 * methods dereference null fields before it. Map-dependent calls are ignored or skipped until
 * isMapReady turns true, 1500 ms after the map loads. Drone updates feed a throttled check against
 * the drawn zone shapes, and the result is posted on EventBus. The host must forward onResume,
 * onPause and onDestroy.
 */
package com.sj.baselibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.sj.baselibrary.R;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;
import com.sj.baselibrary.remote.model.PropertiesBean;
import com.sj.baselibrary.utils.CoordinateTransformUtil;
import com.sj.baselibrary.utils.RegionUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class CustomMapView extends FrameLayout implements LocationListener {

    /**
     * Stays null until init, so the three lifecycle forwarders below do nothing if they are called
     * earlier.
     */
    private MapView gMapView;

    /**
     * Set to true only as the last step of init, after every button is found and wired; isInit
     * reports it.
     */
    private boolean init = false;

    private LocationUtils locationUtils;

    /**
     * Starts as the last known location read in init and is replaced by every setMyLocation call.
     * addPointMarker uses it as the centre of the waypoint distance limit.
     */
    private Location myLocation;

    /**
     * Fixed once in init, from RegionUtils.isCh on the last known location, or from
     * AppUtils.isChinese when there is no fix.
     */
    private boolean isAMap = true;

    /**
     * Cached by onSizeChanged so dispatchDraw can size the clip rectangle without measuring again.
     */
    private int width, height;
    private boolean fullScreen = false;

    private com.valdelix.baselibrary.widgets.CustomButton showLocationBtn;
    private com.valdelix.baselibrary.widgets.CustomButton showTypeBtn;
    private com.valdelix.baselibrary.widgets.CustomButton pointDeleteBtn;
    private com.valdelix.baselibrary.widgets.CustomButton singlePointDeleteBtn;
    private com.valdelix.baselibrary.widgets.CustomButton sendPointBtn;

    private LinearLayout locationLayout;
    private LinearLayout typeLayout;

    private ImageView standardBtn;
    private ImageView satelliteBtn;
    private ImageView standardNightBtn;

    private com.valdelix.baselibrary.widgets.CustomButton locationMyBtn;
    private com.valdelix.baselibrary.widgets.CustomButton locationDroneBtn;

    private CompassView compassBtn;

    /**
     * Null until the getMapAsync callback in init runs, and many methods use it without a null
     * check, so they depend on being called after the map exists.
     */
    private GoogleMap gMap;
    /**
     * Each marker is added on its first update and only moved after that, so each kind exists at
     * most once on the map.
     */
    private Marker gDroneMarker, gToFlyMarker, gMyMarker;
    private Circle gCircle;
    private Polyline gToFlyLine;

    /**
     * Cached rounded-rect clip path; it is rebuilt lazily after onSizeChanged resets it to null.
     */
    private Path mPath;
    /**
     * Kept in step with gMarkerList: addPointMarker appends to both and the delete methods remove
     * from both, so index i in one matches index i in the other.
     */
    private List<LngLat> lngLatList = new ArrayList<>();
    /**
     * Equal to the length of POINT_RES, so the icon index lngLatList.size() in addPointMarker
     * stays between 0 and 15.
     */
    private static final int POINT_MAX = 16;
    private static final int[] POINT_RES = new int[]{R.drawable.img_point_marker1, R.drawable.img_point_marker2, R.drawable.img_point_marker3, R.drawable.img_point_marker4,
            R.drawable.img_point_marker5, R.drawable.img_point_marker6, R.drawable.img_point_marker7, R.drawable.img_point_marker8,
            R.drawable.img_point_marker9, R.drawable.img_point_marker10, R.drawable.img_point_marker11, R.drawable.img_point_marker12,
            R.drawable.img_point_marker13, R.drawable.img_point_marker14, R.drawable.img_point_marker15, R.drawable.img_point_marker16};
    /**
     * When true, dispatchDraw clips every child, the map included, to a rounded rectangle.
     */
    private boolean isRound = false;

    /**
     * Gates both the home-to-drone line in setDroneLocation and the my-location-to-seek-drone
     * line; setShowToFlyLine(false) also removes any line already drawn.
     */
    private boolean showToFlyLine = true;
    /**
     * Map taps add waypoints only while this is true. setFullScreen(false) clears it as well.
     */
    private boolean flyLineMode = false;
    /**
     * While true, adding and deleting waypoints are all ignored, so the waypoint list cannot
     * change during a flight.
     */
    private boolean pointFlying = false;
    private Marker gSeekDroneMarker;
    private Polyline gPolyline;
    /**
     * Line from the user's marker to the seek-drone marker, managed by updateSeekDroneLine and
     * setShowToFlyLine.
     */
    protected Polyline gHomePolyline;
    /**
     * Volatile because the Timer thread started in checkInNoFlyZone sets it back to true while the
     * UI thread reads it.
     */
    private volatile boolean isCheckInNoFlyZone = true;

    /**
     * Waypoint markers in tap order; the grey waypoint polyline is always rebuilt from their
     * positions.
     */
    private List<Marker> gMarkerList = new ArrayList<>();

    /**
     * Filled by the addDanger methods and emptied by cleanNoFlyZone. checkInNoFlyZone tests the
     * drone position only against the polygons and circles held here.
     */
    private List<Polygon> gNoflyzonePolygons = new ArrayList<>();
    private List<Circle> gNoflyzonePoints = new ArrayList<>();
    private List<Polyline> gNoflyzoneLines = new ArrayList<>();

    private List<Polygon> aNoflyzonePolygons = new ArrayList<>();
    private List<Circle> aNoflyzonePoints = new ArrayList<>();
    /**
     * Set 1500 ms after onMapReady, not when the map first becomes available. The drone,
     * seek-drone, home-marker and orientation methods return early until then.
     */
    private boolean isMapReady;

    private List<String> idList = new ArrayList<>();
    private List<FeaturesBean> lastFeaturesBean = new ArrayList<>();

    private OnMapReadyListener onMapReadyListener;
    /**
     * Orientation value at the last camera rotation; setOrientation compares new readings against
     * it.
     */
    private int lastOrientation;

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The host activity or fragment must call these three lifecycle methods, because the embedded
     * MapView only renders and releases resources through them.
     */
    public void onResume() {
        if (gMapView != null) {
            gMapView.onResume();
        }
    }

    public void onPause() {
        if (gMapView != null) {
            gMapView.onPause();
        }
    }

    public void onDestroy() {
        if (gMapView != null) {
            gMapView.onDestroy();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Dropping the cached path makes the next dispatchDraw build one that matches the new
        // size.
        mPath = null;
    }

    /**
     * Clipping happens before super.dispatchDraw, so the map and all the overlay buttons are drawn
     * inside the 5 dp rounded corners.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isRound) {
            if (mPath == null) {
                mPath = new Path();
                mPath.setFillType(Path.FillType.EVEN_ODD);
                mPath.addRoundRect(new RectF(0f, 0f, width, height), dp2px(5), dp2px(5), Path.Direction.CW);
            }
            canvas.clipPath(mPath);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Truncates to an int. For example, at a display density of 3, an input of 5 dp gives 15 px.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * invalidate forces a redraw so the clip is applied or dropped at once.
     */
    public void setRound(boolean round) {
        isRound = round;
        invalidate();
    }

    /**
     * Steps run in this order: pick isAMap, create the MapView and request the map asynchronously,
     * inflate the overlay controls and look them up, wire their listeners, subscribe to location
     * updates, then hide the controls. The map callback can arrive at any later time, so nothing
     * in this method may depend on gMap.
     */
    @SuppressLint("MissingPermission")
    public void init(Context context) {
        // CIRCLE_RADIUS is static and shared by every instance, so each init resets it to 300 for
        // all of them.
        CIRCLE_RADIUS = 300;
        locationUtils = new LocationUtils(context);
        myLocation = locationUtils.getLastKnownLocation();
        if (myLocation != null) {
            // The last known location can be null, for example on a fresh start with no fix, so
            // the fallback below decides instead.
            isAMap = RegionUtils.isCh(context, myLocation.getLatitude(), myLocation.getLongitude());
        } else {
            isAMap = AppUtils.isChinese();
        }

        gMapView = new MapView(context);
        addView(gMapView);
        // MapView needs onCreate before it can show anything; passing null gives it no saved state
        // to restore.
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
                // Stops the user from zooming out past level 12.
                gMap.setMinZoomPreference(12);
                // The built-in location layer stays off; setMyLocation draws the position with its
                // own marker and circle.
                gMap.setMyLocationEnabled(false);
                // Every tap is passed on, and addPointMarker itself drops it unless flyLineMode is
                // on and pointFlying is off.
                gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        addPointMarker(new LngLat(latLng.longitude, latLng.latitude));
                    }
                });
                // Readiness is delayed 1500 ms. Only after that is the stored location drawn, the
                // camera centred on it and the listener told. Guarded calls made before then are
                // lost, not queued.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isMapReady = true;
                        if (myLocation != null) {
                            setMyLocation(myLocation);
                            moveMyLocation();
                        }
                        if (onMapReadyListener != null) {
                            onMapReadyListener.onMapReady();
                        }
                    }
                }, 1500);
            }
        });

        // The layout is inflated after the MapView was added, and FrameLayout draws its later
        // children on top, so these controls are drawn above the map.
        View.inflate(context, R.layout.layout_custom_map, this);
        showLocationBtn = findViewById(R.id.show_location_btn);
        showTypeBtn = findViewById(R.id.show_type_btn);
        pointDeleteBtn = findViewById(R.id.point_delete_btn);
        singlePointDeleteBtn = findViewById(R.id.single_point_delete_btn);

        locationLayout = findViewById(R.id.location_layout);
        typeLayout = findViewById(R.id.type_layout);
        standardBtn = findViewById(R.id.standard_btn);
        satelliteBtn = findViewById(R.id.satellite_btn);
        standardNightBtn = findViewById(R.id.standard_night_btn);
        locationMyBtn = findViewById(R.id.location_my_btn);
        locationDroneBtn = findViewById(R.id.location_drone_btn);
        pointDeleteBtn = findViewById(R.id.point_delete_btn);
        sendPointBtn = findViewById(R.id.send_point_btn);
        compassBtn = findViewById(R.id.compass_btn);
        initListener();
        // From here on, onLocationChanged moves the user marker and the range circle.
        locationUtils.setLocationListener(this);

        // Starts in the compact state: the controls are hidden and flyLineMode is cleared.
        setFullScreen(false);
        init = true;
    }

    /**
     * The location and map-type menus close each other: opening one hides the other, and pressing
     * a button again toggles its own menu.
     */
    private void initListener() {
        showLocationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                typeLayout.setVisibility(View.GONE);
                if (ViewUtils.isVisible(locationLayout)) {
                    locationLayout.setVisibility(View.GONE);
                } else {
                    locationLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        showTypeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locationLayout.setVisibility(View.GONE);
                if (ViewUtils.isVisible(typeLayout)) {
                    typeLayout.setVisibility(View.GONE);
                } else {
                    typeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        standardBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The indices 0, 1 and 2 map to the normal, satellite and terrain map types in
                // setMapType.
                setMapType(0);
            }
        });
        satelliteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMapType(1);
            }
        });
        standardNightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMapType(2);
            }
        });
        locationMyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveMyLocation();
                locationLayout.setVisibility(View.GONE);
            }
        });
        locationDroneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveDroneLocation();
                locationLayout.setVisibility(View.GONE);
            }
        });
        singlePointDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLastPointMarker();
            }
        });

        pointDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllPointMarker();
            }
        });

        compassBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flips the compass flag; setOrientation reads it on the next reading to
                // decide whether the map follows the heading.
                compassBtn.setAutoRotate(!compassBtn.isAutoRotate());
                compassBtn.invalidate();
            }
        });
    }

    /**
     * Sets the tap-to-add flag without showing or hiding the waypoint buttons, unlike
     * setFlyLineMode.
     */
    public void setFlyLineModeState(boolean flyLineModeState) {
        this.flyLineMode = flyLineModeState;
    }

    private int seekDroneAngle;

    /**
     * Ignored until isMapReady. No icon is set on this marker, so the map library's default marker
     * is used.
     */
    public void setSeekDroneLocation(double longitude, double latitude, int angle) {
        if (!isMapReady) {
            return;
        }
        seekDroneAngle = angle;
        LatLng latLng = new LatLng(latitude, longitude);
        if (gSeekDroneMarker == null) {
            gSeekDroneMarker = gMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f));
        } else {
            gSeekDroneMarker.setPosition(latLng);
        }
        // The marker heading is the drone heading minus the camera bearing, wrapped at 360. For
        // example, bearing 350 and angle 30 give 40. It is set only when a new position arrives.
        gSeekDroneMarker.setRotation((angle - gMap.getCameraPosition().bearing + 360) % 360);
        // The line to the user's marker is refreshed only on seek-drone updates, not when the
        // user's position changes.
        if (showToFlyLine) {
            updateSeekDroneLine();
        }
    }

    /**
     * Does nothing until both the user marker and the seek-drone marker exist. The first call adds
     * the polyline; later calls only replace its two points.
     */
    public void updateSeekDroneLine() {
        if (gMyMarker != null && gSeekDroneMarker != null) {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(Color.parseColor("#ceff0000"))
                    .width(8);
            polylineOptions.add(gMyMarker.getPosition());
            polylineOptions.add(gSeekDroneMarker.getPosition());

            if (gHomePolyline == null) {
                gHomePolyline = gMap.addPolyline(polylineOptions);
            } else {
                gHomePolyline.setPoints(polylineOptions.getPoints());
            }
        }
    }

    /**
     * Before gMap is set, only the location is stored. It does not check isMapReady. The marker and
     * circle are created once and moved after that, and the circle takes the current CIRCLE_RADIUS
     * each time.
     */
    public void setMyLocation(Location location) {
        myLocation = location;
        if (gMap == null) {
            return;
        }
        LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        if (gMyMarker == null) {
            gMyMarker = gMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_my_loaction)));
        } else {
            gMyMarker.setPosition(latLng);
        }


        // fillColor(0) leaves the inside clear, so only the ring shows. Its radius is the same
        // CIRCLE_RADIUS that addPointMarker uses as its distance limit.
        if (gCircle == null) {
            gCircle = gMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(CIRCLE_RADIUS)
                    .fillColor(0)
                    .strokeColor(Color.parseColor("#ceff0000"))
                    .strokeWidth(6));
        } else {
            gCircle.setCenter(latLng);
            gCircle.setRadius(CIRCLE_RADIUS);
        }
    }

    /**
     * Called at most once per init, 1500 ms after the map loads. A listener set after that moment
     * is never called.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }


    /**
     * Clears all three highlights first, so exactly one button is highlighted for 0, 1 or 2; any
     * other value leaves none highlighted and the map type unchanged. It needs init to have run
     * because the buttons are dereferenced directly.
     */
    public void setMapType(int type) {
        standardBtn.setBackgroundResource(0);
        satelliteBtn.setBackgroundResource(0);
        standardNightBtn.setBackgroundResource(0);
        switch (type) {
            case 0:
                standardBtn.setBackgroundResource(R.drawable.map_type_selected);
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case 1:
                satelliteBtn.setBackgroundResource(R.drawable.map_type_selected);
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case 2:
                standardNightBtn.setBackgroundResource(R.drawable.map_type_selected);
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                break;
        }
        typeLayout.setVisibility(View.GONE);
    }

    /**
     * Jumps without animation and keeps tilt and bearing. Zoom is raised to at least 19: zoom 15
     * becomes 19, and zoom 20 stays 20. Does nothing before the user marker exists.
     */
    public void moveMyLocation() {
        if (gMyMarker != null) {
            CameraPosition mapStatus = gMap.getCameraPosition();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(gMyMarker.getPosition(), mapStatus.zoom > 19 ? mapStatus.zoom : 19, mapStatus.tilt, mapStatus.bearing));
            gMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Same camera rule as moveMyLocation, centred on the drone marker instead.
     */
    private void moveDroneLocation() {
        if (gDroneMarker != null) {
            CameraPosition mapStatus = gMap.getCameraPosition();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(gDroneMarker.getPosition(), mapStatus.zoom > 19 ? mapStatus.zoom : 19, mapStatus.tilt, mapStatus.bearing));
            gMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Checks run in order: flight lock, fly-line mode, distance from the user, then capacity. The
     * distance limit is skipped when myLocation is still null. With 3 points stored, the next tap
     * uses POINT_RES[3] and the list grows to 4. The 17th tap shows a toast instead.
     */
    private void addPointMarker(LngLat lngLat) {
        if (pointFlying) {
            return;
        }
        if (flyLineMode) {
            if (myLocation != null) {
                double flyDistance = LocationUtils.getDistance(myLocation.getLongitude(), myLocation.getLatitude(), lngLat.getLongitude(), lngLat.getLatitude());
                // A tap exactly at CIRCLE_RADIUS is accepted; only a greater distance is rejected.
                if (flyDistance > CIRCLE_RADIUS) {
                    String text = String.format(getResources().getString(R.string.坐标无效_超过距离), CIRCLE_RADIUS);
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (lngLatList.size() < POINT_MAX) {
                LatLng latLng = new LatLng(lngLat.getLatitude(), lngLat.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(POINT_RES[lngLatList.size()]));
                Marker marker = gMap.addMarker(markerOptions);
                gMarkerList.add(marker);

                // The polyline is rebuilt from every marker and replaces the old one, so it always
                // joins the waypoints in tap order.
                PolylineOptions polylineOptions = new PolylineOptions()
                        .color(Color.parseColor("#FF959595")).width(8);
                for (Marker markerTemp : gMarkerList) {
                    polylineOptions.add(markerTemp.getPosition());
                }
                if (gPolyline == null) {
                    gPolyline = gMap.addPolyline(polylineOptions);
                } else {
                    gPolyline.remove();
                    gPolyline = gMap.addPolyline(polylineOptions);
                }

                // Appended last, so lngLatList.size() above still held the new point's zero-based
                // index when the icon was chosen.
                lngLatList.add(lngLat);
            } else {
                Toast.makeText(getContext(), R.string.已为最大航点个数, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes the newest point from both lists. The polyline is redrawn through the remaining
     * markers, or removed and set to null when none are left. With nothing stored, nothing
     * changes.
     */
    public void deleteLastPointMarker() {
        if (pointFlying) {
            return;
        }
        if (lngLatList.size() > 0) {
            lngLatList.remove(lngLatList.size() - 1);
        }
        if (gMarkerList != null && gMarkerList.size() > 0) {
            Marker marker = gMarkerList.get(gMarkerList.size() - 1);
            marker.remove();
            gMarkerList.remove(marker);
        }

        if (gPolyline != null) {
            if (gMarkerList != null && gMarkerList.size() > 0) {
                List<LatLng> list = new ArrayList<>();
                for (Marker marker : gMarkerList) {
                    list.add(marker.getPosition());
                }
                gPolyline.setPoints(list);
            } else {
                gPolyline.remove();
                gPolyline = null;
            }
        }
    }

    /**
     * Clears the coordinates, every marker and the polyline, unless pointFlying is set.
     */
    public void deleteAllPointMarker() {
        if (pointFlying) {
            return;
        }
        lngLatList.clear();
        if (gMarkerList != null) {
            for (Marker marker : gMarkerList) {
                marker.remove();
            }
            gMarkerList.clear();
        }
        if (gPolyline != null) {
            gPolyline.remove();
            gPolyline = null;
        }
    }

    /**
     * Ignored until isMapReady. The drone marker is created on the first call and moved after
     * that.
     */
    public void setDroneLocation(double longitude, double latitude, float rotation) {
        if (!isMapReady) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        if (gDroneMarker == null) {
            gDroneMarker = gMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_drone_location)));
        } else {
            gDroneMarker.setPosition(latLng);
        }

        // This uses the same heading-minus-bearing rule as the seek marker. For example, bearing 90
        // and rotation 300 give 210.
        gDroneMarker.setRotation((rotation - gMap.getCameraPosition().bearing + 360) % 360);
        // The line runs from the home marker to the drone and is drawn only while a home marker is
        // shown and showToFlyLine is on.
        if (showToFlyLine && gToFlyMarker != null) {
            List<LatLng> latLngs = new ArrayList<>();
            latLngs.add(gToFlyMarker.getPosition());
            latLngs.add(latLng);

            if (gToFlyLine == null) {
                gToFlyLine = gMap.addPolyline(new PolylineOptions()
                        .addAll(latLngs)
                        .width(10)
                        .color(Color.parseColor("#ceff0000")));
            } else {
                gToFlyLine.setPoints(latLngs);
            }
        }
        // Runs on every drone update, but the check inside acts at most once every 10 seconds.
        checkInNoFlyZone(longitude, latitude);
    }

    /**
     * Keeps target, zoom and tilt, and sets the bearing to the input minus 90; for example, 180
     * gives a bearing of 90. gMap must already exist.
     */
    public void rotate(float bearing) {
        CameraPosition cameraPosition = gMap.getCameraPosition();
        CameraPosition ncq = new CameraPosition(cameraPosition.target
                , cameraPosition.zoom
                , cameraPosition.tilt
                , bearing - 90);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(ncq);
        gMap.moveCamera(cameraUpdate);
    }

    /**
     * deleteAllPointMarker returns early while pointFlying is true, so this clears nothing unless
     * setPointFlying(false) was called first.
     */
    public void finishFlying() {
        deleteAllPointMarker();
    }

    /**
     * Ignored until isMapReady. It removes any previous home marker and line first, so at most one
     * exists. The line reappears on the next setDroneLocation.
     */
    public void showPlaneToFlyMarker(LngLat hotpoint) {
        if (!isMapReady) {
            return;
        }
        cleanPlaneToFlyMarker();
        LatLng latLng = new LatLng(hotpoint.getLatitude(), hotpoint.getLongitude());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_home));
        gToFlyMarker = gMap.addMarker(markerOptions);
    }

    public void cleanPlaneToFlyMarker() {
        if (gToFlyMarker != null) {
            gToFlyMarker.remove();
        }
        gToFlyMarker = null;

        if (gToFlyLine != null) {
            gToFlyLine.remove();
        }
        gToFlyLine = null;
    }

    /**
     * True while either the home marker or its line is still on the map.
     */
    public boolean toFlyMarkerShowed() {
        return gToFlyMarker != null || gToFlyLine != null;
    }

    /**
     * Public and static, so one value is shared by every instance and by any outside code that
     * writes it. It sets the drawn range circle and the waypoint distance limit.
     */
    public static int CIRCLE_RADIUS = 300;

    /**
     * The only LocationListener callback that does work; it moves the user marker and circle once
     * the map exists.
     */
    @Override
    public void onLocationChanged(Location location) {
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

    /**
     * Full screen shows only the location, map-type and compass buttons; the waypoint buttons are
     * shown by setFlyLineMode. Leaving full screen hides all the controls and stops waypoint taps,
     * but keeps the waypoints already placed.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            ViewUtils.visible(showLocationBtn, showTypeBtn, compassBtn);
        } else {
            flyLineMode = false;
            ViewUtils.gone(showLocationBtn, showTypeBtn, pointDeleteBtn, singlePointDeleteBtn, sendPointBtn, compassBtn);
        }
    }

    /**
     * Returns the live list this view changes, so callers see later additions and removals.
     */
    public List<LngLat> getLngLatList() {
        return lngLatList;
    }


    /**
     * The compass always gets the new value. The camera turns only when the value moves more than
     * 2 from the last applied one: if the last value was 10, then 12 is ignored and 13 rotates.
     */
    public void setOrientation(int orientation) {
        if (compassBtn != null && isMapReady) {
            compassBtn.setOrientation(orientation);
            if (compassBtn.isAutoRotate()) {
                if (Math.abs(orientation - lastOrientation) > 2) {
                    rotate(orientation);
                    lastOrientation = orientation;
                }
            } else {
                // lastOrientation is not updated here, so after auto-rotate is turned back on, the
                // first comparison uses the value stored before it was turned off.
                rotate(0);
            }
        }
    }

    /**
     * Must be called after init, since sendPointBtn is only found there.
     */
    public void setOnSendPointClickListener(OnClickListener onClickListener) {
        sendPointBtn.setOnClickListener(onClickListener);
    }

    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    /**
     * Turning the lines off removes them at once. Turning them back on draws nothing until the
     * next drone or seek-drone update.
     */
    public void setShowToFlyLine(boolean showToFlyLine) {
        this.showToFlyLine = showToFlyLine;
        if (!showToFlyLine) {
            if (gToFlyLine != null) {
                gToFlyLine.remove();
            }
            gToFlyLine = null;
            if (gHomePolyline != null) {
                gHomePolyline.remove();
            }
            gHomePolyline = null;
        }
    }

    /**
     * Also shows or hides the clear-all, delete-last and send buttons to match the mode.
     */
    public void setFlyLineMode(boolean flyLineMode) {
        this.flyLineMode = flyLineMode;
        if (flyLineMode) {
            ViewUtils.visible(pointDeleteBtn, singlePointDeleteBtn, sendPointBtn);
        } else {
            ViewUtils.gone(pointDeleteBtn, singlePointDeleteBtn, sendPointBtn);
        }
    }

    public void setPointFlying(boolean pointFlying) {
        this.pointFlying = pointFlying;
    }

    /**
     * Kept so the zones can be redrawn later from the same data, for example after the user
     * changes the zone settings.
     */
    private AAMapDataBean aaMapDataBean;

    public void setNoFlyZoneData(AAMapDataBean aaMapDataBean) {
        this.aaMapDataBean = aaMapDataBean;
        updateShowNoFlyZone();
    }

    /**
     * Needs gMap, because the add methods draw on it directly. With no data stored it returns
     * without clearing anything. Otherwise it removes every zone shape and redraws the features
     * that the saved ZoneSetting allows, all in this call.
     */
    public void updateShowNoFlyZone() {
        if (aaMapDataBean == null) {
            return;
        }
        cleanNoFlyZone();
        ZoneSetting zoneSetting = SettingSPUtils.getInstance().getZoneSetting();

        for (FeaturesBean featuresBean : aaMapDataBean.getFeatures()) {
            PropertiesBean propertiesBean = featuresBean.getProperties();
            String category = propertiesBean.getCategory();
            String detailedCategory = propertiesBean.getDetailedCategory();
            boolean show = false;

            // These tests are substring matches, so "line" matches any detailed category that
            // contains it.
            if ("groundHazard".equals(category)) {
                if ((zoneSetting.isShowMilitary() && detailedCategory.contains("military"))
                        || (zoneSetting.isShowPowerPlant() && detailedCategory.contains("plant"))
                        || (zoneSetting.isShowGenerator() && detailedCategory.contains("generator"))
                        || (zoneSetting.isShowPowerLine() && detailedCategory.contains("line"))
                        || (zoneSetting.isShowHospital() && detailedCategory.contains("hospital"))
                        || (zoneSetting.isShowPrison() && detailedCategory.contains("prison"))
                ) {
                    show = true;
                }
            } else if ("airport".equals(category) || "airspace".equals(category)) {
                // Prohibited and restricted areas need an exact match on type:p or type:r, while
                // type:d is a substring match.
                if ((zoneSetting.isShowAerodrome() && (detailedCategory.contains("aerodrome") || detailedCategory.contains("risk:increasedAerialActivity:airport")))
                        || (zoneSetting.isShowGliderport() && detailedCategory.contains("gliderport"))
                        || (zoneSetting.isShowHeliport() && detailedCategory.contains("heliport"))
                        || (zoneSetting.isShowSeaplane() && detailedCategory.contains("seaplane"))
                        || (zoneSetting.isShowAirportTrafficZone() && detailedCategory.contains("atz"))
                        || (zoneSetting.isShowControlArea() && detailedCategory.contains("cta"))
                        || (zoneSetting.isShowControlZone() && detailedCategory.contains("ctr"))
                        || (zoneSetting.isShowDangerous() && detailedCategory.contains("type:d"))
                        || (zoneSetting.isShowNavigationWarning() && detailedCategory.contains("nav_warning"))
                        || (zoneSetting.isShowNoDroneAllowed() && detailedCategory.contains("no_drone"))
                        || (zoneSetting.isShowProhibitedArea() && detailedCategory.equals("type:p"))
                        || (zoneSetting.isShowRestrictedArea() && detailedCategory.equals("type:r"))
                ) {
                    show = true;
                }
            }

            // Only features in the two category groups above can reach this point. Points with
            // radius 0 and geometry types other than the three listed are skipped.
            if (show) {
                LogUtils.i(featuresBean.getGeometry().getType());
                switch (featuresBean.getGeometry().getType()) {
                    case "Point":
                        if (propertiesBean.getRadius() != 0) {
                            addDangerPoint(featuresBean);
                        }
                        break;
                    case "Polygon":
                        addDangerPolygon(featuresBean);
                        break;
                    case "LineString":
                        addDangerLine(featuresBean);
                        break;
                }
            }
        }
    }


    public void setNoFlyZoneNewData(AAMapDataBean aaMapDataBean) {
        this.aaMapDataBean = aaMapDataBean;
        updateShowNewNoFlyZone();
    }

    /**
     * Differs from updateShowNoFlyZone in three ways: it uses the default flags of a new
     * ZoneSetting instead of the saved settings, it ignores LineString features, and it draws
     * through myHandler after a short delay instead of inside this call.
     */
    public void updateShowNewNoFlyZone() {
        if (aaMapDataBean == null) {
            return;
        }
        // Drops additions still queued from an earlier call, so they cannot draw after the clean
        // below and mix old data with new.
        myHandler.removeCallbacksAndMessages(null);
        cleanNoFlyZone();
        ZoneSetting zoneSetting = new ZoneSetting();
        for (FeaturesBean featuresBean : aaMapDataBean.getFeatures()) {
            PropertiesBean propertiesBean = featuresBean.getProperties();
            String category = propertiesBean.getCategory();
            String detailedCategory = propertiesBean.getDetailedCategory();
            boolean show = false;

            if ("groundHazard".equals(category)) {
                if ((zoneSetting.isShowMilitary() && detailedCategory.contains("military"))
                        || (zoneSetting.isShowPowerPlant() && detailedCategory.contains("plant"))
                        || (zoneSetting.isShowGenerator() && detailedCategory.contains("generator"))
                        || (zoneSetting.isShowPowerLine() && detailedCategory.contains("line"))
                        || (zoneSetting.isShowHospital() && detailedCategory.contains("hospital"))
                        || (zoneSetting.isShowPrison() && detailedCategory.contains("prison"))
                ) {
                    show = true;
                }
            } else if ("airport".equals(category) || "airspace".equals(category)) {
                if ((zoneSetting.isShowAerodrome() && (detailedCategory.contains("aerodrome") || detailedCategory.contains("risk:increasedAerialActivity:airport")))
                        || (zoneSetting.isShowGliderport() && detailedCategory.contains("gliderport"))
                        || (zoneSetting.isShowHeliport() && detailedCategory.contains("heliport"))
                        || (zoneSetting.isShowSeaplane() && detailedCategory.contains("seaplane"))
                        || (zoneSetting.isShowAirportTrafficZone() && detailedCategory.contains("atz"))
                        || (zoneSetting.isShowControlArea() && detailedCategory.contains("cta"))
                        || (zoneSetting.isShowControlZone() && detailedCategory.contains("ctr"))
                        || (zoneSetting.isShowDangerous() && detailedCategory.contains("type:d"))
                        || (zoneSetting.isShowNavigationWarning() && detailedCategory.contains("nav_warning"))
                        || (zoneSetting.isShowNoDroneAllowed() && detailedCategory.contains("no_drone"))
                        || (zoneSetting.isShowProhibitedArea() && detailedCategory.equals("type:p"))
                        || (zoneSetting.isShowRestrictedArea() && detailedCategory.equals("type:r"))
                ) {
                    show = true;
                }
            }

            if (show) {
                switch (featuresBean.getGeometry().getType()) {
                    case "Point":
                        if (propertiesBean.getRadius() != 0) {
                            // Each delay is measured from its own send time, and all sends happen
                            // inside this loop, so the points are drawn together about 100 ms
                            // later and the polygons about 101 ms later.
                            Message message = new Message();
                            message.what = 100;
                            message.obj = featuresBean;
                            myHandler.sendMessageDelayed(message, 100);
                        }
                        break;
                    case "Polygon":
                        Message message = new Message();
                        message.what = 101;
                        message.obj = featuresBean;
                        myHandler.sendMessageDelayed(message, 101);
                        break;
                }
            }
        }
    }

    /**
     * Created when the field is initialised, so it runs messages on the looper of the thread that
     * builds the view. Code 100 adds a circle and code 101 adds a polygon.
     */
    Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    FeaturesBean featuresBean = (FeaturesBean) msg.obj;
                    addDangerPoint(featuresBean);
                    break;
                case 101:
                    FeaturesBean featuresBean1 = (FeaturesBean) msg.obj;
                    addDangerPolygon(featuresBean1);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well after this callback.
            return false;
        }
    });

    /**
     * When getMMultiple is null, the feature is logged by id and skipped.
     */
    private void addDangerPolygon(FeaturesBean featuresBean) {
        GeometryBean geometryBean = featuresBean.getGeometry();
        if (geometryBean.getMMultiple() == null) {
            LogUtils.i("getMultiple() == null", featuresBean.getId());
            return;
        }
        // Each inner coordinate list becomes its own polygon, and each one is recorded for
        // checkInNoFlyZone and cleanNoFlyZone.
        for (List<LngLat> lngLats : geometryBean.getMMultiple()) {
            PolygonOptions rectOptions = new PolygonOptions()
                    .strokeColor(0)
                    .strokeWidth(8)
                    .fillColor(Color.parseColor("#20ff0000"))
                    .strokeColor(Color.parseColor("#ff0000"));
            for (LngLat tempLngLat : lngLats) {
                rectOptions.add(new LatLng(tempLngLat.getLatitude(), tempLngLat.getLongitude()));
            }
            Polygon polygon = gMap.addPolygon(rectOptions);
            gNoflyzonePolygons.add(polygon);
        }
    }

    /**
     * The circle radius comes straight from the feature properties. checkInNoFlyZone later
     * compares the drone distance against circle.getRadius().
     */
    private void addDangerPoint(FeaturesBean featuresBean) {
        LngLat lngLat = featuresBean.getGeometry().getSingle();
        Circle circle = gMap.addCircle(new CircleOptions()
                .center(new LatLng(lngLat.getLatitude(), lngLat.getLongitude()))
                .radius(featuresBean.getProperties().getRadius())
                .fillColor(Color.parseColor("#10ff0000"))
                .strokeColor(Color.parseColor("#ff0000"))
                .strokeWidth(6));
        gNoflyzonePoints.add(circle);
    }

    /**
     * The line width is the feature's stroke width times 8; for example, 2 gives 16.
     * Color.parseColor throws IllegalArgumentException if the stroke colour string is not in a
     * form it accepts.
     */
    private void addDangerLine(FeaturesBean featuresBean) {
        PropertiesBean propertiesBean = featuresBean.getProperties();
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(propertiesBean.getStrokeWidth() * 8)
                .color(Color.parseColor(propertiesBean.getStrokeColor()));
        for (LngLat tempLngLat : featuresBean.getGeometry().getMultiple()) {
            // The converted array holds longitude at index 0 and latitude at index 1, so the
            // indices are swapped when the LatLng is built.
            double[] lngTemp = CoordinateTransformUtil.wgs84togcj02(tempLngLat.getLongitude(), tempLngLat.getLatitude());
            polylineOptions.add(new LatLng(lngTemp[1], lngTemp[0]));
        }
        // This polyline is kept in gNoflyzoneLines, so cleanNoFlyZone removes it.
        gNoflyzoneLines.add(gMap.addPolyline(polylineOptions));
    }

    /**
     * Removes every shape from the map and empties each list, so checkInNoFlyZone has nothing to
     * match until zones are drawn again.
     */
    public void cleanNoFlyZone() {
        for (Polygon polygon : aNoflyzonePolygons) {
            polygon.remove();
        }
        aNoflyzonePolygons.clear();

        for (Circle circle : aNoflyzonePoints) {
            circle.remove();
        }
        aNoflyzonePoints.clear();

        for (Polygon polygon : gNoflyzonePolygons) {
            polygon.remove();
        }
        gNoflyzonePolygons.clear();

        for (Circle circle : gNoflyzonePoints) {
            circle.remove();
        }
        gNoflyzonePoints.clear();

        for (Polyline polyline : gNoflyzoneLines) {
            polyline.remove();
        }
        gNoflyzoneLines.clear();
    }


    /**
     * The first call sets the flag false and starts a one-shot Timer that sets it true again 10000
     * ms later. Calls in between do nothing, so a drone update at 0 s is checked and updates until
     * 10 s are skipped. Polygons are tested before circles, and the first hit posts EventMessage
     * 501 with data true and returns.
     */
    private void checkInNoFlyZone(double longitude, double latitude) {
        if (isCheckInNoFlyZone) {
            isCheckInNoFlyZone = false;
            final Timer timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            isCheckInNoFlyZone = true;
                            timer.cancel();
                        }
                    },
                    10000
            );
            // isAMap was fixed in init, so it decides for the whole session whether the position
            // is converted with wgs84togcj02 first.
            if (isAMap) {
                boolean isInPoly = false;
                double[] lngTemp = CoordinateTransformUtil.wgs84togcj02(longitude, latitude);
                LatLng latLng = new LatLng(lngTemp[1], lngTemp[0]);

                for (Polygon polygon : gNoflyzonePolygons) {
                    isInPoly = PolyUtil.containsLocation(latLng, polygon.getPoints(), false);
                    if (isInPoly) {
                        break;
                    }
                }
                if (isInPoly) {
                    LogUtils.i("飞机正在禁飞区的多边形里面");
                    LogRecordUtils.addLog("飞机正在禁飞区的多边形里面");
                    EventMessage eventMessage = new EventMessage(501);
                    eventMessage.data = true;
                    EventBus.getDefault().post(eventMessage);
                    return;
                }

                boolean isInCircle = false;
                for (Circle circle : gNoflyzonePoints) {
                    LatLng centerLatLng = circle.getCenter();
                    // The distance is measured from the converted position, in the same units that
                    // circle.getRadius() returns.
                    isInCircle = LocationUtils.getDistance(lngTemp[0], lngTemp[1], centerLatLng.longitude, centerLatLng.latitude) <= circle.getRadius();
                    if (isInCircle) {
                        break;
                    }
                }
                if (isInCircle) {
                    LogUtils.i("飞机正在禁飞区的圆形里面");
                    LogRecordUtils.addLog("飞机正在禁飞区的圆形里面");
                    EventMessage eventMessage = new EventMessage(501);
                    eventMessage.data = true;
                    EventBus.getDefault().post(eventMessage);
                    return;
                }
            } else {
                boolean isInPoly = false;
                for (Polygon polygon : gNoflyzonePolygons) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    isInPoly = PolyUtil.containsLocation(latLng, polygon.getPoints(), false);
                    if (isInPoly) {
                        LogUtils.i("飞机正在禁飞区的多边形里面");
                        LogRecordUtils.addLog("飞机正在禁飞区的多边形里面");
                        EventMessage eventMessage = new EventMessage(501);
                        eventMessage.data = true;
                        EventBus.getDefault().post(eventMessage);
                        return;
                    }
                }
                boolean isInCircle = false;
                for (Circle circle : gNoflyzonePoints) {
                    LatLng centerLatLng = circle.getCenter();
                    double distance = LocationUtils.getDistance(longitude, latitude, centerLatLng.longitude, centerLatLng.latitude);
                    isInCircle = distance <= circle.getRadius();
                    if (isInCircle) {
                        LogUtils.i("飞机正在禁飞区的圆形里面");
                        LogRecordUtils.addLog("飞机正在禁飞区的圆形里面");
                        EventMessage eventMessage = new EventMessage(501);
                        eventMessage.data = true;
                        EventBus.getDefault().post(eventMessage);
                        return;
                    }
                }
            }

            // Reached only when no polygon or circle contained the position in either branch, so
            // listeners also get a false result.
            EventMessage eventMessage = new EventMessage(501);
            eventMessage.data = false;
            EventBus.getDefault().post(eventMessage);
        }
    }
}
