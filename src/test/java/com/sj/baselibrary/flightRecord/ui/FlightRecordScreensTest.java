/*
 * Covers the flight record screens against a fresh FlightDao for each test. Flights are stored
 * with FlightStore, MainActivity lists them, and a tap starts DetailActivity with the flight and
 * its samples in the FLY_INFO extra. DetailActivity draws the route on the map and replays it one
 * sample per second when play is pressed. On share it exports the flight as JSON text to the
 * external cache and offers the file through a chooser. The main looper is advanced by hand for
 * each delayed step, because posted work runs only when the test idles it.
 */
package com.sj.baselibrary.flightRecord.ui;

import static com.sj.baselibrary.dao.FlightStore.sample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.sj.baselibrary.R;
import com.sj.baselibrary.dao.FlightDao;
import com.sj.baselibrary.dao.FlightStore;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TxTUtils;
import com.sj.baselibrary.view.Custom2MapView;
import com.sj.baselibrary.view.MapViews;
import com.valdelix.baselibrary.utils.FileProviderRoots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/**
 * Flight records: the stored flights listed newest first, one opened on the map, replayed, exported and
 * shared.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightRecordScreensTest {

    /**
     * Replaced in every setup, because FlightStore.fresh drops the static database handle left by
     * the previous test.
     */
    private FlightDao dao;

    @Before
    public void openStore() throws Exception {
        dao = FlightStore.fresh(RuntimeEnvironment.getApplication());
        FileProviderRoots.forget();
        // Metric units, so lengths read "m" with one decimal, as the text assertions expect.
        SettingSPUtils.getInstance().setUnit(SettingSPUtils.UNIT_METRIC_SYSTEM_MS);
    }

    @Test
    public void storedFlightsAreListedNewestFirstAndATapOpensTheRouteOnTheMap() {
        // An older, one-sample flight, so the list has two rows to order.
        FlightStore.store(dao, "2024-05-01 10:00:00", 60, sample(1f, 1f, 113.9, 22.5, false));
        FlyInfoBean newer = storeRoute();

        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = laidOut(list.findViewById(R.id.flight_rv));

        assertEquals(2, rows.getAdapter().getItemCount());
        // The newer flight is on row 0: newest first.
        assertEquals("2024-05-02 09:30:00", text(rows, 0, R.id.date_tv));
        // 90 s shown in minutes with two decimals: 90 / 60 = 1.50 min.
        assertEquals("1.50 min", text(rows, 0, R.id.duration_tv));
        // The largest sample distance, 40 m, which FlightStore.store keeps as the flight's maximum
        // distance.
        assertEquals("40.0 m", text(rows, 0, R.id.distance_tv));
        assertEquals(View.GONE, list.findViewById(R.id.empty_tv).getVisibility());

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        FlyInfoBean passed = (FlyInfoBean) opened.getSerializableExtra("FLY_INFO");
        assertEquals(newer.getDetail_id(), passed.getDetail_id());
        // All five samples travel in the extra, including the one without a position.
        assertEquals(5, passed.getData().size());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, opened).setup().get();
        // 1600 ms covers the map view's delayed ready signal, as in openDetail.
        idle(1600);
        GoogleMap map = MapViews.mapOf(detail.findViewById(R.id.map_view));

        // the sample without a position is left out of the route
        assertEquals(1, map.getPolylines().size());
        // Five samples minus the one at (0, 0) gives 4 points.
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        // The first sample with a position, written as LatLng(lat, lon), is both the route's start
        // and the camera target.
        assertEquals(new LatLng(22.51, 113.91), map.getPolylines().get(0).getPoints().get(0));
        assertEquals(new LatLng(22.51, 113.91), map.getCameraPosition().target);
        assertEquals(2, map.getMarkers().size()); // start and end
        assertEquals("1.50 min", ((TextView) detail.findViewById(R.id.duration_tv)).getText().toString());
        assertEquals("40.0 m", ((TextView) detail.findViewById(R.id.sum_distance_tv)).getText().toString());
    }

    @Test
    public void replayStepsThroughTheSamplesOncePerSecondAndStopsAtTheEnd() {
        DetailActivity detail = openDetail(storeRoute());
        GoogleMap map = MapViews.mapOf(detail.findViewById(R.id.map_view));
        TextView height = detail.findViewById(R.id.height_tv);
        SeekBar progress = detail.findViewById(R.id.progress_bar);

        // Play starts the replay, which moves the progress bar one sample per second.
        detail.findViewById(R.id.play_btn).performClick();
        idle(1000);

        // After 1000 ms the replay is at sample 1: height 2 m, with the drone marker at that
        // sample's position.
        assertEquals(1, progress.getProgress());
        assertEquals("2.0 m", height.getText().toString());
        Marker drone = droneMarker(map);
        assertEquals(new LatLng(22.51, 113.91), drone.getPosition());

        // 3500 ms more carries the replay past the last sample. The marker stays at the last
        // position, progress returns to 0, the height shows the first sample's 1 m, and the play
        // button's tag turns false.
        idle(3500);

        assertEquals(new LatLng(22.54, 113.94), drone.getPosition());
        assertEquals(0, progress.getProgress());
        assertEquals("1.0 m", height.getText().toString());
        assertFalse((Boolean) detail.findViewById(R.id.play_btn).getTag());
    }

    @Test
    public void exportWritesTheFlightAsTextAndSharesIt() throws Exception {
        FlyInfoBean flight = storeRoute();
        DetailActivity detail = openDetail(flight);

        // Share first asks for confirmation; the positive button starts the export, and idle(0)
        // runs what it posted.
        detail.findViewById(R.id.share_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        // The file is named after the flight's log date plus .txt, in the external cache
        // directory.
        File file = new File(detail.getExternalCacheDir(), "2024-05-02 09:30:00.txt");
        // Read back as JSON; the fifth sample's 5 m height shows that the samples were written in
        // order.
        FlyInfoBean exported = new Gson().fromJson(TxTUtils.read(file), FlyInfoBean.class);
        assertEquals(flight.getDetail_id(), exported.getDetail_id());
        assertEquals(5, exported.getData().size());
        assertEquals(5f, exported.getData().get(4).getH(), 0f);

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Shared as text/plain through the app's file provider, with a .txt path.
        assertEquals("text/plain", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valdelix.macrochip.sj.gps.pro.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".txt"));
    }

    @Test
    public void anEmptyStoreShowsAnEmptyList() {
        // No flights are stored here, and setup gave a fresh store.
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = laidOut(list.findViewById(R.id.flight_rv));

        assertEquals(0, rows.getAdapter().getItemCount());
        // With no rows, the empty label is shown instead of staying gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_tv).getVisibility());
    }

    /** Five samples, the first without a position, heights 1..5 m, distance up to 40 m, 90 s. */
    private FlyInfoBean storeRoute() {
        return FlightStore.store(dao, "2024-05-02 09:30:00", 90,
                sample(1f, 0f, 0, 0, false),
                sample(2f, 10f, 113.91, 22.51, true),
                sample(3f, 20f, 113.92, 22.52, true),
                sample(4f, 30f, 113.93, 22.53, true),
                sample(5f, 40f, 113.94, 22.54, false));
    }

    private DetailActivity openDetail(FlyInfoBean flight) {
        // Attaches the samples fetched by detail id, so the intent carries them just as the list's
        // tap does.
        flight.setData(dao.getDetailInfo(flight.getDetail_id()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("FLY_INFO", flight);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Lets the map view report ready before the test reads the map.
        idle(1600);
        return detail;
    }

    /**
     * Picks the moving marker by its icon, because the start and end markers are on the map too.
     */
    private static Marker droneMarker(GoogleMap map) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon().getResourceId() == R.drawable.img_drone_location) {
                return marker;
            }
        }
        throw new AssertionError("no drone marker");
    }

    /**
     * Robolectric does not lay views out on its own; this binds holders for the visible rows so
     * text() can find them.
     */
    private static RecyclerView laidOut(RecyclerView rows) {
        rows.measure(0, 0);
        rows.layout(0, 0, 800, 480);
        return rows;
    }

    private static String text(RecyclerView rows, int position, int id) {
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        // Fails with a clear assertion when the row has no holder, instead of a
        // NullPointerException on the next line.
        assertNotNull(holder);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that span; 0 runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
