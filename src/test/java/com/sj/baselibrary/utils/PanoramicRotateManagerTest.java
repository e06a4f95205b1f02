/*
 * Drives the PanoramicRotateManager singleton with I420 frames cut from a wide random scene. Each
 * OnStateListener callback is recorded as a string in states. The first test feeds frames shifted
 * 8 pixels each while the manager reports started, then pumps the main looper until a finish state
 * appears. It expects a fixed sequence: drawing, rotate on and off, stitch, one percentage per
 * FRAME_COUNT frame, and success, plus one jpg in BaseApplication.SAVE_PATH. The second test stops
 * after one frame and expects failure.
 */
package com.sj.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PanoramicRotateManagerTest {

    private static final int W = 160;
    private static final int H = 90;

    /**
     * JUnit makes a new test instance per test method, so states starts empty each time while
     * manager is the same singleton in both tests.
     */
    private final List<String> states = new ArrayList<>();
    private final PanoramicRotateManager manager = PanoramicRotateManager.getInstance();

    @Test
    public void panoramaRunReportsItsStatesAndSavesThePicture() throws Exception {
        manager.setOnStateListener(listener());
        manager.start();
        // the drone turns: the scene moves left 8 pixels a frame
        byte[] scene = scene();
        // The scene rows are 800 pixels wide and a window is 160, so offsets up to 640 fit; this
        // loop stops by 592 at the latest, or sooner once the manager stops.
        for (int offset = 0; manager.isStarted() && offset < 600; offset += 8) {
            manager.setYuvData(window(scene, offset), W, H);
        }
        long end = System.currentTimeMillis() + 10000;
        // Ends on either finish outcome or after 10 s; idle() runs the callbacks posted to the
        // paused main looper.
        while (!states.contains("finish true") && !states.contains("finish false") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> expected = new ArrayList<>(Arrays.asList("drawing", "rotate true", "rotate false", "stitch"));
        for (int i = 1; i <= PanoramicRotateManager.FRAME_COUNT; i++) {
            // Rounds the same fraction that onStitchPercentage gets scaled and rounded from, so
            // both sides agree, for example 1 of 3 giving 33.
            expected.add("percent " + Math.round(100f * i / PanoramicRotateManager.FRAME_COUNT));
        }
        expected.add("finish true");
        assertEquals(expected, states);
        // Only names ending in .jpg are counted, and exactly one must have been written.
        File[] pictures = new File(BaseApplication.SAVE_PATH).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
    }

    @Test
    public void stopWhileTurningStopsTheDroneAndReportsFailure() {
        manager.setOnStateListener(listener());
        manager.start();
        manager.setYuvData(window(scene(), 0), W, H);
        // stop comes right after the first frame, while rotating; the idle that follows delivers
        // "rotate false" and then "finish false".
        manager.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("drawing", "rotate true", "rotate false", "finish false"), states);
        assertEquals(false, manager.isStarted());
    }

    private PanoramicRotateManager.OnStateListener listener() {
        return new PanoramicRotateManager.OnStateListener() {
            @Override
            public void onStartDrawing() {
                states.add("drawing");
            }

            @Override
            public void onStitchPercentage(float percentage) {
                // The percentage arrives as a 0..1 fraction and is turned into a whole percent.
                states.add("percent " + Math.round(percentage * 100));
            }

            @Override
            public void onStitchRotate(boolean rotate) {
                states.add("rotate " + rotate);
            }

            @Override
            public void onStartStitch() {
                states.add("stitch");
            }

            @Override
            public void onStitchFinish(boolean success) {
                states.add("finish " + success);
            }
        };
    }

    /**
     * A wide random luma scene (rows of W * 5 pixels).
     */
    private static byte[] scene() {
        // 800 * 90 = 72000 bytes: rows five frames wide.
        byte[] scene = new byte[W * 5 * H];
        new Random(3).nextBytes(scene);
        return scene;
    }

    /**
     * The I420 frame seen at the given offset into the scene (grey chroma).
     */
    private static byte[] window(byte[] scene, int offset) {
        byte[] frame = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            // Copies a W-pixel slice that starts at offset in each scene row; offset + W must not
            // pass 800.
            System.arraycopy(scene, y * W * 5 + offset, frame, y * W, W);
        }
        // Fills both chroma planes after the W*H luma bytes with 128.
        Arrays.fill(frame, W * H, frame.length, (byte) 128);
        return frame;
    }
}
