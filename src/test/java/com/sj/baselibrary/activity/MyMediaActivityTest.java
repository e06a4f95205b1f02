/*
 * Checks the media album while a drone is reachable. LoopbackDrone answers the link, an FtpSide
 * serves a temporary folder as the camera's card, and a ThumbnailSide serves thumbnails; both run
 * on free ports that are handed to the app through system properties. The single test puts files
 * on the card and one photo in the phone's save folder, then waits until the application reports a
 * device and turns the remote album on. It then opens the album and checks the row order, names,
 * thumbnail widths and the video badge.
 */
package com.sj.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.drone.LoopbackDrone.idleUntil;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.drone.DroneStandIn;
import standin.drone.FtpSide;
import standin.drone.LoopbackDrone;
import standin.drone.ThumbnailSide;

/**
 * The album with the drone connected: the drone's media after the phone's, named by its camera's FTP
 * listing, with thumbnails from its thumbnail side.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMediaActivityTest {

    /**
     * Shared by every test in the class and served by the FTP side as its root; JUnit deletes it
     * after the class.
     */
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    /**
     * Started once for the class in startDrone and stopped in stopDrone; the test reaches them
     * only through the app's own network code.
     */
    private static DroneStandIn drone;
    private static FtpSide ftp;
    private static ThumbnailSide thumbnails;

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = LoopbackDrone.start();
        // Port 0 lets the system choose a free port, and start returns the port actually bound,
        // which the app reads from drone.ftpPort.
        ftp = new FtpSide(card.getRoot(), 0);
        System.setProperty("drone.ftpPort", String.valueOf(ftp.start()));
        // Same port-0 scheme, but here the bound port is read back with getPort, so start must run
        // first.
        thumbnails = new ThumbnailSide(0);
        thumbnails.start();
        System.setProperty("drone.thmPort", String.valueOf(thumbnails.getPort()));
    }

    @AfterClass
    public static void stopDrone() {
        // The properties are cleared after the servers stop, so they do not leak into later test
        // classes in the same JVM.
        thumbnails.stop();
        ftp.stop();
        drone.stop();
        System.clearProperty("drone.ftpPort");
        System.clearProperty("drone.thmPort");
    }

    @Test
    public void withTheDroneConnectedTheAlbumListsItsMediaWithThumbnailsAfterThePhones() throws Exception {
        // Three card files, but only the image and the video are expected in the album, so the
        // text file must be left out.
        for (String name : new String[]{"IMG_20240101_120000.jpg", "VID_20240101_120100.mp4", "notes.txt"}) {
            Files.write(new File(card.getRoot(), name).toPath(), new byte[]{1});
        }
        // Sets SAVE_PATH, which must happen before the photo's File is built on it.
        BaseApplication.getInstance().initMainSaveFilePath();
        File photo = new File(BaseApplication.SAVE_PATH, "IMG_1.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        // the drone found: the application turns the remote album on
        assertTrue(idleUntil(() -> BaseApplication.getInstance().hasDevice() && Setting.getInstance().isShowRemoteAlbum()));

        MyMediaActivity album = Robolectric.buildActivity(MyMediaActivity.class,
                MyMediaActivity.intent(RuntimeEnvironment.getApplication(), BaseApplication.SAVE_PATH)).setup().get();
        RecyclerView grid = album.findViewById(R.id.media_rv);
        // Three rows are one phone photo plus the card's two media files; idleUntil keeps waiting
        // until the remote listing has arrived.
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 3));
        // Robolectric does not lay views out on its own; measuring and laying out an 800 by 480
        // box binds holders for the visible rows, which row() needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 800, 480);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) row(grid, i).findViewById(R.id.name_tv)).getText().toString());
        }
        // The phone's photo comes first, and the drone's two files follow in either order, hence
        // the set comparison.
        assertEquals(photo.getName(), names.get(0));
        assertEquals(Set.of("IMG_20240101_120000.jpg", "VID_20240101_120100.mp4"), Set.copyOf(names.subList(1, 3)));
        for (int i = 1; i < 3; i++) {
            ImageView thumb = row(grid, i).findViewById(R.id.thumb_iv);
            // Each remote row's bitmap must have the thumbnail side's width, which shows it came
            // from that server.
            assertEquals(ThumbnailSide.THUMB_WIDTH, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
            // The video badge is visible only on the .mp4 row and gone on the image row.
            assertEquals(names.get(i).endsWith(".mp4") ? View.VISIBLE : View.GONE,
                    row(grid, i).findViewById(R.id.video_tv).getVisibility());
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no bound holder, so this
     * throws unless the list was laid out first.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
