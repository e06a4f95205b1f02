/*
 * Robolectric tests of the album screen and its file listing. The first test writes two photos and
 * two videos into the save path with the external ffmpeg tool and opens the album. It then checks
 * the order, the thumbnails, the photo preview, the play intent, decoding through a test decoder,
 * and that the player's filter stays apart from the live view's filter. The other two tests check
 * the empty state, and the filtering and order of the static listMedia on a temporary folder. An
 * executable named ffmpeg must be reachable, because each call asserts its exit code is 0.
 */
package com.photoalbum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.photoalbum.entity.Setting;
import com.sj.baselibrary.activity.MyMediaActivity;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.hard.TestAvcDecoder;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.helper.FunctionHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The album: what it lists under the save path, a photo shown, a video handed to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    /**
     * A fresh folder for each test, deleted afterwards; it holds the extracted H.264 track and the
     * listing fixtures.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File saveDir;

    @Before
    public void setUp() {
        // as the album buttons do before opening it
        BaseApplication.getInstance().initMainSaveFilePath();
        saveDir = new File(BaseApplication.SAVE_PATH);
    }

    @Test
    public void listsPhotosAndVideosOpensAPhotoAndPlaysAVideo() throws Exception {
        // the player the application names once the drone answers (SJBaseApplication.initDeviceConfig)
        Setting.getInstance().mp4(VideoPlayFilterActivity.class);
        // Modification times of 1000 to 4000 ms fix the expected order: newest first gives video2,
        // photo2, video1, photo1.
        File photo1 = media("IMG_1.jpg", "color=red:s=64x48", 1000);
        File video1 = media("Video_1.mp4", "testsrc=duration=1:size=64x48:rate=10", 2000);
        File photo2 = media("IMG_2.jpg", "color=blue:s=64x48", 3000);
        File video2 = media("Video_2.mp4", "testsrc=duration=1:size=64x48:rate=10", 4000);

        MyMediaActivity album = Robolectric.buildActivity(MyMediaActivity.class,
                MyMediaActivity.intent(RuntimeEnvironment.getApplication(), BaseApplication.SAVE_PATH)).setup().get();
        RecyclerView grid = album.findViewById(R.id.media_rv);
        // Measuring and laying out by hand makes the RecyclerView create view holders for its
        // rows; without this, row() finds none.
        grid.measure(0, 0);
        grid.layout(0, 0, 800, 480);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(grid, i).findViewById(R.id.name_tv)).getText().toString());
        }
        assertEquals(List.of(video2.getName(), photo2.getName(), video1.getName(), photo1.getName()), names);
        // the thumbnails of the photos and the video, as Glide loads them
        assertPicture(row(grid, 0).findViewById(R.id.thumb_iv));
        assertPicture(row(grid, 1).findViewById(R.id.thumb_iv));
        assertPicture(row(grid, 3).findViewById(R.id.thumb_iv));

        // Row 1 is photo2, so the preview should show that name and a decoded bitmap.
        row(grid, 1).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.preview_layout).getVisibility());
        assertEquals(photo2.getName(), ((TextView) album.findViewById(R.id.preview_name_tv)).getText().toString());
        assertPicture(album.findViewById(R.id.preview_iv));

        // the live view's filter, as the user left it on a control screen
        ParamsManager params = ParamsManager.getInstance();
        // Saved so the shared singleton can be restored at the end of the test.
        FilterType before = params.getFilterType();
        FunctionHelper.setFilterType(FilterType.BLACKWHITE);
        row(grid, 0).performClick();
        // getNextStartedActivity returns the Intent the click tried to start without launching it;
        // the player is built from this same Intent below.
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoPlayFilterActivity.class.getName(), play.getComponent().getClassName());
        // Row 0 is video2, so its file is the data Uri.
        assertEquals(Uri.fromFile(video2), play.getData());
        // Robolectric's MediaExtractor reads no file and it has no H.264 codec: the video's H.264 stream (start codes,
        // as Android's extractor gives it) is handed to the extractor, and the test decoder stands in for the codec
        File track = new File(temp.getRoot(), "track.h264");
        // The stream is copied without re-encoding, and the bitstream filter converts it from
        // MP4's length-prefixed form.
        ffmpeg("-i", video2.getPath(), "-c:v", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "h264", track.getPath());
        // The track is registered under the same Uri the player will open, with the 64x48 size the
        // ffmpeg sources were made with.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), play.getData(), null),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), Files.readAllBytes(track.toPath()));
        TestAvcDecoder.register();
        ActivityController<VideoPlayFilterActivity> player = Robolectric.buildActivity(VideoPlayFilterActivity.class, play).setup();
        DrawerManager drawer = DrawerManager.getInstance();
        // Polls up to 250 times at 20 ms, about 5 s, until the first decoded frame sets the
        // drawer's width to 64; the height check then confirms the full size.
        for (int i = 0; i < 250 && drawer.getFrameWidth() != 64; i++) {
            Thread.sleep(20);
        }
        assertEquals(48, drawer.getFrameHeight());

        // the filter is chosen as on the control screens and reaches the player's drawing only
        player.get().findViewById(R.id.filter_btn).performClick();
        // The filter button opens a popup, and its list is taken from the most recent popup that
        // Robolectric recorded.
        RecyclerView filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.content_rv);
        filters.measure(0, 0);
        filters.layout(0, 0, 800, 200);
        // Tapping the image in row 1 should select TOON, as the next assertion expects.
        row(filters, 1).findViewById(R.id.image_iv).performClick();
        assertEquals(FilterType.TOON, drawer.getFilterType());
        // The shared live-view filter is unchanged, so the player's choice reached only the
        // drawer.
        assertEquals(FilterType.BLACKWHITE, params.getFilterType());
        // closed, the live view draws with its own filter again and not the video's last frame
        player.pause().stop().destroy();
        assertEquals(FilterType.BLACKWHITE, drawer.getFilterType());
        assertFalse(drawer.hasFrame());
        // Restores the filter saved at the start, so tests that run later see the original value.
        FunctionHelper.setFilterType(before);
    }

    @Test
    public void anEmptyFolderShowsAnEmptyAlbum() {
        // A temporary folder with nothing in it should give zero items and make the empty text
        // visible.
        MyMediaActivity album = Robolectric.buildActivity(MyMediaActivity.class,
                MyMediaActivity.intent(RuntimeEnvironment.getApplication(), temp.getRoot().getPath())).setup().get();
        RecyclerView grid = album.findViewById(R.id.media_rv);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.empty_tv).getVisibility());
    }

    @Test
    public void listsNonEmptyPhotosAndMp4sOfTheFolderNewestFirst() throws Exception {
        // Each fixture tests one rule. Extensions match without regard to case (a.JPG, c.Mp4) and
        // .png and .jpeg count, while zero-byte files, .h264 and .txt files are left out, and a
        // directory named like an mp4 is neither listed nor searched.
        File dir = temp.getRoot();
        File old = touch(new File(dir, "a.JPG"), 1, 1000);
        File png = touch(new File(dir, "b.png"), 1, 2000);
        File mp4 = touch(new File(dir, "c.Mp4"), 1, 3000);
        File jpeg = touch(new File(dir, "d.jpeg"), 1, 4000);
        touch(new File(dir, "empty.jpg"), 0, 5000);
        touch(new File(dir, "raw.h264"), 1, 5000);
        touch(new File(dir, "notes.txt"), 1, 5000);
        File sub = new File(dir, "folder.mp4");
        assertTrue(sub.mkdir());
        touch(new File(sub, "inner.jpg"), 1, 5000);

        // Newest first: d at 4000, c at 3000, b at 2000, a at 1000. The excluded files all have
        // time 5000, so any that slipped through would sort to the front.
        assertEquals(List.of(jpeg, mp4, png, old), MediaActivity.listMedia(dir.getPath()));
        // A folder that does not exist gives an empty list rather than an exception.
        assertEquals(List.of(), MediaActivity.listMedia(new File(dir, "missing").getPath()));
    }

    private File media(String name, String source, long modified) throws Exception {
        File file = new File(saveDir, name);
        boolean photo = name.endsWith(".jpg");
        // Photos (.jpg) get one frame and videos are encoded as yuv420p; the two ternaries pick
        // the option name and its value by type.
        ffmpeg("-f", "lavfi", "-i", source, photo ? "-frames:v" : "-pix_fmt", photo ? "1" : "yuv420p", file.getPath());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private static void ffmpeg(String... args) throws Exception {
        // -nostdin keeps ffmpeg from waiting on input, -v error prints only errors, and -y
        // overwrites files left by earlier runs; output goes to the test console.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-y"));
        cmd.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /**
     * Writes size zero-valued bytes, so a size of 0 leaves an empty file, then sets the
     * modification time.
     */
    private static File touch(File file, int size, long modified) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /** Waits (bounded: 5 s) for a decoded picture in the view. */
    private static void assertPicture(ImageView view) throws InterruptedException {
        // Each round idles the main looper so posted image loads can finish, then sleeps 20 ms;
        // 250 rounds make up the 5 s bound.
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no view holder, for example when the
        // list has not been laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
