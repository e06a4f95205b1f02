/*
 * Tests the find-my-drone screen against positions saved through SharedPreferencesUtils. openMap
 * builds SeekPlaneActivity, advances the main looper past the map's delayed ready signal and takes
 * the GoogleMap from the custom map view. The tests check for a single rotated marker when a
 * position is saved, and for a toast with no marker when the saved position is all zeros. A third
 * test checks that positions saved under successive flight indexes all appear in the history.
 */
package com.sj.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sj.baselibrary.R;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.view.MapViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Find my drone: the last saved drone position on the map, or a note that there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekPlaneActivityTest {

    @Test
    public void showsTheLastSavedDronePositionOnTheMap() {
        // The arguments are longitude, latitude, then rotation, while LatLng takes latitude first;
        // hence the swapped order in the expected position.
        SharedPreferencesUtils.getInstance().savePlaneLastLocation(113.9417, 22.5431, 45);

        GoogleMap map = openMap();

        assertEquals(1, map.getMarkers().size());
        Marker drone = map.getMarkers().get(0);
        assertEquals(new LatLng(22.5431, 113.9417), drone.getPosition());
        assertEquals(45f, drone.getRotation(), 0f);
        // The marker title must show both coordinates as they were saved.
        assertTrue(drone.getTitle().contains("113.9417"));
        assertTrue(drone.getTitle().contains("22.5431"));
    }

    @Test
    public void saysSoWhenNoPositionIsSaved() {
        // A longitude and latitude of zero count as no saved position.
        SharedPreferencesUtils.getInstance().savePlaneLastLocation(0, 0, 0);

        GoogleMap map = openMap();

        assertTrue(map.getMarkers().isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_plane_position), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keepsEachFlightsLastPositionInTheHistory() {
        SharedPreferencesUtils positions = SharedPreferencesUtils.getInstance();
        positions.savePlaneLastLocation(113.9417, 22.5431, 45);
        // Moves to a new flight slot, so the second save adds to the history instead of
        // overwriting the first.
        positions.nextPlaneIndex();
        positions.savePlaneLastLocation(114.0579, 22.5431, 90);

        List<Double> longitudes = new ArrayList<>();
        for (LngLat saved : positions.getAllLocation()) {
            longitudes.add(saved.getLongitude());
        }
        // containsAll rather than equality, because the history may also hold positions from
        // earlier saves.
        assertTrue(longitudes.containsAll(Arrays.asList(113.9417, 114.0579)));
    }

    private static GoogleMap openMap() {
        SeekPlaneActivity activity = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        // the map view reports ready 1.5 s after the map answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return MapViews.mapOf(activity.findViewById(R.id.custom_mv));
    }
}
