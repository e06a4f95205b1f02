/*
 * Tests DownloadNoFlyZoneDataActivity against a local tile server, whose address replaces the
 * RemoteManager.NO_FLY_ZONE_SERVER property for the whole class. openAt grants location
 * permissions and simulates a GPS fix before building the activity, so the screen has a position
 * once setup returns. download then taps the button and polls until the progress dialog closes.
 * One test checks the saved area.txt and that a second tap reuses it; the other checks that a
 * failed fetch still ends the dialog without writing the file.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sj.baselibrary.remote.RemoteManager;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SavedSettings;
import standin.web.TileServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadNoFlyZoneDataActivityTest {
    private static TileServerStandIn tiles;
    private static SavedSettings settings;

    @BeforeClass
    public static void startServer() throws IOException {
        // Saved before the property is replaced, and restored after the server stops.
        settings = new SavedSettings(RemoteManager.NO_FLY_ZONE_SERVER);
        tiles = new TileServerStandIn();
        tiles.start(0);
        System.setProperty(RemoteManager.NO_FLY_ZONE_SERVER, tiles.url());
    }

    @AfterClass
    public static void stopServer() {
        tiles.stop();
        settings.restore();
    }

    private DownloadNoFlyZoneDataActivity openAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Simulated before buildActivity, so the fix is already there when the activity starts
        // asking for it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return Robolectric.buildActivity(DownloadNoFlyZoneDataActivity.class).setup().get();
    }

    /** Clicks download and waits (bounded) for the progress dialog to end. */
    private static void download(DownloadNoFlyZoneDataActivity activity) throws InterruptedException {
        activity.findViewById(R.id.download_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Up to 500 rounds of a 10 ms sleep, about 5 s, with idle() running the tasks the download
        // posts back to the main thread. A null dialog fails the assert that follows.
        for (int i = 0; i < 500 && progress != null && progress.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(progress != null && !progress.isShowing());
    }

    @Test
    public void downloadSavesTheTileOfThePositionThenSaysItExists() throws Exception {
        DownloadNoFlyZoneDataActivity activity = openAt(22.54, 113.93);
        download(activity);
        assertEquals(activity.getString(R.string.text_download_finish), ShadowToast.getTextOfLatestToast());

        // area.txt holds the zones of the grid cell around the position (cells are 0.61 x 0.50 degrees)
        File area = new File(activity.getExternalFilesDir(null), "area.txt");
        JsonArray zones = new Gson().fromJson(new FileReader(area), JsonArray.class);
        JsonObject point = zones.get(0).getAsJsonObject().getAsJsonArray("features").get(1).getAsJsonObject();
        JsonArray centre = point.getAsJsonObject("geometry").getAsJsonArray("coordinates");
        // The tolerances are about half a cell: 0.61 / 2 ≈ 0.305 rounds up to 0.31, and 0.50 / 2 =
        // 0.25. The point therefore lies in the cell around the position, with longitude first.
        assertEquals(113.93, centre.get(0).getAsDouble(), 0.31);
        assertEquals(22.54, centre.get(1).getAsDouble(), 0.25);

        long size = area.length();
        // The second tap must show the exists toast, open no new dialog and leave the file's size
        // unchanged.
        Dialog last = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.download_btn).performClick();
        assertEquals(activity.getString(R.string.禁飞区数据已存在), ShadowToast.getTextOfLatestToast());
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals(size, area.length());
    }

    @Test
    public void failedDownloadEndsTheProgressDialog() throws Exception {
        // outside the China grid the address names no tile, and the server has none
        DownloadNoFlyZoneDataActivity activity = openAt(48.85, 2.35);
        download(activity);
        // The failure path must not leave an area.txt behind.
        assertFalse(new File(activity.getExternalFilesDir(null), "area.txt").exists());
    }
}
