package com.valdelix.baselibrary.connect.hisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.OnRemoteThmListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.drone.ThumbnailSide;

@RunWith(RobolectricTestRunner.class)
public class RemoteThmThreadTest {

    private ThumbnailSide thumbnailSide;

    @Before
    public void setUp() throws Exception {
        thumbnailSide = new ThumbnailSide(0);
        thumbnailSide.start();
        System.setProperty("drone.thmPort", String.valueOf(thumbnailSide.getPort()));
        BaseApplication.hostIp = "127.0.0.1";
    }

    @After
    public void tearDown() {
        thumbnailSide.stop();
        System.clearProperty("drone.thmPort");
    }

    @Test
    public void thumbnailListArrivesFromTheDrone() throws Exception {
        List<String> names = Arrays.asList("IMG_20240101_120000.jpg", "VID_20240101_120100.mp4");
        Map<String, byte[]> images = new ConcurrentHashMap<>();
        CountDownLatch done = new CountDownLatch(names.size());
        RemoteThmThread thread = new RemoteThmThread(names);
        thread.setOnRemoteThmListener(new OnRemoteThmListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess(String thmName, byte[] image) {
                images.put(thmName, image);
                done.countDown();
            }

            @Override
            public void onFail(String reason) {
            }
        });
        thread.start();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(names.size(), images.size());
        for (byte[] image : images.values()) {
            // whole JPEG: starts with SOI, ends with EOI
            assertEquals((byte) 0xFF, image[0]);
            assertEquals((byte) 0xD8, image[1]);
            assertEquals((byte) 0xD9, image[image.length - 1]);
        }
        assertFalse(Arrays.equals(images.get(names.get(0)), images.get(names.get(1))));
    }
}
