package com.valdelix.macrochip.sj.gps.pro.videoEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.VideoEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Video edit: the MP4s of the save folder, one trimmed and two joined through the ffmpeg program.
 * Native graphics: ImageView.setImageURI decodes the thumbnails with ImageDecoder, which only the native mode has.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditActivityTest {

    @Test
    public void listsTheVideosTrimsOneAndJoinsTwo() throws Exception {
        MyApplication.getInstance().initMainSaveFilePath();
        File dir = new File(MyApplication.SAVE_PATH);
        mp4(new File(dir, "first.mp4"), 1000);
        mp4(new File(dir, "second.mp4"), 2000);
        // Robolectric's native runtime fills its JNI class table on first use and can abort when two threads (here
        // Glide's loaders of the list's thumbnails) get there at once: the first use is made on this thread
        try (FileInputStream in = new FileInputStream(new File(dir, "first.mp4"))) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }

        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_rv);
        await(() -> list.getAdapter().getItemCount() == 2);
        layout(activity);

        // one video: it plays; once the player is prepared (Robolectric's VideoView only records the call, so the
        // test reports the file's length and fires the screen's own callback) the screen makes its thumbnails and
        // gives the range its length; the right handle is dragged to the middle and the range is clipped
        row(list, 0).findViewById(R.id.video_iv).performClick();
        VideoView videoView = activity.findViewById(R.id.video_vv);
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith("second.mp4"));
        int length = (int) (duration(new File(dir, "second.mp4")) * 1000);
        shadowOf(videoView).setDuration(length);
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        VideoEditView edit = activity.findViewById(R.id.edit_progress_view);
        ImageView lastThumbnail = edit.findViewById(R.id.thumbnail6_iv);
        await(() -> lastThumbnail.getDrawable() != null);
        assertEquals(length, edit.getEndMsec());
        View right = edit.findViewById(R.id.right_btn);
        touch(edit, MotionEvent.ACTION_DOWN, right.getX() + 1);
        touch(edit, MotionEvent.ACTION_MOVE, edit.getWidth() / 2f);
        touch(edit, MotionEvent.ACTION_UP, edit.getWidth() / 2f);
        assertTrue(edit.getEndMsec() < 1500);
        activity.findViewById(R.id.clipping_btn).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        File clip = newVideos(dir).get(0);
        assertTrue(duration(clip) < 1.6);

        // two videos: joined into one (a new name needs the next second of the clock the names are made from)
        long second = new Date().getTime() / 1000;
        await(() -> new Date().getTime() / 1000 > second);
        layout(activity);
        row(list, 1).findViewById(R.id.video_iv).performClick();
        row(list, 2).findViewById(R.id.video_iv).performClick();
        await(() -> list.getAdapter().getItemCount() == 4);
        List<File> made = newVideos(dir);
        assertEquals(2, made.size());
        made.remove(clip);
        assertTrue(duration(made.get(0)) > 2.5);
    }

    private static void mp4(File file, long modified) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=duration=2:size=64x48:rate=10", "-f", "lavfi", "-i", "sine=duration=2",
                "-c:v", "libx264", "-g", "5", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        assertTrue(file.setLastModified(modified));
    }

    /** ffprobe's duration in seconds; fails if ffprobe cannot read the file. */
    private static double duration(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).start();
        String out = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        assertEquals(0, p.waitFor());
        return Double.parseDouble(out);
    }

    private static List<File> newVideos(File dir) {
        List<File> made = new ArrayList<>(Arrays.asList(dir.listFiles((d, name) -> name.matches("Video_.*\\.mp4"))));
        made.sort((a, b) -> a.getName().compareTo(b.getName()));
        return made;
    }

    private static void layout(VideoEditActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 480);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 30, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Idles the main looper until the condition holds (bounded: 10 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
