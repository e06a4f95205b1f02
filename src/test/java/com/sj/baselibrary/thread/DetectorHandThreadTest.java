/*
 * Runs DetectorHandThread on its own thread, feeds it synthetic 160x120 frames, and records the
 * what of every message it posts to a main-looper Handler. feed hands over a frame, sleeps 30 ms
 * so the detector can work, then idles the main looper so posted messages reach the list. Frames
 * are a full luma plane followed by two quarter-size chroma planes. hand() paints a skin-coloured
 * palm and raised fingers onto a flat background. tearDown cancels the detector, so each test must
 * assign one.
 */
package com.sj.baselibrary.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetectorHandThreadTest {

    private static final int W = 160;
    private static final int H = 120;

    private final List<Integer> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * The callback returns the result of add, which is true, so each message counts as handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
    private DetectorHandThread detector;

    @After
    public void tearDown() {
        detector.cancel();
    }

    @Test
    public void openPalmStartsThePhotoCountdownOnceUntilResumed() throws Exception {
        detector = new DetectorHandThread(handler);
        detector.setDetectorType(1);
        detector.start();

        // feedUntil stops as soon as the first message, 180501, arrives.
        feedUntil(hand(44, 60, 76, 92, 108), 1);
        assertEquals(Collections.singletonList(180501), messages);
        feed(hand(44, 60, 76, 92, 108), 3);     // paused until the screen resumes it
        assertEquals(Collections.singletonList(180501), messages);
    }

    @Test
    public void gestureRules() throws Exception {
        detector = new DetectorHandThread(handler);
        detector.start();
        // Two V frames followed by a background frame are not a three-frame hold, so nothing is
        // posted.
        feed(hand(60, 92), 2);                   // not held for three frames
        feed(background(), 1);
        assertEquals(Collections.emptyList(), messages);
        feedUntil(hand(60, 92), 1);              // V: record
        // setAction(true) is called after each message to resume detection, and setRecording(true)
        // changes what the next palm produces.
        detector.setAction(true);
        detector.setRecording(true);
        feedUntil(hand(44, 60, 76, 92, 108), 2); // palm while recording: photo at once
        detector.setAction(true);
        detector.setDetectorType(1);
        feed(hand(60, 92), 3);                   // photo-only detector ignores V
        // Only two codes arrive: the one for V, then the one for a palm while recording. The V
        // frames fed to the type-1 detector add nothing.
        assertEquals(Arrays.asList(180502, 5012), messages);
    }

    /**
     * Feeds the frame (the detector may skip some while busy) until there are count messages.
     */
    private void feedUntil(byte[] frame, int count) throws InterruptedException {
        // At most 100 frames, each taking 30 ms plus looper work, so about 3 s.
        for (int i = 0; i < 100 && messages.size() < count; i++) {
            feed(frame, 1);
        }
    }

    private void feed(byte[] frame, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            detector.setYuvInfo(frame, W, H);
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] background() {
        // 160 * 120 * 3 / 2 = 28800 bytes. The first 19200 are luma set to 60, and the two
        // 4800-byte chroma planes are set to 128.
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, 0, W * H, (byte) 60);
        Arrays.fill(frame, W * H, frame.length, (byte) 128);
        return frame;
    }

    /**
     * A skin-coloured palm (x 40..120, y 60..110) with 8-pixel fingers up to y 25 at the given x.
     */
    private static byte[] hand(int... fingers) {
        byte[] frame = background();
        skin(frame, 40, 60, 80, 50);
        for (int x : fingers) {
            skin(frame, x, 25, 8, 35);
        }
        return frame;
    }

    /**
     * Every pixel in the rectangle gets luma 170. Its chroma index uses y / 2 and x / 2, because
     * one chroma byte covers a 2x2 block, so four pixels write the same chroma byte.
     */
    private static void skin(byte[] frame, int x0, int y0, int w, int h) {
        int u = W * H;
        int v = u + W * H / 4;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                frame[y * W + x] = (byte) 170;
                frame[u + (y / 2) * (W / 2) + x / 2] = (byte) 100;
                frame[v + (y / 2) * (W / 2) + x / 2] = (byte) 150;
            }
        }
    }
}
