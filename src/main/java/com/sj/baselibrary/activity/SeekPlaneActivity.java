/*
 * Shows the drone's last saved position on a map and passes phone compass changes to the map view.
 * onCreate wires every button to the single onClick, initialises the map view and registers this
 * activity as a CompassUtils listener, which onDestroy removes. Once the map reports ready, the
 * stored plane coordinates and angle from SharedPreferencesUtils are placed on it. onResume,
 * onPause and onDestroy are forwarded to the map view.
 */
package com.sj.baselibrary.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sj.baselibrary.R;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.utils.CompassUtils;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.view.Custom2MapView;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.util.List;

public class SeekPlaneActivity extends BaseActivity implements CompassUtils.CompassLister, View.OnClickListener{

    Custom2MapView customMv;
    CustomButton backBtn;
    CustomButton showTypeBtn;
    ImageView standardBtn;
    ImageView satelliteBtn;
    ImageView standardNightBtn;
    LinearLayout typeLayout;
    CustomButton locationMyBtn;
    CustomButton locationDroneBtn;
    private List<LngLat> lngLats;
    private SharedPreferencesUtils sharedPreferencesUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_seek_plane);
        customMv = findViewById(R.id.custom_mv);
        backBtn = findViewById(R.id.back_btn);
        showTypeBtn = findViewById(R.id.show_type_btn);
        standardBtn = findViewById(R.id.standard_btn);
        satelliteBtn = findViewById(R.id.satellite_btn);
        standardNightBtn = findViewById(R.id.standard_night_btn);
        typeLayout = findViewById(R.id.type_layout);
        locationMyBtn = findViewById(R.id.location_my_btn);
        locationDroneBtn = findViewById(R.id.location_drone_btn);
        backBtn.setOnClickListener(this);
        showTypeBtn.setOnClickListener(this);
        standardBtn.setOnClickListener(this);
        satelliteBtn.setOnClickListener(this);
        standardNightBtn.setOnClickListener(this);
        locationMyBtn.setOnClickListener(this);
        locationDroneBtn.setOnClickListener(this);
        customMv.init(this);
        sharedPreferencesUtils = SharedPreferencesUtils.getInstance();
        initListener();

        CompassUtils.getInstance().addCompassLister(this);
    }

    private void initListener() {
        customMv.setOnMapReadyListener(new Custom2MapView.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                double[] lastLocation = sharedPreferencesUtils.getPlaneLastLocation();
                // A zero in either coordinate counts as no saved position and only a toast is
                // shown; {0, 114.1} gives no_plane_position.
                if (lastLocation[0] == 0 || lastLocation[1] == 0) {
                    showToast(R.string.no_plane_position);
                } else {
                    customMv.setSeekDroneLocation(lastLocation[0], lastLocation[1], sharedPreferencesUtils.getLastAngle());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.show_type_btn) {
            // Each press of show_type_btn toggles the map-type panel.
            if (ViewUtils.isVisible(typeLayout)) {
                typeLayout.setVisibility(View.GONE);
            } else {
                typeLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.standard_btn) {
            setMapType(0);
        } else if (id == R.id.satellite_btn) {
            setMapType(1);
        } else if (id == R.id.standard_night_btn) {
            setMapType(2);
        } else if (id == R.id.location_my_btn) {
            customMv.moveMyLocation();
        } else if (id == R.id.location_drone_btn) {
            customMv.moveSeekDroneLocation();
        }
    }

    /**
     * Type 0 is standard, 1 satellite, 2 standard night; all three highlights are cleared first so
     * only the chosen one is marked, then the panel closes. Any other value still reaches the map
     * view, but no button is highlighted.
     */
    public void setMapType(int type) {
        customMv.setMapType(type);
        standardBtn.setBackgroundResource(0);
        satelliteBtn.setBackgroundResource(0);
        standardNightBtn.setBackgroundResource(0);
        switch (type) {
            case 0:
                standardBtn.setBackgroundResource(R.drawable.map_type_selected);
                break;
            case 1:
                satelliteBtn.setBackgroundResource(R.drawable.map_type_selected);
                break;
            case 2:
                standardNightBtn.setBackgroundResource(R.drawable.map_type_selected);
                break;
        }
        typeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        customMv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        customMv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        customMv.onDestroy();
        // Pairs with the registration in onCreate so the compass stops calling this activity once
        // it is destroyed.
        CompassUtils.getInstance().removeCompassLister(this);
    }

    @Override
    public void onOrientationChange(float f) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The heading is shifted by 90 degrees and wrapped with % 360, and at ROTATION_270 a
        // further 180 is subtracted: f = 100 gives 190 normally and 10 at 270, and f = 300 gives
        // 30 or -150. Java's % keeps the dividend's sign, so an f below -90 gives a negative
        // result.
        int rotation = wm.getDefaultDisplay().getRotation();
        float yaw;
        if (rotation == Surface.ROTATION_270) {
            yaw = (f + 90) % 360 - 180;
        } else {
            yaw = (f + 90) % 360;
        }
        // The heading is truncated to int before it reaches the map view.
        if (customMv != null) {
            customMv.setOrientation((int) yaw);
        }
    }
}
