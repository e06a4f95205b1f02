package com.sj.baselibrary.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

/**
 * Test help: the map a Custom*MapView shows (the Maps stand-in keeps what was drawn on it).
 */
public final class MapViews {

    private MapViews() {
    }

    public static GoogleMap mapOf(ViewGroup customMapView) {
        final GoogleMap[] map = new GoogleMap[1];
        for (int i = 0; i < customMapView.getChildCount(); i++) {
            if (customMapView.getChildAt(i) instanceof MapView) {
                ((MapView) customMapView.getChildAt(i)).getMapAsync(googleMap -> map[0] = googleMap);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
