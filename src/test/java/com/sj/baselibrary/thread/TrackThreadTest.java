/*
 * Drives TrackThread with made-up frames and checks the boxes it reports. A Handler on the main
 * looper keeps a copy of each TRACK_RESULT box and counts TRACK_LOSE messages. The test sets a
 * starting box, then feeds five frames in which a checked square drifts right and down, then one
 * frame without the square. Boxes are in 1280x720 units, which is four times the 320x180 frame
 * coordinates.
 */
package com.sj.baselibrary.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class TrackThreadTest {

    private static final int W = 320;
    private static final int H = 180;

    @Test
    public void trackerFollowsTheChosenBoxAndReportsItsLoss() throws Exception {
        List<int[]> results = new ArrayList<>();
        List<Integer> lost = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == TrackThread.TRACK_RESULT) {
                // Stores a copy, so a kept box stays as it was whatever the sender later does with
                // its array.
                results.add(((int[]) msg.obj).clone());
            } else if (msg.what == TrackThread.TRACK_LOSE) {
                lost.add(msg.what);
            }
            return true;
        });
        TrackThread track = new TrackThread(handler);
        track.start();
        try {
            // the square at (100, 60) in a 320x180 frame is (400, 240, 160, 160) in 1280x720 units
            track.setFollowData(new int[]{400, 240, 160, 160});
            for (int step = 0; step <= 4; step++) {
                feed(track, frame(100 + step * 8, 60 + step * 2), results, step + 1);
            }
            // At step 4 the square has moved 4*8=32 and 4*2=8 pixels, to (132, 68); times 4 that
            // is (528, 272), and the size stays 160.
            assertArrayEquals(new int[]{(100 + 32) * 4, (60 + 8) * 4, 160, 160}, results.get(4));

            // feed still waits for a sixth result, so this frame must produce one besides the
            // single TRACK_LOSE.
            feed(track, frame(-1, -1), results, 6);
            assertEquals(1, lost.size());
        } finally {
            // Stops the thread even when an assertion has failed.
            track.cancel();
        }
    }

    private static void feed(TrackThread track, byte[] frame, List<int[]> results, int expected) throws InterruptedException {
        track.setYuvInfo(frame, W, H);
        long end = System.currentTimeMillis() + 5000;
        // Robolectric's main looper is paused, so handler messages only run when idle() is called;
        // the loop pumps until the count is reached or 5 s pass.
        while (results.size() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This fails when the deadline passed first.
        assertTrue(results.size() >= expected);
    }

    /**
     * Fixed noise with a 40x40 checked square at (x, y); x < 0 leaves the square out.
     */
    private static byte[] frame(int x0, int y0) {
        // YUV 4:2:0 size: 57600 luma bytes plus half as many chroma bytes, 86400 in all.
        byte[] frame = new byte[W * H * 3 / 2];
        // Seed 7 gives the same noise on every call, so the square is the only thing that differs
        // between frames.
        new Random(7).nextBytes(frame);
        if (x0 >= 0) {
            for (int y = 0; y < 40; y++) {
                for (int x = 0; x < 40; x++) {
                    // Writes only the luma plane, in 8-pixel cells that alternate 200 and 250; the
                    // largest x0 used, 132, plus 40 stays inside W.
                    frame[(y0 + y) * W + x0 + x] = (byte) (((x / 8 + y / 8) & 1) == 0 ? 200 : 250);
                }
            }
        }
        return frame;
    }
}
