package com.valdelix.baselibrary.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.listeners.OnPhotographAnimListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenOrientation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Photo, recording, VR, rotation and portrait crop on a play screen. The host has no GL, so the
 * screen keeps the decoded frames and the capture works from them.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionHelperTest {

    private static final int W = 320;
    private static final int H = 240;

    /** A play screen as the control screens build it, with the photo animation on. */
    public static class PlayScreen extends BasePlayActivity {
        final List<String> anim = new ArrayList<>();

        View snapshot() {
            return snapshotView;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setOnPhotographAnimListener(new OnPhotographAnimListener() {
                @Override
                public void onPhotoStart() {
                    anim.add("start");
                }

                @Override
                public void onPhotoEnd() {
                    anim.add("end");
                }
            });
        }
    }

    private ActivityController<PlayScreen> controller;
    private PlayScreen screen;
    private final List<String> events = new ArrayList<>();

    @Before
    public void openScreen() {
        controller = Robolectric.buildActivity(PlayScreen.class).setup();
        screen = controller.get();
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    /** A grey I420 frame (Y = 200, no colour) as the decoder hands it over. */
    private void frame() {
        byte[] i420 = new byte[W * H * 3 / 2];
        Arrays.fill(i420, 0, W * H, (byte) 200);
        Arrays.fill(i420, W * H, i420.length, (byte) 128);
        screen.onUpdateFrame(W, H, i420);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPhotoSavesTheCurrentFrameAndRunsTheAnimation() throws Exception {
        frame();
        FunctionHelper.photograph(MediaPixel.P_1080, () -> events.add("success"));
        await(() -> events.contains("success"));

        assertEquals(Arrays.asList("start"), screen.anim);
        assertEquals(View.VISIBLE, screen.snapshot().getVisibility());
        File[] photos = new File(BaseApplication.SAVE_PATH).listFiles((dir, name) -> name.startsWith("IMG_"));
        assertEquals(1, photos.length);
        Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(1920, photo.getWidth());
        assertEquals(1080, photo.getHeight());
        // Y 200 -> about 214 grey
        assertEquals(0xD6, photo.getPixel(960, 540) & 0xFF);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Arrays.asList("start", "end"), screen.anim);
        assertEquals(View.INVISIBLE, screen.snapshot().getVisibility());
    }

    @Test
    public void recordingStartsAndStopsAsTheButtonsCallItAndLeavesAFileOnlyWithPictures() throws Exception {
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        };
        frame();
        FunctionHelper.recordByGL(true, false, listener);
        await(() -> events.contains("start"));
        assertTrue(VideoManager.getInstance().isVideoRecoding());
        for (int i = 0; i < 5; i++) {
            frame();
            Thread.sleep(20);
        }
        FunctionHelper.recordByGL(false, false, listener);
        await(() -> events.contains("stop"));

        assertFalse(VideoManager.getInstance().isVideoRecoding());
        File video = new File(ParamsManager.getInstance().getVideoPath());
        assertTrue(video.getParent().equals(new File(BaseApplication.SAVE_PATH).getPath()));
        assertTrue(video.length() > 0);

        // a recording that got no picture ends as a failed one and leaves no file
        events.clear();
        FunctionHelper.recordByGL(true, false, listener);
        await(() -> events.contains("start"));
        File empty = new File(ParamsManager.getInstance().getVideoPath());
        FunctionHelper.recordByGL(false, false, listener);
        await(() -> events.contains("stop") && !empty.exists());
    }

    @Test
    public void vrRotationAndPortraitCropChangeWhatIsDrawn() {
        ParamsManager params = ParamsManager.getInstance();
        OnSwitchVRModeListener vr = new OnSwitchVRModeListener() {
            @Override
            public void onOpen() {
                events.add("vr on");
            }

            @Override
            public void onClose() {
                events.add("vr off");
            }
        };
        FunctionHelper.switchVRMode(vr);
        assertEquals(Display.DOUBLE, params.getDisplay());
        FunctionHelper.switchVRMode(vr);
        assertEquals(Display.SINGLE, params.getDisplay());

        OnRevListener rev = new OnRevListener() {
            @Override
            public void onStart() {
                events.add("rev start");
            }

            @Override
            public void onEnd() {
                events.add("rev end");
            }
        };
        FunctionHelper.switchRev(rev, 1500);
        assertEquals(Arrays.asList("vr on", "vr off", "rev start"), events);
        float[] rotated = {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f};
        assertArrayEquals(rotated, params.getTextureCoordDisplay(), 0f);
        assertArrayEquals(rotated, params.getTextureCoordRecord(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("rev end", events.get(3));
        FunctionHelper.switchRev(null, 0);
        assertArrayEquals(TextureRotationUtils.TextureVertices, params.getTextureCoordDisplay(), 0f);

        frame();
        FunctionHelper.switchScreenOrientation(ScreenOrientation.PORTRAIT_CORP);
        assertEquals(ScreenOrientation.PORTRAIT_CORP, PlayInfo.screenOrientation);
        // a 9:16 window out of the 4:3 frame: 0.5625 / 1.333 = 0.42 of its width, centred
        float[] texture = params.getTextureCoordDisplay();
        assertEquals(0.5f - 0.2109f, texture[0], 0.001f);
        assertEquals(0.5f + 0.2109f, texture[2], 0.001f);
        assertTrue(params.getVertexCoordDisplay()[2] < 1f);
        FunctionHelper.switchScreenOrientation(ScreenOrientation.LANDSCAPE);
        assertArrayEquals(TextureRotationUtils.CubeVertices, params.getVertexCoordDisplay(), 0f);
    }
}
